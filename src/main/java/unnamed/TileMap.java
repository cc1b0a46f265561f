package unnamed;

/**
 * The level's tiles, 16 pixels square, one type each.
 */
public final class TileMap {

    public static final int EMPTY = 0;
    public static final int SOLID = 1;
    public static final int WATER = 2;
    public static final int ROPE = 3;
    public static final int VINE = 4;
    public static final int HAZARD = 5;
    public static final int SPECIAL = 6;
    // A wall that refuses a latch, and a floor that can be dropped through. Special tiles are
    // solid floor too.
    public static final int NO_LATCH = 10;
    public static final int ONE_WAY = 17;

    public static byte[][] tiles = new byte[0][0];

    // Outside the map counts as solid.
    public static int tileAt(int col, int row) {
        if (row < 0 || row >= tiles.length || col < 0 || col >= tiles[row].length) {
            return SOLID;
        }
        return tiles[row][col];
    }

    // x and y in position units
    public static int typeAt(int x, int y) {
        return tileAt((x >> 8) >> 4, (y >> 8) >> 4);
    }

    public static boolean isSolid(int col, int row) {
        int t = tileAt(col, row);
        return t == SOLID || t == NO_LATCH || t == SPECIAL;
    }

    /**
     * Whether a tile in the pixel area [left, right) x [top, bottom) stops a body: walls with
     * mask bit 8; floors that can be dropped through with bit 4, only for a body whose feet were
     * at or above their top (feetY; -1 never).
     */
    public static boolean solidIn(int left, int top, int right, int bottom, int mask, int feetY) {
        for (int row = top >> 4; row <= bottom - 1 >> 4; row++) {
            for (int col = left >> 4; col <= right - 1 >> 4; col++) {
                int t = tileAt(col, row);
                if ((mask & 8) != 0 && isSolid(col, row)
                        || (mask & 4) != 0 && t == ONE_WAY && feetY >= 0 && feetY <= row << 4) {
                    return true;
                }
            }
        }
        return false;
    }

    // Whether a tile of this type lies in the pixel box.
    public static boolean typeIn(short[] box, int type) {
        for (int row = box[1] >> 4; row <= box[3] - 1 >> 4; row++) {
            for (int col = box[0] >> 4; col <= box[2] - 1 >> 4; col++) {
                if (tileAt(col, row) == type) {
                    return true;
                }
            }
        }
        return false;
    }
}
