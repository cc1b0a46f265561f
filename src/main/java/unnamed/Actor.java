package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of the hero and the props. Positions and speeds are in 1/256 pixel, tiles are 16 pixels.
 * A position is the bottom centre of the actor, and its boxes are left, top, right, bottom in
 * pixels relative to it.
 */
public abstract class Actor {

    // Flag constants: the top two bits pick the word (0x40000000 flags, 0x80000000 extraFlags),
    // the rest is the mask.
    public static final int FLAG_LOAD = 0x40080000;
    public static final int FLAG_HIT = 0x40100000;
    public static final int FLAG_HOLD = 0x42000000;
    public static final int FLAG_ANIM_DONE = 0x44000000;
    /**
     * Words with the top bit go to extraFlags: FLAG_LEFT is bit 1 of extraFlags, and FLAG_HIT is
     * 0x100000 of flags.
     */
    public static final int FLAG_LEFT = 0x80000001;
    public static final int FLAG_ARMED = 0x80000008;
    // The word bit 0x1000 that every state sets, and 13, 26 and 28 clear: gravity pulls.
    static final int GRAVITY_ON = 0x1000;

    // Frame count of every anim id; the frame data that getFrameData hands out.
    public static byte[] frameBytes = new byte[AnimTable.COUNT];
    static {
        // Every anim has 6 frames unless AnimTable sets another count.
        for (int i = 0; i < frameBytes.length; i++) {
            frameBytes[i] = 6;
        }
    }
    /**
     * Shared by every actor. resolveTiles refills it, so it holds a box only until the next call.
     */
    public static final short[] scratchBox = new short[4];
    public static final short[] scratchBox2 = new short[4];
    // The checkpoint: attribute slots that setAttr writes (8, 9: position, 2: attrs).
    public static final int[] savedAttrs = new int[16];

    // What the physics and tile pass found on the last resolveTiles.
    public static boolean grounded, blocked, ceilingHit, submerged, canLaunch, onRopeTile;
    public static boolean hangFound, climbSpotFound, pulled, floorReached, carried, special;
    public static boolean exploding, allowInteract;
    public static int targetX, targetY, climbX, climbY, grabX, grabY;
    // The camera lock point of a zone, in pixels.
    public static int carryX, carryY;

    public int id;
    public int kind;
    public boolean active;
    public int posX, posY, velX, velY;
    public int prevY;
    public int homeX, homeY;
    public int offsetX;
    public int carrySpeed;
    public int flags, extraFlags;
    public int state, prevState = -1, stateTime;
    public int step;
    public int timer;
    private int changed;
    public int animId, animFrame;
    // Box 2 is open: each anim of the table says; props, which play none, keep theirs open.
    public boolean hitting = true;
    public int flash;
    /**
     * Added each tick up to 2560, which is 10 pixels a tick; from rest the cap is reached after 40
     * ticks.
     */
    public int gravity = 64;
    /**
     * 2048 + 8 + 4. Bit 2048 lets hazard tiles set exploding. Bit 4 is left out of every head
     * test, so those tiles stop a fall but not a jump.
     */
    public int tileMask = 2060;
    public boolean stepped;
    public int moveDir;
    public int contactBits;
    public int actionBits;
    public int triggerKey;
    public int attrs;
    public int spriteIndex = -1;
    public short[] params = new short[0];
    public final int[] args = new int[10];
    public final short[] stats = new short[16];
    public final int[] holdFlags = new int[2];
    public short[] bodyBox = new short[4];
    public short[] attackBox = new short[4];
    public Actor relative;
    public Actor rider;
    /**
     * A ninth target in one state is not recorded, so it can be hit again.
     */
    private final Actor[] targets = new Actor[8];
    private int targetCount;
    private int lastTick;

    // --- spawn ---

