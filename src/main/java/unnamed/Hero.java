/*
 * Runs the player character as a per-tick state machine. update advances stateTime, resolves
 * movement and tile contact, then reacts in order to pending hits, fire-chain input and hazards,
 * and only after that dispatches on state to one handler. Handlers read Input and the static
 * contact results on Actor (grounded, hangFound, pulled, submerged and others). They change state
 * by calling applyState and then setAnim, so each handler can branch on animId within its state.
 * The rope swing keeps its own arc fields, which updateBounce advances, and the fire chain shares
 * static mask, level and selection fields across startFireCharge, updateFireCharge and
 * chargeFireShot.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Positions are fixed point with 8 fraction bits: draw shifts posX and posY right by 8 to get
 * pixels, so 256 is one pixel and 4096 is sixteen.
 */
public final class Hero extends Actor {

    /**
     * With targetMode 0, tryFire hits this partner when FLAG_LEFT is set and followPartner
     * otherwise. startAttack offers a grab to this partner before followPartner.
     */
    public ItemInteractable ridingPartner;
    public ItemInteractable followPartner;
    /**
     * While true, update returns before stateTime, physics or any handler runs, so the hero stands
     * completely still.
     */
    public static boolean frozen;
    /**
     * Copy of stats[0] taken in loadStats. Nothing in this class updates it when damage lowers
     * stats[0].
     */
    public static int lifeStat = 0;
    /**
     * 0 hits only the partner chosen by facing; any other value sweeps the whole actor list in
     * tryFire.
     */
    public static int targetMode = 1;
    /**
     * Read each tick by stateFinish in scene 18: true switches the game to mode 8, false puts the
     * hero back at savedX and savedY.
     */
    public boolean doorRestarts;
    public int doorX;
    public int savedX;
    public int savedY;
    /**
     * Collision sets this when a ladder can be grabbed; update clears it at the end of every tick,
     * so it must be set again each frame.
     */
    public boolean canDropIn;
    /**
     * ladderTop and ladderBottom are in pixels: they are compared with box rows and shifted left
     * by 8 before being written to posY.
     */
    public int ladderTop;
    public int ladderBottom;
    /**
     * Already fixed point: it is written straight to posX, plus 256 (one pixel) when the hero
     * faces left.
     */
    public int ladderX;
    public int ladderFacing;
    /**
     * Zone contact flag, cleared at the end of every update. Roam, chase and checkZones drop or
     * skip zone states when it is false.
     */
    public boolean aiActive;
    /**
     * Chooses the zone state in checkZones: 0 roam (19), 1 state 18, 2 lock (20), 3 chase (30).
     * stateLock falls out when it is 4.
     */
    public int aiMode;
    /**
     * Fixed point. stateChase and checkZones put posY one pixel below homeY by adding 256.
     */
    public int homeX;
    public int homeY;
    public int homeFacing;
    /**
     * Fixed-point limits. Roam clamps the body box against minX and maxX, and state 18 keeps posY
     * at or below minY.
     */
    public int minX;
    public int maxX;
    public int minY;
    /**
     * Upper limit for slideSpeed. Lengthening the rope to this value or past it drops the hero
     * into a fall.
     */
    public int maxSlide;
    /**
     * Gates the up and down keys that change the rope length in stateSwing.
     */
    public boolean sliding;
    /**
     * Rope radius in pixels. It is shifted left by 8 before the rotation, and stateSwing never
     * lets the up key take it below 5.
     */
    public int slideSpeed;
    /**
     * Amount added to arcAngle on each updateBounce, clamped to plus or minus bounceLimit.
     */
    public int bounceVel;
    /**
     * Added to bounceVel every swing tick. updateBounce flips its sign each time the arc passes 64
     * with speed left.
     */
    public int bounceDir = 2;
    /**
     * baseX and baseY are the fixed-point anchor that the swing circles around.
     */
    public int baseX;
    public int baseY;
    /**
     * Kept between 0 and 128. Swing entry and every pass-through reset it to 64, the middle of
     * that range.
     */
    public int arcAngle;
    public boolean onRope;
    /**
     * In the swing, true means at rest: updateBounce does nothing, and the next left or right key
     * starts a fresh arc.
     */
    public boolean onGround = true;
    /**
     * Each direction may push once per half swing. The flags are set again when the arc reverses
     * or comes to rest.
     */
    public boolean canBounceDown;
    public boolean canBounceUp;
    /**
     * Direction the arc is travelling. updateBounce flips it when bounceVel's sign runs against
     * it.
     */
    public boolean arcUp;
    /**
     * Set after a reversal. It arms the rest-or-rebound check the next time arcAngle crosses 64.
     */
    public boolean arcTurn;
    public int bounceLimit = 15;
    public int bounceStep = 2;
    /**
     * Ticks left to press the next chain key. updateFireCharge counts it down and sets it to -1
     * once a type is chosen, so no further keys are read.
     */
    public int fireTimer;
    /**
     * One row per fire type, holding the key code to press at each chain level. 16384 is the same
     * key code checkIgnite watches.
     */
    public static final int[][] fireChargeTable = {{16384}, {16384, 16384, 16384}};
    /**
     * Parallel to fireChargeTable: the value passed to setAnim for each level of each type.
     */
    public static final int[][] fireStepTable = {{6}, {-1, -1, -1}};
    /**
     * Equals the number of rows, 2 here, so only bits 0 and 1 of fireMask are ever tested.
     */
    public static final int fireTypeCount = Hero.fireChargeTable.length;
    public static int fireMask;
    public static byte fireLevel;
    public static int fireSelected;

    /**
     * stats[0] is the life that handleDeath tests. stats[14] is the damage attackAll deals to
     * actors the hero stomps.
     */
    public final void loadStats() {
        lifeStat = stats[0] = readParam(16399);
        stats[14] = readParam(16400);
    }

    //--- Init ---

    public final void init() {
        // The base class initialises first so that loadStats and the flag changes below write over
        // its defaults.
        super.init();
        loadStats();

        // Start in idle state
        applyState(0);
        // The animation is set right after the state because every handler branches on animId, and
        // idle only reads input while on anim 0/0.
        setAnim(AnimTable.anims[0][0]);

        // Sets the 0x1000000 bit that state 24 removes and all its exits restore.
        flags |= 0x1000001;
        syncBox();
    }

    /**
     * Returns false and changes nothing when the base class refuses the state. Otherwise it resets
     * the tile mask and two flag groups to a baseline and then applies per-state changes, so each
     * entry starts clean. Example: entering 19 gives tileMask 1545, and entering 28 gives 2056 and
     * removes the 1073745920 group the baseline just added.
     */
    public final boolean applyState(int newState) {
        if (!super.applyState(newState)) {
            return false;
        }
        // Bit 1 stays set only for states 0, 1, 2, 3, 4 and 7, and only while no relative prop is
        // attached.
        if (newState != 1 && newState != 0 && newState != 2 && newState != 3 && newState != 4 && newState != 7
                || relative != null) {
            flags &= ~1;
        } else {
            flags |= 1;
        }
        // Baseline applied on every entry. Clearing 1509949440 first means a group added by an
        // earlier state never carries over.
        clearFlags(1509949440);
        tileMask = 2060;
        addFlags(1073745920);
        // Only the default branch clears extraFlags bit 0x10000000. The bit set on a jump
        // therefore survives into every state listed here and is dropped on entry into any
        // unlisted one, such as 0 or 7.
        switch (newState) {
            case 2:
            case 6:
            case 8:
            case 14:
            case 49:
                break;
            case 5:
                extraFlags |= 0x10000000;
                break;
            case 13:
            case 26:
                clearFlags(1073745920);
                break;
            case 19:
                tileMask = 1545;
                break;
            case 24:
                // Start swinging around the anchor point
                posX = baseX;
                // Places the hero slideSpeed pixels from the anchor along y. stateSwing later
                // repositions it on the circle.
                posY = baseY + (slideSpeed << 8);
                // Facing left starts arcUp with positive speed, and facing right starts the other
                // way. bounceDir takes the same sign as bounceVel in both cases.
                arcUp = facing() == -1;
                arcAngle = 64;
                arcTurn = true;
                onGround = false;
                canBounceDown = true;
                canBounceUp = true;
                bounceVel = facing() == -1 ? 8 : -8;
                bounceDir = facing() == -1 ? bounceStep : -bounceStep;
                // Bit 0x1000000, which init sets, is dropped for the swing and 0x20 is set in its
                // place. Every exit from state 24 in stateSwing restores 0x1000000 and clears
                // 0x20, so any new exit must do the same.
                flags &= 0xfeffffff;
                flags |= 0x20;
                break;
            case 28:
                tileMask = 2056;
                clearFlags(1073745920);
                break;
            default:
                extraFlags &= 0xefffffff;
                break;
        }
        return true;
    }

    //--- Events ---

    public final void onAnimFinished() {
        // Only delegates. stateFinish calls it directly after snapping the hero back to savedX and
        // savedY.
        super.onAnimFinished();
    }

    /**
     * Busy heroes keep their partners, except in game modes 13 and 14. The call to update runs one
     * whole extra tick of this hero before both links are dropped.
     */
    public final void detachPartners() {
        if (Game.mode != 13 && Game.mode != 14 && isBusy()) {
            return;
        }
        update();
        ridingPartner = null;
        followPartner = null;
    }

    /**
     * Called from update every tick before the state switch. A hit with no life left starts the
     * death anim and holds it. In roam (19) and swing (24) only the anim changes, so the hero
     * keeps its state. Anywhere else it enters hurt (10) unless already there.
     */
    public final void handleDeath() {
        // FLAG_HIT marks a pending hit, and tryFire sets it on actors it hits. It is
        // cleared once handled here, so each hit gets one reaction.
        if (hasFlag(FLAG_HIT)) {
            if (stats[0] <= 0) {
                applyState(11);
                setAnim(AnimTable.anims[11][0], -1, 3);
                addFlags(FLAG_HOLD);
            } else if (state == 19) {
                // A hit in roam plays 19/3. stateRoam waits for it to finish and then returns to
                // 19/2.
                setAnim(AnimTable.anims[19][3]);
            } else if (state == 24) {
                setAnim(AnimTable.anims[24][0]);
            } else if (state != 10) {
                applyState(10);
                setAnim(AnimTable.anims[10][0]);
                // An airborne hit pushes the hero down at 1024, four pixels in the fixed-point
                // scale.
                if (!Actor.grounded) {
                    velY = 1024;
                }
            }
            clearFlags(FLAG_HIT);
        }
    }

