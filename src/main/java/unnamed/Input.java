package unnamed;

/**
 * Key state as game-action bits (UP 1, DOWN 2, LEFT 4, RIGHT 8, GAME_A 32, GAME_B 64,
 * FIRE 16384), with the edges of the current tick.
 */
public final class Input {

    private static int down;
    private static int taps;
    private static int held;
    private static int pressed;
    private static int releasedBits;

    public static synchronized void keyDown(int bits) {
        down |= bits;
        taps |= bits;
    }

    public static synchronized void keyUp(int bits) {
        down &= ~bits;
    }

    // Takes the keys as they are now; a press and release between two ticks still counts.
    public static synchronized void update() {
        pressed = (taps | down) & ~held;
        releasedBits = held & ~down;
        held = down;
        taps = 0;
    }

    public static boolean held(int mask) {
        return (held & mask) != 0;
    }

    public static boolean justPressed(int mask) {
        return (pressed & mask) != 0;
    }

    public static boolean released(int mask) {
        return (releasedBits & mask) != 0;
    }

    public static synchronized void clear() {
        down = taps = held = pressed = releasedBits = 0;
    }
}