    /**
     * Puts the actor back to its spawn state: params copied into args, home at the current
     * position, and the "load my params" flag set for the handlers.
     */
    public void init() {
        for (int i = 0; i < args.length; i++) {
            // Params past the tenth are not copied, and args past the params are 0.
            args[i] = i < params.length ? params[i] : 0;
        }
        homeX = posX;
        homeY = posY;
        velX = velY = offsetX = carrySpeed = 0;
        // This also clears the facing and gravity bits, so callers set those after init.
        flags = extraFlags = 0;
        state = 0;
        prevState = -1;
        stateTime = timer = changed = 0;
        animFrame = 0;
        relative = rider = null;
        targetCount = 0;
        // With lastTick at the current tick, the first tickDelta is 1.
        lastTick = Game.tickCount;
        addFlags(FLAG_LOAD);
    }

    // Param k of this object's level entry is id 16399 + k.
    public final short readParam(int id) {
        // For example, id 16401 reads params[2]. An id outside the params reads 0.
        int k = id - 16399;
        return k >= 0 && k < params.length ? params[k] : 0;
    }

    // --- flags ---

    public final boolean hasFlag(int flag) {
        // The selector bits are masked off, so only the low 30 bits are tested in the chosen word.
        return (((flag & 0x80000000) != 0 ? extraFlags : flags) & flag & 0x3fffffff) != 0;
    }

    public final void addFlags(int flag) {
        if ((flag & 0x80000000) != 0) {
            extraFlags |= flag & 0x3fffffff;
        } else {
            flags |= flag & 0x3fffffff;
        }
    }

    public final void clearFlags(int flag) {
        if ((flag & 0x80000000) != 0) {
            extraFlags &= ~(flag & 0x3fffffff);
        } else {
            flags &= ~(flag & 0x3fffffff);
        }
    }

    // --- facing ---

    public final int facing() {
        return hasFlag(FLAG_LEFT) ? -1 : 1;
    }

    public final void setFacing(int dir) {
        if (dir < 0) {
            addFlags(FLAG_LEFT);
        } else {
            clearFlags(FLAG_LEFT);
        }
    }

    public final void turnAround() {
        setFacing(-facing());
    }

    public final void aimAt(Actor other) {
        // Equal positions face right.
        setFacing(other.posX < posX ? -1 : 1);
    }

    // --- state, step and time ---

    // An actor out of play refuses a new state. The state timers restart.
    public boolean applyState(int newState) {
        if (!active) {
            return false;
        }
        // prevState changes only for an actor in play.
        prevState = state;
        state = newState;
        stateTime = 0;
        timer = 0;
        // Emptying the hit list lets each target be hit again in the new state.
        targetCount = 0;
        changed |= 1;
        return true;
    }

    public final void setStep(int newStep) {
        // Setting the same step again does not count as a change.
        if (newStep != step) {
            changed |= 2;
        }
        step = newStep;
    }

    // True once after a change of state (1) or step (2) since the last check.
    public final boolean checkState(int mask) {
        // A mask of 3 reports either change and clears both.
        boolean hit = (changed & mask) != 0;
        changed &= ~mask;
        return hit;
    }

    // Game ticks since this actor last ticked.
    public final int tickDelta() {
        // At least 1, even when called twice in one tick. For example, an actor last ticked at 100
        // gets 3 at tick 103.
        return Math.max(1, Game.tickCount - lastTick);
    }

    // Counts ticks on timer; true once it reaches ticks, restarting it when asked.
    public final boolean countdownDone(int ticks, boolean restart) {
        timer += tickDelta();
        if (timer < ticks) {
            return false;
        }
        // Without restart the timer keeps growing, so later calls stay true until applyState
        // resets it.
        if (restart) {
            timer = 0;
        }
        return true;
    }

    // --- animation ---

    public final void setAnim(int id) {
        animId = id;
        resetAnim();
        int[] move = AnimTable.moveOf(id);
        if (move[0] != AnimTable.KEEP) {
            // Table speeds are forward, so set the facing before the anim.
            velX = move[0] * facing();
        }
        if (move[1] != AnimTable.KEEP) {
            velY = move[1];
        }
        // An anim the table does not list closes box 2.
        hitting = (move[2] & AnimTable.HITS) != 0;
    }

    // The blend frames a and b are for a renderer that blends anims; single frames don't.
    public final void setAnim(int id, int a, int b) {
        setAnim(id);
    }

