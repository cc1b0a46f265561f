package unnamed;

import java.util.Scanner;

/**
 * Drives the shipped level through the game's own tick, with keys held as a player holds them.
 */
final class Play {

    static final int UP = 1, DOWN = 2, LEFT = 4, RIGHT = 8, GAME_B = 64, FIRE = 16384;

    static Hero hero;

    static void start() {
        Input.clear();
        Game.loadLevel();
        hero = Game.player;
        // Two ticks let the fresh level settle before a test looks at it.
        ticks(2);
    }

    // Starts the shipped level with one of its lines changed.
    static void start(String line, String changed) {
        Input.clear();
        // The "\\A" delimiter reads the whole file as one token; replace needs the exact line
        // text, and an unmatched line leaves the level unchanged.
        Game.load(new Scanner(Game.class.getResourceAsStream("/level.txt")).useDelimiter("\\A").next().replace(line, changed));
        hero = Game.player;
        ticks(2);
    }

    // Holds exactly these keys for n ticks.
    static void keys(int bits, int n) {
        // -1 has every bit set, so this releases all keys before pressing bits.
        Input.keyUp(-1);
        Input.keyDown(bits);
        ticks(n);
    }

    static void ticks(int n) {
        for (int i = 0; i < n; i++) {
            Game.tick();
            // Re-read every tick because a restart or a door can replace the Hero object.
            hero = Game.player;
        }
    }

    // Puts the hero's feet at (x, y) pixels and lets him settle with no key held.
    static void at(int x, int y) {
        hero.posX = x << 8;
        hero.posY = y << 8;
        // Keeps the collision box in step with the new position before any tick runs.
        hero.syncBox();
        hero.velX = hero.velY = 0;
        keys(0, 3);
    }

    static Actor obj(int id) {
        return Game.objects[Game.objectIds[id]];
    }

    static int x() {
        return hero.posX >> 8;
    }

    static int y() {
        return hero.posY >> 8;
    }
}
