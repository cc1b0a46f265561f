package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game canvas: the level, the actors, the tick and the drawing. The world is static, so the
 * level can be loaded and ticked without a display.
 */
public final class Game extends Canvas implements Runnable {

    // The handler key of the hero's kind.
    private static final int HERO_KEY = 1;

    public static Hero player;
    public static Actor[] objects = new Actor[0];
    /**
     * start always reassigns both arrays together.
     */
    public static Actor[] actors = objects;
    public static int[] objectIds = new int[0];
    public static int firstActor = -1;
    public static int[] nextActor = new int[0];
    /**
     * Kind numbers in the level must be below 64.
     */
    public static final short[] kinds = new short[64];
    public static final int[] objFlags = new int[64];
    private static final short[][] kindData = new short[64][];
    public static SpriteSet[] sprites = new SpriteSet[0];

    public static int viewW = 176;
    public static int viewH = 208;
    public static int cameraX, cameraY;
    public static int mode;
    public static int sceneId;
    public static int transitionState = -1;
    public static boolean paused, pending, resetFlag;
    public static int tickCount;
    public static final int[] scores = new int[4];
    public static int pickupType;
    public static boolean pickupShown;
    public static String pickupText;
    public static int pickupAmount;
    private static int noticeTicks;
    private static String noticeText;
    private static int eventTimer;

    /**
     * There are 32 slots of 8 ints: x, y, x speed, y speed in 1/256 pixel, life, colour, layer bit
     * 256 with the size, and weight.
     */
    private static final int[] particles = new int[32 * 8];
    private static String level;
    private static Game canvas;
    private boolean running = true;

    public Game() {
        setFullScreenMode(true);
        canvas = this;
        viewW = getWidth();
        viewH = getHeight();
        loadLevel();
        int count = 0;
        for (int k = 0; k < kindData.length; k++) {
            if (kindData[k] != null) {
                count = Math.max(count, kindData[k][0] + 1);
            }
        }
        // One sheet per sprite index, up to the highest index any kind uses. A missing image stops
        // the constructor.
        sprites = new SpriteSet[count];
        for (int i = 0; i < count; i++) {
            try {
                Image image = Image.createImage("/s" + i + ".png");
                sprites[i] = new SpriteSet(image, image.getWidth(), image.getHeight());
            } catch (IOException e) {
                throw new RuntimeException(e.toString());
            }
        }
        // The loop starts last, because its first tick needs the level and the sprites.
        new Thread(this).start();
    }

    // --- the level ---

