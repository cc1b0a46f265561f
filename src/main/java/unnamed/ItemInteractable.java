/*
 * Runs the per-tick behaviour of level objects: updateByState looks up Game.kinds[kind] and hands
 * control to one handler, such as timer groups, spawner or door groups, casters, gold and life
 * pickups, item exchange, countdown movers or timed damage zones. Several handlers first read
 * level parameters into args with readParam while FLAG_LOAD is set, clear the flag and return;
 * runTimerGroup instead keeps running in the same tick. Player contact is tested either with
 * touches or by filling scratchBox and scratchBox2 and calling MathUtil.intersects. Results reach
 * the game through fields of Game.player and Game.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Thực thể có thể tương tác trong màn chơi: vật phẩm nhặt được, bẫy,
 * vùng kích hoạt... Hành vi cụ thể được chọn theo loại thực thể trong
 * {@link #updateByState()}.
 */
public class ItemInteractable extends Actor {

    // Đếm số tick liên tiếp người chơi ở trong vùng (dùng trong runTimedSpawn).
    private int idleTicks = 0;

    // --- vòng đời ---

    public final void tick() {
        // After the base tick, checkState(2) triggers an animation reset and sets bit 24 of flags.
        super.tick();
        if (checkState(2)) {
            resetAnim();
            flags = flags | 1 << 24;
        }
    }

    public void updateByState() {
        // canSkip() is consulted only outside modes 13 and 14, so in those two modes it cannot
        // stop the update.
        if (Game.mode != 13 && Game.mode != 14) {
            if (canSkip()) {
                return;
            }
        }
        // The mask passed to hasFlag combines bit 31 and bit 5.
        if (hasFlag(0x80000000 | 1 << 5)) {
            return;
        }
        // The switch uses the code stored in Game.kinds for this kind, not kind itself. Codes with
        // no case do nothing. Since nothing follows the switch, break and return end the call the
        // same way.
        switch (Game.kinds[kind]) {
            case 9:
                runTimerGroup();
                break;
            case 15:
                if (hasFlag(FLAG_ANIM_DONE)) {
                    setActive(false);
                    return;
                }
                break;
            case 50:
                runSpawnerGroup();
                return;
            case 51:
                runCaster();
                return;
            case 53:
                collectGoldItem();
                return;
            case 54:
                collectLifeItem();
                return;
            case 55:
                useItemExchange();
                return;
            case 57:
                runCountdown();
                return;
            case 58:
                runTimedSpawn();
                return;
            default:
                break;
        }
    }

    // --- kích hoạt gốc ---

    public final void runCountdown() {
        // While FLAG_LOAD is set, this call only clears it and does nothing else that tick.
        // The other handlers load their parameters under the same flag.
        if (hasFlag(FLAG_LOAD)) {
            clearFlags(FLAG_LOAD);
            return;
        }
        // Step 0 waits on countdownDone(40, false). Step 1 moves by velocity and deactivates once
        // isAtEnd() returns false. Step 2 jitters: above 50 on the roll moves right, otherwise
        // left, by a random 2 to 4 shifted into 1/256 units, then down by a random 2 to 5.
        switch (this.step) {
            case 0:
                if (countdownDone(40, false)) {
                    setStep(1);
                    return;
                }
                break;
            case 1:
                this.posX += this.velX;
                posY += velY;
                if (!isAtEnd()) {
                    setActive(false);
                    return;
                }
                break;
            case 2:
                if (Physics.random(0, 100) > 50) {
                    posX += Physics.random(2, 4) << 8;
                } else {
                    posX -= Physics.random(2, 4) << 8;
                }
                posY += Physics.random(2, 5) << 8;
                break;
            default:
                break;
        }
    }

    public final void runTimedSpawn() {
        if (hasFlag(FLAG_LOAD)) {
            // args[1] is the damage dealt on each hit.
            this.args[1] = readParam(16399);
            clearFlags(FLAG_LOAD);
            return;
        }
        Hero player = Game.player;
        fillBox(2, scratchBox);
        player.fillBox(1, scratchBox2);
        // Leaving the zone resets idleTicks, so coming back in hits again on the first tick.
        if (!MathUtil.intersects(scratchBox, scratchBox2)) {
            idleTicks = 0;
            return;
        }
        if (idleTicks == 0) {
            player.applyDamage(this.args[1]);
            player.applyState(10);
            player.setAnim(AnimTable.anims[10][0]);
        }
        // The test reads the value before the increment. Damage lands at idleTicks 0, the count
        // then runs to 21, and 21 > 20 resets it, so steady contact hits once every 22 ticks.
        if (idleTicks++ > 20) {
            idleTicks = 0;
        }
    }

