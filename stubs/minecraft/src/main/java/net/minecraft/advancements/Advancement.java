// Stand-in for Minecraft's net.minecraft.advancements.Advancement: a parent and the criteria that
// must all be met, each naming its trigger.
package net.minecraft.advancements;

import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

public record Advancement(Optional<Identifier> parent, Map<String, CriterionTrigger<?>> criteria) {
}
