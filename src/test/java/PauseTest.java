import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;
import org.junit.After;
import org.junit.Test;

/**
 * The pause menu (state 14), opened by the right soft key in play, and clear records
 * (settings from the main menu). One running game (Main) shared by the methods; each method brings
 * it into a level the way the map does (stage, enterState(11)).
 */
public class PauseTest {
    static GameCanvas c;

    /**
     * Paused in stage n, with the pause labels built (in resetGame) under Config.paid = paid: stays
     * in the level if the game is already there, else enters it as the map does (stage, enterState(11)).
     */
    static void pauseIn(final int n, boolean paid) throws Exception {
        if (c == null) {
            Play.toMainMenu();
            c = Play.canvas;
        }
        boolean there = GameCanvas.stage == n && builtPaid == paid
                && (GameCanvas.state == 11 || GameCanvas.state == 14 && !(Boolean) get(c, "quitConfirm"));
        if (!there) {
            Config.paid = builtPaid = paid;
            onEvents(new Runnable() { public void run() { c.enterState(18); } }); // the level map
            Play.waitFor(18);
            onEvents(new Runnable() { public void run() { GameCanvas.stage = n; c.enterState(11); } }); // its OK on level n
        }
        while (GameCanvas.state != 11) {
            for (int i = 0; i < 200 && GameCanvas.state != 11 && GameCanvas.state != 14
                    && GameCanvas.state != 16 && GameCanvas.state != 17 && GameCanvas.state != 22; i++) {
                Play.frames(1);
            }
            if (GameCanvas.state == 16) Play.press(35); // tutorial: '#' skips it
            else if (GameCanvas.state == 14) Play.press(-7); // resume
            else if (GameCanvas.state == 17 || GameCanvas.state == 22) Play.press(-5); // briefing read
            else Play.waitFor(11);
        }
        Play.press(-7);
        Play.waitFor(14);
        Emu.paint(c); // the menu paints (paint case 14)
    }

    static boolean builtPaid;

    /** Runs r on the MIDlet's event thread, where the program calls its canvas methods. */
    static void onEvents(Runnable r) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(Main.instance).callSerially(r);
        Display.getDisplay(Main.instance).callSerially(new Runnable() { public void run() { done.countDown(); } });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /** Moves the cursor down to the entry with this label and presses OK. */
    static void choose(String label) throws Exception {
        int i = Arrays.asList(c.pauseMenuItems).indexOf(label);
        assertTrue(label + " in " + Arrays.toString(c.pauseMenuItems), i >= 0);
        for (int k = 0; k < i; k++) key(-2);
        key(-5);
    }

    /** Keys whose work keyPressed does at once (no frames waited for the run loop). */
    static void key(int... keys) throws Exception {
        for (int k : keys) Emu.key(c, k);
    }

    static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The save record in RecordStore "restaurant", or null. */
    static byte[] record() throws Exception {
        try {
            RecordStore rs = RecordStore.openRecordStore("restaurant", false);
            try {
                return rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
            } finally {
                rs.closeRecordStore();
            }
        } catch (RecordStoreNotFoundException e) {
            return null;
        }
    }

    @After
    public void unpaid() {
        Config.paid = false;
    }

    @Test
    public void rightSoftKeySavesAndPausesContinueResumes() throws Exception {
        pauseIn(0, false);
        Play.press(-7); // resume, then delete the save so the next pause must write it
        Play.waitFor(11);
        try { RecordStore.deleteRecordStore("restaurant"); } catch (RecordStoreNotFoundException e) { }
        Play.press(-7);
        assertEquals(14, GameCanvas.state);
        assertEquals("saved on pause", 162, record().length);
        choose("继续游戏");
        assertEquals(11, GameCanvas.state);
    }

    @Test
    public void endThisLevelOnlyInStages7And14And22() throws Exception {
        for (int n : new int[] {7, 14, 22}) {
            pauseIn(n, false);
            assertEquals("the third row's bar on screen", 0x78489a, FrontTest.pixel(Emu.paint(c), 110, 223));
            assertEquals("stage " + n, "结束本关", c.pauseMenuItems[1]);
            choose("结束本关");
            assertEquals(13, GameCanvas.state); // result screen, special-stage end variant
            assertEquals(2, get(c, "resultVariant"));
            key(-2); // the highlight on the second choice, above the screen's bottom edge
            assertEquals(0x78489a, FrontTest.pixel(Emu.paint(c), 100, 227));
        }
    }

    @Test
    public void conditionsShowTheStagesRowOfScoreTxt() throws Exception {
        pauseIn(0, false);
        choose("过关条件");
        assertEquals(17, GameCanvas.state);
        StringBuffer shown = new StringBuffer();
        for (String line : (String[]) get(c, "bubbleLines")) shown.append(line);
        assertEquals(c.readText("/score.txt").split("\\|")[0], shown.toString());
        Emu.paint(c);
    }

    @Test
    public void shopOnlyWhenPaid() throws Exception {
        pauseIn(0, true);
        choose("王牌道具");
        assertEquals(23, GameCanvas.state);
        key(-7);
        assertEquals(14, GameCanvas.state);
        pauseIn(0, false);
        assertFalse(Arrays.asList(c.pauseMenuItems).contains("王牌道具"));
    }