    public final void resetAnim() {
        animFrame = 0;
        clearFlags(FLAG_ANIM_DONE);
    }

    // Marks the anim as finished, on its last frame.
    public void onAnimFinished() {
        addFlags(FLAG_ANIM_DONE);
        animFrame = frameCount() - 1;
    }

    public final boolean isAtEnd() {
        // A single-frame anim is always at its end.
        return animFrame >= frameCount() - 1;
    }

    private int frameCount() {
        // An id outside the table counts as one frame.
        return animId >= 0 && animId < frameBytes.length ? frameBytes[animId] : 1;
    }

    /**
     * Once per game tick: applies the position offset, counts down the flash and advances the
     * anim. The finish flag lasts the one tick the last frame is reached.
     */
    public void tick() {
        // The offset moves the actor once and is then used up.
        posX += offsetX;
        offsetX = 0;
        if (flash > 0) {
            flash--;
        }
        // Clearing the flag before advancing makes it last exactly one tick. For 6 frames it is
        // set on the tick frame 5 is reached. On the next tick the anim loops to 0, unless
        // FLAG_HOLD keeps it on 5.
        clearFlags(FLAG_ANIM_DONE);
        // A one-frame anim never reaches this branch, so tick never marks it finished.
        if (animFrame < frameCount() - 1) {
            animFrame++;
            if (animFrame == frameCount() - 1) {
                onAnimFinished();
            }
        } else if (!hasFlag(FLAG_HOLD)) {
            animFrame = 0;
        }
        lastTick = Game.tickCount;
    }

    // --- boxes ---

    // Box n (1 body, 2 attack) relative to the position, mirrored by facing.
    public final void applyBounds(int n, short[] box) {
        // Any n other than 2 means the body.
        short[] src = n == 2 ? (hitting ? attackBox : null) : bodyBox;
        if (src == null) {
            box[0] = box[1] = box[2] = box[3] = 0;
            return;
        }
        // Facing left mirrors the box about the position. For example, {-2, -20, 10, 0} becomes
        // {-10, -20, 2, 0}.
        if (facing() < 0) {
            box[0] = (short) -src[2];
            box[2] = (short) -src[0];
        } else {
            box[0] = src[0];
            box[2] = src[2];
        }
        box[1] = src[1];
        box[3] = src[3];
    }

    // Box n in absolute pixels.
    public final void fillBox(int n, short[] box) {
        applyBounds(n, box);
        // A box with equal corners, such as a closed attack box, stays all zero rather than moving
        // to the position.
        if (box[0] == box[2] && box[1] == box[3]) {
            return;
        }
        box[0] += posX >> 8;
        box[2] += posX >> 8;
        box[1] += posY >> 8;
        box[3] += posY >> 8;
    }

    // Whether this body overlaps the relative box placed at (x, y), widened by margin pixels.
    public final boolean overlaps(int x, int y, short[] relBox, int margin) {
        short[] box = new short[4];
        fillBox(1, box);
        // The comparisons are strict, so boxes that only share an edge do not overlap.
        return box[0] < (x >> 8) + relBox[2] + margin && (x >> 8) + relBox[0] - margin < box[2]
                && box[1] < (y >> 8) + relBox[3] + margin && (y >> 8) + relBox[1] - margin < box[3];
    }

    public final boolean touches(Actor other) {
        return meets(1, other);
    }

    // Whether box n of this actor meets the other's body.
    private boolean meets(int n, Actor other) {
        short[] a = new short[4];
        short[] b = new short[4];
        fillBox(n, a);
        other.fillBox(1, b);
        return MathUtil.intersects(a, b);
    }

    public final boolean isNear(Actor other) {
        short[] box = new short[4];
        other.applyBounds(1, box);
        // The margin is 8 pixels on every side.
        return overlaps(other.posX, other.posY, box, 8);
    }

