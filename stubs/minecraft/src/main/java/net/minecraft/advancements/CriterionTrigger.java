// Stand-in for Minecraft's net.minecraft.advancements.CriterionTrigger: a trigger type that advancement criteria name.
package net.minecraft.advancements;

public interface CriterionTrigger<T> {
}