    public final void runTimerGroup() {
        if (hasFlag(FLAG_LOAD)) {
            // After loading, execution goes on in the same tick. args[5] turns on the defeat
            // watch, and args[6] to args[9] hold the four watched ids.
            this.args[0] = readParam(16399);
            this.args[1] = readParam(16400);
            this.args[2] = readParam(16401);
            this.args[3] = readParam(16402);
            this.args[5] = readParam(16403);
            this.args[6] = readParam(16404);
            this.args[7] = readParam(16405);
            this.args[8] = readParam(16406);
            this.args[9] = readParam(16407);
            clearFlags(FLAG_LOAD);
        }
        if (this.args[5] != 0) {
            // Khi mọi thực thể được theo dõi đều đã hết máu thì nhóm kết thúc.
            boolean allDefeated = true;
            // A slot counts as defeated when its id is negative, no object is found, or its
            // stats[0] is zero or less. With all four slots empty, the group ends on the first
            // check.
            for (int slot = 0; slot < 4; slot++) {
                Actor findEntity;
                if (this.args[6 + slot] >= 0 && (findEntity = findObject(this.args[6 + slot], false)) != null && findEntity.stats[0] > 0) {
                    allDefeated = false;
                    break;
                }
            }
            // Ending the group clears every bit of the player's actionBits and zeroes args[0] and
            // args[1], which also stops the axis branches below.
            if (allDefeated) {
                setActive(false);
                Game.player.actionBits = 0;
                this.args[0] = 0;
                this.args[1] = 0;
                return;
            }
        }
        // The trigger area comes from triggerKey rather than from this object's own box.
        encode(this.triggerKey, scratchBox);
        Game.player.fillBox(1, scratchBox2);
        if (!MathUtil.intersects(scratchBox, scratchBox2)) {
            // With the defeat watch off and an axis lock configured, leaving the area clears all
            // of the player's actionBits.
            if (this.args[5] == 0 && (this.args[0] != 0 || this.args[1] != 0)) {
                Game.player.actionBits = 0;
            }
            return;
        }
        if (this.args[0] == 0 && this.args[1] == 0) {
            // With no axis lock, the low four bits of args[2] go into bits 8 to 11 and those of
            // args[3] into bits 0 to 3: args[2] = 3 and args[3] = 5 give 0x305.
            Game.player.actionBits |= (this.args[2] & 15) << 8;
            Game.player.actionBits |= this.args[3] & 15;
        } else if (this.args[0] != 0 && this.args[1] != 0) {
            // Both axes set bit 27 and both carry coordinates. args[0] alone sets bit 25 with
            // carryX, and args[1] alone sets bit 26 with carryY. The carry values are in pixels.
            carryX = this.posX >> 8;
            carryY = this.posY >> 8;
            Game.player.actionBits |= 0x8000000;
        } else if (this.args[0] != 0) {
            Game.player.actionBits |= 0x2000000;
            carryX = this.posX >> 8;
        } else if (this.args[1] != 0) {
            Game.player.actionBits |= 0x4000000;
            carryY = this.posY >> 8;
        }
        // Bits are only ORed in here, so they pile up across ticks until one of the clearing paths
        // above runs. Step 1 adds bit 24.
        Game.player.actionBits |= step << 24;
    }

    public final void useItemExchange() {
        boolean hitTest = touches(Game.player);
        // At step 6, contact deactivates the object and sets Game.resetFlag. Nothing else runs at
        // this step.
        if (step == 6) {
            if (hitTest) {
                setActive(false);
                Game.resetFlag = true;
            }
            return;
        }
        if (hitTest && step == 7) {
            Game.player.setAttr((short) 8, posX >> 8);
            Game.player.setAttr((short) 9, posY >> 8);
            // 805306623 is 0x300000FF, so attribute 2 keeps only bits 0 to 7 and 28 to 29 of
            // attrs.
            Game.player.setAttr((short) 2, Game.player.attrs & 805306623);
            setActive(false);
            Game.refresh();
            return;
        }
        // The timer advances by one tickDelta() per setting of FLAG_ANIM_DONE, and only while
        // the previous call marked the player as touching.
        if (hasFlag(FLAG_ANIM_DONE) && hasFlag(FLAG_ARMED)) {
            timer += tickDelta();
            clearFlags(FLAG_ANIM_DONE);
        }
        if (hitTest) {
            // FLAG_ARMED carries this call's contact result to the timer check of the next call.
            addFlags(FLAG_ARMED);
            return;
        }
        clearFlags(FLAG_ARMED);
    }

    // --- tương tác người chơi ---

