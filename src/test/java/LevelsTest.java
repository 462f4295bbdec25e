import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import org.junit.After;
import org.junit.Test;

/**
 * What lies between the main menu and play: the level-select map (18, 19), the
 * activation check, the level start (loading, 15), the tutorial (16) and the briefing (22, 17).
 * One game for the class (Play); every test first goes to the map as the player does.
 */
public class LevelsTest {
    static GameCanvas c;

    @After
    public void closeThePrompt() throws Exception {
        Config.paid = false;
        if (Config.dialogOpen) Play.press(-7); // the prompt's cancel key
    }

    @Test
    public void mapShowsLevelsMovesAndShowsTheLevelInfo() throws Exception {
        toMap(0);
        assertArrayEquals("the map of loadMap(0)", mapSize(0), mapSize(GameCanvas.tileMap));
        assertEquals(24, GameMenuScreen.waypoints.length);
        int ball = pixel(Image.createImage("/ui/ball.png"), 6, 6), balls = 0;
        Image shot = Emu.paint(c);
        for (int i = 0; i < 24; i++) {
            int x = GameMenuScreen.waypoints[i][0] + GameCanvas.tileMap.scrollX + 6;
            int y = GameMenuScreen.waypoints[i][1] + GameCanvas.tileMap.scrollY + 6;
            if (x >= 0 && x < 320 && y >= 0 && y < 240 && pixel(shot, x, y) == ball) balls++;
        }
        assertTrue("a level ball is painted on the map", balls > 0);

        Play.press(-4); // right: the next level, and its info
        assertEquals(1, GameCanvas.selectedLevel);
        assertArrayEquals(row("/score.txt", 1), c.menuScreen.scoreItems);
        assertArrayEquals(row("/brow_id.txt", 1), c.menuScreen.browIdItems);
        Play.press(-3, -3); // left twice: back to level 0, and no further
        assertEquals(0, GameCanvas.selectedLevel);
        assertArrayEquals(row("/score.txt", 0), c.menuScreen.scoreItems);

        int panel = pixel(Image.createImage("/ui/s_redk2.png"), 4, 4);
        assertNotEquals(panel, pixel(Emu.paint(c), 240, 120));
        Play.press(35); // '#': the info panel
        assertTrue(c.menuScreen.showDialog);
        assertEquals("the panel is painted", panel, pixel(Emu.paint(c), 240, 120));
        Play.press(35); // '#' again closes it
        assertFalse(c.menuScreen.showDialog);
        Play.press(35, -4, -5); // while it is open, arrows do nothing and OK only closes it
        assertEquals(0, GameCanvas.selectedLevel);
        assertFalse(c.menuScreen.showDialog);
        assertEquals(18, GameCanvas.state);
    }

    @Test
    public void mapLockedLevelSaysSoAndRightSoftKeyLeaves() throws Exception {
        toMap(1);
        assertFalse(GameMenuScreen.passedLevels[1]);
        Play.press(-5);
        assertEquals(19, GameCanvas.state);
        assertEquals("关卡未开启", ((String[]) field("bubbleLines"))[0]);
        Emu.paint(c);
        Play.press(-7, -4); // only OK closes the box
        assertEquals(19, GameCanvas.state);
        Play.press(-5);
        assertEquals(18, GameCanvas.state);
        assertEquals(1, GameCanvas.selectedLevel);

        Play.press(35, -7); // the right soft key first closes the info panel ...
        assertFalse(c.menuScreen.showDialog);
        assertEquals(18, GameCanvas.state);
        Play.press(-7); // ... then goes back to the main menu
        waitFor(4);
    }

    @Test
    public void activationPromptOnMapLevel5() throws Exception {
        GameMenuScreen.passedLevels[4] = GameMenuScreen.passedLevels[5] = true; // as updateStage on wins
        toMap(5);
        int stage = GameCanvas.stage;
        Play.press(-5);
        assertPromptOpen(18);
        assertEquals(-1, pixel(Emu.paint(c), 40, 120)); // the prompt's frame
        Play.press(-4); // any key goes to the prompt
        assertEquals(5, GameCanvas.selectedLevel);
        assertTrue(Config.dialogOpen);
        Play.press(-6); // confirm: the billing stand-in answers unpaid
        assertStillLocked(18);
        assertEquals(stage, GameCanvas.stage);

        Config.paid = true; // test code only: behind the check the level loads
        Play.press(-5);
        assertFalse(Config.dialogOpen);
        waitFor(15);
        assertEquals(5, GameCanvas.stage);
        waitFor(22);
    }