    public final void update() {
        // The tick is skipped while a transition runs and Game.player's param 16399 reads 0 or 1.
        if (Game.transitionState >= 0 && (Game.player.readParam(16399) == 0 || Game.player.readParam(16399) == 1)) {
            return;
        }
        if (frozen) {
            return;
        }

        // handleDeath, updateFireCharge and checkHazard run before the switch, so a state change
        // they make is handled in this same tick.
        stateTime += tickDelta();
        // Offset, gravity and tile resolution run before the handlers, so grounded, blocked and
        // the other contact flags describe this tick.
        updateOffset();
        applyGravity();
        resolveTiles();
        // Each of these three can change state. The switch below then runs the new state's handler
        // in the same tick.
        handleDeath();
        updateFireCharge();
        checkHazard();

        // A state with no case here, such as 18 or 35, gets no per-state logic. Only the steps
        // above change it.
        switch (state) {
            case 0: stateIdle(); break;
            case 1: stateWalk(); break;
            case 2: stateRun(); break;
            case 3: stateStop(); break;
            case 4: stateCrouch(); break;
            case 5: stateJump(); break;
            case 6: stateFall(); break;
            case 7: stateLand(); break;
            // States 8 and 9 share one handler. They differ only in the anim that startAttack
            // sets.
            case 8:
            case 9: stateAttack(); break;
            case 10: stateHurt(); break;
            case 11: stateDie(); break;
            case 12: stateLedgeClimb(); break;
            case 13: stateHang(); break;
            case 14: stateDrop(); break;
            case 15: stateRope(); break;
            case 16: stateLaunch(); break;
            case 19: stateRoam(); break;
            case 20: stateLock(); break;
            case 23: stateLadder(); break;
            case 24: stateSwing(); break;
            case 26: stateFollow(); break;
            case 27: stateRelease(); break;
            case 28: stateVine(); break;
            case 29: stateHeal(); break;
            case 30: stateChase(); break;
            case 34: stateThrow(); break;
            case 36: stateTaunt(); break;
            case 45: stateFinish(); break;
            case 46: stateEnd(); break;
            case 48: stateEnter(); break;
            case 49: stateClimb(); break;
            default: break;
        }

        // Per-frame contact flags are set again by the collision pass
        aiActive = false;
        // The collision pass sets these flags again before the next handlers read them.
        onRope = false;
        canDropIn = false;
    }

    //--- State handlers ---

    public final void stateIdle() {
        // Falls as soon as the ground is gone. Walk, crouch, jump and turn input is only read
        // while the base anim 0/0 plays. During the turn anim 0/2 the hero waits for it to end and
        // only then flips with turnAround.
        checkGround();
        checkIgnite();
        checkPrompt();

        if (animId == AnimTable.anims[0][0]) {
            // Crouch is checked before walking and jumping. applyState sits inside the condition,
            // so the crouch anim is set only if the state was accepted.
            if ((Input.justPressed(2) || Input.held(2)) && applyState(4)) {
                setAnim(AnimTable.anims[4][0]);
                return;
            }
            checkTurn();
            // checkTurn may already have switched to anim 0/2 this tick. Walking still starts if
            // the forward key is down.
            if (Input.held(facingKey(true)) || Input.justPressed(facingKey(true))) {
                applyState(1);
                setAnim(AnimTable.anims[1][0]);
                clearFlags(FLAG_HOLD);
                return;
            }
            if (Input.justPressed(1) || Input.held(1)) {
                applyState(5);
                // A standing jump uses 5/3. checkJumpInput uses 5/1 when forward is held together
                // with up.
                setAnim(AnimTable.anims[5][3]);
                addFlags(FLAG_HOLD);
                clearFlags(1073743872);
                return;
            }
        } else if (animId == AnimTable.anims[0][2] && hasFlag(FLAG_ANIM_DONE)) {
            setAnim(AnimTable.anims[0][0]);
            turnAround();
        }
    }

    /**
     * Input is read only on anim 4/0. The back key turns in place. Letting go of down calls
     * landNormal, which keeps the crouch if the space ahead is blocked. Key 64 over a one-way tile
     * drops through.
     */
    public final void stateCrouch() {
        checkGround();
        if (animId == AnimTable.anims[4][0]) {
            if (Input.justPressed(facingKey(false))) {
                turnAround();
                return;
            }
            if (!Input.held(2)) landNormal();
            tryDropThrough();
        }
    }

    /**
     * Walking lasts for one run of the walk anim. If forward is still held when it ends, the hero
     * moves up to run (state 2), and releasing forward at any point returns to idle.
     */
    public final void stateWalk() {
        checkGround();
        checkIgnite();
        tryClimbStep();
        checkJumpInput();
        if (!Input.held(facingKey(true))) {
            applyState(0);
            setAnim(AnimTable.anims[0][0]);
            return;
        }
        if (hasFlag(FLAG_ANIM_DONE) && applyState(2)) {
            setAnim(AnimTable.anims[2][0]);
            clearFlags(FLAG_HOLD);
        }
    }

    /**
     * Entered from tryClimbStep on anim 49/1. That becomes the resting anim 49/0 once it ends. The
     * back key plays 49/2, which on the next tick returns to idle. Forward steps off into a fall,
     * moved 4096 forward, which is 16 pixels.
     */
    private void stateClimb() {
        if (animId == AnimTable.anims[49][1]) {
            if (hasFlag(FLAG_ANIM_DONE)) {
                setAnim(AnimTable.anims[49][0]);
            }
        } else if (animId == AnimTable.anims[49][0]) {
            if (Input.justPressed(facingKey(false))) {
                setAnim(AnimTable.anims[49][2]);
                return;
            }
            if (Input.justPressed(facingKey(true)) || Input.held(facingKey(true))) {
                applyState(6);
                addFlags(FLAG_HOLD);
                setAnim(AnimTable.anims[6][0]);
                posX += facing() * 4096;
            }
        } else if (animId == AnimTable.anims[49][2]) {
            applyState(0);
            setAnim(AnimTable.anims[0][0]);
        }
    }

    /**
     * Crouch wins over everything else. When the run anim ends with forward released, landNormal
     * moves state 2 into the stop state 3.
     */
    public final void stateRun() {
        checkGround();
        checkIgnite();

        if ((Input.justPressed(2) || Input.held(2)) && applyState(4)) {
            setAnim(AnimTable.anims[4][0]);
            return;
        }

        checkIgnite();
        tryClimbStep();
        checkJumpInput();

        if (hasFlag(FLAG_ANIM_DONE)) {
            if (!Input.held(facingKey(true))) {
                landNormal();
            }
        }
    }

    /**
     * Up climbs onto the ledge (12) and down lets go into a fall. Anim 13/3 is the intro played
     * when hanging starts from idle. Anim 13/1 gives up after stateTime reaches 30 and falls.
     */
    public final void stateHang() {
        if (Input.justPressed(1)) {
            applyState(12);
            setAnim(AnimTable.anims[12][0]);
            addFlags(FLAG_HOLD);
            return;
        }
        if (Input.justPressed(2)) {
            applyState(6);
            setAnim(AnimTable.anims[6][0], 8, 1);
            return;
        }
        if (animId == AnimTable.anims[13][3]) {
            if (hasFlag(FLAG_ANIM_DONE)) {
                setAnim(AnimTable.anims[13][0]);
            }
        } else if (animId == AnimTable.anims[13][1]) {
            if (stateTime >= 30) {
                applyState(6);
                setAnim(AnimTable.anims[6][0], 8, 1);
            }
        } else if (animId == AnimTable.anims[13][2] && hasFlag(FLAG_ANIM_DONE)) {
            setAnim(AnimTable.anims[13][0]);
        }
    }

    /**
     * tryFire runs on every tick of the anim. At the end the hit mask 1073807360 is cleared, so
     * the next attack starts with no hit recorded.
     */
    public final void stateHeal() {
        tryFire();
        if (hasFlag(FLAG_ANIM_DONE)) {
            applyState(0);
            setAnim(AnimTable.anims[0][0]);
            clearFlags(1073807360);
        }
    }

    /**
     * An attack that ends in the air becomes a fall. On the ground chargeFireShot tries to chain
     * the next step. It reads the hit mask before that mask is cleared, so any step after the
     * first only chains if this one landed a hit.
     */
    public final void stateAttack() {
        if (!Actor.grounded && hasFlag(FLAG_ANIM_DONE)) {
            applyState(6);
            clearFlags(1090519040);
            setAnim(AnimTable.anims[6][0]);
            return;
        }
        tryFire();
        if (hasFlag(FLAG_ANIM_DONE)) {
            if (!chargeFireShot()) {
                applyState(0);
                setAnim(AnimTable.anims[0][0]);
            }
            clearFlags(1073807360);
        }
    }

