package game;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

import teldetec.microedition.lcdui.MIDhack;

/**
 * Starts game.CMIDlet in MicroEmulator's headless device, in this JVM's class loader, and
 * records what the MIDlet asks of the platform.
 */
public final class Emulator {

    public static String platformRequest;
    public static boolean destroyed;

    public static void start() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "game.CMIDlet"});
        final MicroEmulator real = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class[] {MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("platformRequest")) {
                            platformRequest = (String) args[0];
                        } else if (method.getName().equals("notifyDestroyed")) {
                            destroyed = true;
                        }
                        return method.invoke(real, args);
                    }
                }));
        waitFor(new Condition() {
            public boolean holds() {
                return MIDhack.display.getCurrent() != null;
            }
        }, 5000);
    }

    public interface Condition {
        boolean holds();
    }

    public static boolean waitFor(Condition condition, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            if (condition.holds()) {
                return true;
            }
        }
        return condition.holds();
    }

    public static Displayable current() {
        return MIDhack.display.getCurrent();
    }

    @SuppressWarnings("unchecked")
    public static Vector<Command> commands(Displayable d) throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return (Vector<Command>) m.invoke(d);
    }

    // Presses a command of the displayable, as its soft key does.
    public static void press(Displayable d, Command c) throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommandListener");
        m.setAccessible(true);
        ((CommandListener) m.invoke(d)).commandAction(c, d);
    }

    public static Command command(Displayable d, int type) throws Exception {
        for (Command c : commands(d)) {
            if (c.getCommandType() == type) {
                return c;
            }
        }
        return null;
    }
}
