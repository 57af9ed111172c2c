// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource: what killed an entity.
package net.minecraft.world.damagesource;

public record DamageSource(String type) {
    public static final DamageSource GENERIC = new DamageSource("generic");
}
