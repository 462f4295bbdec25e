import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Vector;

/**
 * Drives the MIDlet Main as the emulator runs it: keys go to GameCanvas and its own run loop moves
 * the game on. One game per test JVM (surefire forks a JVM for each test class).
 */
public class Play {
    static GameCanvas canvas;
    static final Vector crashes = new Vector();

    /** Starts Main once; the game's thread reports any exception into crashes. */
    static GameCanvas start() throws Exception {
        if (canvas == null) {
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                public void uncaughtException(Thread t, Throwable e) { e.printStackTrace(); crashes.addElement(e); }
            });
            Emu.midlet("Main");
            canvas = (GameCanvas) Emu.current();
        }
        return canvas;
    }

    static void frames(int n) throws Exception {
        Thread.sleep((long) GameCanvas.frameDelayMs * n + 20);
    }

    /** Each key pressed and released on the event thread, then two frames for the run loop. */
    static void press(int... keys) throws Exception {
        for (int k : keys) {
            Emu.key(canvas, k);
            frames(2);
        }
    }

    static void waitFor(int state) throws Exception {
        for (int i = 0; i < 200 && GameCanvas.state != state; i++) {
            frames(1);
        }
        if (!crashes.isEmpty()) fail("the game thread crashed: " + crashes.elementAt(0));
        assertEquals("state", state, GameCanvas.state);
    }

    /** Splash (two keys), the sound prompt (music on), loading, the intro skipped: the main menu. */
    static void toMainMenu() throws Exception {
        start();
        press(-5, -5);
        waitFor(1);
        press(-6);
        waitFor(4);
        press(-5);
        frames(2);
    }
}
