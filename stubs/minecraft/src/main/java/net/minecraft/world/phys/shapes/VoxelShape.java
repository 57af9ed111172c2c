// Stand-in for Minecraft's net.minecraft.world.phys.shapes.VoxelShape: a block-local shape made of boxes.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    /** The nearest hit of the segment on this shape placed at pos, or null. */
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        AABB.Hit best = null;
        for (AABB box : boxes) {
            AABB.Hit hit = box.move(pos.getX(), pos.getY(), pos.getZ()).hit(from, to);
            if (hit != null && (best == null || hit.fraction() < best.fraction())) {
                best = hit;
            }
        }
        // The inside flag is always false, and a box that the segment starts in gives no hit.
        // Minecraft instead reports a hit with inside set when from already lies in the shape.
        return best == null ? null : new BlockHitResult(best.location(), best.face(), pos, false);
    }

    /** True when one box spans the whole face. */
    public boolean coversFace(Direction face) {
        for (AABB box : boxes) {
            boolean spans = switch (face.getAxis()) {
                case X -> box.minY <= 0 && box.maxY >= 1 && box.minZ <= 0 && box.maxZ >= 1;
                case Y -> box.minX <= 0 && box.maxX >= 1 && box.minZ <= 0 && box.maxZ >= 1;
                case Z -> box.minX <= 0 && box.maxX >= 1 && box.minY <= 0 && box.maxY >= 1;
            };
            double edge = switch (face) {
                case DOWN -> box.minY;
                case UP -> 1 - box.maxY;
                case NORTH -> box.minZ;
                case SOUTH -> 1 - box.maxZ;
                case WEST -> box.minX;
                case EAST -> 1 - box.maxX;
            };
            if (spans && edge <= 0) {
                return true;
            }
        }
        return false;
    }
}
