/*
 * Draws a gauge panel on the front face of a compact refinery block. extractRenderState copies the
 * block's facing, three tank levels, process progress and heat flag into a State. submit then
 * queues custom geometry that renderPanel builds from that State alone. The panel is three
 * vertical tanks, a progress bar and a heat lamp, each made of flat quads from flatQuad and
 * vertex, tinted over a plain white texture.
 */
package dev.dorletix.pumpsandpistons.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.dorletix.pumpsandpistons.block.CompactRefineryBlock;
import dev.dorletix.pumpsandpistons.block.entity.CompactRefineryBlockEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

public final class CompactRefineryBlockEntityRenderer
        implements BlockEntityRenderer<CompactRefineryBlockEntity, CompactRefineryBlockEntityRenderer.State> {
    /**
     * A plain white texture, so the colour given to each vertex alone decides what every quad
     * looks like.
     */
    private static final Identifier WHITE_TEXTURE = Identifier.fromNamespaceAndPath("minecraft",
            "textures/block/white_concrete.png");

    public CompactRefineryBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        // The refinery has no per-instance buffers, item-render dependencies, or reloadable model parts.
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(
            CompactRefineryBlockEntity refinery,
            State state,
            float tickDelta,
            Vec3 cameraPos,
            ModelFeatureRenderer.CrumblingOverlay crumblingOverlay
    ) {
        // extractBase fills the shared base fields, including the light value that every quad
        // later reads from state.lightCoords.
        BlockEntityRenderState.extractBase(refinery, state, crumblingOverlay);
        state.facing = refinery.getBlockState().getValue(CompactRefineryBlock.FACING);
        // Capacity is floored at 1 so a zero capacity cannot divide by zero, and each ratio is
        // clamped to 0..1. For example, 2,000 ml of crude in a 4,000 ml tank gives 0.5, and an
        // overfull tank draws as full.
        int capacity = Math.max(1, refinery.tankCapacityMl());
        state.crudeRatio = Math.clamp((float) refinery.crudeAmountMl() / capacity, 0.0F, 1.0F);
        state.petrolRatio = Math.clamp((float) refinery.petrolAmountMl() / capacity, 0.0F, 1.0F);
        state.dieselRatio = Math.clamp((float) refinery.dieselAmountMl() / capacity, 0.0F, 1.0F);
        state.progressRatio = refinery.processRatio();
        state.hasHeat = refinery.hasHeat();
    }

    @Override
    public void submit(State state, PoseStack matrices, SubmitNodeCollector submitter, CameraRenderState cameraState) {
        submitter.submitCustomGeometry(matrices, RenderTypes.entityCutout(WHITE_TEXTURE),
                (pose, buffer) -> renderPanel(pose, buffer, state));
    }

    @Override
    public int getViewDistance() {
        // Beyond 64 blocks from the camera the panel is not drawn.
        return 64;
    }

    private static void renderPanel(PoseStack.Pose pose, VertexConsumer buffer, State state) {
        // The axes follow the block's facing: outward is the horizontal face normal and right is
        // outward turned a quarter turn about the vertical. Facing north gives outward (0,0,-1)
        // and right (1,0,0).
        Vec3 outward = new Vec3(state.facing.getStepX(), 0.0D, state.facing.getStepZ());
        Vec3 right = new Vec3(-outward.z, 0.0D, outward.x);
        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);
        // The origin is the block's bottom centre pushed 0.379 toward the front. flatQuad adds
        // 0.003 more, so the quads sit 0.382 from the centre.
        Vec3 panel = new Vec3(0.5D, 0.0D, 0.5D).add(outward.scale(0.379D));

        // Three process tanks across the outward face.
        renderBar(pose, buffer, panel.add(right.scale(0.18D)), right, up, outward, state.petrolRatio, state.lightCoords, 0xFFE6B344);
        renderBar(pose, buffer, panel, right, up, outward, state.crudeRatio, state.lightCoords, 0xFF3C2E26);
        renderBar(pose, buffer, panel.add(right.scale(-0.18D)), right, up, outward, state.dieselRatio, state.lightCoords, 0xFF3D9D62);

        // The dark progress track is 0.54 wide and 0.036 tall, centred 0.245 above the panel
        // origin.
        Vec3 progressCenter = panel.add(up.scale(0.245D));
        flatQuad(pose, buffer,
                progressCenter.subtract(right.scale(0.27D)).subtract(up.scale(0.018D)),
                progressCenter.subtract(right.scale(0.27D)).add(up.scale(0.018D)),
                progressCenter.add(right.scale(0.27D)).add(up.scale(0.018D)),
                progressCenter.add(right.scale(0.27D)).subtract(up.scale(0.018D)),
                outward, state.lightCoords, 0xFF24282A);
        if (state.progressRatio > 0.0F) {
            // The fill starts 0.26 left of the track centre and grows rightward. A ratio of 0.5
            // gives a width of 0.26 that ends at the centre, and a ratio of 1 leaves 0.01 of dark
            // track at each end.
            double width = 0.52D * state.progressRatio;
            Vec3 fillCenter = progressCenter.subtract(right.scale(0.26D)).add(right.scale(width * 0.5D));
            flatQuad(pose, buffer,
                    fillCenter.subtract(right.scale(width * 0.5D)).subtract(up.scale(0.011D)),
                    fillCenter.subtract(right.scale(width * 0.5D)).add(up.scale(0.011D)),
                    fillCenter.add(right.scale(width * 0.5D)).add(up.scale(0.011D)),
                    fillCenter.add(right.scale(width * 0.5D)).subtract(up.scale(0.011D)),
                    outward, state.lightCoords, 0xFFFF8A32);
        }

        // The heat lamp is a 0.04 square at the right end of the progress row: orange with heat,
        // grey without.
        Vec3 heat = panel.add(right.scale(0.285D)).add(up.scale(0.245D));
        flatQuad(pose, buffer,
                heat.subtract(right.scale(0.02D)).subtract(up.scale(0.02D)),
                heat.subtract(right.scale(0.02D)).add(up.scale(0.02D)),
                heat.add(right.scale(0.02D)).add(up.scale(0.02D)),
                heat.add(right.scale(0.02D)).subtract(up.scale(0.02D)),
                outward, state.lightCoords, state.hasHeat ? 0xFFFF6B2C : 0xFF4A4D4E);
    }

    /**
     * Draws one tank: a dark backing 0.104 wide from 0.34 to 0.70 above the origin, then a
     * 0.074-wide fill 0.012 above its base. The fill's height is 0.336 times the ratio, so a full
     * tank stops 0.012 below the top.
     */
    private static void renderBar(
            PoseStack.Pose pose,
            VertexConsumer buffer,
            Vec3 horizontalCenter,
            Vec3 right,
            Vec3 up,
            Vec3 outward,
            float ratio,
            int light,
            int color
    ) {
        Vec3 base = horizontalCenter.add(up.scale(0.34D));
        Vec3 top = horizontalCenter.add(up.scale(0.70D));
        flatQuad(pose, buffer, base.subtract(right.scale(0.052D)), top.subtract(right.scale(0.052D)),
                top.add(right.scale(0.052D)), base.add(right.scale(0.052D)), outward, light, 0xFF202426);
        if (ratio <= 0.0F) {
            return;
        }
        Vec3 fillBase = base.add(up.scale(0.012D));
        Vec3 fillTop = fillBase.add(up.scale(0.336D * ratio));
        flatQuad(pose, buffer, fillBase.subtract(right.scale(0.037D)), fillTop.subtract(right.scale(0.037D)),
                fillTop.add(right.scale(0.037D)), fillBase.add(right.scale(0.037D)), outward, light, color);
    }

    /**
     * Corners go in order around the quad and get UVs (0,1), (0,0), (1,0), (1,1), so any corner
     * order a caller passes must follow the same winding.
     */
    private static void flatQuad(PoseStack.Pose pose, VertexConsumer buffer, Vec3 a, Vec3 b, Vec3 c, Vec3 d, Vec3 normal,
                                 int light, int color) {
        Vec3 offset = normal.scale(0.003D);
        a = a.add(offset);
        b = b.add(offset);
        c = c.add(offset);
        d = d.add(offset);
        vertex(pose, buffer, a, normal, 0.0F, 1.0F, light, color);
        vertex(pose, buffer, b, normal, 0.0F, 0.0F, light, color);
        vertex(pose, buffer, c, normal, 1.0F, 0.0F, light, color);
        vertex(pose, buffer, d, normal, 1.0F, 1.0F, light, color);
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer buffer, Vec3 position, Vec3 normal, float u, float v,
                               int light, int color) {
        // Each vertex carries the pose-transformed position and normal, the ARGB colour, the UV,
        // no overlay and the block light, which is the data the entity cutout format expects.
        buffer.addVertex(pose, (float) position.x, (float) position.y, (float) position.z)
                .setColor(color)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
    }

    /**
     * Holds the per-frame snapshot written by extractRenderState. Facing defaults to north so
     * renderPanel always has a direction.
     */
    public static final class State extends BlockEntityRenderState {
        Direction facing = Direction.NORTH;
        float crudeRatio;
        float petrolRatio;
        float dieselRatio;
        float progressRatio;
        boolean hasHeat;
    }
}