    /**
     * How this body meets the other's, masked by side: 2 landed on its top since the last
     * syncBox, 1 overlaps it otherwise.
     */
    public final int collideWith(Actor other, int side) {
        short[] a = new short[4];
        short[] b = new short[4];
        fillBox(1, a);
        other.fillBox(1, b);
        // Horizontal overlap is needed for either kind of contact.
        if (a[0] >= b[2] || b[0] >= a[2]) {
            return 0;
        }
        int hit = 0;
        // A landing means falling or still, feet at or above the other's top before the move, and
        // at or below it now.
        if (velY >= 0 && (prevY >> 8) <= b[1] && a[3] >= b[1]) {
            hit = 2;
        } else if (a[1] < b[3] && b[1] < a[3]) {
            hit = 1;
        }
        // A side of 2 reports only landings, and 3 reports both.
        return hit & side;
    }

    // Records the height that a landing is measured from.
    public final void syncBox() {
        prevY = posY;
    }

    // Pushes the actor out of solid tiles in steps of (dx, dy) pixels, a tile at most; blocked
    // when the absolute box stays in them.
    public final void pushBox(short[] box, int dx, int dy) {
        // i = 0 tests the box where it is. With steps of one pixel the last try is 16 pixels away.
        // The box passed in is not moved with the actor.
        for (int i = 0; i <= 16; i++) {
            if (!TileMap.solidIn(box[0] + dx * i, box[1] + dy * i, box[2] + dx * i, box[3] + dy * i, tileMask, -1)) {
                posX += dx * i << 8;
                posY += dy * i << 8;
                blocked = false;
                return;
            }
        }
        blocked = true;
    }

    // The x at which this body stands flush against the other's, on this actor's side.
    public final int relativeX(Actor other) {
        short[] a = new short[4];
        short[] b = new short[4];
        applyBounds(1, a);
        other.applyBounds(1, b);
        if (posX < other.posX) {
            // For example, with this body {-6, .., 6} and the other {-8, .., 8}, this actor stands
            // 14 pixels left of the other.
            return other.posX + (b[0] - a[2] << 8);
        }
        return other.posX + (b[2] - a[0] << 8);
    }

    // The zone of a trigger key (width in tiles << 8 | height in tiles) standing on the position.
    public final void encode(int key, short[] box) {
        int x = posX >> 8;
        int y = posY >> 8;
        // Each width tile is 8 pixels on each side. Key 0x0203 gives a zone 32 pixels wide and 48
        // tall, ending at the position.
        box[0] = (short) (x - (key >> 8 & 255) * 8);
        box[2] = (short) (x + (key >> 8 & 255) * 8);
        box[1] = (short) (y - (key & 255) * 16);
        box[3] = (short) y;
    }

    // --- physics and the tile pass ---

    public final void applyGravity() {
        // GRAVITY_ON is tested straight in flags, not through hasFlag's word selector.
        if ((flags & GRAVITY_ON) != 0 && (AnimTable.moveOf(animId)[2] & AnimTable.FLOATS) == 0) {
            velY = Math.min(velY + gravity, 2560);
        }
    }

    public final void advanceMove() {
        posX += velX;
        posY += velY;
    }

