/*
 * Draws an animated pumpjack as four coloured boxes: beam, horsehead, counterweight and pivot hub.
 * `extractRenderState` copies facing, the active flag and a continuous time phase from the block
 * entity into State. `submit` then queues custom geometry that `renderMechanism` builds from that
 * State. Each box is given as a centre plus three half-extent vectors, which `renderBox` expands
 * into eight corners and six textured, lit quads.
 */
package dev.dorletix.pumpsandpistons.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.dorletix.pumpsandpistons.PumpsAndPistons;
import dev.dorletix.pumpsandpistons.block.PumpjackBlock;
import dev.dorletix.pumpsandpistons.block.entity.PumpjackBlockEntity;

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

/** Animated pumpjack mechanism built from textured boxes. */
public final class PumpjackBlockEntityRenderer
        implements BlockEntityRenderer<PumpjackBlockEntity, PumpjackBlockEntityRenderer.State> {
    /**
     * Single shared texture; every quad maps the whole 0..1 UV range and is tinted by its box
     * colour.
     */
    private static final Identifier TEXTURE = PumpsAndPistons.id("textures/block/pumpjack_metal.png");

    public PumpjackBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override public State createRenderState() { return new State(); }

    @Override
    public void extractRenderState(
            PumpjackBlockEntity pumpjack, State state, float tickDelta, Vec3 cameraPos,
            ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        BlockEntityRenderState.extractBase(pumpjack, state, crumblingOverlay);
        state.facing = pumpjack.getBlockState().getValue(PumpjackBlock.FACING);
        state.active = pumpjack.getBlockState().getValue(PumpjackBlock.ACTIVE);
        // Game time plus the partial tick gives a smoothly advancing phase between ticks; it falls
        // back to 0 when the block entity has no level.
        state.phase = pumpjack.getLevel() == null
                ? 0.0 : pumpjack.getLevel().getGameTime() + (double) tickDelta;
    }

    @Override
    public void submit(State state, PoseStack matrices, SubmitNodeCollector submitter,
            CameraRenderState cameraState) {
        submitter.submitCustomGeometry(matrices, RenderTypes.entityCutout(TEXTURE),
                (pose, buffer) -> renderMechanism(pose, buffer, state));
    }

    /**
     * Keeps the mechanism drawn up to 72 blocks from the camera.
     */
    @Override public int getViewDistance() { return 72; }

    private static void renderMechanism(PoseStack.Pose pose, VertexConsumer buffer, State state) {
        // The basis comes from the facing. Example: NORTH has step (0,0,-1), so forward is
        // (0,0,-1) and right is (1,0,0), a 90-degree turn in the horizontal plane.
        Vec3 forward = new Vec3(state.facing.getStepX(), 0.0, state.facing.getStepZ());
        Vec3 right = new Vec3(-forward.z, 0.0, forward.x);
        Vec3 up = new Vec3(0.0, 1.0, 0.0);

        // When active, the beam rocks ±0.24 rad with a period of about 2π/0.15 ≈ 41.9 ticks; when
        // idle it rests at -0.10 rad.
        double pitch = state.active ? Math.sin(state.phase * 0.15) * 0.24 : -0.10;
        double cosine = Math.cos(pitch);
        double sine = Math.sin(pitch);
        // Rotating forward and up by the pitch keeps `along` (beam half-length 0.43) and `height`
        // (half-thickness 0.055) perpendicular, so the beam stays a true box as it tilts.
        Vec3 along = forward.scale(0.43 * cosine).add(up.scale(0.43 * sine));
        Vec3 height = up.scale(0.055 * cosine).subtract(forward.scale(0.055 * sine));
        Vec3 width = right.scale(0.085);
        // Pivot in block-local coordinates, centred horizontally and high in the block.
        Vec3 pivot = new Vec3(0.5, 0.78, 0.5);

        // The beam is centred on the pivot, so it reaches 0.43 to each side.
        renderBox(pose, buffer, pivot, width, height, along, state.lightCoords, 0xFF9A2521);
        // The horsehead rides the beam's forward tip, lowered 0.12, but uses unrotated axes: it
        // moves with the tip without tilting.
        Vec3 horsehead = pivot.add(along).add(up.scale(-0.12));
        renderBox(pose, buffer, horsehead, right.scale(0.13), up.scale(0.15),
                forward.scale(0.06), state.lightCoords, 0xFFC43A2E);
        // The counterweight hangs behind the pivot at 0.78 of the beam half-length, so it travels
        // opposite to the horsehead.
        Vec3 counterweight = pivot.subtract(along.scale(0.78)).add(up.scale(-0.13));
        renderBox(pose, buffer, counterweight, right.scale(0.14), up.scale(0.12),
                forward.scale(0.09), state.lightCoords, 0xFF343A3E);
        // The hub sits on the pivot with fixed axes, so it never moves.
        renderBox(pose, buffer, pivot, right.scale(0.115), up.scale(0.115),
                forward.scale(0.035), state.lightCoords, 0xFFB5BAB9);
    }

    private static void renderBox(
            PoseStack.Pose pose, VertexConsumer buffer, Vec3 center, Vec3 axisX,
            Vec3 axisY, Vec3 axisZ, int light, int color) {
        // Corner names read pXYZ, where 1 adds that axis vector and 0 subtracts it.
        Vec3 p000 = center.subtract(axisX).subtract(axisY).subtract(axisZ);
        Vec3 p001 = center.subtract(axisX).subtract(axisY).add(axisZ);
        Vec3 p010 = center.subtract(axisX).add(axisY).subtract(axisZ);
        Vec3 p011 = center.subtract(axisX).add(axisY).add(axisZ);
        Vec3 p100 = center.add(axisX).subtract(axisY).subtract(axisZ);
        Vec3 p101 = center.add(axisX).subtract(axisY).add(axisZ);
        Vec3 p110 = center.add(axisX).add(axisY).subtract(axisZ);
        Vec3 p111 = center.add(axisX).add(axisY).add(axisZ);
        // Each face uses the four corners sharing one sign on one axis, paired with that axis's
        // unit normal flipped to point outward.
        quad(pose, buffer, p100, p101, p111, p110, axisX.normalize(), light, color);
        quad(pose, buffer, p001, p000, p010, p011, axisX.normalize().scale(-1.0), light, color);
        quad(pose, buffer, p010, p110, p111, p011, axisY.normalize(), light, color);
        quad(pose, buffer, p000, p001, p101, p100, axisY.normalize().scale(-1.0), light, color);
        quad(pose, buffer, p001, p011, p111, p101, axisZ.normalize(), light, color);
        quad(pose, buffer, p000, p100, p110, p010, axisZ.normalize().scale(-1.0), light, color);
    }

    private static void quad(
            PoseStack.Pose pose, VertexConsumer buffer, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
            Vec3 normal, int light, int color) {
        // The quad's corners take UVs (0,1), (1,1), (1,0), (0,0), stretching the full texture
        // across the face.
        vertex(pose, buffer, a, normal, 0, 1, light, color);
        vertex(pose, buffer, b, normal, 1, 1, light, color);
        vertex(pose, buffer, c, normal, 1, 0, light, color);
        vertex(pose, buffer, d, normal, 0, 0, light, color);
    }

    private static void vertex(
            PoseStack.Pose pose, VertexConsumer buffer, Vec3 position, Vec3 normal,
            float u, float v, int light, int color) {
        // Position and normal both go through the pose, so the PoseStack placement also applies to
        // lighting normals.
        buffer.addVertex(pose, (float) position.x, (float) position.y, (float) position.z)
                .setColor(color).setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light).setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
    }

    /**
     * Carries the per-frame values from extraction to submission; it defaults to facing NORTH and
     * inactive.
     */
    public static final class State extends BlockEntityRenderState {
        Direction facing = Direction.NORTH;
        boolean active;
        double phase;
    }
}