    // Hits the current target, or every hittable actor when targetMode is not 0
    private void tryFire() {
        // fillBox with 2 gives the attack box. When its width or height is zero the frame has no
        // active hitbox and nothing is hit.
        fillBox(2, Actor.scratchBox);
        if (Actor.scratchBox[0] != Actor.scratchBox[2] && Actor.scratchBox[1] != Actor.scratchBox[3]) {
            if (!canUseSkill()) {
                return;
            }
            // Mode 0 hits at most one partner and returns. Any other mode goes on through the
            // whole list and can hit several actors in one tick.
            if (targetMode == 0) {
                Actor target = hasFlag(FLAG_LEFT) ? ridingPartner : followPartner;
                if (canHit(target)) {
                    // Marks the hero with the same mask that stateAttack, stateHeal and
                    // chargeFireShot read as a landed hit.
                    addFlags(1073807360);
                    target.addFlags(1082130432);
                    addTarget(target);
                    // The kill counter in scores[3] goes up when the target's stats[0] is at or
                    // below zero after the hit.
                    if (target.stats[0] <= 0) {
                        Game.scores[3]++;
                    }
                    afterHit();
                    return;
                }
            } else {
                for (int index = Game.firstActor; index != -1; index = Game.nextActor[index]) {
                    Actor other = Game.actors[index];
                    // Only living actors whose kind has objFlags bit 1 and that carry
                    // FLAG_ARMED are hit. Each one is damaged by its own stats[15].
                    if ((Game.objFlags[other.kind] & 1) != 0 && other.stats[0] > 0
                            && other.hasFlag(FLAG_ARMED) && canHit(other)) {
                        // Sets FLAG_HIT on the victim, so its own handleDeath gives one reaction
                        // on its next update.
                        other.addFlags(1082130432);
                        other.addFlags(FLAG_HIT);
                        other.applyDamage(other.stats[15]);
                        fillBox(1, Actor.scratchBox);
                        // The y argument is (box top + box bottom) << 7, which is the midpoint in
                        // fixed point. Example: hero box rows 10 and 30 give 40 << 7 = 5120, which
                        // is 20 << 8. The x is the victim's posX.
                        Actor.spawnEffect(15, 0, other.posX, Actor.scratchBox[1] + Actor.scratchBox[3] << 7, false);
                        addTarget(other);
                        if (other.stats[0] <= 0) {
                            Game.scores[3]++;
                        }
                        afterHit();
                    }
                }
            }
        }
    }

    /**
     * The up-climb 12/0 ends by standing through landNormal. 12/1 ends by going back to hanging at
     * 13/0.
     */
    public final void stateLedgeClimb() {
        if (animId == AnimTable.anims[12][1]) {
            if (hasFlag(FLAG_ANIM_DONE)) {
                applyState(13);
                setFacing(facing());
                setAnim(AnimTable.anims[13][0]);
            }
        } else if (animId == AnimTable.anims[12][0] && hasFlag(FLAG_ANIM_DONE)) {
            landNormal();
        }
    }

    /**
     * Stays in state 5 through several anims. The rising anims 5/1 and 5/3 switch to the falling
     * 5/2 and 5/4 once velY is zero or positive. Falling anims stomp through attackAll and land
     * when grounded. 8/2 is the air attack that checkHitCombo sets.
     */
    public final void stateJump() {
        // Both run before the anim checks, so a combo started here is handled by the 8/2 branch on
        // the next tick.
        applyRunInput();
        checkHitCombo();

        if (animId == AnimTable.anims[5][1]) {
            if (velY >= 0) {
                clearFlags(1090519040);
                setAnim(AnimTable.anims[5][2]);
                return;
            }
        } else if (animId == AnimTable.anims[5][3]) {
            if (velY >= 0) {
                clearFlags(1090519040);
                setAnim(AnimTable.anims[5][4]);
                return;
            }
        } else if (animId == AnimTable.anims[5][4] || animId == AnimTable.anims[5][11]
                || animId == AnimTable.anims[5][2]) {
            // Stomping is tested only in the falling anims, so a rising jump never damages what it
            // passes through.
            attackAll();
            if (Actor.grounded) {
                applyState(7);
                setAnim(AnimTable.anims[7][0]);
                return;
            }
        } else if (animId == AnimTable.anims[8][2]) {
            // Landing from an air attack uses land anim 7/1 rather than 7/0.
            if (Actor.grounded) {
                applyState(7);
                setAnim(AnimTable.anims[7][1]);
                return;
            }
            if (hasFlag(FLAG_ANIM_DONE)) {
                applyState(6);
                clearFlags(1090519040);
                addFlags(FLAG_HOLD);
                setAnim(AnimTable.anims[6][0]);
            }
        }
    }

    /**
     * A tap on left or right sets velX to minus or plus 2048, eight pixels in fixed point, with no
     * gradual build-up.
     */
    public final void stateFall() {
        if (Input.justPressed(facingKey(false))) turnAround();

        if (Input.justPressed(4)) velX = -2048;
        if (Input.justPressed(8)) velX = 2048;

        if (Actor.grounded) {
            applyState(7);
            setAnim(AnimTable.anims[7][0]);
        }
    }

    /**
     * 36/0 is the intro and 36/1 the loop. Down leaves through 36/3, which returns to idle when it
     * ends. The 16384 key returns early and does nothing else. 36/2 goes back to the loop.
     */
    public final void stateTaunt() {
        if (animId == AnimTable.anims[36][0]) {
            if (hasFlag(FLAG_ANIM_DONE)) {
                setAnim(AnimTable.anims[36][1]);
                return;
            }
        } else if (animId == AnimTable.anims[36][1]) {
            if (Input.justPressed(2) || Input.held(2)) {
                setAnim(AnimTable.anims[36][3]);
                return;
            }
            if (Input.justPressed(16384)) {
                return;
            }
        } else if (animId == AnimTable.anims[36][2]) {
            if (hasFlag(FLAG_ANIM_DONE)) {
                setAnim(AnimTable.anims[36][1]);
                return;
            }
        } else if (animId == AnimTable.anims[36][3] && hasFlag(FLAG_ANIM_DONE)) {
            applyState(0);
            setAnim(AnimTable.anims[0][0]);
        }
    }

    /**
     * Losing ground wins over everything else. Forward starts walking before the land anim ends,
     * and otherwise landNormal runs once it does.
     */
    public final void stateLand() {
        if (!Actor.grounded) {
            applyState(6);
            setAnim(AnimTable.anims[6][0]);
            return;
        }
        if (Input.held(facingKey(true)) || Input.justPressed(facingKey(true))) {
            applyState(1);
            setAnim(AnimTable.anims[1][0]);
            clearFlags(FLAG_HOLD);
            return;
        }
        if (hasFlag(FLAG_ANIM_DONE)) {
            landNormal();
        }
    }

    /**
     * Up leaves for state 35 when Actor.special is set and for idle when it is not. Forward starts
     * a walk only when not submerged.
     */
    public final void stateThrow() {
        if (animId == AnimTable.anims[34][0] && hasFlag(FLAG_ANIM_DONE)) {
            setAnim(AnimTable.anims[34][1]);
        }

        if (!Actor.grounded) {
            applyState(6);
            setAnim(AnimTable.anims[6][0]);
            return;
        }

        if (Input.justPressed(facingKey(false)) || Input.held(facingKey(false))) {
            turnAround();
            return;
        }
        if (Input.justPressed(1) && Actor.special) {
            applyState(35);
            setAnim(AnimTable.anims[35][0]);
            addFlags(FLAG_HOLD);
            return;
        }
        if (Input.justPressed(1)) {
            applyState(0);
            setAnim(AnimTable.anims[0][0]);
            return;
        }
        if ((Input.held(facingKey(true)) || Input.justPressed(facingKey(true))) && !Actor.submerged) {
            applyState(1);
            setAnim(AnimTable.anims[1][0]);
            clearFlags(FLAG_HOLD);
        }
    }

    /**
     * In scene 18 this runs on every tick of the state. With doorRestarts the game switches to
     * mode 8. Without it the hero is put back at savedX and savedY on anim 45/2, and the game is
     * unpaused.
     */
    public final void stateFinish() {
        if (animId == AnimTable.anims[45][0] && hasFlag(FLAG_ANIM_DONE)) {
            setAnim(AnimTable.anims[45][1]);
        }

        if (Game.sceneId == 18) {
            if (doorRestarts) {
                Game.setMode(8);
            } else {
                setAnim(AnimTable.anims[45][2]);
                posX = savedX;
                posY = savedY;
                syncBox();
                onAnimFinished();
                Game.setPaused(false);
            }
        }

        if (animId == AnimTable.anims[45][2] && hasFlag(FLAG_ANIM_DONE)) {
            applyState(0);
            setAnim(AnimTable.anims[0][0]);
        }
    }

    /**
     * Nothing happens until the hurt anim ends. Idle and crouch are restored directly from
     * prevState. Any other earlier state becomes a fall when airborne, or goes through landNormal
     * when grounded.
     */
    public final void stateHurt() {
        if (hasFlag(FLAG_ANIM_DONE)) {
            clearFlags(1509949440);
            if (prevState == 0) {
                applyState(prevState);
                setAnim(AnimTable.anims[0][0]);
                return;
            }
            if (prevState == 4) {
                applyState(prevState);
                setAnim(AnimTable.anims[4][0]);
                return;
            }
            if (!Actor.grounded) {
                applyState(6);
                setAnim(AnimTable.anims[6][0], 8, 1);
                setAnim(AnimTable.anims[6][0]);
                return;
            }
            landNormal();
        }
    }

    public final void stateEnd() {
        if (animId == AnimTable.anims[46][0] && hasFlag(FLAG_ANIM_DONE)) {
            applyState(0);
            setAnim(AnimTable.anims[0][0]);
        }
    }

    /**
     * The usual path plays 11/0 and then 11/1, deactivating the hero and switching to game mode 8
     * on that same tick. Any other anim in state 11 does both as soon as it ends.
     */
    public final void stateDie() {
        if (animId == AnimTable.anims[11][0]) {
            if (hasFlag(FLAG_ANIM_DONE)) {
                setAnim(AnimTable.anims[11][1]);
                setActive(false);
                Game.setMode(8);
            }
        } else if (hasFlag(FLAG_ANIM_DONE)) {
            setActive(false);
            Game.setMode(8);
        }
    }

    public final void stateStop() {
        if (!Actor.grounded) {
            applyState(6);
            setAnim(AnimTable.anims[6][0]);
            return;
        }
        if (hasFlag(FLAG_ANIM_DONE)) {
            applyState(0);
            setAnim(AnimTable.anims[0][0]);
        }
    }

