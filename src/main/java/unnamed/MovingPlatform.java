package unnamed;

/**
 * Bệ di chuyển qua lại giữa hai mốc theo tham số; nhân vật đứng trên
 * bệ được mang theo.
 */
public final class MovingPlatform extends ItemInteractable {

    public final void updateByState() {
        moveBetweenBounds();
    }

    private void moveBetweenBounds() {
        // Parameters are read once per setting of FLAG_LOAD. args[4] is the upper bound and
        // args[5] the lower bound, both in pixels, and args[6] is the current sign. Codes 0 and 1
        // move on Y and load their bounds from homeY, codes 2 and 3 from homeX: direction 0 with
        // homeY at 200 px and distance 32 gives bounds 200 and 168 with sign -1. Direction 1
        // gives 232 and 200 with sign +1. Codes outside 0 to 3 leave these values unwritten.
        if (hasFlag(FLAG_LOAD)) {
            clearFlags(FLAG_LOAD);
            this.args[0] = readParam(16399);
            this.args[1] = readParam(16400); //            P1: Speed
            this.args[2] = readParam(16401); //            P2: Distance
            this.args[3] = readParam(16402); //            P3: Direction
            if (this.args[3] == 0) {
                this.args[6] = -1;
                this.args[4] = this.homeY >> 8;
                this.args[5] = (this.homeY >> 8) + (this.args[2] * this.args[6]);
            } else if (this.args[3] == 1) {
                this.args[6] = 1;
                this.args[5] = this.homeY >> 8;
                this.args[4] = (this.homeY >> 8) + (this.args[2] * this.args[6]);
            } else if (this.args[3] == 2) {
                this.args[6] = -1;
                this.args[4] = this.homeX >> 8;
                this.args[5] = (this.homeX >> 8) + (this.args[2] * this.args[6]);
            } else if (this.args[3] == 3) {
                this.args[6] = 1;
                this.args[5] = this.homeX >> 8;
                this.args[4] = (this.homeX >> 8) + (this.args[2] * this.args[6]);
            }
            applyState(0);
            return;
        }
        Game.player.attachFollow(this);
        this.timer += tickDelta();
        switch (this.state) {
            case 0:
                // The platform leaves state 0 only after timer exceeds ten times the current
                // tickDelta().
                if (this.timer > 10 * tickDelta()) {
                    applyState(1);
                    // Codes other than 0 and 1 move and check bounds on X, while codes 0 and 1 use
                    // Y.
                    if (this.args[3] != 1 && this.args[3] != 0) {
                        // * binds before <<, so speed 2 with sign -1 gives -512.
                        this.velX = Math.abs(this.args[1]) * this.args[6] << 8;
                        break;
                    } else {
                        this.velY = Math.abs(this.args[1]) * this.args[6] << 8;
                        break;
                    }
                }
                break;
            case 1:
                advanceMove();
                if (this.args[6] == 1) {
                    if (this.args[3] != 1 && this.args[3] != 0) {
                        // An overshoot is clamped to the bound, the sign flips, and state 0 holds
                        // the platform before the return trip.
                        if (this.posX >= (this.args[4] << 8)) {
                            this.posX = this.args[4] << 8;
                            this.args[6] *= -1;
                            applyState(0);
                        }
                    } else {
                        if (this.posY >= (this.args[4] << 8)) {
                            this.posY = this.args[4] << 8;
                            this.args[6] *= -1;
                            applyState(0);
                        }
                    }
                } else if (this.args[3] != 1 && this.args[3] != 0) {
                    if (this.posX <= (this.args[5] << 8)) {
                        this.posX = this.args[5] << 8;
                        this.args[6] *= -1;
                        applyState(0);
                    }
                } else {
                    if (this.posY <= (this.args[5] << 8)) {
                        this.posY = this.args[5] << 8;
                        this.args[6] *= -1;
                        applyState(0);
                    }
                }
                break;
            default:
                break;
        }
        if (Game.player.rider != null && Game.player.rider == this) {
            // The rider is pinned to the platform's Y plus bodyBox[1] and gets no carry speed
            // during the pause.
            Game.player.posY = this.posY + (bodyBox[1] << 8);
            if (this.args[3] == 2 || this.args[3] == 3) {
                Game.player.carrySpeed = this.velX;
            }
            if (this.state == 0) {
                Game.player.carrySpeed = 0;
            }
        }
    }
}
