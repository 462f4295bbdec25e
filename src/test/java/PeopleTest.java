import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;
import javax.microedition.media.Player;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The people and a stage's music, in one running game: the people test runs first. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PeopleTest {
    /** The level-select map: from the start through the main menu, or from a stage through its pause menu. */
    static void toMap() throws Exception {
        if (GameCanvas.state <= 1) {
            Play.toMainMenu();
        } else {
            Play.press(-7, -2, -2, -2, -2); // pause, down to "关卡选择" (the list without the shop)
        }
        Play.press(-5);
        Play.waitFor(18);
    }

    @Test
    public void a_theCanvasMakesThePeopleThroughActorAndACustomerWalksToASeat() throws Exception {
        GameCanvas c = Play.start();
        Actor guard = (Actor) c.actors.elementAt(1); // the intro's pair, made by the canvas's constructor
        assertEquals(10, guard.kind);
        assertNotNull(guard.sprite);
        toMap();
        Play.press(-5); // stage 0: the hero and baba
        Play.waitFor(16);
        Actor hero = (Actor) c.actors.elementAt(0), baba = (Actor) c.actors.elementAt(1);
        assertNotNull(hero.heroSprite);
        assertEquals(9, baba.kind);
        assertNotNull(baba.sprite);
        toMap();
        GameMenuScreen.passedLevels[3] = true; // as a save holds it: stage 3 sends customers in from the start
        Play.press(-4, -4, -4, -5);
        Actor guest = null;
        Set<Integer> walkFrames = new HashSet<Integer>();
        for (int i = 0; i < 600 && (guest == null || !guest.seated); i++) {
            Play.frames(1);
            if (GameCanvas.state == 17) Play.press(-5); // the stage description box
            if (guest == null && c.actors.size() > 2) guest = (Actor) c.actors.elementAt(2); // 1 is the stage's guard
            if (guest != null && !guest.seated) walkFrames.add(guest.sprite.frame);
        }
        assertTrue("game thread: " + Play.crashes, Play.crashes.isEmpty());
        assertNotNull("a customer came in", guest);
        assertTrue("customer kind " + guest.kind, guest.kind >= 1 && guest.kind <= 8);
        assertTrue("the customer sat down", guest.seated);
        boolean onSeat = false;
        for (int i = 0; i < 16; i++) {
            onSeat |= c.gridCells[i][0] == guest.posX / 16 && c.gridCells[i][1] == guest.posY / 16;
        }
        assertTrue("on a seat tile: " + guest.posX / 16 + "," + guest.posY / 16, onSeat);
        assertTrue("walk animation frames " + walkFrames, walkFrames.size() > 1);
    }

    @Test
    public void b_aStageStartsItsMusicAtTheChosenVolumeAndAnUnplayableTrackLeavesItSilent() throws Exception {
        GameCanvas c = Play.start();
        toMap(); // the sound prompt's left key chose music on, volume 100
        Play.press(-5);
        for (int i = 0; i < 200 && (GameCanvas.state == 2 || GameCanvas.state == 15); i++) Play.frames(1);
        assertEquals(100, MidiPlayer.volume);
        assertEquals("/mid/game.mid", GameMenuScreen.currentMusic);
        assertEquals(Player.STARTED, c.music.player.getState());
        c.music = new MidiPlayer("/mid/game.mid", "audio/none"); // a track the device cannot play: no player
        c.hideNotify(); // the canvas hidden and shown: the next key restarts the music and its watchdog
        Play.press(-5);
        Play.frames(10);
        assertTrue("game thread: " + Play.crashes, Play.crashes.isEmpty());
    }
}