    /**
     * Up with a ledge in reach jumps straight to the ledge climb target. The other checks still
     * run afterwards this tick.
     */
    public final void stateLadder() {
        if (Actor.hangFound && (Input.justPressed(1) || Input.held(1))) {
            posX = Actor.targetX;
            posY = Actor.targetY;
            applyState(12);
            setAnim(AnimTable.anims[12][0]);
            addFlags(FLAG_HOLD);
        }
        // 23/0 is the grab anim and 23/1 the rest. Up plays 23/2 and down plays 23/3, and each
        // goes back to rest when its key is released.
        if (animId == AnimTable.anims[23][0] && hasFlag(FLAG_ANIM_DONE)) {
            setAnim(AnimTable.anims[23][1]);
        }
        if (animId == AnimTable.anims[23][1]) {
            if (Input.justPressed(1)) {
                setAnim(AnimTable.anims[23][2]);
            }
            if (Input.justPressed(2)) {
                setAnim(AnimTable.anims[23][3]);
            }
        } else if (animId == AnimTable.anims[23][2]) {
            if (!Input.held(1)) {
                setAnim(AnimTable.anims[23][1]);
                return;
            }
            fillBox(1, Actor.scratchBox);
            // Both sides are pixel rows. When the box bottom rises above ladderTop, vertical speed
            // is zeroed, which stops the climb at the top.
            if (Actor.scratchBox[3] < ladderTop) {
                velY = 0;
            }
        } else if (animId == AnimTable.anims[23][3]) {
            if (!Input.held(2)) {
                setAnim(AnimTable.anims[23][1]);
            }
            fillBox(1, Actor.scratchBox);
            // Climbing down below ladderBottom lets go into a fall.
            if (Actor.scratchBox[3] > ladderBottom) {
                applyState(6);
                setAnim(AnimTable.anims[6][0], -1, 1);
            }
        }
    }

    public final void stateDrop() {
        // Precedence gives (ladderBottom + 10) << 8. Example: ladderBottom 100 grabs only while
        // posY is at or above 110 pixels (28160). After leaving a ladder the hero must spend more
        // than 10 ticks here before grabbing again.
        if (canDropIn && (prevState != 23 || stateTime > 10 * tickDelta()) && posY <= ladderBottom + 10 << 8) {
            posY = ladderBottom << 8;
            setFacing(ladderFacing);
            // posX is one pixel right of ladderX when facing left and exactly ladderX otherwise.
            // checkZones uses the same formula.
            posX = ladderX + ((facing() == -1 ? 1 : 0) << 8);
            setAnim(AnimTable.anims[23][0], -1, 3);
            applyState(23);
            clearFlags(FLAG_HOLD);
            setFacing(ladderFacing);
        }
        // 14/0 and 14/1 both allow a launch with up. 14/0 also grabs a ledge, and it switches to
        // 14/1 when forward is released or the anim ends. 14/1 lands on the ground. 14/2 ends in a
        // turned-around jump on 5/1.
        if (animId == AnimTable.anims[14][0]) {
            if (Input.justPressed(1)) {
                applyState(16);
                setAnim(AnimTable.anims[16][0], 8, -1);
                return;
            }
            if (Actor.hangFound) {
                posX = Actor.targetX;
                posY = Actor.targetY;
                applyState(13);
                setAnim(AnimTable.anims[13][0]);
                return;
            }
            if (!Input.held(facingKey(true)) || hasFlag(FLAG_ANIM_DONE)) {
                addFlags(FLAG_HOLD);
                setAnim(AnimTable.anims[14][1]);
            }
        } else if (animId == AnimTable.anims[14][1]) {
            if (Input.justPressed(1)) {
                applyState(16);
                setAnim(AnimTable.anims[16][0], 8, -1);
                return;
            }
            if (Actor.grounded) {
                applyState(7);
                setAnim(AnimTable.anims[7][0], 8, -1);
            }
        } else if (animId == AnimTable.anims[14][2] && hasFlag(FLAG_ANIM_DONE)) {
            applyState(5);
            setAnim(AnimTable.anims[5][1], 8, -1);
            turnAround();
        }
    }

    public final void stateRope() {
        // The hero stays on the rope only while on a rope tile, not blocked, not hitting a
        // ceiling, and holding the combined up and forward-side key mask.
        if (!Actor.onRopeTile || Actor.blocked || Actor.ceilingHit || !Input.held(1 | sideKey(true))) {
            applyState(6);
            setAnim(AnimTable.anims[6][0]);
        }
    }

    public final void stateRoam() {
        // applyBounds gives box edges in pixels relative to posX. Example: minX = 1000 << 8 and
        // left edge -8. If the next x would put that edge below minX, posX becomes minX + (8 <<
        // 8), which sets the edge exactly on the limit.
        applyBounds(1, Actor.scratchBox);
        // Keep the body inside [minX, maxX]
        if (posX + velX + (Actor.scratchBox[0] << 8) < minX) {
            posX = minX - (Actor.scratchBox[0] << 8);
            velX = 0;
        } else if (posX + velX + (Actor.scratchBox[2] << 8) > maxX) {
            posX = maxX - (Actor.scratchBox[2] << 8);
            velX = 0;
        }
        // The height is pinned to homeY every tick, so roam moves only horizontally.
        posY = homeY;
        // 19/0 is the entry and 19/2 the stance. Forward moves on 19/1, and back turns and moves.
        // Key 16384 plays the attack 19/4, which runs tryFire until it ends. Down, or leaving the
        // zone, drops into a fall.
        if (animId == AnimTable.anims[19][0]) {
            if (hasFlag(FLAG_ANIM_DONE)) {
                setAnim(AnimTable.anims[19][2]);
            }
        } else if (animId == AnimTable.anims[19][2]) {
            if (Input.justPressed(facingKey(true)) || Input.held(facingKey(true))) {
                setAnim(AnimTable.anims[19][1]);
                return;
            }
            if (Input.justPressed(facingKey(false)) || Input.held(facingKey(false))) {
                turnAround();
                setAnim(AnimTable.anims[19][1]);
                return;
            }
            if (Input.justPressed(16384)) {
                setAnim(AnimTable.anims[19][4]);
                return;
            }
            if (Input.justPressed(2) || !aiActive) {
                applyState(6);
                setAnim(AnimTable.anims[6][0], -1, 1);
            }
        } else if (animId == AnimTable.anims[19][1]) {
            if (!Input.held(facingKey(true)) && !Input.held(facingKey(false))) {
                setAnim(AnimTable.anims[19][2]);
                return;
            }
            if (Input.justPressed(16384)) {
                setAnim(AnimTable.anims[19][4]);
            }
        } else if (animId == AnimTable.anims[19][4]) {
            tryFire();
            if (hasFlag(FLAG_ANIM_DONE)) {
                setAnim(AnimTable.anims[19][2]);
            }
        } else if (animId == AnimTable.anims[19][3] && hasFlag(FLAG_ANIM_DONE)) {
            setAnim(AnimTable.anims[19][2]);
        }
    }

    public final void stateLock() {
        // Runs every tick while locked, so any active attack box in the lock anim deals hits.
        tryFire();
        if (Input.justPressed(1)) {
            applyState(5);
            setAnim(AnimTable.anims[5][1], 0, 1);
            addFlags(FLAG_HOLD);
            return;
        }
        // Lock ends when the hero is submerged or when aiMode becomes 4.
        if (Actor.submerged || aiMode == 4) {
            applyState(6);
            setAnim(AnimTable.anims[6][0], 8, 3);
        }
    }

    public final void stateChase() {
        // update already added tickDelta, so stateTime grows by twice tickDelta per update in this
        // state.
        stateTime += tickDelta();
        // 30/4 is the entry used when checkZones finds the hero moving down. Releasing up while
        // not blocked plays 30/5, starts a game event and pins posY to homeY. If the event is done
        // first, the hero falls.
        if (animId == AnimTable.anims[30][4]) {
            if (Input.released(1) && !Actor.blocked) {
                setAnim(AnimTable.anims[30][5]);
                Game.beginEvent();
                posY = homeY;
                return;
            }
            if (Game.isEventDone()) {
                applyState(6);
                setAnim(AnimTable.anims[6][0], -1, 1);
            }
        } else if (animId == AnimTable.anims[30][5]) {
            if (hasFlag(FLAG_ANIM_DONE)) {
                setAnim(AnimTable.anims[30][7]);
            }
        } else if (animId == AnimTable.anims[30][0]) {
            // 30/0 and 30/1 are the stance and move anims one pixel below homeY. They drop out
            // when the zone is lost or down is pressed.
            if (Input.justPressed(facingKey(true)) || Input.held(facingKey(true))) {
                setAnim(AnimTable.anims[30][1]);
                return;
            }
            if (Input.justPressed(facingKey(false))) {
                turnAround();
                return;
            }
            if (Input.justPressed(2) || !aiActive) {
                applyState(6);
                setAnim(AnimTable.anims[6][0], -1, 1);
            }
        } else if (animId == AnimTable.anims[30][1]) {
            if (!aiActive) {
                applyState(6);
                setAnim(AnimTable.anims[6][0], -1, 1);
                return;
            }
            if (!Input.held(facingKey(true))) {
                setAnim(AnimTable.anims[30][0]);
            }
        } else if (animId == AnimTable.anims[30][6]) {
            if (hasFlag(FLAG_ANIM_DONE)) {
                setAnim(AnimTable.anims[30][7]);
            }
        } else if (animId == AnimTable.anims[30][7]) {
            // 30/7 and 30/8 are the stance and move anims at homeY. Down switches to 30/9, one
            // pixel lower, which ends back on 30/0. Up jumps out on 5/0.
            if (Input.justPressed(facingKey(true)) || Input.held(facingKey(true))) {
                setAnim(AnimTable.anims[30][8]);
                return;
            }
            if (Input.justPressed(facingKey(false))) {
                turnAround();
                return;
            }
            if (Input.justPressed(2) || Input.held(2)) {
                setAnim(AnimTable.anims[30][9]);
                posY = homeY + 256;
                return;
            }
            if (Input.justPressed(1)) {
                applyState(5);
                setAnim(AnimTable.anims[5][0]);
                addFlags(FLAG_HOLD);
            }
        } else if (animId == AnimTable.anims[30][8]) {
            // Reaching the floor while moving ends the chase in a walk. This is checked before the
            // zone-loss test.
            if (Actor.floorReached) {
                applyState(1);
                setAnim(AnimTable.anims[1][0]);
                clearFlags(FLAG_HOLD);
                return;
            }
            if (!aiActive) {
                applyState(6);
                setAnim(AnimTable.anims[6][0], -1, 1);
                return;
            }
            if (!Input.held(facingKey(true))) {
                setAnim(AnimTable.anims[30][7]);
            }
        } else if (animId == AnimTable.anims[30][2]) {
            if (hasFlag(FLAG_ANIM_DONE)) {
                setAnim(AnimTable.anims[30][7]);
            }
        } else if (animId == AnimTable.anims[30][9]) {
            if (hasFlag(FLAG_ANIM_DONE)) {
                setAnim(AnimTable.anims[30][0]);
            }
        } else if (animId == AnimTable.anims[30][10]) {
            if (hasFlag(FLAG_ANIM_DONE)) {
                setAnim(AnimTable.anims[30][7]);
            }
        } else if (animId == AnimTable.anims[30][3] && hasFlag(FLAG_ANIM_DONE)) {
            setAnim(AnimTable.anims[30][0]);
        }
    }