    /**
     * Moves by the speed against the tiles in tileMask, then sets what the body meets.
     */
    public final void resolveTiles() {
        // prevY is taken before any move, so landings are measured from the height the tick began
        // at.
        syncBox();
        grounded = blocked = ceilingHit = floorReached = false;
        short[] box = scratchBox;
        // A carried actor moves with its ride and cannot sink into it.
        if (rider != null) {
            posX += carrySpeed;
            if (velY > 0) {
                velY = 0;
            }
        }
        // X is resolved before y, so a corner is settled one axis at a time.
        posX += velX;
        fillBox(1, box);
        if (velX != 0 && TileMap.solidIn(box[0], box[1], box[2], box[3], tileMask, -1)) {
            // This snaps the edge out of the tile it reached into. Moving right with box[2] = 37,
            // the last pixel 36 lies in the tile at 32, so the move is -5. Moving left with box[0]
            // = 30, the move is +2, to 32.
            int edge = velX > 0 ? (box[2] - 1 & ~15) - box[2] : (box[0] & ~15) + 16 - box[0];
            posX += edge << 8;
            blocked = true;
        }
        posY += velY;
        fillBox(1, box);
        // The feet count from the pixel they reach into, so a floor holds them at its top exactly.
        int bottom = (posY + 255 >> 8) + bodyBox[3];
        // After stepped the floor test gets -1; otherwise it gets the height before this move.
        if (velY > 0 && TileMap.solidIn(box[0], bottom - 1, box[2], bottom, tileMask, stepped ? -1 : (prevY >> 8))) {
            // The feet go to the top of the tile their last pixel is in. For example, bottom 50
            // puts them at 48.
            posY = (bottom - 1 & ~15) - bodyBox[3] << 8;
            velY = 0;
            floorReached = true;
        } else if (velY < 0 && TileMap.solidIn(box[0], box[1], box[2], box[1] + 1, tileMask & ~4, -1)) {
            // For example, a head at 35 is pushed down 13 pixels, to 48.
            posY += (box[1] & ~15) + 16 - box[1] << 8;
            velY = 0;
            blocked = true;
        }
        // stepped lasts for one resolve only.
        stepped = false;
        fillBox(1, box);
        int x = posX >> 8;
        int feet = posY >> 8;
        // A ride counts as ground. Otherwise the actor must not be rising and needs something
        // solid in the pixel under its feet.
        grounded = rider != null || velY >= 0 && TileMap.solidIn(box[0], feet, box[2], feet + 1, tileMask, feet);
        ceilingHit = TileMap.solidIn(box[0], box[1] - 1, box[2], box[1], tileMask & ~4, -1);
        carried = rider != null;
        int middle = box[1] + box[3] >> 1;
        submerged = TileMap.typeAt(posX, middle << 8) == TileMap.WATER;
        // Launching needs water at mid-body and an empty tile one tile above the head.
        canLaunch = submerged && TileMap.typeAt(posX, box[1] - 16 << 8) == TileMap.EMPTY;
        onRopeTile = TileMap.typeAt(posX, middle << 8) == TileMap.ROPE;
        pulled = TileMap.typeAt(posX, middle << 8) == TileMap.VINE;
        if (pulled) {
            // The centre of the tile column, and the bottom of the tile the feet are in.
            targetX = (x & ~15) + 8 << 8;
            targetY = (feet - 1 & ~15) + 16 << 8;
        }
        special = TileMap.typeAt(posX, feet + 1 << 8) == TileMap.SPECIAL;
        exploding = (tileMask & 2048) != 0 && TileMap.typeIn(box, TileMap.HAZARD);
        allowInteract = grounded && !submerged;
        // The column just past the front edge: a ledge at head height, or a one-tile step.
        int front = facing() > 0 ? box[2] : box[0] - 1;
        int headRow = box[1] >> 4;
        // This needs the actor in the air and not rising. A solid tile must be in front at head
        // height, with open tiles above it and above the head. The head top must be within 8
        // pixels of the top of that row.
        hangFound = !grounded && velY >= 0 && TileMap.isSolid(front >> 4, headRow)
                && !TileMap.isSolid(front >> 4, headRow - 1) && !TileMap.isSolid(x >> 4, headRow - 1)
                && box[1] - (headRow << 4) < 8;
        if (hangFound) {
            targetX = posX;
            // This is the position that puts the head top level with the ledge top.
            targetY = (headRow << 4) - bodyBox[1] << 8;
        }
        int stepRow = feet - 1 >> 4;
        // A solid tile in front at foot height, with the front column clear one tile higher.
        climbSpotFound = grounded && TileMap.isSolid(front >> 4, stepRow)
                && !TileMap.solidIn(front, box[1] - 16, front + 1, box[3] - 16, tileMask, -1);
        if (climbSpotFound) {
            // This is 2 pixels past the front edge, at the top of the step's row.
            climbX = front + facing() * 2 << 8;
            climbY = stepRow << 4 << 8;
        }
    }

    // --- combat ---

    public final boolean canUseSkill() {
        return stats[0] > 0;
    }

    // A target is hit once per state, when the attack box meets its body.
    public final boolean canHit(Actor target) {
        if (target == null || target == this || !target.active) {
            return false;
        }
        for (int i = 0; i < targetCount; i++) {
            if (targets[i] == target) {
                return false;
            }
        }
        // While box 2 is closed the attack box is all zero.
        return meets(2, target);
    }

