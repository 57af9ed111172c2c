// Stand-in for Minecraft's net.minecraft.client.renderer.feature.ModelFeatureRenderer: only its
// nested CrumblingOverlay (the block-breaking overlay handed to block entity renderers).
package net.minecraft.client.renderer.feature;

public final class ModelFeatureRenderer {
    private ModelFeatureRenderer() {
    }

    /** Breaking progress of the block, 0 to 9. */
    public record CrumblingOverlay(int progress) {
    }
}