    /**
     * When a push anim ends and its key is no longer held, the hero goes back to the resting anim
     * 24/0. Keys 4, 8, 2 and 1 go with anims 24/1, 24/2, 24/4 and 24/3.
     */
    public final void stateSwing() {
        if (hasFlag(FLAG_ANIM_DONE) && (animId == AnimTable.anims[24][1] && !Input.held(4)
                || animId == AnimTable.anims[24][2] && !Input.held(8)
                || animId == AnimTable.anims[24][4] && !Input.held(2)
                || animId == AnimTable.anims[24][3] && !Input.held(1))) {
            setAnim(AnimTable.anims[24][0]);
        }

        // Jumping off restores the flag pair that entering state 24 changed, as every exit from
        // this state does.
        if (Input.justPressed(16384)) {
            applyState(5);
            setAnim(AnimTable.anims[5][1], 0, 1);
            addFlags(FLAG_HOLD);
            flags |= 0x1000000;
            flags &= ~0x20;
            return;
        }

        if (sliding && (Input.justPressed(1) || Input.held(1))) {
            // Up shortens the rope by 2 pixels per tick, but never below 5.
            slideSpeed -= 2;
            if (slideSpeed < 5) slideSpeed = 5;
            if (animId != AnimTable.anims[24][3]) {
                setAnim(AnimTable.anims[24][3]);
                clearFlags(FLAG_HOLD);
            }
        }
        // Down lengthens the rope by 5 per tick. Example: slideSpeed 20 with maxSlide 30 lets go
        // on the second tick, when it reaches 30.
        if (sliding && (Input.justPressed(2) || Input.held(2))) {
            slideSpeed += 5;
            if (animId != AnimTable.anims[24][4]) {
                setAnim(AnimTable.anims[24][4]);
                clearFlags(FLAG_HOLD);
            }
            if (slideSpeed >= maxSlide) {
                applyState(6);
                setAnim(AnimTable.anims[6][0], -1, 3);
                flags |= 0x1000000;
                flags &= ~0x20;
                return;
            }
        }

        // From rest this starts an arc at speed 8 with bounceDir slowing it. During a swing it
        // always adds speed in the current direction: a non-positive speed grows by half its size
        // (-6 becomes -9), and a positive one gains 4. Only one push is allowed until
        // canBounceDown is set again.
        if (Input.held(4) && canBounceDown) {
            if (animId != AnimTable.anims[24][1]) {
                setAnim(AnimTable.anims[24][1]);
                addFlags(FLAG_HOLD);
            }
            if (onGround) {
                bounceVel = 8;
                onGround = false;
                arcUp = true;
                arcTurn = false;
                bounceDir = -bounceStep;
            } else if (bounceVel <= 0) {
                bounceVel += -Math.abs(bounceVel / 2);
            } else {
                bounceVel += 4;
            }
            canBounceDown = false;
        }
        // Mirror of the key-4 push, starting at -8 with the opposite arc direction.
        if (Input.held(8) && canBounceUp) {
            if (animId != AnimTable.anims[24][2]) {
                setAnim(AnimTable.anims[24][2]);
                addFlags(FLAG_HOLD);
            }
            if (onGround) {
                bounceVel = -8;
                onGround = false;
                arcUp = false;
                arcTurn = false;
                bounceDir = bounceStep;
            } else if (bounceVel >= 0) {
                bounceVel += Math.abs(bounceVel / 2);
            } else {
                bounceVel -= 4;
            }
            canBounceUp = false;
        }

        // The angle is advanced before the position is recomputed, so the new angle shows in the
        // same tick.
        updateBounce();
        // Position on the circle of radius slideSpeed around the anchor
        posX = baseX + MathUtil.rotX(slideSpeed << 8, arcAngle);
        posY = baseY + MathUtil.rotY(slideSpeed << 8, arcAngle);
    }

    /**
     * Example with bounceStep 2 after a key-4 push from rest: bounceVel runs 8, 6, 4, 2, 0 and
     * carries arcAngle from 64 to 76. The sign check then reverses the arc, which crosses 64 at
     * speed 6 so bounceDir flips and peaks at 58. It comes back through 64 at speed 4, peaks at
     * 66, and returns to 64 at speed 2, where it comes to rest.
     */
    public final void updateBounce() {
        if (onGround) {
            return;
        }
        // The speed has reached zero or crossed it against the travel direction, so the arc
        // reverses. Pushes are allowed again and arcTurn arms the crossing test.
        if (!arcUp && bounceVel >= 0 || arcUp && bounceVel <= 0) {
            arcUp = !arcUp;
            bounceVel = 0;
            arcTurn = true;
            canBounceUp = true;
            canBounceDown = true;
        } else if ((arcUp && arcAngle >= 64 || !arcUp && arcAngle <= 64) && arcTurn) {
            // Crossing the middle at speed 2 or less ends the swing. In state 24 the hero is also
            // snapped to the anchor's x.
            if (Math.abs(bounceVel) <= 2) {
                onGround = true;
                bounceVel = 0;
                if (state == 24) {
                    posX = baseX;
                }
                canBounceUp = true;
                canBounceDown = true;
                return;
            }
            bounceDir = -bounceDir;
            arcTurn = false;
            arcAngle = 64;
        }
        // The speed is clamped to bounceLimit before use, so one tick never moves the angle by
        // more than 15 at the default setting.
        bounceVel += bounceDir;
        if (Math.abs(bounceVel) >= bounceLimit) {
            bounceVel = bounceVel > 0 ? bounceLimit : -bounceLimit;
        }
        arcAngle += bounceVel;
        // The angle is held to 0 through 128. The return only skips the upper check, which a value
        // below 0 cannot need.
        if (arcAngle < 0) {
            arcAngle = 0;
            return;
        }
        if (arcAngle > 128) {
            arcAngle = 128;
        }
    }

    // Switches into the state that belongs to the zone or object the hero touches
    public final boolean checkZones() {
        // Returns true whenever aiActive is set, even when a cool-down blocks every branch, so the
        // rope, ladder, hang and vine checks never run on those ticks. Each guard blocks
        // re-entering a state just left until stateTime passes the given number of ticks.
        if (aiActive) {
            // aiMode 0 enters roam with x clamped to the zone and y at homeY.
            if (aiMode == 0 && (prevState != 19 || stateTime > 3 * tickDelta())) {
                posY = homeY;
                if (posX < minX) {
                    posX = minX;
                } else if (posX > maxX) {
                    posX = maxX;
                }
                applyState(19);
                setAnim(AnimTable.anims[19][0]);
            } else if (aiMode == 2 && (prevState != 20 || stateTime > 3 * tickDelta())) {
                posX = homeX;
                posY = homeY;
                setFacing(homeFacing);
                applyState(20);
                setAnim(AnimTable.anims[20][0]);
            } else if (aiMode == 1 && (prevState != 18 || stateTime > 3 * tickDelta())) {
                posX = homeX;
                applyState(18);
                setAnim(AnimTable.anims[18][1], -1, 1);
                if (posY < minY) {
                    posY = minY;
                }
            } else if (aiMode == 3 && (prevState != 30 || stateTime > 5 * tickDelta())) {
                posY = homeY + 256;
                applyState(30);
                if (posX < minX) {
                    posX = minX;
                } else if (posX > maxX) {
                    posX = maxX;
                }
                if (velY - gravity >= 0) {
                    setAnim(AnimTable.anims[30][4]);
                    Game.spawnParticles(false, (posX >> 8) - 30, posY >> 8, 0, 1, 35, 6, 34, 5, 255, 2, 2, 1);
                } else {
                    setAnim(AnimTable.anims[30][0]);
                }
            }
            clearFlags(FLAG_HOLD);
            return true;
        }
        // A rope grab needs more than 5 ticks since a previous swing.
        if (onRope && (prevState != 24 || stateTime > 5 * tickDelta())) {
            setAnim(AnimTable.anims[24][0], -1, 1);
            applyState(24);
            clearFlags(FLAG_HOLD);
            return true;
        }
        if (canDropIn && (prevState != 23 || stateTime > 10 * tickDelta())) {
            // Moving down snaps to whichever ladder end is nearer. Example: top 40, bottom 120,
            // hero at y 60 falling: 60 is more than 20, so the hero goes to the top. Rising or
            // standing always snaps to the bottom.
            if (velY > 0 && Math.abs((posY >> 8) - ladderBottom) > Math.abs((posY >> 8) - ladderTop)) {
                posY = ladderTop << 8;
            } else {
                posY = ladderBottom << 8;
            }
            setFacing(ladderFacing);
            posX = ladderX + ((facing() == -1 ? 1 : 0) << 8);
            setAnim(AnimTable.anims[23][0], -1, 3);
            applyState(23);
            clearFlags(FLAG_HOLD);
            return true;
        }
        // Hanging entered from idle plays the intro anim 13/3, and any other entry goes straight
        // to 13/0.
        if (Actor.hangFound && (prevState != 13 || stateTime > 5 * tickDelta())) {
            posX = Actor.targetX;
            posY = Actor.targetY;
            if (prevState == 0) {
                applyState(13);
                setAnim(AnimTable.anims[13][3]);
            } else {
                applyState(13);
                setAnim(AnimTable.anims[13][0]);
            }
            return true;
        }
        // Submerged with up plus the back-side key launches when launching is allowed. Otherwise
        // horizontal speed is zeroed, and the checks below still run.
        if (Actor.submerged) {
            if ((Input.justPressed(1 | sideKey(false)) || Input.held(1 | sideKey(false))) && Actor.canLaunch) {
                applyState(16);
                setAnim(AnimTable.anims[16][0], 8, -1);
                return true;
            }
            velX = 0;
        }
        // Enters the vine. holdFlags[0] = 1 arms the one-shot in stateVine. posY is set one body
        // height above targetY.
        if (Actor.pulled) {
            applyState(28);
            addFlags(1342177280);
            holdFlags[0] = 1;
            setAnim(AnimTable.anims[28][0]);
            posX = Actor.targetX;
            posY = Actor.targetY - (bodyBox[3] - bodyBox[1] << 8);
            return true;
        }
        // Rising into a blocked tile stops the upward speed even when no state change happens.
        if (Actor.blocked && velY < 0) {
            velY = 0;
        }
        return false;
    }

