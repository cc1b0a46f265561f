package game;

/**
 * For trying the game by hand in MicroEmulator: the MIDlet with its form, which then goes on
 * behind the gate with the calls the form makes after its checks. It makes no key.
 */
public class TryGame extends CMIDlet {

    protected void startApp() {
        initclone();
        STARTAPP();
    }
}
