import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

/**
 * The activation prompt (Popup) with the billing stand-in, unpaid; and, with Config.paid
 * set by this test code only, the pause menu's shop (state 23). The game starts from a save in
 * which levels 0-5 are passed, item 2 is owned once and 10 coins are left. PauseTest covers the
 * pause menu's shop entry (only when paid) and the right soft key from the list back to it.
 */
public class ShopTest {
    static final String[][] ITEMS = readItems();

    // LevelsTest covers the prompt's opening, its keys and the locked level on the map and on
    // the results; this test keeps to the music the canvas mutes for it and Popup gives back,
    // on cancel (right soft) and on confirm (left soft: the stand-in answers unpaid).
    @Test
    public void activationPromptGivesTheMutedMusicBackOnCancelAndOnConfirm() throws Exception {
        toMap(5);
        int volume = MidiPlayer.volume;
        assertTrue("music on", volume > 0);
        for (int answer : new int[] {-7, -6}) {
            Play.press(-5);
            assertPopup(1, 75);
            assertEquals("muted", 0, MidiPlayer.volume);
            assertFalse(MidiPlayer.musicPlaying);
            Play.press(answer);
            assertClosed(18);
            assertFalse("unpaid", Config.paid);
            assertEquals("music given back", volume, MidiPlayer.volume);
            assertTrue(MidiPlayer.musicPlaying);
        }
    }

    @Test
    public void shopShowsTheSixItemsOfSmsTxt() throws Exception {
        toShop();
        assertEquals(6, ITEMS.length);
        ShopScreen shop = Play.canvas.shopScreen;
        Play.press(-2, -2, -2, -2, -2, -2); // down past the end of the list
        assertEquals("the list ends at its last item", ITEMS.length - 1, shop.selectedIndex + shop.scrollOffset);
        Emu.paint(Play.canvas);
        Play.press(-5); // OK: the item's page
        assertEquals(1, shop.page);
        for (int i = 0; i < ITEMS.length; i++) {
            Emu.paint(Play.canvas);
            Play.press(-4);
        }
        assertEquals("right steps round all six items", ITEMS.length - 1, shop.selectedIndex);
    }

    @Test
    public void shopUsesAnOwnedItemAndRefusesOneNotOwned() throws Exception {
        toShop();
        ShopScreen shop = Play.canvas.shopScreen;
        Play.press(-2, -2); // 双倍积分
        int owned = ShopScreen.itemCounts[2];
        assertTrue(owned > 0);
        Play.press(-6); // left soft: use it
        assertEquals(owned - 1, ShopScreen.itemCounts[2]);
        assertEquals("double score", 2, ShopScreen.scoreRate);
        Play.press(-1); // 隐身衣, not owned
        assertEquals(0, ShopScreen.itemCounts[1]);
        Play.press(-6);
        assertTrue("not-owned message", shop.messageShown);
        Play.press(-1);
        assertFalse("the message eats one key", shop.messageShown);
        assertEquals(1, shop.selectedIndex);
        assertEquals(0, ShopScreen.itemCounts[1]);
    }

    @Test
    public void shopBuysAnItemWithCoinsAndRefusesWhenTooFew() throws Exception {
        toShop();
        ShopScreen shop = Play.canvas.shopScreen;
        Play.press(-5, -3); // the item's page, left from the first: the last, 大道具包
        assertEquals(5, shop.selectedIndex);
        int coins = ShopScreen.coins;
        assertTrue(coins < price(5));
        Play.press(-5); // 购买道具
        assertTrue("too-few-coins message", shop.messageShown);
        assertEquals(coins, ShopScreen.coins);
        assertEquals(0, ShopScreen.itemCounts[5]);
        Play.press(-3);
        assertEquals("the message eats one key", 5, shop.selectedIndex);
        Play.press(-3, -3, -3);
        assertEquals(2, shop.selectedIndex);
        int count = ShopScreen.itemCounts[2];
        Play.press(-5);
        assertEquals(coins - price(2), ShopScreen.coins);
        assertEquals(count + 1, ShopScreen.itemCounts[2]);
    }

    @Test
    public void shopBuyCoinsOpensThePopupWhichAnswersUnpaidAndReturnsToTheShop() throws Exception {
        toShop();
        int coins = ShopScreen.coins;
        int volume = MidiPlayer.volume;
        Play.press(-5, -2, -5); // the item's page, 购买游戏币
        assertPopup(2, 95);
        Play.press(-6); // confirm: the stand-in answers unpaid
        assertClosed(23);
        assertEquals("no coins added", coins, ShopScreen.coins);
        assertEquals(volume, MidiPlayer.volume);
        assertEquals(1, Play.canvas.shopScreen.page);
        Play.press(-7);
        assertEquals("right soft: back to the list", 0, Play.canvas.shopScreen.page);
        assertEquals(23, GameCanvas.state);
    }

