// Stand-in for Minecraft's net.minecraft.server.PlayerAdvancements: one player's progress.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.CriterionTrigger;

public class PlayerAdvancements {
    private final ServerAdvancementManager manager;
    private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();

    public PlayerAdvancements(ServerAdvancementManager manager) {
        this.manager = manager;
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        return progress.computeIfAbsent(advancement, holder -> new AdvancementProgress(holder.value().criteria().keySet()));
    }

    public boolean award(AdvancementHolder advancement, String criterion) {
        return getOrStartProgress(advancement).grantProgress(criterion);
    }

    /** Meets every criterion, of any advancement not yet done, that names the trigger. */
    public void trigger(CriterionTrigger<?> trigger) {
        for (AdvancementHolder advancement : manager.getAllAdvancements()) {
            if (getOrStartProgress(advancement).isDone()) {
                continue;
            }
            advancement.value().criteria().forEach((name, criterionTrigger) -> {
                // Here a criterion is met by its trigger alone, while in Minecraft a trigger meets
                // a criterion only when that criterion's conditions test true.
                if (criterionTrigger == trigger) {
                    award(advancement, name);
                }
            });
        }
    }
}