    public final void collectLifeItem() {
        if (hasFlag(FLAG_LOAD)) {
            // args[0] is the amount of life restored and also the amount shown in the pickup
            // notice.
            this.args[0] = readParam(16399);
            clearFlags(FLAG_LOAD);
            return;
        }
        Actor player = Game.player;
        fillBox(1, scratchBox);
        player.fillBox(1, scratchBox2);
        if (MathUtil.intersects(scratchBox, scratchBox2)) {
            // Life is capped at Hero.lifeStat. With a cap of 100 and a gain of 20, 90 becomes 100,
            // while 70 becomes 90.
            player.stats[0] = player.stats[0] + this.args[0] > Hero.lifeStat ? (short) Hero.lifeStat : (short) (player.stats[0] + this.args[0]);
            setActive(false);
            Game.pickupType = 16;
            Game.pickupShown = true;
            Game.pickupText = "Sinh m\u1ea1ng";
            Game.pickupAmount = this.args[0];
        }
    }

    public final void collectGoldItem() {
        if (hasFlag(FLAG_LOAD)) {
            this.args[0] = readParam(16399);
            clearFlags(FLAG_LOAD);
            return;
        }
        Actor player = Game.player;
        fillBox(1, scratchBox);
        player.fillBox(1, scratchBox2);
        // Unlike collectLifeItem, this handler changes no player stat. It only shows the notice
        // and walks through its steps.
        boolean hitTest = MathUtil.intersects(scratchBox, scratchBox2);
        // Odd steps wait for FLAG_ANIM_DONE and then remove the item. Even steps show the notice
        // on contact and advance, so each touch shows it once.
        if ((step + 1) % 2 == 0) {
            if (hasFlag(FLAG_ANIM_DONE)) {
                setActive(false);
            }
        } else if (hitTest) {
            Game.pickupType = 16;
            Game.pickupShown = true;
            Game.pickupText = "V\u00e0ng";
            Game.pickupAmount = this.args[0];
            setStep(step + 1);
        }
    }

    public final void interactWith(Hero hero) {
        if (inRange()) {
            if (canInteract(hero)) {
                // 1082130432 is 0x40800000, so bits 30 and 23 are set on the hero before grantTo
                // and onInteract run, in that order.
                hero.addFlags(1082130432);
                grantTo(hero);
                onInteract();
            }
        }
    }

    // --- kích hoạt từ xa / gần ---

    public final void registerNearestPlayer() { // ghi thực thể này làm đối tác gần nhất của người chơi (phía trước hoặc phía sau)
        boolean leftOfPlayer;
        Hero player = Game.player;
        // + binds before <<, so this adds the midpoint of bodyBox[0] and bodyBox[2] in 1/256 units:
        // offsets 0 and 16 give 16<<7 = 2048, which is eight pixels.
        int centerX = this.posX + (bodyBox[2] + bodyBox[0] << 7);
        int playerCenterX = player.posX + (player.bodyBox[2] + player.bodyBox[0] << 7);

        // Equal centers count as not left, so the object goes to followPartner.
        if (centerX < playerCenterX) {
            leftOfPlayer = true;
        } else {
            leftOfPlayer = false;
        }
        Actor partner;
        if (leftOfPlayer) {
            partner = player.ridingPartner;
        } else {
            partner = player.followPartner;
        }
        // An existing partner at an equal or smaller distance is kept, so a tie never replaces it.
        if (partner != null && Physics.distance(player.posX - partner.posX, player.posY - partner.posY) <= Physics.distance(player.posX - this.posX, player.posY - this.posY)) {
            return;
        }
        if (leftOfPlayer) {
            player.ridingPartner = this;
            return;
        }
        player.followPartner = this;
    }

    // --- spawn/đặt vị trí ---

    public final void runCaster() {
        if (hasFlag(FLAG_LOAD)) {
            clearFlags(FLAG_LOAD);
            // args[0] is the id of the target whose step this caster drives.
            this.args[0] = readParam(16399);
            return;
        }
        Hero player = Game.player;
        if (this.step == 0) {
            // Until Input key 16384 is held during contact with Actor.allowInteract set, each tick
            // holds the target at step 0.
            if (touches(player) && Input.held(16384) && Actor.allowInteract) {
                player.applyState(0);
                player.setAnim(AnimTable.anims[0][0]);
                Actor target = findObject(this.args[0], true);
                if (target != null) {
                    target.setStep(0);
                }
                setStep(1);
            } else {
                Actor target = findObject(this.args[0], true);
                if (target != null) {
                    target.setStep(0);
                }
            }
        }
        // These are separate ifs, so a step set in one block is tested again by the next block in
        // the same call.
        if (this.step == 1) {
            Actor target = findObject(this.args[0], true);
            if (target != null) {
                target.setStep(1);
            }
            setStep(2);
        }
        if (this.step == 2) {
            Actor target = findObject(this.args[0], true);
            if (target != null) {
                target.setStep(2);
            }
        }
    }

