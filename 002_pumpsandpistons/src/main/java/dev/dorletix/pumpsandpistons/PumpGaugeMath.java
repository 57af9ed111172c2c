/*
 * Turns a pump's fill level into gauge needle geometry. The amount becomes a ratio clamped to
 * 0..1, the ratio maps linearly onto a sweep from -76 to 76 degrees, and the angle projects onto
 * an ellipse whose radii give the needle tip's offsets. visualRight supplies the in-plane
 * direction for a given face.
 */
package dev.dorletix.pumpsandpistons;

/** Gauge needle geometry. */
public final class PumpGaugeMath {
    public static final double EMPTY_ANGLE_DEGREES = -76.0D;
    public static final double FULL_ANGLE_DEGREES = 76.0D;
    public static final double NEEDLE_HORIZONTAL_RADIUS = 0.142D;
    public static final double NEEDLE_VERTICAL_RADIUS = 0.105D;

    private PumpGaugeMath() {}

    public static float fillRatio(int amountMl, int capacityMl) {
        // A capacity of zero or less reads as empty, which avoids dividing by zero.
        if (capacityMl <= 0) return 0.0F;
        return Math.clamp((float) amountMl / (float) capacityMl, 0.0F, 1.0F);
    }

    public static double needleAngleRadians(float fillRatio) {
        float ratio = Math.clamp(fillRatio, 0.0F, 1.0F);
        // At ratio 0.5 the angle is -76 + 152 × 0.5 = 0 degrees, so the needle points straight up.
        return Math.toRadians(EMPTY_ANGLE_DEGREES + (FULL_ANGLE_DEGREES - EMPTY_ANGLE_DEGREES) * ratio);
    }

    public static double needleTipHorizontal(float fillRatio) {
        // Sine goes to the horizontal offset and cosine to the vertical one, so an angle of 0 puts
        // the tip at its full vertical radius.
        return Math.sin(needleAngleRadians(fillRatio)) * NEEDLE_HORIZONTAL_RADIUS;
    }

    public static double needleTipVertical(float fillRatio) {
        return Math.cos(needleAngleRadians(fillRatio)) * NEEDLE_VERTICAL_RADIUS;
    }

    /** Direction that is visually right for a face whose outward normal is (x,z). */
    public static HorizontalVector visualRight(int outwardX, int outwardZ) {
        // Rotates the outward normal a quarter turn; a normal of (0, 1) gives (1, 0).
        return new HorizontalVector(outwardZ, -outwardX);
    }

    public record HorizontalVector(double x, double z) {}
}