    // Reads the level resource and starts it.
    public static void loadLevel() {
        try {
            InputStream in = Game.class.getResourceAsStream("/level.txt");
            StringBuffer text = new StringBuffer();
            int c;
            while ((c = in.read()) != -1) {
                // Each byte becomes one char, so the file is read as single-byte text.
                text.append((char) c);
            }
            in.close();
            load(text.toString());
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Starts a level from its text. Lines: "K kind key objFlags sprite life hitDamage" and the
     * body and attack boxes (8 numbers); "T row" of tile types in base 36; "O id kind x y key
     * step params..." an object at (x, y) pixels, its feet, with a zone key (width << 8 |
     * height in tiles) and its first step; "W" the same for one that waits, inactive, until
     * something calls it.
     */
    public static void load(String text) {
        level = text;
        for (int k = 0; k < kindData.length; k++) {
            kindData[k] = null;
        }
        int rows = 0;
        // The first pass counts the T rows so the tile array can be sized.
        for (int at = 0; at < text.length(); at = next(text, at)) {
            if (text.charAt(at) == 'T') {
                rows++;
            } else if (text.charAt(at) == 'K') {
                int[] v = numbers(text, at);
                kinds[v[0]] = (short) v[1];
                objFlags[v[0]] = v[2];
                // The data is the sprite, life and damage, then the two boxes. place reads up to
                // data[10], so a K line needs 14 numbers.
                short[] data = new short[v.length - 3];
                for (int i = 0; i < data.length; i++) {
                    data[i] = (short) v[i + 3];
                }
                kindData[v[0]] = data;
            }
        }
        TileMap.tiles = new byte[rows][];
        rows = 0;
        for (int at = 0; at < text.length(); at = next(text, at)) {
            if (text.charAt(at) == 'T') {
                int end = text.indexOf('\n', at);
                // The two characters of "T " are skipped.
                String row = text.substring(at + 2, end < 0 ? text.length() : end).trim();
                byte[] line = new byte[row.length()];
                for (int i = 0; i < line.length; i++) {
                    line[i] = (byte) Character.digit(row.charAt(i), 36);
                }
                TileMap.tiles[rows++] = line;
            }
        }
        // A new level drops the old save point, so start(true) places the hero where the level
        // says.
        Actor.savedAttrs[8] = Actor.savedAttrs[9] = 0;
        start(false);
    }

    // Places every object anew; the hero at the saved point when asked and there is one.
    static void start(boolean fromSave) {
        int count = 0;
        int maxId = 0;
        for (int at = 0; at < level.length(); at = next(level, at)) {
            char c = level.charAt(at);
            if (c == 'O' || c == 'W') {
                int[] v = numbers(level, at);
                // Kind-15 entries take 8 pooled slots, and the hero takes none.
                count += kinds[v[1]] == 15 ? 8 : kinds[v[1]] == HERO_KEY ? 0 : 1;
                maxId = Math.max(maxId, v[0]);
            }
        }
        objects = actors = new Actor[count];
        nextActor = new int[count];
        objectIds = new int[maxId + 1];
        for (int i = 0; i <= maxId; i++) {
            objectIds[i] = -1;
        }
        count = 0;
        for (int at = 0; at < level.length(); at = next(level, at)) {
            char c = level.charAt(at);
            if (c != 'O' && c != 'W') {
                continue;
            }
            int[] v = numbers(level, at);
            int key = kinds[v[1]];
            if (key == HERO_KEY) {
                player = new Hero();
                place(player, v);
                // A save point at (0, 0) counts as none.
                if (fromSave && (Actor.savedAttrs[8] != 0 || Actor.savedAttrs[9] != 0)) {
                    player.posX = Actor.savedAttrs[8] << 8;
                    player.posY = Actor.savedAttrs[9] << 8;
                    player.attrs = Actor.savedAttrs[2];
                }
                player.active = true;
                // init runs after the move, so home is the saved point.
                player.init();
                continue;
            }
            for (int copy = key == 15 ? 8 : 1; copy > 0; copy--) {
                // The class depends on the kind number, not on its key.
                Actor a = v[1] == 12 || v[1] == 13 ? new MovingPlatform()
                        : v[1] == 14 || v[1] == 56 ? new ActivatedTrap() : new ItemInteractable();
                place(a, v);
                a.init();
                // Pooled copies start out of play until spawnEffect takes them.
                a.active = c == 'O' && key != 15;
                // Hittable props placed in play are armed; waiting ones when they are released.
                if (a.active && (objFlags[a.kind] & 1) != 0) {
                    a.addFlags(Actor.FLAG_ARMED);
                }
                if (key == 15) {
                    // spawnEffect looks for id -1. Pooled copies get no objectIds entry.
                    a.id = -1;
                } else {
                    objectIds[a.id] = count;
                }
                objects[count++] = a;
            }
        }
        mode = 0;
        pending = paused = false;
        transitionState = -1;
        sceneId = 0;
        relink();
        moveCamera();
    }

    private static void place(Actor a, int[] v) {
        short[] data = kindData[v[1]];
        a.id = v[0];
        a.kind = v[1];
        a.posX = v[2] << 8;
        a.posY = v[3] << 8;
        a.triggerKey = v[4];
        a.step = v[5];
        a.params = new short[v.length - 6];
        for (int i = 0; i < a.params.length; i++) {
            a.params[i] = (short) v[i + 6];
        }
        a.spriteIndex = data[0];
        a.bodyBox = new short[] {data[3], data[4], data[5], data[6]};
        a.attackBox = new short[] {data[7], data[8], data[9], data[10]};
        a.stats[0] = data[1];
        a.stats[15] = data[2];
    }

    private static int next(String text, int at) {
        int end = text.indexOf('\n', at);
        return end < 0 ? text.length() : end + 1;
    }

    // The whole numbers of the line at 'at', after its letter.
    private static int[] numbers(String text, int at) {
        int end = text.indexOf('\n', at);
        // Numbers are split by spaces. For example, "O 3 12 40 96 513 0" gives 3, 12, 40, 96, 513,
        // 0.
        String line = text.substring(at + 1, end < 0 ? text.length() : end);
        int[] v = new int[line.length()];
        int n = 0;
        int i = 0;
        while (i < line.length()) {
            while (i < line.length() && line.charAt(i) == ' ') {
                i++;
            }
            int from = i;
            while (i < line.length() && line.charAt(i) > ' ') {
                i++;
            }
            if (i > from) {
                v[n++] = Integer.parseInt(line.substring(from, i));
            }
        }
        int[] out = new int[n];
        System.arraycopy(v, 0, out, 0, n);
        return out;
    }

    // Rebuilds the list of active actors; nextActor holds for every index, active or not, so a
    // walk through the list survives a change made during it.
    static void relink() {
        int after = -1;
        // This walks backwards, so each entry points to the next active index above it. With 1 and
        // 4 active out of 0 to 5, next is 1, 4, 4, 4, -1, -1, and first is 1.
        for (int i = objects.length - 1; i >= 0; i--) {
            nextActor[i] = after;
            if (objects[i] != null && objects[i].active) {
                after = i;
            }
        }
        firstActor = after;
    }

    // --- the tick ---

    public static void tick() {
        tickCount++;
        Input.update();
        if (eventTimer > 0) {
            eventTimer--;
        }
        // The hero lets go before his own tick, which runs before the props.
        player.detachPartners();
        player.tick();
        // While paused the props stand still, but the contact loop below still runs.
        if (!paused) {
            for (int i = firstActor; i != -1; i = nextActor[i]) {
                ItemInteractable item = (ItemInteractable) objects[i];
                item.updateByState();
                // The block the hero holds (state 26) moves by the speed followBox hands it.
                if (item == player.relative && player.state == 26) {
                    item.posX += item.velX;
                }
                item.tick();
            }
        }
        for (int i = firstActor; i != -1; i = nextActor[i]) {
            ItemInteractable item = (ItemInteractable) objects[i];
            int key = kinds[item.kind];
            if (item.isNear(player)) {
                item.registerNearestPlayer();
            }
            if (key == 23 || key == 24 || key == 19 || key == 20 || key == 18 || key == 30) {
                item.interactWith(player);
            }
            if (item.kind == 12 || item.kind == 13 || item.kind == 14 || item.kind == 56) {
                player.onContact(item);
            }
        }
        // Zones take the hero only from the states he moves freely in (0 to 7).
        if (player.state < 8) {
            player.checkZones();
        }
        if (resetFlag) {
            resetFlag = false;
            start(false);
        } else if (mode == 8 && pending) {
            start(true);
        }
        if (transitionState >= 0) {
            transitionState++;
            // sceneId counts to 18, and the scene ends only once it is unpaused.
            if (sceneId < 18) {
                sceneId++;
            } else if (!paused) {
                transitionState = -1;
                sceneId = 0;
            }
        }
        moveCamera();
        if (pickupShown) {
            noticeText = pickupText + " " + pickupAmount;
            // 40 ticks is about 2 seconds at 50 ms a tick.
            noticeTicks = 40;
            pickupShown = false;
        } else if (noticeTicks > 0) {
            noticeTicks--;
        }
        for (int p = 0; p < particles.length; p += 8) {
            if (particles[p + 4] > 0) {
                particles[p + 4]--;
                particles[p] += particles[p + 2];
                particles[p + 1] += particles[p + 3];
                // Each tick, the weight, times 16, is added to the vertical speed.
                particles[p + 3] += particles[p + 7];
            }
        }
    }

    // The camera follows the hero, unless a zone in actionBits locks an axis at carryX/carryY.
    private static void moveCamera() {
        int bits = player.actionBits;
        int x = (player.posX >> 8) + (bits >> 8 & 15) * 16;
        // Bits 8 to 11 and 0 to 3 shift the view in tiles; the hero is aimed 24 pixels above his
        // feet.
        int y = (player.posY >> 8) - 24 + (bits & 15) * 16;
        if ((bits & 0x8000000) != 0 || (bits & 0x2000000) != 0) {
            x = Actor.carryX;
        }
        if ((bits & 0x8000000) != 0 || (bits & 0x4000000) != 0) {
            y = Actor.carryY;
        }
        int mapW = TileMap.tiles.length > 0 ? TileMap.tiles[0].length * 16 : 0;
        // On a map smaller than the view, the clamp gives 0.
        cameraX = Math.max(0, Math.min(x - viewW / 2, mapW - viewW));
        cameraY = Math.max(0, Math.min(y - viewH / 2, TileMap.tiles.length * 16 - viewH));
    }

    public static void setMode(int newMode) {
        mode = newMode;
        // Mode 8 arms the checkpoint restart in tick.
        pending = newMode == 8;
    }

    public static void setPending(boolean on) {
        pending = on;
    }

    public static void setPaused(boolean on) {
        paused = on;
    }

    // Starts a scene change: the screen darkens while sceneId counts up to 18, and the props hold
    // still until it is unpaused.
    public static void setScene(int id) {
        sceneId = id;
        transitionState = 0;
        paused = true;
    }

    public static void beginEvent() {
        eventTimer = 30;
    }

    public static boolean isEventDone() {
        return eventTimer <= 0;
    }

    public static void refresh() {
        if (canvas != null) {
            canvas.repaint();
        }
    }

    /**
     * Throws count particles from (x, y) pixels along (dirX, dirY) at speed, spread pixels a
     * tick apart, living life ticks, falling by weight; in front of the actors or behind them.
     */
    public static void spawnParticles(boolean front, int x, int y, int dirX, int dirY, int life, int count,
            int spread, int speed, int color, int size, int weight, int kind) {
        // When free slots run out, fewer particles appear.
        for (int p = 0; p < particles.length && count > 0; p += 8) {
            if (particles[p + 4] <= 0) {
                particles[p] = x << 8;
                particles[p + 1] = y << 8;
                particles[p + 2] = (dirX * speed << 8) + Physics.random(-spread, spread) * 16;
                // dirY is negated, so a positive dirY throws upward.
                particles[p + 3] = (-dirY * speed << 8) + Physics.random(-spread, spread) * 8;
                particles[p + 4] = life;
                particles[p + 5] = color;
                // Bit 256 holds the layer, so the size must be below 256.
                particles[p + 6] = (front ? 256 : 0) | size;
                particles[p + 7] = weight << 4;
                count--;
            }
        }
    }

    // --- the canvas ---

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            tick();
            repaint();
            serviceRepaints();
            // The target is 50 ms a frame, with at least 5 ms of sleep. An interrupt ends the
            // loop.
            long rest = 50 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 5 ? rest : 5);
            } catch (InterruptedException e) {
                running = false;
            }
        }
    }

    // Keys held while the game was hidden are let go.
    public void showNotify() {
        Input.clear();
    }

    protected void keyPressed(int keyCode) {
        Input.keyDown(keyBit(keyCode));
    }

    protected void keyReleased(int keyCode) {
        Input.keyUp(keyBit(keyCode));
    }

    private int keyBit(int keyCode) {
        switch (getGameAction(keyCode)) {
            case UP: return 1;
            case DOWN: return 2;
            case LEFT: return 4;
            case RIGHT: return 8;
            case FIRE: return 16384;
            case GAME_A: return 32;
            case GAME_B: return 64;
            // Keys without a game action set no bit.
            default: return 0;
        }
    }

    private static final int[] TILE_COLORS = {0x80c0ff, 0x806040, 0x2050d0, 0xc0a060, 0x40a040, 0xe02020,
        0xe0e040, 0, 0, 0, 0x605050, 0, 0, 0, 0, 0, 0, 0xa08060};

    protected void paint(Graphics g) {
        g.setColor(TILE_COLORS[0]);
        g.fillRect(0, 0, getWidth(), getHeight());
        // The bounds are inclusive, so the partly visible last row and column are drawn.
        for (int row = cameraY >> 4; row <= cameraY + viewH >> 4; row++) {
            for (int col = cameraX >> 4; col <= cameraX + viewW >> 4; col++) {
                int t = TileMap.tileAt(col, row);
                if (t != TileMap.EMPTY && t < TILE_COLORS.length) {
                    g.setColor(TILE_COLORS[t]);
                    // One-way tiles are drawn 4 pixels high.
                    g.fillRect((col << 4) - cameraX, (row << 4) - cameraY, 16, t == TileMap.ONE_WAY ? 4 : 16);
                }
            }
        }
        drawParticles(g, 0);
        for (int i = firstActor; i != -1; i = nextActor[i]) {
            objects[i].draw(g);
        }
        // The hero is drawn over the props, and the front particles over him.
        player.draw(g);
        drawParticles(g, 256);
        g.setColor(0xff0000);
        // One square is drawn per life point.
        for (int i = 0; i < player.stats[0]; i++) {
            g.fillRect(4 + i * 8, 4, 6, 6);
        }
        if (noticeTicks > 0) {
            g.setColor(0);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.drawString(noticeText, getWidth() / 2, 14, Graphics.TOP | Graphics.HCENTER);
        }
        if (transitionState >= 0) {
            g.setColor(0);
            // Nothing darkens until sceneId passes 2, and the screen is fully dark at 18. For
            // example, sceneId 10 covers half the height.
            g.fillRect(0, 0, getWidth(), getHeight() * Math.max(0, sceneId - 2) / 16);
        }
    }

    private static void drawParticles(Graphics g, int layer) {
        for (int p = 0; p < particles.length; p += 8) {
            if (particles[p + 4] > 0 && (particles[p + 6] & 256) == layer) {
                g.setColor(particles[p + 5]);
                int size = particles[p + 6] & 255;
                g.fillRect((particles[p] >> 8) - cameraX, (particles[p + 1] >> 8) - cameraY, size, size);
            }
        }
    }
}
