package unnamed;

/**
 * Bệ bật: khi nhân vật đứng trên, hất nhân vật lên với lực đọc từ
 * tham số, rồi trở về trạng thái chờ.
 */
public final class ActivatedTrap extends ItemInteractable {

    public final void updateByState() {
        updateTrigger();
    }

    private void updateTrigger() {
        if (hasFlag(FLAG_LOAD)) {
            // Only kinds 14 and 56 load the launch force. Other kinds keep args[1] as it is.
            if (this.kind == 14) {
                this.args[1] = readParam(16399);
            }
            if (this.kind == 56) {
                this.args[1] = readParam(16399);
            }
            clearFlags(FLAG_LOAD);
            return;
        }
        Actor player = Game.player;
        Game.player.attachFollow(this);
        switch (this.state) {
            case 0:
                if (touches(player) && player.rider == this) {
                    applyState(1);
                    setStep(1);
                    player.applyState(5);
                    player.setAnim(AnimTable.anims[5][3]);
                    player.addFlags(FLAG_HOLD);
                    // Unary minus binds before the shift, so force 5 gives -1280, which points
                    // upward on screen.
                    player.velY = -this.args[1] << 8;
                    return;
                }
                break;
            case 1:
                // The trap returns to idle once FLAG_ANIM_DONE is set.
                if (hasFlag(FLAG_ANIM_DONE)) {
                    applyState(0);
                    setStep(0);
                }
                break;
            default:
                break;
        }
    }
}