    @Test
    public void activationPromptOnTheResultsAfterStage4() throws Exception {
        GameMenuScreen.passedLevels[4] = true;
        startLevel(4);
        waitFor(22);
        Play.press(-5);
        waitFor(11);
        onEvents(new Runnable() { public void run() { // what the shop's pass item does
            ShopScreen.autoPlay = true;
            c.autoPassStage();
        } });
        waitFor(13);
        assertEquals(0, field("resultVariant")); // won
        assertTrue(GameMenuScreen.passedLevels[5]);
        Play.press(-5); // next level
        assertPromptOpen(13);
        Play.press(-5); // confirm: unpaid
        assertStillLocked(13);
        assertEquals(4, GameCanvas.stage);

        Config.paid = true; // test code only
        Play.press(-5);
        waitFor(15);
        assertEquals(5, GameCanvas.stage);
        assertEquals(5, GameCanvas.selectedLevel);
        waitFor(22);
    }

    @Test
    public void levelStartBuildsTheStageThenTheTransition() throws Exception {
        toMap(0);
        Play.press(-5); // OK on a passed level loads it
        assertEquals(2, GameCanvas.state);
        assertEquals(11, GameCanvas.targetState);
        waitFor(15); // the transition, then the tutorial
        assertEquals(16, GameCanvas.targetState);
        waitFor(16);
        assertEquals(0, GameCanvas.stage);
        assertArrayEquals("stages 0-7 play on map 1", mapSize(1), mapSize(GameCanvas.tileMap));
        assertEquals(15, Actor.deskTileX);
        assertEquals("the hero and stage 0's guest", 2, c.actors.size());
        assertNotNull(c.music);
        assertEquals("/mid/game.mid", GameMenuScreen.currentMusic);
    }

    @Test
    public void tutorialOkAdvancesItAndHashSkipsIt() throws Exception {
        startLevel(0);
        waitFor(16);
        String walk = "先按右键往右走几步。", peel = "桌上有香蕉皮，走到桌边按确定键拿起来。";
        showUntil(walk); // paint types the text out
        Play.press(-5); // the whole text, then read:
        Emu.paint(c);
        Play.press(-5); // the overlay moves on to the walk
        assertNull(c.speechLines);
        assertEquals(1, GameCanvas.dialogState);
        hold(-4, true); // walk right
        showUntil(peel);
        hold(-4, false);
        assertEquals("小明", c.speakerName);
        assertEquals(16, GameCanvas.state);
        Play.press(35); // '#': skip the tutorial
        assertEquals(15, GameCanvas.state);
        assertEquals(11, GameCanvas.targetState);
        assertNull(c.tutorialScript);
        waitFor(11);
    }

    @Test
    public void briefingShowsTheLevelPanelThenPlayOrTheMap() throws Exception {
        GameMenuScreen.passedLevels[4] = true;
        toMap(4);
        Play.press(35, 35); // the map's panel of level 4, opened and closed
        int height = c.menuScreen.dialogHeight;
        startLevel(4);
        waitFor(22);
        assertArrayEquals(row("/score.txt", 4), c.menuScreen.scoreItems);
        assertArrayEquals(row("/brow_id.txt", 4), c.menuScreen.browIdItems);
        assertEquals("the same panel as on the map", height, c.menuScreen.dialogHeight);
        assertEquals("the panel is painted", pixel(Image.createImage("/ui/s_redk2.png"), 4, 4), pixel(Emu.paint(c), 240, 120));
        assertEquals(22, GameCanvas.state);
        Play.press(-5); // OK (the left soft key is the same case): play
        assertEquals(11, GameCanvas.state);

        startLevel(4);
        waitFor(22);
        Play.press(-7); // right soft key: the map
        waitFor(18);
    }

