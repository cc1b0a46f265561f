package unnamed;

/**
 * Angles have 256 steps a circle; 0 points right and 64 straight below.
 */
public final class MathUtil {

    public static int rotX(int radius, int angle) {
        return (int) (radius * Math.cos(angle * Math.PI / 128));
    }

    public static int rotY(int radius, int angle) {
        return (int) (radius * Math.sin(angle * Math.PI / 128));
    }

    // Boxes are left, top, right, bottom; boxes that only touch at an edge intersect too.
    public static boolean intersects(short[] a, short[] b) {
        return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
    }
}