    public final void addTarget(Actor target) {
        if (targetCount < targets.length) {
            targets[targetCount++] = target;
        }
    }

    // A landed hit stops the forward run.
    public final void afterHit() {
        velX = 0;
    }

    // Life falls by amount; a prop whose life runs out leaves the level.
    public final void applyDamage(int amount) {
        stats[0] -= amount;
        flash = 8;
        addFlags(FLAG_HIT);
        // The hero stays in play at zero life; only other actors leave.
        if (stats[0] <= 0 && this != Game.player) {
            setActive(false);
        }
    }

    public static void spawnEffect(int kind, int step, int x, int y, boolean mirrored) {
        for (int i = 0; i < Game.objects.length; i++) {
            Actor effect = Game.objects[i];
            // Pooled copies carry id -1. When none is free, nothing spawns.
            if (effect != null && effect.kind == kind && !effect.active && effect.id < 0) {
                effect.posX = x;
                effect.posY = y;
                effect.init();
                effect.step = step;
                // This comes after init, which clears the facing flag.
                effect.setFacing(mirrored ? -1 : 1);
                effect.setActive(true);
                return;
            }
        }
    }

    // --- lookups ---

    public final boolean isKind(int k) {
        return kind == k;
    }

    // The kind of tile the actor stands in.
    public final int typeId() {
        // 256 is one pixel above the position.
        return TileMap.typeAt(posX, posY - 256);
    }

    // The nearest active actor of kind (-1 any) whose body this body touches, on side dir.
    public final Actor findActor(int dir, int ofKind) {
        Actor best = null;
        for (int i = Game.firstActor; i != -1; i = Game.nextActor[i]) {
            Actor other = Game.actors[i];
            // A dir of 0 accepts either side. Bit 1 of objFlags marks a kind that can be found. On
            // a tie the first actor in the list wins.
            if (other != this && (ofKind == -1 || other.kind == ofKind) && (other.posX - posX) * dir >= 0
                    && (Game.objFlags[other.kind] & 1) != 0 && touches(other)
                    && (best == null || Math.abs(other.posX - posX) < Math.abs(best.posX - posX))) {
                best = other;
            }
        }
        return best;
    }

    /**
     * The nearest active actor of kind (-1 any) whose box n lies within rangeX and rangeY pixels
     * of this body, in front when side is 1 and on either side when it is -1.
     */
    public final Actor findNear(int ofKind, int n, int rangeX, int rangeY, int side) {
        short[] mine = new short[4];
        short[] box = new short[4];
        fillBox(1, mine);
        Actor best = null;
        for (int i = Game.firstActor; i != -1; i = Game.nextActor[i]) {
            Actor other = Game.actors[i];
            if (other == this || ofKind != -1 && other.kind != ofKind
                    || side == 1 && (other.posX - posX) * facing() < 0) {
                continue;
            }
            other.fillBox(n, box);
            if (box[0] < mine[2] + rangeX && mine[0] - rangeX < box[2] && box[1] < mine[3] + rangeY
                    && mine[1] - rangeY < box[3]
                    && (best == null || Math.abs(other.posX - posX) < Math.abs(best.posX - posX))) {
                best = other;
            }
        }
        return best;
    }

    // The level object with this id; asked to, it also becomes active.
    public static Actor findObject(int objectId, boolean activate) {
        if (objectId < 0 || objectId >= Game.objectIds.length || Game.objectIds[objectId] < 0) {
            return null;
        }
        Actor found = Game.objects[Game.objectIds[objectId]];
        if (activate && !found.active) {
            // setActive relinks the list, so the object joins walks from the next link on.
            found.setActive(true);
        }
        return found;
    }

    public final void setActive(boolean on) {
        active = on;
        // Every change rebuilds the active list.
        Game.relink();
    }

    // --- partners and riders ---

    // Only kinds whose objFlags carry bit 2 can be linked to.
    public final boolean canLinkTo(Actor other) {
        return other != null && other != this && (Game.objFlags[other.kind] & 2) != 0;
    }

