/*
 * Draws a fuel pump's gauge needle, hub and fuel-type strip, plus a sagging hose ending in a metal
 * nozzle, as custom geometry on the block. Each frame, extractRenderState copies pump data into a
 * State: facing, gauge ratio, fuel type, designation and the hose endpoints in block-local
 * coordinates. Then submit queues gauge quads and, only when hoseActive is set, tube meshes built
 * purely from that State. The hose follows the curve defined by point, which renderTube samples
 * into rings carrying transported frames. With no linked vehicle or holder the hose hangs docked
 * on the pump's side; with a link whose entity is not loaded, only the gauge is drawn.
 */
package dev.dorletix.pumpsandpistons.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.dorletix.pumpsandpistons.FuelType;
import dev.dorletix.pumpsandpistons.PumpDesignation;
import dev.dorletix.pumpsandpistons.PumpGaugeMath;
import dev.dorletix.pumpsandpistons.PumpsAndPistons;
import dev.dorletix.pumpsandpistons.block.FuelPumpBlock;
import dev.dorletix.pumpsandpistons.block.entity.FuelPumpBlockEntity;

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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class FuelPumpBlockEntityRenderer implements BlockEntityRenderer<FuelPumpBlockEntity, FuelPumpBlockEntityRenderer.State> {
	/**
	 * Ring gaps along the hose body; the nozzle pieces pass their own smaller counts.
	 */
	private static final int CURVE_SEGMENTS = 18;
	private static final int HOSE_SIDES = 8;

	private static final Identifier HOSE_TEXTURE = PumpsAndPistons.id("textures/block/fuel_hose.png");
	private static final Identifier METAL_TEXTURE = PumpsAndPistons.id("textures/block/fuel_pump_metal.png");
	private static final Identifier GAUGE_TEXTURE = PumpsAndPistons.id("textures/block/fuel_gauge_overlay.png");

	public FuelPumpBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
	}

	@Override
	public State createRenderState() {
		return new State();
	}

	@Override
	public void extractRenderState(
		FuelPumpBlockEntity pump,
		State state,
		float tickDelta,
		Vec3 cameraPos,
		ModelFeatureRenderer.CrumblingOverlay crumblingOverlay
	) {
		BlockEntityRenderState.extractBase(pump, state, crumblingOverlay);
		// Cleared before any early return, so a hose is drawn only when one of the branches below
		// sets it again.
		state.hoseActive = false;
		state.facing = pump.getBlockState().getValue(FuelPumpBlock.FACING);
		state.gaugeRatio = PumpGaugeMath.fillRatio(pump.amountMl(), pump.capacityMl());
		state.fuelType = pump.fuelType();
		state.designation = pump.designation();

		if (pump.getLevel() == null) {
			return;
		}

		Direction nozzleSide = state.facing.getClockWise();
		// Negative ids mean no link. An attached vehicle takes precedence, so the hose holder is
		// consulted only when nothing is attached.
		boolean attached = pump.activeVehicleId() >= 0;
		boolean held = !attached && pump.hoseHolderId() >= 0;
		Entity target = attached
			? pump.getLevel().getEntity(pump.activeVehicleId())
			: held
				? pump.getLevel().getEntity(pump.hoseHolderId())
				: null;

		if ((attached || held) && target == null) {
			// The hose target is not loaded on this client, so no hose is drawn.
			return;
		}

		// Docked: both ends sit about half a block out on the nozzle side (clockwise of facing),
		// shifted 0.12 forward and back along facing, so point's fixed 0.34 sag makes a loop
		// hanging beside the pump.
		if (!attached && !held) {
			state.start = new Vec3(
				0.5 + nozzleSide.getStepX() * 0.49,
				0.72,
				0.5 + nozzleSide.getStepZ() * 0.49
			).add(state.facing.getStepX() * 0.12, 0.0, state.facing.getStepZ() * 0.12);
			state.end = new Vec3(
				0.5 + nozzleSide.getStepX() * 0.50,
				0.74,
				0.5 + nozzleSide.getStepZ() * 0.50
			).add(state.facing.getStepX() * -0.12, 0.0, state.facing.getStepZ() * -0.12);
			// Game time plus the partial tick feeds the sway sine in point, so the swing moves
			// smoothly between ticks.
			state.phase = pump.getLevel().getGameTime() + (double) tickDelta;
			state.docked = true;
			state.hoseActive = true;
			return;
		}

		state.start = new Vec3(
			0.5 + nozzleSide.getStepX() * 0.49,
			0.69,
			0.5 + nozzleSide.getStepZ() * 0.49
		);
		Vec3 targetPosition = target.getPosition(tickDelta);
		Vec3 pumpCenter = Vec3.atCenterOf(pump.getBlockPos());
		// Horizontal direction from the target to the pump centre. It is normalized only when not
		// near zero, so a target standing right at the centre gets no offset instead of a NaN.
		Vec3 towardPump = new Vec3(
			pumpCenter.x - targetPosition.x,
			0.0,
			pumpCenter.z - targetPosition.z
		);
		if (towardPump.lengthSqr() > 0.0001) {
			towardPump = towardPump.normalize();
		}

		// Vehicles: offset 0.35 of width toward the pump, clamped to 0.45..0.85, at a fixed height
		// of 0.62. Holders: 0.28 of width, clamped to 0.16..0.28, at 70% of height, clamped to
		// 0.85..1.35. A holder 0.6 wide and 1.8 tall gives 0.168 out and 1.26 up.
		double attachmentDistance = attached
			? Math.clamp(target.getBbWidth() * 0.35, 0.45, 0.85)
			: Math.clamp(target.getBbWidth() * 0.28, 0.16, 0.28);
		double attachmentHeight = attached
			? 0.62
			: Math.clamp(target.getBbHeight() * 0.70, 0.85, 1.35);
		Vec3 attachment = targetPosition
			.add(towardPump.scale(attachmentDistance))
			.add(0.0, attachmentHeight, 0.0);
		// Made relative to the block's corner so it shares the 0..1 block-unit space that start is
		// built in.
		state.end = attachment.subtract(
			pump.getBlockPos().getX(),
			pump.getBlockPos().getY(),
			pump.getBlockPos().getZ()
		);
		state.phase = pump.getLevel().getGameTime() + (double) tickDelta;
		state.docked = false;
		state.hoseActive = true;
	}

	@Override
	public void submit(State state, PoseStack matrices, SubmitNodeCollector submitter, CameraRenderState cameraState) {
		// The gauge is queued before the hoseActive check, so it shows even when no hose is drawn.
		submitter.submitCustomGeometry(
			matrices,
			RenderTypes.entityCutout(GAUGE_TEXTURE),
			(pose, buffer) -> renderGauge(pose, buffer, state)
		);
		if (!state.hoseActive) {
			return;
		}

		// The body covers t 0..0.90 of the curve, and the nozzle pieces start at 0.885 and 0.955,
		// so neighbouring pieces overlap and no gap appears.
		submitter.submitCustomGeometry(
			matrices,
			RenderTypes.entityCutout(HOSE_TEXTURE),
			(pose, buffer) -> renderTube(pose, buffer, state, 0.0, 0.90, CURVE_SEGMENTS, HOSE_SIDES, 0.052, 4.0F)
		);
		submitter.submitCustomGeometry(
			matrices,
			RenderTypes.entityCutout(METAL_TEXTURE),
			(pose, buffer) -> {
				// Short rigid metal nozzle pieces at the far end of the hose.
				renderTube(pose, buffer, state, 0.885, 0.965, 3, 6, 0.070, 2.0F);
				renderTube(pose, buffer, state, 0.955, 1.00, 2, 6, 0.030, 1.0F);
			}
		);
	}

	/**
	 * The hose can reach an entity well outside the block's own bounds, so drawing is not limited
	 * to the block being on screen.
	 */
	public boolean shouldRenderOffScreen() {
		return true;
	}

	public int getViewDistance() {
		return 96;
	}

	/**
	 * Samples longitudinalSegments+1 ring centres between fromT and toT and accumulates arc length
	 * for V coordinates. It then builds a frame per ring and emits one quad per ring gap and side.
	 * longitudinalSegments must be at least 1, since centers[1] is read.
	 */
	private static void renderTube(
		PoseStack.Pose pose,
		VertexConsumer buffer,
		State state,
		double fromT,
		double toT,
		int longitudinalSegments,
		int radialSegments,
		double radius,
		float textureRepeat
	) {
		int rings = longitudinalSegments + 1;
		Vec3[] centers = new Vec3[rings];
		Vec3[] tangents = new Vec3[rings];
		Vec3[] normals = new Vec3[rings];
		Vec3[] binormals = new Vec3[rings];
		float[] distances = new float[rings];
		for (int i = 0; i < rings; i++) {
			// Example: fromT 0.885, toT 0.965 and 3 segments give t = 0.885, 0.9117, 0.9383 and
			// 0.965.
			double t = fromT + (toT - fromT) * i / longitudinalSegments;
			centers[i] = point(state, t);
			if (i > 0) {
				distances[i] = distances[i - 1] + (float) centers[i].distanceTo(centers[i - 1]);
			}
		}
		for (int i = 0; i < rings; i++) {
			// Central difference for inner rings and one-sided differences at the two ends.
			Vec3 delta = i == 0
				? centers[1].subtract(centers[0])
				: i == rings - 1
					? centers[rings - 1].subtract(centers[rings - 2])
					: centers[i + 1].subtract(centers[i - 1]);
			// A degenerate tangent (coincident centres) falls back to straight up, so normalize
			// never divides by zero.
			tangents[i] = delta.lengthSqr() < 0.0000000001 ? new Vec3(0.0, 1.0, 0.0) : delta.normalize();
			if (i == 0) {
				normals[i] = perpendicularReference(tangents[i]);
			} else {
				// Parallel transport removes the previous normal's component along the new
				// tangent, so the frame twists as little as possible and the tube's sides don't
				// spin or pinch between rings. If the result collapses, a fresh perpendicular is
				// used.
				Vec3 transported = normals[i - 1].subtract(
					tangents[i].scale(normals[i - 1].dot(tangents[i]))
				);
				normals[i] = transported.lengthSqr() < 0.0000000001
					? perpendicularReference(tangents[i])
					: transported.normalize();
			}
			binormals[i] = tangents[i].cross(normals[i]).normalize();
		}

		for (int ring = 0; ring < longitudinalSegments; ring++) {
			for (int side = 0; side < radialSegments; side++) {
				// Angles wrap the last side back to 0, but u1 uses side+1, so the last quad ends
				// at u=1 instead of jumping back to 0.
				int nextSide = (side + 1) % radialSegments;
				double angle0 = Math.TAU * side / radialSegments;
				double angle1 = Math.TAU * nextSide / radialSegments;
				Vec3 outward00 = radial(normals[ring], binormals[ring], angle0);
				Vec3 outward01 = radial(normals[ring], binormals[ring], angle1);
				Vec3 outward11 = radial(normals[ring + 1], binormals[ring + 1], angle1);
				Vec3 outward10 = radial(normals[ring + 1], binormals[ring + 1], angle0);
				float u0 = (float) side / radialSegments;
				float u1 = (float) (side + 1) / radialSegments;
				// V is arc length times textureRepeat, so the texture keeps the same density
				// however far the hose stretches.
				float v0 = distances[ring] * textureRepeat;
				float v1 = distances[ring + 1] * textureRepeat;
				vertex(pose, buffer, centers[ring].add(outward00.scale(radius)), outward00, u0, v0, state.lightCoords, -1);
				vertex(pose, buffer, centers[ring].add(outward01.scale(radius)), outward01, u1, v0, state.lightCoords, -1);
				vertex(pose, buffer, centers[ring + 1].add(outward11.scale(radius)), outward11, u1, v1, state.lightCoords, -1);
				vertex(pose, buffer, centers[ring + 1].add(outward10.scale(radius)), outward10, u0, v1, state.lightCoords, -1);
			}
		}
	}

	/**
	 * Three flat quads on the facing side: a tapered needle, a square hub and a fuel-type strip
	 * below them.
	 */
	private static void renderGauge(PoseStack.Pose pose, VertexConsumer buffer, State state) {
		Vec3 outward = new Vec3(state.facing.getStepX(), 0.0, state.facing.getStepZ());
		PumpGaugeMath.HorizontalVector visualRight =
			PumpGaugeMath.visualRight(state.facing.getStepX(), state.facing.getStepZ());
		Vec3 right = new Vec3(visualRight.x(), 0.0, visualRight.z());
		Vec3 up = new Vec3(0.0, 1.0, 0.0);
		// The gauge centre sits 0.305 out from the block centre along facing, at height 0.64.
		Vec3 center = new Vec3(0.5, 0.64, 0.5).add(outward.scale(0.305));

		// PumpGaugeMath gives the needle tip for the fill ratio. The side vector is direction
		// turned 90° within the right/up plane, and it sets the needle width: 0.02 at the base,
		// tapering to 0.008 at the tip.
		Vec3 tipOffset = right.scale(PumpGaugeMath.needleTipHorizontal(state.gaugeRatio))
			.add(up.scale(PumpGaugeMath.needleTipVertical(state.gaugeRatio)));
		Vec3 direction = tipOffset.normalize();
		Vec3 side = right.scale(direction.dot(up)).subtract(up.scale(direction.dot(right))).normalize();
		// The base starts 0.01 behind the centre, so the needle root tucks under the hub.
		Vec3 start = center.subtract(direction.scale(0.01));
		Vec3 end = center.add(tipOffset);
		renderFlatQuad(
			pose,
			buffer,
			start.subtract(side.scale(0.01)),
			end.subtract(side.scale(0.004)),
			end.add(side.scale(0.004)),
			start.add(side.scale(0.01)),
			outward,
			state.lightCoords,
			0xFF231F1C
		);
		renderFlatQuad(
			pose,
			buffer,
			center.subtract(right.scale(0.018)).subtract(up.scale(0.018)),
			center.subtract(right.scale(0.018)).add(up.scale(0.018)),
			center.add(right.scale(0.018)).add(up.scale(0.018)),
			center.add(right.scale(0.018)).subtract(up.scale(0.018)),
			outward,
			state.lightCoords,
			0xFF7C1818
		);

		// PETROL and DIESEL pumps are coloured by designation. AUTO follows the stored fuel type
		// and turns grey for any type other than gasoline or diesel.
		int typeColor = switch (state.designation) {
			case PETROL -> 0xFFE7B448;
			case DIESEL -> 0xFF4FB873;
			case AUTO -> switch (state.fuelType) {
				case GASOLINE -> 0xFFE7B448;
				case DIESEL -> 0xFF4FB873;
				default -> 0xFF777777;
			};
		};
		Vec3 indicator = center.subtract(up.scale(0.105));
		renderFlatQuad(
			pose,
			buffer,
			indicator.subtract(right.scale(0.052)).subtract(up.scale(0.012)),
			indicator.subtract(right.scale(0.052)).add(up.scale(0.012)),
			indicator.add(right.scale(0.052)).add(up.scale(0.012)),
			indicator.add(right.scale(0.052)).subtract(up.scale(0.012)),
			outward,
			state.lightCoords,
			typeColor
		);
	}

	/**
	 * Emits each quad twice, pushed 0.004 along the normal, with the second copy in reverse vertex
	 * order and with the normal negated.
	 */
	private static void renderFlatQuad(
		PoseStack.Pose pose,
		VertexConsumer buffer,
		Vec3 a,
		Vec3 b,
		Vec3 c,
		Vec3 d,
		Vec3 normal,
		int light,
		int color
	) {
		// Small depth offset prevents z-fighting with the block/model face.
		Vec3 offset = normal.scale(0.004);
		a = a.add(offset);
		b = b.add(offset);
		c = c.add(offset);
		d = d.add(offset);
		vertex(pose, buffer, a, normal, 0.0F, 1.0F, light, color);
		vertex(pose, buffer, b, normal, 0.0F, 0.0F, light, color);
		vertex(pose, buffer, c, normal, 1.0F, 0.0F, light, color);
		vertex(pose, buffer, d, normal, 1.0F, 1.0F, light, color);

		// Back faces make the overlay visible from both sides.
		Vec3 reverse = normal.scale(-1.0);
		vertex(pose, buffer, d, reverse, 1.0F, 1.0F, light, color);
		vertex(pose, buffer, c, reverse, 1.0F, 0.0F, light, color);
		vertex(pose, buffer, b, reverse, 0.0F, 0.0F, light, color);
		vertex(pose, buffer, a, reverse, 0.0F, 1.0F, light, color);
	}

	/**
	 * Projects world up, or world X when the tangent is nearly vertical (|y| ≥ 0.9), off the
	 * tangent. This gives a unit normal with no near-parallel case.
	 */
	private static Vec3 perpendicularReference(Vec3 tangent) {
		Vec3 reference = Math.abs(tangent.y) < 0.9
			? new Vec3(0.0, 1.0, 0.0)
			: new Vec3(1.0, 0.0, 0.0);
		return reference.subtract(tangent.scale(reference.dot(tangent))).normalize();
	}

	private static Vec3 radial(Vec3 normal, Vec3 binormal, double angle) {
		return normal.scale(Math.cos(angle)).add(binormal.scale(Math.sin(angle))).normalize();
	}

	private static void vertex(
		PoseStack.Pose pose,
		VertexConsumer buffer,
		Vec3 position,
		Vec3 normal,
		float u,
		float v,
		int light,
		int color
	) {
		// Tube vertices pass -1, which is 0xFFFFFFFF as ARGB, so the hose texture is not tinted.
		buffer.addVertex(pose, (float) position.x, (float) position.y, (float) position.z)
			.setColor(color)
			.setUv(u, v)
			.setOverlay(OverlayTexture.NO_OVERLAY)
			.setLight(light)
			.setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
	}

	/**
	 * A straight line plus a downward sag scaled by sin(πt), which is zero at both ends. Sag is
	 * 0.34 when docked, otherwise 0.110 per horizontal block plus 0.100, capped at 0.62: 3 blocks
	 * gives 0.43, and the cap is hit near 4.73 blocks. Sway of at most 0.018 runs horizontally,
	 * perpendicular to the span.
	 */
	private static Vec3 point(State state, double t) {
		Vec3 linear = state.start.lerp(state.end, t);
		double horizontal = Math.hypot(
			state.end.x - state.start.x,
			state.end.z - state.start.z
		);
		double sagAmount = state.docked ? 0.34 : Math.min(0.62, 0.110 * horizontal + 0.100);
		double sag = sagAmount * Math.sin(Math.PI * t);
		double sway = 0.018
			* Math.sin(state.phase * 0.12 + t * Math.PI * 3.0)
			* Math.sin(Math.PI * t);
		double dx = state.end.x - state.start.x;
		double dz = state.end.z - state.start.z;
		// Floored so a span with both ends stacked vertically does not divide by zero.
		double length = Math.max(0.001, Math.hypot(dx, dz));
		return linear.add(-dz / length * sway, -sag, dx / length * sway);
	}

	/**
	 * Per-frame snapshot filled by extractRenderState and read only by submit and its helpers.
	 * Fields are package-private and carry defaults for a pump with no data.
	 */
	public static final class State extends BlockEntityRenderState {
		boolean hoseActive;
		boolean docked;
		Vec3 start = Vec3.ZERO;
		Vec3 end = Vec3.ZERO;
		double phase;
		float gaugeRatio;
		FuelType fuelType = FuelType.NONE;
		PumpDesignation designation = PumpDesignation.AUTO;
		Direction facing = Direction.NORTH;
	}
}
