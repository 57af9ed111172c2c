// Stand-in for Minecraft's net.minecraft.client.renderer.texture.OverlayTexture: the overlay value for "no overlay".
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    public static final int NO_OVERLAY = 0;

    private OverlayTexture() {
    }
}
