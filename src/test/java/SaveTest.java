import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Saved progress in RecordStore "restaurant" (saveGame on pause, loadGame in the canvas
 * constructor). Its own JVM: the last test ends the MIDlet and starts it again, which stops the
 * game's run loop for good (so the methods run in name order).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {
    static GameCanvas c;

    /** Level 0 in play, from the main menu's start entry and the map. */
    static void play() throws Exception {
        if (c == null) {
            Play.toMainMenu();
            c = Play.canvas;
            Play.press(-5);
            Play.waitFor(18);
            Play.press(-5);
            Play.waitFor(16);
            Play.press(35); // skip the tutorial
        } else {
            Play.press(-7); // resume
        }
        Play.waitFor(11);
    }

    /** saveGame keeps the higher of the saved best and this run's best for the stage. */
    @Test
    public void a_aWorseRunKeepsTheSavedBest() throws Exception {
        play();
        c.stageScores[0] = 42;
        Play.press(-7); // the pause saves
        Play.waitFor(14);
        play();
        c.stageScores[0] = 10;
        Play.press(-7);
        Play.waitFor(14);
        assertEquals(42, c.highScores[0]);
    }

    @Test
    public void b_progressIsThereAfterTheMidletStartsAgain() throws Exception {
        play();
        // progress as play makes it: a passed level, this run's best, an item tip shown, shop items and coins
        GameMenuScreen.passedLevels[1] = true;
        c.stageScores[0] = 50;
        GameCanvas.chiliTipShown = 10;
        ShopScreen.itemCounts[2] = 3;
        ShopScreen.coins = 25;
        Play.press(-7); // the pause saves
        Play.waitFor(14);
        ((Main) Main.instance).destroyApp(true); // the MIDlet ends (its canvas stops)

        // what a new process holds before loadGame
        GameCanvas.state = 0;
        GameMenuScreen.passedLevels = new boolean[24];
        GameCanvas.chiliTipShown = 0;
        ShopScreen.itemCounts = new int[6];
        ShopScreen.coins = 0;
        Emu.midlet("Main");
        GameCanvas again = GameCanvas.instance;
        assertNotSame(c, again);
        assertEquals(50, again.highScores[0]);
        assertTrue(GameMenuScreen.passedLevels[1]);
        assertFalse(GameMenuScreen.passedLevels[2]);
        assertEquals(10, GameCanvas.chiliTipShown);
        assertEquals(3, ShopScreen.itemCounts[2]);
        assertEquals(25, ShopScreen.coins);
    }
}