    // ---- helpers ----

    /** The prompt is open for kind and painted: its box at (40, y), white frame, black inside. */
    static void assertPopup(int kind, int y) throws Exception {
        assertTrue("prompt open", Config.dialogOpen);
        assertEquals(kind, Config.dialogKind);
        assertNotNull(Play.canvas.popup);
        Image img = Emu.paint(Play.canvas);
        int[] px = new int[2];
        img.getRGB(px, 0, 2, 40, y + 30, 2, 1);
        assertEquals("box border", 0xffffffff, px[0]);
        assertEquals("box inside", 0xff000000, px[1]);
    }

    static void assertClosed(int state) {
        assertFalse("prompt closed", Config.dialogOpen);
        assertEquals("the game goes on where it was", state, GameCanvas.state);
    }

    /**
     * The level map with the cursor on level; starts the game from the save if needed. Config.paid
     * goes back to the game's own value (unpaid) here, where no pause menu is left built with it.
     */
    static void toMap(int level) throws Exception {
        if (Play.canvas == null) {
            writeSave();
            Play.toMainMenu();
        }
        if (Config.dialogOpen) Play.press(-7);
        while (GameCanvas.state == 23) Play.press(-7);
        switch (GameCanvas.state) {
        case 4: Play.press(-5); break; // start
        case 14: pick(Arrays.asList(Play.canvas.pauseMenuItems).indexOf("关卡选择")); break;
        }
        Play.waitFor(18);
        Config.paid = false;
        while (GameCanvas.selectedLevel < level) Play.press(-4);
        while (GameCanvas.selectedLevel > level) Play.press(-3);
    }

    /** Stage 4 entered from the map (its pause-menu labels are built then, with paid), then paused. */
    static void pauseStage4(boolean paid) throws Exception {
        toMap(4);
        Config.paid = paid;
        Play.press(-5);
        Play.waitFor(22);
        Play.press(-5);
        Play.waitFor(11);
        Play.press(-7);
        Play.waitFor(14);
    }

    /** Config.paid set by test code only, then the pause menu's 王牌道具: the shop, page 0. */
    static void toShop() throws Exception {
        if (Play.canvas != null) while (GameCanvas.state == 23) Play.press(-7);
        if (Play.canvas == null || GameCanvas.state != 14 || !Config.paid) pauseStage4(true);
        assertEquals(2, Arrays.asList(Play.canvas.pauseMenuItems).indexOf("王牌道具"));
        pick(2);
        Play.waitFor(23);
        assertEquals(0, Play.canvas.shopScreen.page);
        assertEquals(0, Play.canvas.shopScreen.selectedIndex + Play.canvas.shopScreen.scrollOffset);
    }

    /** Pause menu: cursor to the top, down to entry index, OK. */
    static void pick(int index) throws Exception {
        for (int i = 0; i < Play.canvas.pauseMenuItems.length; i++) Play.press(-1);
        for (int i = 0; i < index; i++) Play.press(-2);
        Play.press(-5);
    }

    /** The save loadGame reads: 24 best values, 24 passed flags (0-5), 13 bytes, sound, 6 item counts, coins. */
    static void writeSave() throws Exception {
        Emu.start();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < 24; i++) out.writeInt(0);
        for (int i = 0; i < 24; i++) out.writeBoolean(i <= 5);
        for (int i = 0; i < 13; i++) out.writeByte(0);
        out.writeBoolean(false);
        for (int i = 0; i < 6; i++) out.writeInt(i == 2 ? 1 : 0);
        out.writeInt(10);
        byte[] data = bytes.toByteArray();
        RecordStore rs = RecordStore.openRecordStore("restaurant", true);
        rs.addRecord(data, 0, data.length);
        rs.closeRecordStore();
    }

    static int price(int item) {
        return Integer.parseInt(ITEMS[item][4].trim());
    }

    /** sms/sms.txt: items split by '|', fields by '$' (name, -, description, price label, price). */
    static String[][] readItems() {
        try {
            InputStream in = ShopTest.class.getResourceAsStream("/sms/sms.txt");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) bytes.write(b);
            in.close();
            String text = new String(bytes.toByteArray(), "UTF-8");
            String[] entries = text.split("\\|");
            String[][] items = new String[entries.length][];
            for (int i = 0; i < entries.length; i++) items[i] = entries[i].trim().split("\\$");
            return items;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