    // A kind-16 prop taken by the hero: he holds it and pushes or pulls it (state 26).
    public final void grab(Actor by) {
        // Any other kind ignores the grab.
        if (isKind(16)) {
            by.relative = this;
            by.applyState(26);
            by.setAnim(AnimTable.anims[26][0]);
        }
    }

    /**
     * The prop becomes what this actor rides when it lands on its top, and stops being it once
     * the actor leaves its width or jumps.
     */
    public final void attachFollow(Actor prop) {
        short[] a = new short[4];
        short[] b = new short[4];
        fillBox(1, a);
        prop.fillBox(1, b);
        boolean over = a[0] < b[2] && b[0] < a[2];
        if (rider == prop) {
            // The ride ends when the actor leaves the prop's width or moves upward.
            if (!over || velY < 0) {
                rider = null;
                carrySpeed = 0;
            }
        } else if (over && velY >= 0 && (prevY >> 8) <= b[1] && a[3] >= b[1]) {
            rider = prop;
            // This puts the position, which is the feet, on the prop's top.
            posY = b[1] << 8;
            velY = 0;
        }
    }

    public final void releaseRelative() {
        relative = null;
        contactBits = 0;
    }

    // Lets go of whatever the actor holds or rides.
    public final void onRemove() {
        releaseRelative();
        rider = null;
        carrySpeed = 0;
    }

    public final boolean isBusy() {
        return !Game.isEventDone();
    }

    // --- zones ---

    public final boolean inRange() {
        Hero player = Game.player;
        // The range is a whole view size on each axis, so actors just off-screen still count.
        return Math.abs(player.posX - posX) >> 8 < Game.viewW && Math.abs(player.posY - posY) >> 8 < Game.viewH;
    }

    public final boolean canSkip() {
        return !inRange();
    }

    public final boolean canInteract(Hero hero) {
        short[] zone = new short[4];
        short[] body = new short[4];
        encode(triggerKey, zone);
        hero.fillBox(1, body);
        return MathUtil.intersects(zone, body);
    }

    /**
     * Hands this zone's fields to the hero for his next checkZones: a ladder (23), the rope swing
     * (24: params radius and longest radius, in pixels), or an AI zone (19, 20, 18, 30) with its
     * home and limits.
     */
    public final void grantTo(Hero hero) {
        short[] zone = new short[4];
        encode(triggerKey, zone);
        switch (Game.kinds[kind]) {
            case 23:
                hero.canDropIn = true;
                hero.ladderTop = zone[1];
                hero.ladderBottom = zone[3];
                hero.ladderX = posX;
                hero.ladderFacing = facing();
                break;
            case 24:
                hero.onRope = true;
                hero.baseX = posX;
                hero.baseY = zone[1] << 8;
                hero.sliding = true;
                // While he is already swinging, his current speed is kept.
                if (hero.state != 24) {
                    hero.slideSpeed = args[0];
                }
                hero.maxSlide = args[1];
                break;
            case 19:
            case 20:
            case 18:
            case 30:
                int key = Game.kinds[kind];
                hero.aiActive = true;
                // Here 19 maps to 0, 18 to 1, 20 to 2 and 30 to 3.
                hero.aiMode = key == 19 ? 0 : key == 18 ? 1 : key == 20 ? 2 : 3;
                hero.homeX = posX;
                // In 19 he hangs from the zone's foot, a body height below it.
                hero.homeY = key == 18 ? hero.posY : key == 19 ? posY - (hero.bodyBox[1] << 8) : posY;
                hero.homeFacing = facing();
                hero.minX = zone[0] << 8;
                hero.maxX = zone[2] << 8;
                // Only the top of the zone is handed over; there is no bottom limit.
                hero.minY = zone[1] << 8;
                break;
            default:
                break;
        }
    }

    // The zone shows that it is in use.
    public final void onInteract() {
        setStep(1);
    }

    public final void setAttr(short slot, int value) {
        // The slot must be below 16.
        savedAttrs[slot] = value;
    }

    public abstract void draw(Graphics graphics);
}
