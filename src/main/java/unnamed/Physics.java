package unnamed;

import java.util.Random;

public final class Physics {

    private static final Random rnd = new Random();

    // A whole number from min to max, both included.
    public static int random(int min, int max) {
        return min + rnd.nextInt(max - min + 1);
    }

    public static int distance(int dx, int dy) {
        return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
    }
}
