import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/**
 * The game's front: splash, sound prompt, loading, main menu, settings, help, about,
 * exit, the hidden canvas and touch. One game for the class; the methods run in name order, each
 * starting from the main menu. y_ (exit) ends the MIDlet; more games, which ends it too, runs in a
 * JVM of its own (z_).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FrontTest {
    /** Calls the game makes on the emulator (platformRequest, notifyDestroyed), by name and argument. */
    static final Vector emulatorCalls = new Vector();

    static Object get(Object o, String name) throws Exception {
        Class c = o instanceof Class ? (Class) o : o.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o instanceof Class ? null : o);
    }

    static GameCanvas canvas() {
        return Play.canvas;
    }

    static GameMenuScreen menu() {
        return Play.canvas.menuScreen;
    }

    static boolean musicStarted() {
        return canvas().music.player.getState() == Player.STARTED;
    }

    /** The game at its main menu with the menu bar shown (its opening animation plays out). */
    static void atMainMenu() throws Exception {
        if (Play.canvas == null) Play.toMainMenu();
        Play.waitFor(4);
        for (int i = 0; i < 100 && menu().screenState != 2; i++) Play.frames(1);
        assertEquals("menu bar shown", 2, menu().screenState);
    }

    /** Moves the menu bar down to entry, then presses OK. */
    static void choose(int entry) throws Exception {
        for (int i = 0; i < 8 && !get(menu(), "menuSelection").equals(entry); i++) Play.press(-2);
        assertEquals(entry, get(menu(), "menuSelection"));
        Play.press(-5);
    }

    /** Runs r on the event thread, as the emulator delivers touches, and waits two frames. */
    static void onEvents(Runnable r) throws Exception {
        Display.getDisplay(Main.instance).callSerially(r);
        Emu.current();
        Play.frames(2);
    }

    static void tap(final int x, final int y) throws Exception {
        onEvents(new Runnable() { public void run() { canvas().pointerPressed(x, y); canvas().pointerReleased(x, y); } });
    }

    static int pixel(Image img, int x, int y) {
        int[] px = new int[1];
        img.getRGB(px, 0, 1, x, y, 1, 1);
        return px[0] & 0xffffff;
    }

    static boolean loopRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement e : stack)
                if (e.getClassName().equals("GameCanvas") && e.getMethodName().equals("run")) return true;
        return false;
    }

    /** Lets the emulator record what the game asks of it, then does it as before. */
    static void recordEmulatorCalls() {
        final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        if (Proxy.isProxyClass(emulator.getClass())) return;
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class[] { MicroEmulator.class }, (proxy, method, args) -> {
                    emulatorCalls.addElement(method.getName() + (args != null && args.length == 1 ? " " + args[0] : ""));
                    return method.invoke(emulator, args);
                }));
    }

    static String brewText() throws Exception {
        InputStream in = FrontTest.class.getResourceAsStream("/brew.txt");
        byte[] b = new byte[in.available()];
        in.read(b);
        in.close();
        return new String(b, "UTF-8");
    }

    @Test
    public void a_startSplashSoundPromptLoadingIntro() throws Exception {
        GameCanvas c = Play.start();
        assertEquals(0, GameCanvas.state);
        assertTrue("fading in", (Integer) get(c, "introDelay") < 0);
        Emu.key(c, -5); // the first key skips the fade-in
        assertEquals(255, get(c, "fadeAlpha"));
        assertTrue((Integer) get(c, "introDelay") >= 0);
        assertEquals(0, GameCanvas.state);
        Play.waitFor(1); // then the splash ends by itself and drops its images
        assertNull(((Image[]) get(c, "splashImages"))[0]);

        Play.press(-6); // music on
        assertEquals(2, GameCanvas.state);
        assertEquals("loading for the main menu", 4, GameCanvas.targetState);
        assertEquals("muted while loading", 0, MidiPlayer.volume);
        assertTrue(MidiPlayer.musicPlaying);
        assertEquals("/mid/menu.mid", GameMenuScreen.currentMusic);
        Emu.paint(c);
        Play.waitFor(4);
        assertEquals(100, MidiPlayer.volume);
        assertTrue("menu music playing", musicStarted());

        assertEquals("intro running", 0, menu().screenState);
        Emu.paint(c);
        Play.press(-5); // skips the intro
        assertEquals(2, menu().screenState);
        assertEquals("intro actors dropped", 0, c.actors.size());
        Emu.paint(c);
    }

    @Test
    public void b_startEntryLoadsTheLevelMapWithATip() throws Exception {
        atMainMenu();
        choose(0);
        assertEquals(2, GameCanvas.state);
        assertEquals(18, GameCanvas.targetState);
        String tip = "";
        for (String line : (String[]) get(canvas(), "tipLines")) tip += line;
        assertTrue("a tip from brew.txt: " + tip, tip.length() > 0 && ("|" + brewText() + "|").contains("|" + tip + "|"));
        Emu.paint(canvas());
        Play.waitFor(18);
        Emu.paint(canvas());
        Play.press(-7); // the map's back key returns to the main menu
        Play.waitFor(4);
    }

    @Test
    public void c_settingsSoundPanelAndClearRecordsPrompt() throws Exception {
        atMainMenu();
        choose(1);
        assertEquals(5, GameCanvas.state);
        assertFalse("settings music waits for a change", musicStarted());
        Image rows = Emu.paint(canvas());
        Play.press(-5); // sound panel
        assertEquals(1, menu().mode);
        Play.press(-3);
        assertEquals(80, MidiPlayer.volume);
        assertTrue("a change plays the music", musicStarted());
        Play.press(-4, -4);
        assertEquals("at most 100", 100, MidiPlayer.volume);
        Emu.paint(canvas());
        Play.press(-7); // back to the two rows
        assertEquals(0, menu().mode);

        Play.press(-2, -5); // second row: clear records, asks first
        assertEquals(2, menu().mode);
        Image confirm = Emu.paint(canvas());
        assertNotEquals("confirm text drawn", pixel(rows, 30, 137), pixel(confirm, 30, 137));
        Play.press(-7); // no
        assertEquals(0, menu().mode);
        Play.press(-7); // leaves settings with the menu music
        assertEquals(4, GameCanvas.state);
        assertTrue(musicStarted());
    }

    @Test
    public void d_helpPagesItemListAndExpressionGrid() throws Exception {
        atMainMenu();
        choose(2);
        assertEquals(6, GameCanvas.state);
        assertEquals(0, menu().subMenu);
        assertEquals("help.txt's 16 lines and the empty rest after its last '|'", 17,
                ((String[]) get(menu(), "helpLines")).length);
        Play.press(-2, -2); // scrolls the help text
        assertEquals(2, get(menu(), "rowOffset"));
        Emu.paint(canvas());

        Play.press(-4, -5); // item page, list opened
        assertEquals(1, menu().subMenu);
        for (int item = 0; item < 14; item++) { // names (brew_d.txt) and descriptions (brew_d1.txt)
            assertEquals(item, (Integer) get(menu(), "itemPage") * 7 + (Integer) get(menu(), "itemIndex"));
            Emu.paint(canvas());
            Emu.key(canvas(), -4);
        }
        assertEquals("wraps to the first item", 0, get(menu(), "itemPage"));
        Play.press(-2); // the other page
        assertEquals(1, get(menu(), "itemPage"));
        Play.press(-1, -1); // up from the first page closes the list
        assertFalse(((boolean[]) get(menu(), "panelOpen"))[0]);

        Play.press(-4, -5); // expression page, grid opened
        assertEquals(2, menu().subMenu);
        for (int cell = 0; cell < 22; cell++) { // titles and texts of Expression/express*.txt
            assertEquals(cell, get(menu(), "gridIndex"));
            Emu.paint(canvas());
            Emu.key(canvas(), -4);
        }
        assertEquals("stops at the last expression", 21, get(menu(), "gridIndex"));
        assertEquals("scrolled to the last rows", 3, get(menu(), "gridRow"));
        Play.press(-7);
        assertEquals(4, GameCanvas.state);
    }

    @Test
    public void e_aboutTextScrolls() throws Exception {
        atMainMenu();
        choose(3);
        assertEquals(7, GameCanvas.state);
        assertEquals(0, menu().scrollOffset);
        Play.frames(25); // still for 15 frames, then 2 px a frame
        int offset = menu().scrollOffset;
        assertTrue("scrolled up: " + offset, offset < 0);
        Emu.paint(canvas());
        Play.frames(5);
        assertTrue("still scrolling", menu().scrollOffset < offset);
        Play.press(-7);
        assertEquals(4, GameCanvas.state);
    }

    @Test
    public void f_hiddenCanvasPausesAndStopsTheMusic() throws Exception {
        atMainMenu();
        assertTrue(musicStarted());
        Display display = Display.getDisplay(Main.instance);
        display.setCurrent(new Form("")); // the canvas is hidden
        Emu.current(); // the emulator shows the form, then hides the canvas in a second event
        Emu.current();
        assertEquals(0, MidiPlayer.volume);
        assertFalse(MidiPlayer.musicPlaying);
        assertFalse(musicStarted());
        display.setCurrent(canvas());
        Emu.current();
        Emu.current();
        Image paused = Emu.paint(canvas()); // "游戏暂停 / 任意键返回" in a white frame on black
        assertEquals(0xffffff, pixel(paused, 0, 0));
        assertEquals(0, pixel(paused, 160, 60));
        Object selection = get(menu(), "menuSelection");

        Play.press(-2); // any key only brings the game back
        assertEquals(100, MidiPlayer.volume);
        assertTrue(musicStarted());
        assertEquals("the key did nothing else", selection, get(menu(), "menuSelection"));
        assertNotEquals(0xffffff, pixel(Emu.paint(canvas()), 0, 0));
    }

    @Test
    public void g_soundPromptRightKeyAndLeftCornerTap() throws Exception {
        atMainMenu();
        onEvents(() -> canvas().enterState(1)); // the prompt's own loading step
        Play.waitFor(1);
        Emu.paint(canvas());
        Play.press(-7); // music off
        assertEquals(0, MidiPlayer.volume);
        assertFalse(MidiPlayer.musicPlaying);
        Play.waitFor(4);
        assertFalse(musicStarted());

        onEvents(() -> canvas().enterState(1));
        Play.waitFor(1);
        tap(5, 235); // the left soft key's corner: music on
        assertEquals(4, GameCanvas.targetState);
        assertTrue(MidiPlayer.musicPlaying);
        Play.waitFor(4);
        assertEquals(100, MidiPlayer.volume);
        assertTrue(musicStarted());
    }

    /** MicroEmulator calls pauseApp when its window is minimized and startApp when it is restored: the game goes on. */
    @Test
    public void h_pauseAppThenStartAppLeaveTheGameRunning() throws Exception {
        atMainMenu();
        MIDletAccess access = MIDletBridge.getMIDletAccess(Main.instance);
        access.pauseApp();
        assertFalse("music stopped", musicStarted());
        access.startApp();
        Play.frames(3);
        assertTrue(loopRunning());
        choose(0); // OK opens the level map
        Play.waitFor(18);
        assertSame(Main.instance, MIDletBridge.getCurrentMIDlet());
        Play.press(-7);
    }

    @Test
    public void y_exitRightKeyBackLeftKeyEnds() throws Exception {
        atMainMenu();
        recordEmulatorCalls();
        choose(7);
        assertEquals(10, GameCanvas.state);
        Emu.paint(canvas());
        Play.press(-7);
        assertEquals(4, GameCanvas.state);
        assertTrue(loopRunning());

        choose(7);
        Play.press(-6);
        for (int i = 0; i < 40 && loopRunning(); i++) Play.frames(1);
        assertFalse("run loop ended", loopRunning());
        assertTrue("the MIDlet ended: " + emulatorCalls, emulatorCalls.toString().contains("notifyDestroyed"));
    }

    /** More games also ends the MIDlet, so it runs in a game of its own: a JVM of its own, as surefire gives a class. */
    @Test
    public void z_moreGamesOpensTheLinkAndEnds() throws Exception {
        File out = File.createTempFile("front-more-games", ".txt");
        out.deleteOnExit();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-cp", System.getProperty("java.class.path"), "org.junit.runner.JUnitCore", "FrontTest$MoreGames")
                .redirectErrorStream(true).redirectOutput(out).start();
        if (!p.waitFor(40, TimeUnit.SECONDS)) {
            p.destroy();
            fail("timed out");
        }
        String log = new String(Files.readAllBytes(out.toPath()), "UTF-8");
        assertEquals(log.substring(Math.max(0, log.lastIndexOf("There w"))), 0, p.exitValue());
    }

    public static class MoreGames {
        @Test
        public void moreGames() throws Exception {
            atMainMenu();
            recordEmulatorCalls();
            choose(6);
            assertTrue(emulatorCalls.toString(), emulatorCalls.elementAt(0).toString().startsWith("platformRequest http://"));
            assertTrue("then Main.quit", emulatorCalls.elementAt(1).toString().startsWith("notifyDestroyed"));
        }
    }
}