    /** Labels come from resetGame, actions from keyPressed: each list's entries do what they say. */
    @Test
    public void entriesDoWhatTheirLabelsSayInEveryList() throws Exception {
        int[][] lists = {{0, 1}, {7, 1}, {7, 0}}; // {stage, paid}; unpaid normal: the tests above and below
        for (int[] l : lists) {
            pauseIn(l[0], l[1] == 1);
            String[] labels = c.pauseMenuItems;
            for (int i = 0; i < labels.length; i++) {
                String label = labels[i], where = label + " stage " + l[0] + " paid " + l[1];
                if (label.equals("结束本关") || label.equals("关卡选择")) continue; // they leave the level: own tests
                choose(label);
                if (label.equals("回主菜单")) {
                    assertTrue(where, (Boolean) get(c, "quitConfirm"));
                    key(-7);
                } else {
                    int[] to = {11, 17, 23, 5, 6};
                    String[] names = {"继续游戏", "过关条件", "王牌道具", "游戏设置", "游戏帮助"};
                    assertEquals(where, to[Arrays.asList(names).indexOf(label)], GameCanvas.state);
                    key(GameCanvas.state == 17 ? -5 : -7); // back to play (11) or to the menu (14)
                    if (GameCanvas.state == 11) key(-7);
                }
                assertEquals(where, 14, GameCanvas.state);
            }
        }
    }

    @Test
    public void settingsSetTheVolumeAndHaveNoClearRecords() throws Exception {
        pauseIn(0, false);
        choose("游戏设置");
        assertEquals(5, GameCanvas.state);
        assertEquals("volume panel", 1, c.menuScreen.mode);
        int volume = MidiPlayer.volume;
        key(-3);
        assertEquals(Math.max(volume - 20, 0), MidiPlayer.volume);
        key(-4);
        assertEquals(Math.min(Math.max(volume - 20, 0) + 20, 100), MidiPlayer.volume);
        key(-2, -5); // no second row to move to, OK does nothing
        assertEquals(1, c.menuScreen.mode);
        key(-7);
        assertEquals(14, GameCanvas.state);
        choose("游戏设置");
        MidiPlayer before = c.music;
        key(-6); // the left soft key leaves too, with a new player for the stage's music
        assertEquals(14, GameCanvas.state);
        assertEquals("the old player is closed", Player.CLOSED, before.player.getState());
    }

    @Test
    public void helpAndBack() throws Exception {
        pauseIn(0, false);
        choose("游戏帮助");
        assertEquals(6, GameCanvas.state);
        Emu.paint(c);
        key(-7);
        assertEquals(14, GameCanvas.state);
    }

    @Test
    public void levelSelectOpensTheMap() throws Exception {
        pauseIn(0, false);
        choose("关卡选择");
        Play.waitFor(18);
        Emu.paint(c);
    }

    @Test
    public void mainMenuAsksFirst() throws Exception {
        pauseIn(0, false);
        choose("回主菜单");
        assertTrue((Boolean) get(c, "quitConfirm"));
        Image shown = Emu.paint(c);
        // "是否回主菜单？" is drawn centred on x 160 (anchor HCENTER) in the black band
        assertEquals("the question's left half", 0x3ad1d6, FrontTest.pixel(shown, 120, 178));
        assertEquals("right of the question", 0, FrontTest.pixel(shown, 250, 178));
        key(-7); // no: the list again
        assertFalse((Boolean) get(c, "quitConfirm"));
        assertEquals(14, GameCanvas.state);
        choose("回主菜单");
        key(-6); // yes
        Play.waitFor(4);
    }

    @Test
    public void clearRecordsFromTheMainMenuEmptiesMemoryAndStore() throws Exception {
        pauseIn(0, false);
        Play.press(-7); // back in play with progress, then the pause saves it
        GameMenuScreen.passedLevels[2] = true;
        c.stageScores[0] = 33;
        Play.press(-7);
        assertEquals(33, c.highScores[0]);
        assertNotNull(record());
        choose("游戏设置"); // the pause's settings (volume only), left with the right soft key
        key(-7);
        choose("关卡选择"); // then the map, and from it the main menu
        Play.waitFor(18);
        Play.press(-7);
        Play.waitFor(4);
        key(-5); // skip the intro
        while ((Integer) get(c.menuScreen, "menuSelection") != 1) key(-2);
        key(-5);
        assertEquals(5, GameCanvas.state);
        assertEquals("the two-row list", 0, c.menuScreen.mode);
        key(-2, -5); // 清除记录: the confirm
        assertEquals(2, c.menuScreen.mode);
        key(-6);
        assertEquals(0, c.highScores[0]);
        boolean[] none = new boolean[24];
        none[0] = true;
        assertArrayEquals(none, GameMenuScreen.passedLevels);
        assertNull("store emptied", record());
        key(-7, -7);
        assertEquals(4, GameCanvas.state);
    }
}