    public final void stateEnter() {
        if (!Actor.grounded) {
            applyState(6);
            setAnim(AnimTable.anims[6][0]);
            return;
        }
        if (hasFlag(FLAG_ANIM_DONE)) {
            applyState(0);
            setAnim(AnimTable.anims[0][0]);
        }
    }

    public final void checkPrompt() {
        // Key 32 is also the value sideKey returns for one of the sides.
        if (Input.justPressed(32)) {
            applyState(48);
            setAnim(AnimTable.anims[48][0]);
        }
    }

    public final void stateLaunch() {
        // When the launch anim ends, the hero turns around and jumps at 3072, twelve pixels, in
        // the new facing.
        if (hasFlag(FLAG_ANIM_DONE)) {
            turnAround();
            applyState(5);
            setAnim(AnimTable.anims[5][1], 8, -1);
            if (facing() == 1) {
                velX = 3072;
                return;
            }
            velX = -3072;
        }
    }

    public final void stateFollow() {
        if (!Actor.grounded) {
            applyState(6);
            setAnim(AnimTable.anims[6][0]);
            return;
        }
        // relative is the prop attached by onContact. Moving toward it plays 26/2. Moving away
        // plays 26/3, but only when canFollow allows it. Both call followBox so the prop takes the
        // hero's velX.
        if (animId == AnimTable.anims[26][1]) {
            if (Input.held(4) || Input.held(8)) {
                boolean leftHeld = Input.held(4);
                if (leftHeld && posX > relative.posX || !leftHeld && posX < relative.posX) {
                    setAnim(AnimTable.anims[26][2]);
                } else {
                    if (!canFollow()) return;
                    setAnim(AnimTable.anims[26][3]);
                }
                followBox();
                return;
            }
            // The attack or down key lets go: the prop is stopped and the hero goes idle.
            if (Input.justPressed(16384) || Input.justPressed(2)) {
                relative.velX = 0;
                applyState(0);
                setAnim(AnimTable.anims[0][0]);
                return;
            }
            // Up with a valid latch spot moves the hero to the grab point that canLatch stored and
            // starts state 27.
            if (Input.held(1) && canLatch()) {
                posX = Actor.grabX;
                posY = Actor.grabY;
                applyState(27);
                addFlags(FLAG_HOLD);
                setAnim(AnimTable.anims[27][0]);
            }
        } else if (animId == AnimTable.anims[26][0]) {
            if (Input.held(4) || Input.held(8)) {
                boolean leftHeld = Input.held(4);
                if (leftHeld && posX > relative.posX || !leftHeld && posX < relative.posX) {
                    setAnim(AnimTable.anims[26][2]);
                } else {
                    if (!canFollow()) return;
                    setAnim(AnimTable.anims[26][3]);
                }
                followBox();
                return;
            }
            if (Input.held(1) && canLatch()) {
                posX = Actor.grabX;
                posY = Actor.grabY;
                applyState(27);
                addFlags(FLAG_HOLD);
                setAnim(AnimTable.anims[27][0]);
            }
        } else if (animId == AnimTable.anims[26][2]) {
            // 26/2 ends when velX has stopped or the key matching the current facing is released.
            // The prop is stopped with it.
            followBox();
            if (relative != null && (velX == 0 || animId == AnimTable.anims[26][2]
                    && (facing() == -1 && !Input.held(4) || facing() == 1 && !Input.held(8)))) {
                applyState(0);
                setAnim(AnimTable.anims[0][0]);
                relative.velX = 0;
            }
        } else if (animId == AnimTable.anims[26][3]
                && (facing() == 1 && !Input.held(4) || facing() == -1 && !Input.held(8) || !canFollow())) {
            // 26/3 falls back to 26/1, and stops the prop, when the key opposite the facing is
            // released or canFollow fails.
            setAnim(AnimTable.anims[26][1]);
            relative.velX = 0;
        }
    }

    public final void stateRelease() {
        // At the end of 27/0 the prop is released and the hero goes idle.
        if (animId == AnimTable.anims[27][0] && hasFlag(FLAG_ANIM_DONE)) {
            clearFlags(FLAG_HOLD);
            releaseRelative();
            applyState(0);
            setAnim(AnimTable.anims[0][0], 8, 3);
            clearFlags(FLAG_HOLD);
        }
    }

    public final void stateVine() {
        // 28/0 is the climbing anim. Keys count whether held or just pressed. Movement keys are
        // read only between climb cycles, when FLAG_ANIM_DONE is set, apart from the top-out,
        // bottom and release checks that run every tick.
        if (animId == AnimTable.anims[28][0]) {
            boolean upKey = Input.held(1) | Input.justPressed(1);
            boolean downKey = Input.held(2) | Input.justPressed(2);
            boolean leftKey = Input.held(4) | Input.justPressed(4);
            boolean rightKey = Input.held(8) | Input.justPressed(8);
            if (velY < 0 && !Actor.pulled && !Actor.blocked) {
                fillBox(1, Actor.scratchBox);
                // Snap to the bottom pixel row of the 16px tile
                posY = Actor.scratchBox[1] / 16 * 16 + 16 - 1 << 8;
                // Example: box top at row 37 gives 37 / 16 * 16 = 32, plus 15 is 47, so posY = 47
                // << 8.
                clearFlags(1241513984);
                setAnim(AnimTable.anims[28][2]);
                return;
            }
            // Moving down onto the ground forces the down branch and anim-done for this tick, so
            // the hero steps off at once.
            if (velY > 0 && Actor.grounded) {
                downKey = true;
                addFlags(FLAG_ANIM_DONE);
            } else if (velY > 0 && !Actor.pulled) {
                applyState(6);
                setAnim(AnimTable.anims[6][0], -1, 1);
            }
            // Clears the group that checkZones and the re-grab paths add on entry. Those paths add
            // it again each time they restart 28/0.
            clearFlags(1342177280);
            // Releasing down plays the drop attack 28/4.
            if (Input.released(2)) {
                clearFlags(1509949440);
                setAnim(AnimTable.anims[28][4]);
                return;
            }
            // Attacks only when findNear returns a living actor. Otherwise the key does nothing.
            if (Input.justPressed(16384)) {
                applyBounds(1, Actor.scratchBox);
                Actor target = findNear(-1, 1, 20, 0, -1);
                if (target != null && target.stats[0] > 0) {
                    setAnim(AnimTable.anims[28][3]);
                }
            }
            // This is a one-shot. Every entry into anim 28/0 sets holdFlags[0] to 1. Here it
            // forces FLAG_ANIM_DONE for one tick so the key handling below runs at once, then
            // goes back to 0.
            if (holdFlags[0] == 1) {
                addFlags(FLAG_ANIM_DONE);
                holdFlags[0] = 0;
            }
            // Between cycles only: with the anim still playing the hero keeps the current motion.
            if (!hasFlag(FLAG_ANIM_DONE)) {
                return;
            }
            // Up is ignored while moving down and down while moving up. When climbing is allowed,
            // 28/0 restarts and the 1207959552 group is set unless the anim was on frame 0.
            if (upKey && velY <= 0 || downKey && velY >= 0) {
                if (!upKey || !Actor.blocked) {
                    if (animFrame == 0) {
                        addFlags(FLAG_HOLD);
                        clearFlags(1207959552);
                        setAnim(AnimTable.anims[28][0]);
                    } else {
                        addFlags(FLAG_HOLD);
                        addFlags(1207959552);
                        setAnim(AnimTable.anims[28][0]);
                    }
                    // Climb speed is 1024, four pixels, up or down.
                    velY = upKey ? -1024 : 1024;
                }
                // Reaching the ground while going down snaps the body's bottom row to its tile and
                // plays the step-off 28/1.
                if (downKey) {
                    if (Actor.grounded) {
                        fillBox(1, Actor.scratchBox);
                        posY = Actor.scratchBox[3] / 16 * 16 + 16 - 1 << 8;
                        clearFlags(1241513984);
                        addFlags(FLAG_HOLD);
                        setAnim(AnimTable.anims[28][1]);
                    }
                } else if (upKey && !Actor.pulled && !Actor.blocked) {
                    fillBox(1, Actor.scratchBox);
                    posY = Actor.scratchBox[1] / 16 * 16 + 16 - 1 << 8;
                    clearFlags(1241513984);
                    setAnim(AnimTable.anims[28][2]);
                    return;
                }
            } else if (!leftKey && !rightKey) {
                // With no key, vertical motion stops.
                moveDir = -1;
                velY = 0;
            } else if (leftKey) {
                // A side key faces that way and plays 28/5, which later drops the hero off the
                // vine.
                setFacing(-1);
                clearFlags(1509949440);
                setAnim(AnimTable.anims[28][5]);
            } else {
                clearFlags(1509949440);
                setFacing(1);
                setAnim(AnimTable.anims[28][5]);
            }
            return;
        }
        // At the end of the step-off the 1207959552 group decides the outcome. Without it the hero
        // stands idle. With it the hero moves up by bodyBox[3] + 1 pixels and grabs the vine
        // again, with the one-shot armed.
        if (animId == AnimTable.anims[28][1]) {
            if (hasFlag(FLAG_ANIM_DONE)) {
                clearFlags(FLAG_HOLD);
                if (!hasFlag(1207959552)) {
                    applyState(0);
                    setAnim(AnimTable.anims[0][0]);
                    return;
                }
                clearFlags(1207959552);
                addFlags(1342177280);
                setAnim(AnimTable.anims[28][0]);
                posY -= bodyBox[3] + 1 << 8;
                holdFlags[0] = 1;
            }
        } else if (animId == AnimTable.anims[28][2]) {
            // The top-out 28/2 also uses that group: set means climb again, clear means stand
            // idle.
            if (hasFlag(1207959552)) {
                if (hasFlag(FLAG_ANIM_DONE)) {
                    addFlags(1342177280);
                    holdFlags[0] = 1;
                    setAnim(AnimTable.anims[28][0]);
                }
            } else if (hasFlag(FLAG_ANIM_DONE)) {
                applyState(0);
                setAnim(AnimTable.anims[0][0]);
            }
        } else if (animId == AnimTable.anims[28][4]) {
            // The drop attack deals hits every tick. When both tests below pass in one tick, the
            // grounded one runs later and wins.
            tryFire();
            if (velY > 0 && !Actor.pulled) {
                applyState(6);
                setAnim(AnimTable.anims[6][0], -1, 1);
            }
            if (Actor.grounded) {
                fillBox(1, Actor.scratchBox);
                posY = Actor.scratchBox[3] / 16 * 16 + 16 - 1 << 8;
                applyState(0);
                setAnim(AnimTable.anims[0][0]);
            }
        } else if (animId == AnimTable.anims[28][5]) {
            // While walking off, a zone touched can take over. When the anim ends the hero drops
            // bodyBox[3] pixels and falls on 5/4.
            checkZones();
            if (hasFlag(FLAG_ANIM_DONE)) {
                posY += bodyBox[3] << 8;
                addFlags(FLAG_HOLD);
                setAnim(AnimTable.anims[5][4]);
            }
        } else if (animId == AnimTable.anims[5][4]) {
            // The fall-off anim keeps state 28. It ends in a fall, a landing, or a fresh grab when
            // pulled again. A landing and a grab in the same tick leave the grab in effect.
            checkZones();
            if (hasFlag(FLAG_ANIM_DONE)) {
                applyState(6);
                clearFlags(1090519040);
                setAnim(AnimTable.anims[6][0], -1, 1);
                return;
            }
            if (Actor.grounded) {
                clearFlags(FLAG_HOLD);
                applyState(7);
                setAnim(AnimTable.anims[7][0]);
            }
            if (Actor.pulled) {
                applyState(28);
                addFlags(1342177280);
                holdFlags[0] = 1;
                setAnim(AnimTable.anims[28][0]);
                posX = Actor.targetX;
                posY = Actor.targetY - (bodyBox[3] - bodyBox[1] << 8);
            }
        } else if (animId == AnimTable.anims[28][6]) {
            if (hasFlag(FLAG_ANIM_DONE)) {
                setAnim(AnimTable.anims[28][0]);
            }
        } else if (animId == AnimTable.anims[28][3]) {
            tryFire();
            if (hasFlag(FLAG_ANIM_DONE)) {
                setAnim(AnimTable.anims[28][0]);
            }
        }
    }