    public final void runSpawnerGroup() {
        if (hasFlag(FLAG_LOAD)) {
            // Loading counts the non-negative ids among args[3] to args[5] and adds that count to
            // args[9], which bounds the release loop below.
            this.stats[0] = 1;
            this.stats[1] = readParam(16400);
            for (int i = 0; i < 3; i++) {
                if (this.args[3 + i] >= 0) {
                    this.args[9] = this.args[9] + 1;
                }
            }
            clearFlags(FLAG_LOAD);
            return;
        }
        Hero player = Game.player;
        this.timer += tickDelta();
        // When stats[1] is 1, the step is forced every tick from the type match.
        if (this.stats[1] == 1) {
            aimAt(player);
            if (typeId() == player.typeId()) {
                setStep(2);
            } else {
                setStep(0);
            }
        }
        if (this.step == 0) {
            // Step 0 advances to step 1 only when args[0] is nonzero and the player is touching.
            // Step 1 has no behaviour here.
            if (this.args[0] == 0 || !touches(player)) {
                return;
            }
            setStep(1);
            return;
        }
        if (this.step == 2) {
            if (this.args[0] == 0) {
                // The next slot opens once timer reaches three times args[2], for example 30 when
                // args[2] is 10. args[8] is the next slot to try.
                if (this.args[1] == 0 || this.args[8] >= this.args[9] || this.timer < this.args[2] * 3) {
                    return;
                }
                // The first slot with a found object is released, and timer is reset. Slots with
                // no object are passed over, and if none is found, args[8] stays the same.
                for (int slot = this.args[8]; slot < this.args[9]; slot++) {
                    if (this.args[3 + slot] >= 0) {
                        Actor findObject = findObject(this.args[3 + slot], true);
                        if (findObject != null) {
                            findObject.aimAt(player);
                            findObject.addFlags(FLAG_ARMED);
                            findObject.setStep(findObject.step);
                            this.timer = 0;
                            this.args[8] = slot + 1;
                            return;
                        }
                    }
                }
                return;
            }
            // A nonzero args[0] makes step 2 a door that opens when the player is near and holds
            // Input key 1.
            if (isNear(player) && Input.held(1)) {
                if (this.args[7] > 0) {
                    player.doorRestarts = true;
                } else {
                    player.doorRestarts = false;
                }
                // doorX holds this entity's fixed-point X, which becomes the player's X below.
                player.doorX = this.posX;
                // A negative args[6] means only doorRestarts and doorX are set.
                if (this.args[6] >= 0) {
                    Actor actor = findObject(this.args[6], false);
                    if (actor != null) {
                        player.savedX = actor.posX;
                        player.savedY = actor.posY;
                        // The state check keeps a player already in state 45 from being sent
                        // through the door again. When it passes, the player is moved to this
                        // object's X and the scene switches to 2.
                        if (player.state != 45) {
                            player.posX = player.doorX;
                            player.applyState(45);
                            player.setAnim(AnimTable.anims[45][0]);
                            player.addFlags(FLAG_HOLD);
                            Game.setScene(2);
                            player.onRemove();
                            Game.setPending(false);
                        }
                    } else {
                        // With no destination object found, the saved position is this object's
                        // own position.
                        player.savedX = this.posX;
                        player.savedY = this.posY;
                    }
                }
            }
        }
    }

    // --- vẽ ---

    /**
     * Trả về dữ liệu frame của thực thể.
     *
     * @return danh mục dữ liệu frame
     */
    public final byte[][] getFrameData() {
        // Each call builds a new outer array that holds the shared Actor.frameBytes and an empty
        // array.
        return new byte[][]{Actor.frameBytes, new byte[0]};
    }

    /**
     * Vẽ hình ảnh của vật thể lên màn hình.
     *
     * @param graphics đối tượng vẽ
     */
    public final void draw(Graphics graphics) {
        if (spriteIndex < 0) {
            return;
        }
        SpriteSet sprite = Game.sprites[spriteIndex];
        // Positions are in 1/256 pixel, so shifting right by 8 gives pixels before the camera
        // offset is subtracted.
        int screenX = (this.posX >> 8) - Game.cameraX;
        int screenY = (this.posY >> 8) - Game.cameraY;
        sprite.draw(graphics, step, animFrame, screenX, screenY, hasFlag(FLAG_LEFT));
    }

    /**
     * Four rows of two bytes, each set to -1.
     */
    public static final byte[][] defaultSlots = {new byte[]{-1, -1}, new byte[]{-1, -1}, new byte[]{-1, -1}, new byte[]{-1, -1}};
}
