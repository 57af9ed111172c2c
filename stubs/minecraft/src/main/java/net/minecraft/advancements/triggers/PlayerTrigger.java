// Stand-in for Minecraft's net.minecraft.advancements.triggers.PlayerTrigger: a trigger with no
// conditions; firing it meets every criterion that names it.
package net.minecraft.advancements.triggers;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.server.level.ServerPlayer;

public class PlayerTrigger implements CriterionTrigger<Object> {
    public void trigger(ServerPlayer player) {
        player.getAdvancements().trigger(this);
    }
}
