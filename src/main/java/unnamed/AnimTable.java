package unnamed;

/**
 * The hero's anim ids, anims[state][i] (state * 16 + i), with what each anim does to the speed
 * when it is set.
 */
public final class AnimTable {

    /**
     * 50 states of 16 anims each, so id = state * 16 + index.
     */
    public static final int COUNT = 50 * 16;
    // A speed that the anim leaves as it is.
    public static final int KEEP = Integer.MIN_VALUE;
    // Anim flags: gravity holds off while it plays; box 2 is open.
    public static final int FLOATS = 1;
    public static final int HITS = 2;

    public static final int[][] anims = new int[50][16];

    private static final int K = KEEP;
    // state, index, forward speed, vertical speed (1/256 px a tick), flags. Unlisted anims keep
    // the speed and fall.
    private static final int[][] MOVES = {
        {0, 0, 0, 0, 0}, {0, 2, 0, K, 0}, {0, 6, 0, K, HITS}, {1, 0, 384, K, 0}, {2, 0, 640, K, 0},
        {3, 0, 0, K, 0}, {4, 0, 0, K, 0}, {5, 0, K, -1024, 0}, {5, 1, 512, -1024, 0}, {5, 3, 0, -1024, 0},
        {7, 0, 0, K, 0}, {7, 1, 0, K, 0}, {8, 2, K, K, HITS}, {8, 5, K, K, HITS}, {9, 0, 768, K, HITS},
        {10, 0, 0, K, 0}, {11, 0, 0, K, 0}, {11, 1, 0, K, 0}, {12, 0, 1024, -1792, 0}, {12, 1, 0, 0, FLOATS},
        {13, 0, 0, 0, FLOATS}, {13, 1, 0, 0, FLOATS}, {13, 2, 0, 0, FLOATS}, {13, 3, 0, 0, FLOATS},
        {16, 0, 0, -512, 0}, {18, 1, 0, 0, FLOATS}, {19, 0, 0, 0, FLOATS}, {19, 1, 384, 0, FLOATS},
        {19, 2, 0, 0, FLOATS}, {19, 3, 0, 0, FLOATS}, {19, 4, 0, 0, FLOATS | HITS}, {20, 0, 0, 0, FLOATS | HITS},
        {23, 0, 0, 0, FLOATS}, {23, 1, 0, 0, FLOATS}, {23, 2, 0, -512, FLOATS}, {23, 3, 0, 512, FLOATS},
        {24, 0, 0, 0, FLOATS}, {24, 1, 0, 0, FLOATS}, {24, 2, 0, 0, FLOATS}, {24, 3, 0, 0, FLOATS},
        {24, 4, 0, 0, FLOATS}, {26, 0, 0, 0, 0}, {26, 1, 0, 0, 0}, {26, 2, 256, K, 0}, {26, 3, -256, K, 0},
        {27, 0, 0, 0, FLOATS}, {28, 0, 0, K, FLOATS}, {28, 1, 0, 0, FLOATS}, {28, 2, 0, 0, FLOATS},
        {28, 3, 0, 0, FLOATS | HITS}, {28, 4, 0, K, HITS}, {28, 6, 0, 0, FLOATS}, {30, 0, 0, 0, FLOATS},
        {30, 1, 384, 0, FLOATS}, {30, 4, 0, 0, FLOATS}, {30, 7, 0, 0, FLOATS}, {30, 8, 384, 0, FLOATS},
        {30, 9, 0, 0, FLOATS}, {45, 0, 0, 0, FLOATS}, {45, 1, 0, 0, FLOATS}, {45, 2, 0, 0, FLOATS},
        {48, 0, 0, K, 0}, {49, 0, 0, K, 0}, {49, 1, 0, K, 0}, {49, 2, 0, K, 0},
    };
    private static final int[][] moves = new int[COUNT][];
    /**
     * The default keeps both speeds and has no flags, so gravity applies and box 2 is closed.
     */
    private static final int[] FALLS = {K, K, 0};

    static {
        for (int s = 0; s < anims.length; s++) {
            for (int i = 0; i < 16; i++) {
                anims[s][i] = s * 16 + i;
            }
        }
        for (int i = 0; i < MOVES.length; i++) {
            int[] m = MOVES[i];
            // A later row with the same state and index replaces an earlier one. The state must be
            // below 50 and the index below 16.
            moves[m[0] * 16 + m[1]] = new int[] {m[2], m[3], m[4]};
        }
        // The climb onto a ledge lasts until he is over its top.
        Actor.frameBytes[anims[12][0]] = 10;
    }

    // Forward speed, vertical speed and flags of an anim.
    public static int[] moveOf(int id) {
        int[] m = id >= 0 && id < COUNT ? moves[id] : null;
        return m != null ? m : FALLS;
    }
}
