import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Playing a level in the first restaurant (stages 0-7, map 1): the hero, the customers, the item
 * bar (12), hidden items, the clock and the result screen (13). The game runs on its own thread
 * (50 ms a frame) and the emulator paints it; keys and touches go in on the event thread. A stage
 * is started as the program does it: the level-select map's cursor (selectedLevel) on a passed
 * level, then OK. The helpers are shared with PlayLaterTest (restaurants 2 and 3, the guard).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    static GameCanvas c;

    @BeforeClass
    public static void boot() throws Exception {
        Play.toMainMenu();
        c = Play.canvas;
    }

    // ---- helpers -------------------------------------------------------------------------------

    interface Cond {
        boolean ok() throws Exception;
    }

    interface Step {
        void run() throws Exception;
    }

    static Actor hero() {
        return (Actor) c.actors.elementAt(0);
    }

    /** The first actor after the hero that p holds for, or null; read from a copy, as the game thread adds and drops actors. */
    static Actor first(Predicate<Actor> p) {
        Object[] all = c.actors.toArray();
        for (int i = 1; i < all.length; i++) {
            if (p.test((Actor) all[i])) return (Actor) all[i];
        }
        return null;
    }

    /** The stage's guard: the first kind-10 actor, or null. */
    static Actor guard() {
        return first(a -> a.kind == 10);
    }

    /**
     * Waits until the guard is 3 tiles or more from the hero both ways (he cannot catch the hero at
     * work in the next frames) and no customer on his feet is within 3 tiles (none steps on the
     * hero's tile before the test has looked at it).
     */
    static void unseen() throws Exception {
        Actor guard = guard();
        until("the guard away and no customer near", 1200, () -> Math.abs(guard.posX / 16 - hero().posX / 16) > 2
                && Math.abs(guard.posY / 16 - hero().posY / 16) > 2
                && first(a -> a.kind <= 8 && !a.seated
                        && Math.abs(a.posX / 16 - hero().posX / 16) + Math.abs(a.posY / 16 - hero().posY / 16) <= 3) == null);
    }

    /** Runs r on the event thread, where keys, touches and paint run. */
    static void onEvents(Step r) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        Throwable[] err = new Throwable[1];
        Display.getDisplay(Main.instance).callSerially(() -> {
            try {
                r.run();
            } catch (Throwable t) {
                err[0] = t;
            } finally {
                done.countDown();
            }
        });
        assertTrue("event thread busy", done.await(5, TimeUnit.SECONDS));
        if (err[0] != null) throw new RuntimeException(err[0]);
    }

    /** One of the Displayable entry points the emulator delivers events through. */
    static void event(String name, Class<?>[] types, Object... args) throws Exception {
        Method m = Displayable.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        onEvents(() -> m.invoke(c, args));
    }

    static void down(int key) throws Exception {
        event("keyPressed", new Class<?>[] {int.class}, key);
    }

    static void up(int key) throws Exception {
        event("keyReleased", new Class<?>[] {int.class}, key);
    }

    /** A key pressed and released, then two frames. */
    static void press(int key) throws Exception {
        down(key);
        up(key);
        Play.frames(2);
    }

    /** A finger on the screen for the given frames. */
    static void touch(int x, int y, int frames) throws Exception {
        event("pointerPressed", new Class<?>[] {int.class, int.class}, x, y);
        Play.frames(frames);
        event("pointerReleased", new Class<?>[] {int.class, int.class}, x, y);
    }

    /** Waits up to the given number of frames for cond. */
    static void until(String what, int frames, Cond cond) throws Exception {
        long end = System.currentTimeMillis() + (long) frames * GameCanvas.frameDelayMs;
        while (!cond.ok()) {
            if (!Play.crashes.isEmpty()) fail("the game thread crashed: " + Play.crashes.elementAt(0));
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what + " (state " + GameCanvas.state + ")" + dump());
            Thread.sleep(5);
        }
    }

    /** The peel's place and each actor's kind, tile and state: printed when a wait gives up. */
    static String dump() {
        StringBuilder b = new StringBuilder(" peel " + c.peelX + "," + c.peelY);
        for (Object o : c.actors.toArray()) {
            Actor a = (Actor) o;
            b.append(" [kind " + a.kind + " at " + a.posX / 16 + "," + a.posY / 16 + " state " + a.state + "]");
        }
        return b.toString();
    }

    static void waitFor(int state) throws Exception {
        until("state " + state, 300, () -> GameCanvas.state == state);
    }

    /**
     * Holds an arrow key until the hero's x (left/right) or y (up/down) reaches target, or he is
     * stopped: still for 4 frames of the game clock (gameTimer), or for 40 by the wall clock where
     * that clock stands.
     */
    static void walk(int key, int target) throws Exception {
        boolean across = key == -3 || key == -4;
        boolean back = key == -3 || key == -1;
        down(key);
        int last = Integer.MIN_VALUE;
        int stillFrom = 0;
        long still = 0;
        while (true) {
            int v = across ? hero().posX : hero().posY;
            if (back ? v <= target : v >= target) break;
            if (v != last) {
                last = v;
                stillFrom = GameCanvas.gameTimer;
                still = System.currentTimeMillis();
            } else if (GameCanvas.gameTimer - stillFrom > 4 || System.currentTimeMillis() - still > 40 * GameCanvas.frameDelayMs) {
                break; // blocked
            }
            Thread.sleep(5);
        }
        up(key);
        Play.frames(1);
    }

    static Object get(Object o, String field) throws Exception {
        Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(o);
    }

    static int intField(String field) throws Exception {
        return ((Integer) get(c, field)).intValue();
    }

    /** The result screen's variant (resultVariant): 0 won, 1 lost, 2 special stage's end, 4/5 last stage won/ending. */
    static int result() throws Exception {
        return intField("resultVariant");
    }

    /** From wherever the game is, the level-select map (18), through the program's own menus. */
    static void toMap() throws Exception {
        for (int i = 0; i < 20 && GameCanvas.state != 18; i++) {
            switch (GameCanvas.state) {
            case 4: // main menu: its first entry opens the map
                press(-5);
                break;
            case 11:
            case 12:
            case 16:
                press(-7); // pause menu
                break;
            case 14: // pause menu: down to "关卡选择", OK
                for (int k = Arrays.asList(c.pauseMenuItems).indexOf("关卡选择"); k > 0; k--) press(-2);
                press(-5);
                break;
            case 13: // result screen: the second choice
                if (intField("resultChoice") == 0) press(-2);
                press(-5);
                break;
            case 17:
            case 22: // briefing
                press(-7);
                break;
            default:
                break;
            }
            Play.frames(2);
        }
        waitFor(18);
    }

    /** Stage n in play (11): as it is if it already runs, else started afresh from the map. */
    static void play(int n) throws Exception {
        if (GameCanvas.state != 11 || GameCanvas.stage != n || GameCanvas.caught) replay(n);
    }

    /** Stage n started afresh from the map: cursor on n, marked passed (as a win marks it), OK. */
    static void replay(int n) throws Exception {
        toMap();
        GameMenuScreen.passedLevels[n] = true;
        GameCanvas.selectedLevel = n;
        press(-5);
        startStage(n);
    }

    /** From the loading of stage n to play (11): the tutorial (16) skipped with '#', the briefing (22/17) closed with OK. */
    static void startStage(int n) throws Exception {
        until("the start of stage " + n, 300,
                () -> GameCanvas.stage == n && (GameCanvas.state == 16 || GameCanvas.state == 17 || GameCanvas.state == 22));
        if (GameCanvas.state == 16) press('#');
        for (int i = 0; i < 10 && GameCanvas.state != 11; i++) {
            if (GameCanvas.state == 17 || GameCanvas.state == 22) press(-5);
            Play.frames(2);
        }
        waitFor(11);
    }

    /** Lets the next customer in now: the spawn wait (idleTicks against spawnInterval seconds) is run out. */
    static Actor nextCustomer() throws Exception {
        int before = c.actors.size();
        c.idleTicks = 100000;
        until("a customer", 100, () -> c.actors.size() > before);
        return (Actor) c.actors.elementAt(before);
    }

    /** The peel (item 7) lies on the shelf at column 6: under it along the map's aisles, face the shelf, OK. */
    static void pickPeel() throws Exception {
        assertEquals("nothing picked yet", 0, c.itemsHeld[7]);
        if (GameCanvas.stage >= 8 && GameCanvas.stage < 16) {
            walk(-1, 0); // map 2: a table stands left of the start
            walk(-3, 100);
            press(-1);
        } else {
            walk(-3, 100);
            walk(-1, 0);
        }
        press(-5);
        assertEquals("peel picked up" + dump(), 1, c.itemsHeld[7]);
        // In stages 0-2 keys are ignored while the pickup is shown (hero's animPhase): wait till it is gone.
        until("the pickup shown", 100, () -> !((Boolean) get(hero(), "pickupShown")).booleanValue());
    }

    /** Opens the item bar (left soft key) and scrolls it to item. */
    static void selectItem(int item) throws Exception {
        press(-6);
        waitFor(12);
        for (int i = 0; i < 6 && intField("selectedItem") != item; i++) press(-4);
        assertEquals("selected item", item, intField("selectedItem"));
    }

    /**
     * Stage 0 won in play: six times the peel from the shelf goes down at the top of the door's
     * column (9,7) and the next customer slips on it, 6 x 5 points, the score target; its one-heart
     * customers make no count, and its count target is 0.
     */
    static void winStage0() throws Exception {
        replay(0);
        for (int i = 0; i < 6; i++) {
            pickPeel();
            walk(-4, 144);
            selectItem(7);
            press(-5);
            c.idleTicks = 100000; // the next customer now: the spawn wait is run out
            until("a slip", 300, () -> c.peelX < 0);
        }
        waitFor(13);
        Play.frames(2);
    }

    /** A loss on time: the clock is set just short of the stage's limit, the targets unmet. */
    static void loseOnTime(int n) throws Exception {
        play(n);
        GameCanvas.gameTimer = c.getTimeLimit() - 10;
        waitFor(13);
        Play.frames(2);
    }

    /** The saved game (record 1 of "restaurant", read in the MIDlet's own context): 24 best values, then 24 passed flags. */
    static DataInputStream save() throws Exception {
        byte[][] data = new byte[1][];
        onEvents(() -> {
            RecordStore rs = RecordStore.openRecordStore("restaurant", false);
            data[0] = rs.getRecord(1);
            rs.closeRecordStore();
        });
        return new DataInputStream(new ByteArrayInputStream(data[0]));
    }

    static int savedValue(int stage) throws Exception {
        DataInputStream in = save();
        in.skipBytes(4 * stage);
        return in.readInt();
    }

    static boolean savedPassed(int stage) throws Exception {
        DataInputStream in = save();
        in.skipBytes(4 * 24 + stage);
        return in.readBoolean();
    }

    // ---- tests ---------------------------------------------------------------------------------

    /** Arrow keys move the hero 4 px a frame; the walk layer's empty cells (tables, the wall) stop him; a touch steers him. */
    @Test
    public void a1_heroWalksOnTheWalkLayerByKeysAndTouch() throws Exception {
        replay(3);
        assertEquals("start x", 160, hero().posX);
        assertEquals("start y", 160, hero().posY);
        walk(-1, 112);
        assertEquals("the table at (10,9) stops him", 160, hero().posY);
        walk(-4, 192);
        assertEquals(192, hero().posX);
        walk(-1, 0);
        assertEquals("the wall (row 6) stops him", 112, hero().posY);
        touch(hero().posX, hero().posY + 80, 5);
        assertTrue("a touch below moves him down", hero().posY > 112);
        touch(hero().posX - 80, hero().posY, 5);
        int x = hero().posX;
        assertTrue("a touch on his left moves him left: " + x, x < 192);
        Play.frames(3);
        assertEquals("lifting the finger stops him", x, hero().posX);
    }

    /** Stage 3's shelf (items layer): the peel (7) and the glue (8) are on the stage's list and picked up; the soap (9) is not. */
    @Test
    public void a2_hiddenItemsOnTheItemsLayerArePickedUp() throws Exception {
        if (GameCanvas.state != 11 || GameCanvas.stage != 3 || c.itemsHeld[7] != 0) replay(3);
        walk(-2, 160); // back to the aisle of row 10
        pickPeel();
        walk(-4, 116);
        press(-1); // face the shelf again
        press(-5);
        assertEquals("glue picked up", 1, c.itemsHeld[8]);
        walk(-4, 132);
        press(-1);
        press(-5);
        assertEquals("soap is not on stage 3's list", 0, c.itemsHeld[9]);
    }

    /**
     * The peel goes down through the item bar on the customers' way in (every door column leads
     * up column 9); the next customer slips on it, the peel is gone and the score counts 5.
     */
    @Test
    public void a3_itemBarPlacesThePeelAndACustomerSlipsOnIt() throws Exception {
        if (GameCanvas.state != 11 || GameCanvas.stage != 3 || c.itemsHeld[7] != 1 || hero().posY != 112) {
            replay(3);
            pickPeel();
        }
        walk(-2, 176);
        walk(-4, 144);
        selectItem(7);
        unseen();
        press(-5);
        assertEquals(11, GameCanvas.state);
        assertEquals("peel on the floor x", 144, c.peelX);
        assertEquals("peel on the floor y", 176, c.peelY);
        assertEquals("used up", 0, c.itemsHeld[7]);
        walk(-4, 224);
        c.idleTicks = 100000; // the next customer now: the spawn wait is run out
        // Only a customer's slip takes the peel off the map (-10); its slip animation (state 20)
        // may be over before the wait starts, as one may come in while the hero walks away.
        until("a customer's slip", 400, () -> c.peelX < 0);
        assertEquals("the peel is gone by a slip", -10, c.peelX);
        assertEquals("score", 5, c.stageScores[3]);
        assertEquals(11, GameCanvas.state);
    }

    /**
     * Stage 0 won in play (the check, updateStage, runs from the customer's state 19): won (13,
     * variant 0) and saved; "下一关" starts stage 1; after a second win "关卡选择" goes to the map,
     * where stage 1 is open.
     */
    @Test
    public void a4_stage0IsWonInPlayAndTheResultsLeadToTheNextStageOrTheMap() throws Exception {
        winStage0();
        assertEquals("won", 0, result());
        assertEquals("score", 30, c.stageScores[0]);
        assertEquals("no count: one heart each", 0, c.stageCounts[0]);
        assertTrue(GameMenuScreen.passedLevels[1]);
        assertTrue("saved: stage 1 open", savedPassed(1));
        assertEquals("saved: best score of stage 0", 30, savedValue(0));
        press(-5);
        startStage(1);
        assertEquals("the map cursor follows", 1, GameCanvas.selectedLevel);
        assertTrue("a fresh clock", GameCanvas.gameTimer < 100);
        assertEquals("a fresh score", 0, c.stageScores[1]);
        winStage0();
        press(-2);
        press(-5);
        waitFor(18);
        assertEquals("the marker on stage 0's waypoint", GameMenuScreen.waypoints[0][0], GameMenuScreen.playerX);
        press(-4);
        press(-5); // OK on stage 1: it loads (a locked stage says "关卡未开启")
        startStage(1);
    }

    /**
     * Stage 1's first scripted customers are a pair: they come in at the two door tiles with their
     * wish in a bubble, take the two chairs of one table, order (the wish is written on the items
     * layer at the seat), wait, and leave along the path found to the door.
     */
    @Test
    public void a5_customersComeInSitOrderWaitAndLeave() throws Exception {
        toMap();
        GameMenuScreen.passedLevels[1] = true;
        GameCanvas.selectedLevel = 1;
        press(-5);
        waitFor(16);
        Cond readOn = () -> { // the tutorial's texts are read on with OK
            if (GameCanvas.state == 16 && c.speechLines != null) press(-5);
            return true;
        };
        until("the pair", 200, () -> readOn.ok() && c.actors.size() == 3);
        Actor a = (Actor) c.actors.elementAt(1);
        Actor b = (Actor) c.actors.elementAt(2);
        for (Actor guest : new Actor[] {a, b}) {
            assertTrue("at the door: " + guest.posX + "," + guest.posY,
                    guest.posY / 16 >= 17 && (guest.posX / 16 == 9 || guest.posX / 16 == 10));
        }
        until("the wish bubble", 10, () -> a.orderBubble.visible);
        until("both seated", 400, () -> a.state >= 1 && b.state >= 1);
        assertTrue(a.seated && b.seated);
        assertEquals("same table row", a.savedY, b.savedY);
        assertEquals("the two chairs of one table", 32, Math.abs(a.savedX - b.savedX));
        until("the order", 400, () -> a.state == 2);
        assertEquals("the wish on the items layer", a.zone,
                GameCanvas.tileMap.tileAt(a.savedX / 16, a.savedY / 16, GameCanvas.tileMap.itemLayer()));
        until("leaving", 1200, () -> readOn.ok() && (a.state == 4 || !c.actors.contains(a)));
        until("gone through the door", 400, () -> !c.actors.contains(a));
        int[][] path = (int[][]) get(a, "pathNodes");
        assertEquals("the path ends at the door x", Actor.exitTileX, path[path.length - 1][0]);
        assertEquals("the path ends at the door y", Actor.exitTileY, path[path.length - 1][1]);
    }

    /** Lost on time (13, variant 1): "再来一次" replays the stage from the start, "关卡选择" goes to the map. */
    @Test
    public void a6_timeRunsOutAndTheStageIsLost() throws Exception {
        loseOnTime(3);
        assertEquals("lost", 1, result());
        press(-5);
        startStage(3);
        assertTrue("the clock restarted", GameCanvas.gameTimer < 100);
        loseOnTime(3);
        press(-2);
        press(-5);
        waitFor(18);
    }

    /**
     * Stage 7 (behind the purchase check) is timed: its end (13, variant 2) comes whatever the
     * score; "关卡选择" goes to the map and closes the end's player, "下一关" leads to stage 8,
     * restaurant 2.
     */
    @Test
    public void a7_theSpecialStageEndsOnTimeAndLeadsOn() throws Exception {
        Config.paid = true; // test only: the stages after 4 lie behind the purchase check
        loseOnTime(7);
        assertEquals("no guard in stage 7", null, guard());
        assertEquals("special end", 2, result());
        MidiPlayer end = c.music;
        press(-2);
        press(-5);
        waitFor(18);
        assertEquals("the end's player is closed", Player.CLOSED, end.player.getState());
        loseOnTime(7);
        press(-5);
        startStage(8);
        assertEquals("the second restaurant's map", 21, GameCanvas.tileMap.rows);
    }
}
