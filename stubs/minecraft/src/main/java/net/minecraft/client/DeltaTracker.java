// Stand-in for Minecraft's net.minecraft.client.DeltaTracker: the partial tick handed to HUD elements.
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    /** A tracker that always reports a partial tick of 0. */
    DeltaTracker ZERO = runsNormally -> 0.0F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