    public final void draw(Graphics graphics) {
        // A negative sprite index draws nothing.
        if (spriteIndex < 0) {
            return;
        }
        SpriteSet sprite = Game.sprites[spriteIndex];
        // Pixel position minus camera. Example: posX 25600 (100 pixels) with cameraX 40 draws at x
        // 60.
        int screenX = (posX >> 8) - Game.cameraX;
        int screenY = (posY >> 8) - Game.cameraY;
        sprite.draw(graphics, animId, animFrame, screenX, screenY, hasFlag(FLAG_LEFT), flash);
    }

    // Key code for the direction the hero faces (true) or the opposite one (false)
    public final int facingKey(boolean forward) {
        // With FLAG_LEFT clear, forward is key 8, which gives positive velX in
        // applyRunInput, and backward is key 4. Setting the flag swaps them. The same flag is the
        // mirror argument when drawing.
        if (forward ^ hasFlag(FLAG_LEFT)) {
            return 8;
        }
        return 4;
    }

    public final int sideKey(boolean forward) {
        // With FLAG_LEFT clear, forward is 64 and back is 32. Setting the flag swaps them, as in
        // facingKey.
        if (forward != hasFlag(FLAG_LEFT)) {
            return 64;
        }
        return 32;
    }

    /**
     * Copies the hero's velX into the prop and then, when they can link, butts the hero against
     * it: with FLAG_LEFT, the hero's left edge on the prop's right edge, otherwise the hero's
     * right edge on its left edge. Example: prop at 200 pixels with right edge +8 and hero left
     * edge -6 puts posX at 214 pixels. Submerged, the snap only happens on 26/0 or 26/1.
     */
    public final void followBox() {
        if (relative == null) {
            Debug.check(false, "m_relativeMisc is null(in followBox())");
            return;
        }
        relative.velX = velX;
        relative.applyBounds(1, Actor.scratchBox);
        applyBounds(1, Actor.scratchBox2);
        if (canLinkTo(relative)) {
            if (hasFlag(FLAG_LEFT)) {
                if (!Actor.submerged || animId == AnimTable.anims[26][1] || animId == AnimTable.anims[26][0]) {
                    posX = relative.posX + (Actor.scratchBox[2] - Actor.scratchBox2[0] << 8);
                }
            } else if (!Actor.submerged || animId == AnimTable.anims[26][1] || animId == AnimTable.anims[26][0]) {
                posX = relative.posX + (Actor.scratchBox[0] - Actor.scratchBox2[2] << 8);
            }
        }
    }

    private boolean canFollow() {
        // Following is refused while Actor.carried is set.
        if (!Actor.carried) {
            return true;
        }
        return false;
    }

