// Stand-in for Minecraft's com.mojang.blaze3d.vertex.PoseStack: a stack of transforms (translation
// and scale only) applied to the vertices a renderer emits.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.world.phys.Vec3;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Pose(0.0, 0.0, 0.0, 1.0, 1.0, 1.0));
    }

    public void pushPose() {
        Pose top = last();
        poses.push(new Pose(top.tx, top.ty, top.tz, top.sx, top.sy, top.sz));
    }

    public void popPose() {
        if (poses.size() == 1) {
            throw new IllegalStateException("popPose without pushPose");
        }
        poses.pop();
    }

    /** Moves the origin by (x, y, z) in the current, scaled frame. */
    public void translate(double x, double y, double z) {
        Pose top = last();
        top.tx += x * top.sx;
        top.ty += y * top.sy;
        top.tz += z * top.sz;
    }

    public void scale(float x, float y, float z) {
        Pose top = last();
        top.sx *= x;
        top.sy *= y;
        top.sz *= z;
    }

    public Pose last() {
        return poses.peek();
    }

    public static final class Pose {
        private double tx;
        private double ty;
        private double tz;
        private double sx;
        private double sy;
        private double sz;

        private Pose(double tx, double ty, double tz, double sx, double sy, double sz) {
            this.tx = tx;
            this.ty = ty;
            this.tz = tz;
            this.sx = sx;
            this.sy = sy;
            this.sz = sz;
        }

        public Vec3 transformPosition(double x, double y, double z) {
            return new Vec3(x * sx + tx, y * sy + ty, z * sz + tz);
        }

        /** The normal in the transformed frame, unit length (unchanged if it has no length). */
        public Vec3 transformNormal(double x, double y, double z) {
            // Inverse-transpose of the scale, up to a positive-or-negative factor: each component
            // times the product of the other two scales.
            Vec3 normal = new Vec3(x * sy * sz, y * sx * sz, z * sx * sy);
            double sign = sx * sy * sz < 0.0 ? -1.0 : 1.0;
            return normal.lengthSqr() == 0.0 ? normal : normal.normalize().scale(sign);
        }
    }
}