    @Test
    public void storyTextInStages3And7() throws Exception {
        GameMenuScreen.passedLevels[3] = true;
        startLevel(3);
        waitFor(17); // in state 22, stage 3 paints the story text instead of the panel
        assertEquals(22, GameCanvas.targetState);
        assertEquals("关卡说明", ((String[]) field("bubbleLines"))[0]);
        Play.press(-5); // OK: play
        assertEquals(11, GameCanvas.state);

        GameMenuScreen.passedLevels[7] = true;
        startLevel(7);
        waitFor(17);
        Play.press(-5); // during the showtime banner a key only stops the banner
        assertEquals(17, GameCanvas.state);
        Play.press(-7); // right soft key: the map
        waitFor(18);
    }

    // ---- helpers

    /** The map with the marker on the given level, reached as the player does. */
    static void toMap(int level) throws Exception {
        if (Play.canvas == null) Play.toMainMenu();
        c = PlayTest.c = Play.canvas;
        PlayTest.toMap(); // the main menu's start, the pause menu's level select, or the briefing's right soft key
        while (GameCanvas.selectedLevel < level) Play.press(-4);
        while (GameCanvas.selectedLevel > level) Play.press(-3);
    }

    /** OK on a passed level of the map: loading, then the transition. */
    static void startLevel(int level) throws Exception {
        toMap(level);
        Play.press(-5);
        waitFor(15);
        assertEquals(level, GameCanvas.stage);
    }

    static void assertPromptOpen(int state) throws Exception {
        assertTrue(Config.dialogOpen);
        assertEquals("the music is muted", 0, MidiPlayer.volume);
        assertEquals(1, Config.dialogKind);
        assertNotNull(c.popup);
        assertEquals(state, GameCanvas.state);
    }

    static void assertStillLocked(int state) throws Exception {
        assertFalse(Config.dialogOpen);
        assertEquals("the music is back", c.savedVolume, MidiPlayer.volume);
        assertTrue(MidiPlayer.volume > 0);
        assertFalse(Config.paid);
        assertEquals(state, GameCanvas.state);
    }

    /** Row n of a '|' list resource, split at ','. */
    static String[] row(String name, int n) throws Exception {
        InputStream in = LevelsTest.class.getResourceAsStream(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) out.write(b);
        return out.toString("UTF-8").split("\\|")[n].split(",");
    }

    static int pixel(Image img, int x, int y) {
        int[] px = new int[1];
        img.getRGB(px, 0, 1, x, y, 1, 1);
        return px[0];
    }

    static Object field(String name) throws Exception {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(c);
    }

    /** Waits for the state, painting every frame as the device does (paint moves some jobs on). */
    static void waitFor(int state) throws Exception {
        for (int i = 0; i < 200 && GameCanvas.state != state; i++) {
            Emu.paint(c);
            Play.frames(1);
        }
        Play.waitFor(state);
    }

    /** cols and rows of a map, and of entry n of /map/map.par as its header gives them. */
    static int[] mapSize(TileMap map) {
        return new int[] {map.cols, map.rows};
    }

    static int[] mapSize(int n) throws Exception {
        byte[] d = new ParArchive("/map/map.par").getEntry(n, 0);
        int at = 6 + ((d[4] & 255) | (d[5] & 255) << 8);
        return new int[] {(d[at] & 255) | (d[at + 1] & 255) << 8, (d[at + 2] & 255) | (d[at + 3] & 255) << 8};
    }

    /** Paints frames as the device does until the tutorial shows the text. */
    static void showUntil(String text) throws Exception {
        for (int i = 0; i < 100 && (c.speechLines == null || !text.equals(c.speechLines[0])); i++) {
            Emu.paint(c);
            Play.frames(1);
        }
        assertEquals(text, c.speechLines[0]);
        Emu.paint(c);
    }

    /** A key held down (pressed) or let go, on the event thread. */
    static void hold(final int key, final boolean down) throws Exception {
        onEvents(new Runnable() { public void run() {
            if (down) c.keyPressed(key); else c.keyReleased(key);
        } });
    }

    static void onEvents(final Runnable r) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final Throwable[] err = new Throwable[1];
        Display.getDisplay(Main.instance).callSerially(new Runnable() { public void run() {
            try { r.run(); } catch (Throwable t) { err[0] = t; } finally { done.countDown(); }
        } });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        if (err[0] != null) throw new AssertionError(err[0]);
    }
}