    private boolean canLatch() {
        // Probes 15 pixels past the front body edge and then steps back one tile column. Example:
        // facing right at x 100 with right edge 6 gives (100 + 21) / 16 = 7, so column 6 is
        // checked.
        int frontColumn = ((posX >> 8) + (facing() == -1 ? bodyBox[0] - 15 : bodyBox[2] + 15)) / 16;
        int column = frontColumn + (facing() == -1 ? 1 : -1);
        int bottomRow = ((posY >> 8) + bodyBox[3]) / 16;
        int topRow = ((posY >> 8) + bodyBox[1]) / 16;
        // Checks from one body height above the top row down to the bottom row. Example: rows 4 to
        // 6 check rows 2 to 6. A single NO_LATCH tile fails the latch.
        for (int row = topRow - (bottomRow - topRow); row <= bottomRow; row++) {
            if (TileMap.tileAt(column, row) == TileMap.NO_LATCH) {
                return false;
            }
        }
        // A latch needs a kind-16 prop at exactly the hero's posY, with the hero on the side that
        // faces it.
        if (relative != null && relative.isKind(16)) {
            relative.applyBounds(1, Actor.scratchBox);
            short[] box = Actor.scratchBox;
            if (posY == relative.posY) {
                if (hasFlag(FLAG_LEFT) && posX > relative.posX) {
                    // The grab point is the prop's near box edge, one pixel above its box top.
                    // stateFollow moves the hero there.
                    Actor.grabX = relative.posX + (box[2] << 8);
                    Actor.grabY = relative.posY + (box[1] << 8) - 256;
                    return true;
                }
                if (!hasFlag(FLAG_LEFT) && posX < relative.posX) {
                    Actor.grabX = relative.posX + (box[0] << 8);
                    Actor.grabY = relative.posY + (box[1] << 8) - 256;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Opens a 10-tick window at level 0 with no selection. -1 enables every type; any other value
     * is ORed into the freshly cleared mask.
     */
    public final void startFireCharge(int categoryMask) {
        fireTimer = 10;
        fireSelected = -1;
        fireMask = 0;
        if (categoryMask == -1) {
            fireMask = -1;
        } else {
            fireMask |= categoryMask;
        }
        fireLevel = 0;
    }

    // Looks for the fire type whose key for the current level was just pressed
    public final void updateFireCharge() {
        // Does nothing once the timer reaches 0 or is set to -1 by a choice.
        if (fireTimer <= 0) return;
        fireTimer--;

        // Types are tried in index order, so when two keys are pressed together the lower index is
        // chosen.
        for (int i = 0; i < fireTypeCount; i++) {
            if ((fireMask & (1 << i)) != 0 && Input.justPressed(fireChargeTable[i][fireLevel])) {
                fireSelected = i;
                System.out.println("index = " + i);

                // The other enabled types are dropped unless their own key for this level was also
                // pressed and they still have a later level.
                for (int other = 0; other < fireTypeCount; other++) {
                    if (i != other && (fireMask & (1 << other)) != 0
                            && (!Input.justPressed(fireChargeTable[other][fireLevel])
                                    || fireLevel >= fireChargeTable[other].length - 1)) {
                        fireMask &= ~(1 << other);
                    }
                }

                fireTimer = -1;
                return;
            }
        }
    }

    // Plays the next step of the selected fire chain
    public final boolean chargeFireShot() {
        // Needs a selected type. Beyond level 0 the hero must also carry the hit mask, so chaining
        // depends on the previous step landing.
        if (fireSelected < 0) return false;
        if (!hasFlag(1073807360) && fireLevel != 0) return false;

        // Example from startAttack: category 1 enables type 0 only. Key 16384 at level 0 selects
        // it, anim 6 plays, and fireLevel becomes 1. Type 0 has one step, so its bit is cleared
        // and the chain ends.
        setAnim(fireStepTable[fireSelected][fireLevel]);
        fireTimer = 10;
        fireLevel++;
        if (fireLevel >= fireStepTable[fireSelected].length) fireMask &= ~(1 << fireSelected);

        fireSelected = -1;
        return true;
    }

    public final void checkIgnite() {
        // Holding the key calls startAttack every tick, but grabResult reports an attack only on
        // the tick the key is first pressed.
        if (Input.justPressed(16384) || Input.held(16384)) {
            startAttack();
        }
        // A press while running also switches to the running attack 8/5, which replaces any anim
        // startAttack just set.
        if (Input.justPressed(16384) && state == 2) {
            applyState(8);
            setAnim(AnimTable.anims[8][5]);
        }
    }

    // -1: no attack key, 1: plain attack, 2: a partner can be linked
    public final byte grabResult() {
        // The box edges are relative to posX and posY. overlaps receives them with 16 as an extra
        // margin.
        applyBounds(1, Actor.scratchBox);
        short[] mainBox = Actor.scratchBox;

        if (Input.justPressed(16384)) {
            // 2 needs a partner that overlaps, that the hero can link to, and that cannot link
            // back.
            if (ridingPartner != null && !ridingPartner.canLinkTo(this)
                    && ridingPartner.overlaps(posX, posY, mainBox, 16) && canLinkTo(ridingPartner)
                    || followPartner != null && !followPartner.canLinkTo(this)
                            && followPartner.overlaps(posX, posY, mainBox, 16) && canLinkTo(followPartner)) {
                return 2;
            }
            return 1;
        }
        return -1;
    }

    public final void startAttack() {
        // Result 1 starts a plain attack and immediately plays its first chain step. The riding
        // partner, when present, gets the grab and the follow partner does not.
        byte result = grabResult();
        if (result == 1) {
            applyState(8);
            startFireCharge(1);
            updateFireCharge();
            chargeFireShot();

            if (ridingPartner != null) {
                ridingPartner.grab(this);
                return;
            }
            if (followPartner != null) {
                followPartner.grab(this);
            }
        } else if (result == 2) {
            // Result 2 starts the link attack (state 9) instead, with no fire chain.
            applyState(9);
            setAnim(AnimTable.anims[9][0]);
        }
    }

    /**
     * Picks the grounded state after a move ends. If pushBox reports the space ahead blocked, the
     * hero crouches with stateTime at 5. A running hero goes to stop (3). Any other state goes to
     * idle.
     */
    public final void landNormal() {
        if (state == 12) setAnim(AnimTable.anims[0][0], 8, -1);
        setAnim(AnimTable.anims[0][0]);
        fillBox(1, Actor.scratchBox);
        // The push test runs before any state change, so Actor.blocked describes the space the
        // hero faces.
        pushBox(Actor.scratchBox, facing(), 0);
        if (Actor.blocked) {
            applyState(4);
            setAnim(AnimTable.anims[4][0]);
            stateTime = 5;
            return;
        }
        if (state == 2) {
            applyState(3);
            setAnim(AnimTable.anims[3][0]);
            return;
        }
        applyState(0);
        setAnim(AnimTable.anims[0][0]);
    }

    public final byte[][] getMap() {
        return null;
    }

    //--- Helpers ---

    private void checkHazard() {
        // The state != 11 guard starts dying only once. Clearing Input keeps a pressed key from
        // acting on the way out.
        if (Actor.exploding && state != 11) {
            applyState(11);
            addFlags(FLAG_HOLD);
            setAnim(AnimTable.anims[11][0]);
            Input.clear();
        }
    }

    private void updateOffset() {
        // Arithmetic shift: velX from 0 to 255 gives 0 and falls back to facing, while -1 to -255
        // gives -1. Example: velX 100 uses facing, and velX -100 uses -1.
        int direction = velX >> 8;
        if (direction == 0) direction = facing();

        Actor nearest = findActor(direction, -1);
        if (nearest != null && nearest.stats[0] > 0) {
            // While carried, submerged, or in states 28, 12, 8 or 9, only the other actor's offset
            // is changed. Otherwise the hero's own offset is set, then pushed one pixel (256)
            // toward its motion.
            if (Actor.carried || Actor.submerged || state == 28 || state == 12 || state == 8 || state == 9) {
                nearest.offsetX = nearest.relativeX(this) - posX;
                return;
            }
            offsetX = relativeX(nearest) - posX;
            offsetX += velX > 0 ? 256 : -256;
        }
    }

    // Starts falling when there is no ground below
    private boolean checkGround() {
        // Returns true when it switched to falling. Callers ignore the result and keep running
        // their own checks this tick.
        if (!Actor.grounded) {
            applyState(6);
            addFlags(FLAG_HOLD);
            setAnim(AnimTable.anims[6][0]);
            return true;
        }
        return false;
    }

    private boolean tryDropThrough() {
        // Needs a one-way tile one pixel below posY and key 64. The hero moves down one pixel so
        // the fall begins below the platform's top.
        if (TileMap.typeAt(posX, posY + 256) == TileMap.ONE_WAY && Input.justPressed(64)) {
            posY += 256;
            stepped = true;
            applyState(6);
            addFlags(FLAG_HOLD);
            setAnim(AnimTable.anims[6][0]);
            return true;
        }
        return false;
    }

    private void checkTurn() {
        // Only starts the turn anim 0/2. stateIdle does the actual turnAround when it ends.
        if (!Input.justPressed(facingKey(false)) && !Input.held(facingKey(false))) return;

        setAnim(AnimTable.anims[0][2]);
    }

    private boolean tryClimbStep() {
        // Works only with no prop attached and no ceiling hit. applyState inside the condition
        // means the position moves only if state 49 was accepted.
        if (!Actor.ceilingHit && Actor.climbSpotFound && relative == null && applyState(49)) {
            posX = Actor.climbX;
            posY = Actor.climbY;
            setAnim(AnimTable.anims[49][1]);
            return true;
        }
        return false;
    }

    private void checkJumpInput() {
        // Forward plus up gives the moving jump 5/1. Up alone gives 5/3, which stateIdle also
        // uses.
        if ((Input.held(facingKey(true)) || Input.justPressed(facingKey(true)))
                && (Input.justPressed(1) || Input.held(1))) {
            applyState(5);
            setAnim(AnimTable.anims[5][1]);
            addFlags(FLAG_HOLD);
            clearFlags(1073743872);
        } else if (Input.justPressed(1) || Input.held(1)) {
            applyState(5);
            setAnim(AnimTable.anims[5][3]);
            addFlags(FLAG_HOLD);
        }
    }

    /**
     * Left and right taps set velX to minus or plus 2048 outright. Holding down while falling adds
     * (gravity << 1) + gravity, three times gravity: with gravity 64 that is 192 more.
     */
    private void applyRunInput() {
        if (Input.justPressed(4)) velX = -2048;
        if (Input.justPressed(8)) velX = 2048;
        if (velY > 0 && Input.held(2)) velY += (gravity << 1) + gravity;
        // During the first 4 ticks of a rise, holding up takes 256 more off velY each tick. Not
        // holding it adds half of gravity, which makes the jump height depend on how long up is
        // held.
        if (velY <= 0 && stateTime < 4 * tickDelta()) {
            if (Input.held(1)) {
                velY -= 256;
                return;
            }
            velY += gravity >> 1;
        }
    }

    private void checkHitCombo() {
        if ((animId == AnimTable.anims[5][1] || animId == AnimTable.anims[5][3]
                || animId == AnimTable.anims[5][4] || animId == AnimTable.anims[5][2])
                && (Input.justPressed(16384) || Input.held(16384))) {
            clearFlags(1090519040);
            addFlags(FLAG_HOLD);
            setAnim(AnimTable.anims[8][2]);
        }
    }

    private void attackAll() {
        // Every actor the hero lands on this tick takes stats[14] damage.
        for (int index = Game.firstActor; index != -1; index = Game.nextActor[index]) {
            Actor other = Game.actors[index];
            if (stompOn(other, 2)) {
                other.applyDamage(stats[14]);
            }
        }
    }

    // Bounces off an actor that was landed on from above
    private boolean stompOn(Actor other, int side) {
        // Only kind-32 actors without any bit of 1074003968 set can be stomped. Bit 2 of
        // collideWith's result marks a landing from above.
        if (other.isKind(32) && !other.hasFlag(1074003968)) {
            int hit = collideWith(other, side);
            if ((hit & 2) != 0) {
                // The hero is placed on the victim's box top before bouncing.
                posY = other.posY + (other.bodyBox[1] << 8);
                Actor.spawnEffect(15, 0, posX, posY, false);
                int oldVelY = velY;
                int oldVelX = velX;
                setAnim(AnimTable.anims[5][3]);
                addFlags(FLAG_HOLD);
                // Bounces at 1.25 times the landing speed, capped at 5120 (20 pixels). Example:
                // velY 3000 gives -3750, and 4800 would give -6000, which is capped to -5120.
                velY = -(oldVelY + oldVelY / 4);
                if (velY <= -5120) {
                    velY = -5120;
                }
                velX = oldVelX;
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Only kinds 12, 13, 14 and 56 attach. With no relative, the first prop that collideWith
     * reports as landed on (bit 2) becomes the relative, and its bits are kept in contactBits.
     * With one attached, other props are ignored, and the relative is dropped once its box and the
     * hero's box no longer intersect.
     */
    public final void onContact(ItemInteractable prop) {
        switch (prop.kind) {
            case 12:
            case 13:
            case 14:
            case 56:
                if (relative == null) {
                    int hit = collideWith(prop, 2);
                    if ((hit & 2) != 0) {
                        contactBits = hit;
                        relative = prop;
                    }
                    return;
                }
                relative.fillBox(1, Actor.scratchBox);
                fillBox(1, Actor.scratchBox2);
                if (relative == prop && !MathUtil.intersects(Actor.scratchBox, Actor.scratchBox2)) {
                    contactBits = 0;
                    relative = null;
                }
                break;
            default:
                break;
        }
    }
}
