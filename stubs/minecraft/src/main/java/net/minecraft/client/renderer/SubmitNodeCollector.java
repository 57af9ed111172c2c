// Stand-in for Minecraft's net.minecraft.client.renderer.SubmitNodeCollector: takes the geometry
// renderers submit during a frame. Nothing is drawn; each submission is recorded (render type,
// texture, vertices with positions and normals transformed by the pose) for tests.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

public class SubmitNodeCollector {
    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }

    /**
     * One vertex; overlay and light are -1 and the normal is Vec3.ZERO when the renderer did not
     * set them.
     */
    public record Vertex(Vec3 position, int color, float u, float v, int overlay, int light, Vec3 normal) {
    }

    public record Submission(RenderType renderType, Identifier texture, List<Vertex> vertices) {
    }

    private final List<Submission> submissions = new ArrayList<>();

    /** Runs the renderer at once with the stack's current pose and records what it emits. */
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        Recorder recorder = new Recorder();
        renderer.render(poseStack.last(), recorder);
        recorder.finish();
        submissions.add(new Submission(renderType, renderType.texture(), List.copyOf(recorder.vertices)));
    }

    /** Every submission, in order. */
    public List<Submission> submissions() {
        return List.copyOf(submissions);
    }

    private static final class Recorder implements VertexConsumer {
        private final List<Vertex> vertices = new ArrayList<>();
        private boolean started;
        private Vec3 position;
        private int color;
        private float u;
        private float v;
        private int overlay;
        private int light;
        private Vec3 normal;

        @Override
        public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
            finish();
            started = true;
            position = pose.transformPosition(x, y, z);
            color = 0;
            u = 0.0F;
            v = 0.0F;
            overlay = -1;
            light = -1;
            normal = Vec3.ZERO;
            return this;
        }

        @Override
        public VertexConsumer setColor(int color) {
            current();
            this.color = color;
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            current();
            this.u = u;
            this.v = v;
            return this;
        }

        @Override
        public VertexConsumer setOverlay(int overlay) {
            current();
            this.overlay = overlay;
            return this;
        }

        @Override
        public VertexConsumer setLight(int light) {
            current();
            this.light = light;
            return this;
        }

        @Override
        public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
            current();
            this.normal = pose.transformNormal(x, y, z);
            return this;
        }

        private void current() {
            if (!started) {
                throw new IllegalStateException("vertex attribute before addVertex");
            }
        }

        void finish() {
            if (started) {
                vertices.add(new Vertex(position, color, u, v, overlay, light, normal));
                started = false;
            }
        }
    }
}
