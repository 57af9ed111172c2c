// Stand-in for Minecraft's net.minecraft.core.particles.ParticleTypes: the particles the mods send.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType SMOKE = new SimpleParticleType("smoke");

    private ParticleTypes() {
    }
}
