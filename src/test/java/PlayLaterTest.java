import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Playing a level in the second (stages 8-15, map 2) and third (stages 16-23, map 3)
 * restaurants: their maps, the stage's guard and his catch (game over or penalty, 20, as in
 * stage 3), stage 22's lives and quick items, and the last stage's ending. These stages lie
 * behind the purchase check, so paid is set here, in test code only. The game starts from
 * ShopTest's save (10 coins). Uses PlayTest's helpers.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayLaterTest {
    static GameCanvas c;

    @BeforeClass
    public static void boot() throws Exception {
        Config.paid = true;
        ShopTest.writeSave();
        Play.toMainMenu();
        c = PlayTest.c = Play.canvas;
    }

    static Actor hero() {
        return PlayTest.hero();
    }

    /** Stage started, the peel picked and selected in the item bar; it goes down while the stage's guard walks up below the hero: caught. */
    static void caughtPlacingThePeel(int stage) throws Exception {
        PlayTest.replay(stage);
        PlayTest.pickPeel();
        PlayTest.selectItem(7);
        Actor guard = PlayTest.guard();
        PlayTest.until("the guard coming up below the hero", 6000, () -> guard.facing == 0
                && guard.posY / 16 > hero().posY / 16 + 1 && Math.abs(guard.posX / 16 - hero().posX / 16) <= 1);
        PlayTest.press(-5);
        PlayTest.until("caught", 20, () -> GameCanvas.caught);
        assertEquals("the guard takes the peel", -1, c.peelX);
    }

    /** Map 2: the hero starts at (160,160); the wall is row 7, a table stands at (8,9)-(8,10). */
    @Test
    public void b1_heroWalksOnTheSecondRestaurantsMap() throws Exception {
        PlayTest.replay(8);
        assertEquals(21, GameCanvas.tileMap.rows);
        PlayTest.walk(-1, 0);
        assertEquals("the wall stops him", 128, hero().posY);
        PlayTest.walk(-3, 120);
        PlayTest.walk(-2, 200);
        assertEquals("the table stops him", 128, hero().posY);
    }

    /** A customer comes in at map 2's door (row 20) and sits on one of its chairs. */
    @Test
    public void b2_customersTakeTheSecondRestaurantsChairs() throws Exception {
        PlayTest.play(8);
        Actor guest = PlayTest.nextCustomer();
        assertTrue("at the door", guest.posY / 16 >= 19);
        PlayTest.until("seated", 400, () -> guest.state >= 1);
        int chair = GameCanvas.tileMap.tileAt(guest.savedX / 16, guest.savedY / 16, 0);
        assertTrue("a chair of map 2: " + chair, chair == 42 || chair == 44 || chair == 51 || chair == 53);
    }

    /** In stage 8 a catch ends the stage: the next key gives the lost result (13, variant 1). */
    @Test
    public void b3_caughtInStage8IsGameOver() throws Exception {
        caughtPlacingThePeel(8);
        PlayTest.press(-5);
        assertEquals(13, GameCanvas.state);
        assertEquals("lost", 1, PlayTest.result());
    }

    /** Map 3: the hero starts at (112,160); the wall is row 7, a table stands at (9,9)-(9,10). */
    @Test
    public void c1_heroWalksOnTheThirdRestaurantsMap() throws Exception {
        PlayTest.replay(16);
        assertEquals(19, GameCanvas.tileMap.rows);
        assertEquals(112, hero().posX);
        PlayTest.walk(-4, 200);
        assertEquals("the table stops him", 124, hero().posX);
        PlayTest.walk(-1, 0);
        assertEquals("the wall stops him", 128, hero().posY);
    }

    /** In stages 16 and 3 a catch is a penalty: "罚站中……" (20), the hero sent to (9,12) or (10,11), then play goes on with time lost. */
    @Test
    public void c2_caughtInStages16And3IsAPenalty() throws Exception {
        for (int[] n : new int[][] {{16, 144, 192}, {3, 160, 176}}) {
            caughtPlacingThePeel(n[0]);
            PlayTest.press(-5);
            assertEquals("penalty", 20, GameCanvas.state);
            assertEquals(n[1], hero().posX);
            assertEquals(n[2], hero().posY);
            PlayTest.until("back to play", 300, () -> GameCanvas.state == 11);
            assertFalse(GameCanvas.caught);
            assertTrue("the clock is set to jump ahead", ((Boolean) PlayTest.get(c, "penaltyFlashing")).booleanValue());
        }
    }

    /** The item numbers performAction's cases take for a customer type (quick items are drawn from 1, 6, 8-13). */
    static boolean fits(int item, int type) {
        switch (item) {
        case 1:
            return type == 3 || type == 5;
        case 8:
            return type == 1 || type == 2 || type == 4 || type == 5;
        case 9:
        case 10:
            return type >= 1 && type <= 4;
        case 6:
        case 11:
        case 12:
            return type == 1 || type == 2 || type == 4;
        default:
            return false;
        }
    }

    /**
     * Stage 22 has no item bar: its three quick items (drawn at random) are used with '*', '0' and
     * '#' on a customer in reach (two rows below his chair); the used slot waits two seconds, then
     * gets a new draw. Twice, on two customers: the second wait is as long as the first.
     */
    @Test
    public void c3_stage22sQuickItemsOnStarZeroAndHash() throws Exception {
        PlayTest.replay(22);
        PlayTest.press(-6);
        assertEquals("no item bar in stage 22", 11, GameCanvas.state);
        String[] items = {"starSlotItem", "zeroSlotItem", "hashSlotItem"};
        String[] used = {"starSlotUsed", "zeroSlotUsed", "hashSlotUsed"};
        String[] waiting = {"starSlotWaiting", "zeroSlotWaiting", "hashSlotWaiting"}; // 1 while the slot waits for its draw
        int[] keys = {'*', '0', '#'};
        Actor[] target = new Actor[1];
        int[] slot = new int[1];
        for (int use = 0; use < 2; use++) {
            Actor served = target[0];
            PlayTest.until("the hero free", 200, () -> !Actor.interact);
            PlayTest.walk(hero().posX < 112 ? -4 : -3, 112); // back to the aisle of x 112
            PlayTest.until("a customer who takes one of the three items", 1500, () -> {
                Object[] all = c.actors.toArray(); // a copy: the game thread adds and drops actors
                for (int i = 1; i < all.length; i++) {
                    Actor guest = (Actor) all[i];
                    for (int k = 0; k < 3; k++) {
                        if (guest != served && guest.kind <= 8 && guest.state == 0
                                && fits(PlayTest.intField(items[k]), guest.customerType)) {
                            target[0] = guest;
                            slot[0] = k;
                            return true;
                        }
                    }
                }
                c.idleTicks = 100000; // let the next one in
                return false;
            });
            Actor guest = target[0];
            PlayTest.until("seated", 600, () -> guest.seated);
            PlayTest.walk(hero().posY < guest.savedY + 32 ? -2 : -1, guest.savedY + 32); // along x 112 to the aisle
            PlayTest.walk(hero().posX < guest.savedX ? -4 : -3, guest.savedX);
            PlayTest.until("the order", 600, () -> guest.state == 2 || guest.state == 36 || guest.state == 40);
            int item = PlayTest.intField(items[slot[0]]);
            int count = c.itemsHeld[item];
            int from = GameCanvas.gameTimer;
            PlayTest.press(keys[slot[0]]);
            assertEquals("item used", count - 1, c.itemsHeld[item]);
            assertTrue("slot used", ((Boolean) PlayTest.get(c, used[slot[0]])).booleanValue());
            assertTrue("the hero at work", Actor.interact);
            assertEquals("the customer's reaction", item == 1 ? 15 : item, guest.reaction);
            PlayTest.until("the slot's wait", 200, () -> PlayTest.intField(waiting[slot[0]]) == 0);
            int waited = GameCanvas.gameTimer - from;
            assertTrue("two seconds (40 frames) of waiting: " + waited, waited >= 30);
            PlayTest.until("a new draw in the slot", 200, () -> !((Boolean) PlayTest.get(c, used[slot[0]])).booleanValue());
        }
    }

    /** In stage 22 each hundred points bring a guard: a kind-10 actor on his patrol route. */
    @Test
    public void c3b_stage22sHundredPointsBringAGuard() throws Exception {
        PlayTest.play(22);
        c.stageScores[22] = 100;
        PlayTest.until("the guard", 40, () -> PlayTest.guard() != null);
    }

    /** Stage 22 ends when its lives are gone (13, variant 2); "下一关" leads to the last stage. */
    @Test
    public void c4_stage22EndsWhenItsLivesAreGone() throws Exception {
        PlayTest.play(22);
        c.lives = 0; // ten customers left unpranked
        PlayTest.waitFor(13);
        Play.frames(2);
        assertEquals(2, PlayTest.result());
        PlayTest.press(-5);
        PlayTest.startStage(23);
    }

    /**
     * Winning the last stage (variant 4), here with the shop's 自动过关 (bought with the save's coins,
     * then used): left soft key to the ending (5), OK back to the main menu with the map cursor at 0.
     */
    @Test
    public void c5_theLastStagesEndingLeadsBackToTheMainMenu() throws Exception {
        PlayTest.play(23);
        PlayTest.press(-7);
        PlayTest.waitFor(14);
        ShopTest.pick(Arrays.asList(c.pauseMenuItems).indexOf("王牌道具"));
        PlayTest.waitFor(23);
        Play.press(-2, -2, -2, -5, -5, -7); // down to 自动过关, its page, 购买道具, back to the list (at its top)
        Play.press(-2, -2, -2, -6); // 自动过关 used
        PlayTest.waitFor(13);
        Play.frames(2);
        assertEquals(4, PlayTest.result());
        boolean[] passed = GameMenuScreen.passedLevels.clone();
        PlayTest.press(-6);
        assertEquals("the ending", 5, PlayTest.result());
        PlayTest.press(-5);
        PlayTest.waitFor(4);
        assertEquals(0, GameCanvas.selectedLevel);
        assertTrue("passed levels kept", Arrays.equals(passed, GameMenuScreen.passedLevels));
    }
}
