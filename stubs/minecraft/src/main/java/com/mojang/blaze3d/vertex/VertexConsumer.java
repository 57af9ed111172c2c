// Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexConsumer: receives vertices, one
// addVertex followed by its attributes.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    /** Starts a vertex at the position, transformed by the pose. */
    VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z);

    /** ARGB color of the current vertex. */
    VertexConsumer setColor(int color);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setOverlay(int overlay);

    VertexConsumer setLight(int light);

    /** Normal of the current vertex, transformed by the pose. */
    VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z);
}
