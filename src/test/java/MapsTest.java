import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import javax.microedition.lcdui.Image;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The shipped maps and resources. The map test runs first, while the game still
 * waits on its sound prompt and no stage uses the canvas's map.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapsTest {
    /** Each map as resetGame loads it: loadMap(n) from the archives, then collectSeats() for a stage of its group. */
    @Test(timeout = 15000)
    public void a_eachMapLoadsDrawsAndHasItsSeatsReachableFromTheDoor() throws Exception {
        GameCanvas c = Play.start();
        if (GameCanvas.mapIndexFile == null) {
            GameCanvas.mapIndexFile = new IndexFile("/map/index.idx"); // as the map screen's loading does
        }
        int[] stages = {0, 0, 8, 16}; // stage groups 0-7, 8-15, 16-23 use maps 1, 2, 3
        int[] seats = {0, 16, 20, 24};
        int[][] doors = {null, {9, 18}, {9, 20}, {9, 18}}; // resetGame's exitTileX/Y
        for (int n = 0; n < 4; n++) {
            GameCanvas.stage = stages[n];
            GameCanvas.tileMap = null;
            c.loadMap(n, 0, null);
            TileMap map = GameCanvas.tileMap;
            assertNotNull("map " + n + " loaded", map);
            Image img = Image.createImage(320, 240);
            map.setScroll(0, 0);
            map.draw(img.getGraphics());
            int[] px = new int[320 * 240];
            img.getRGB(px, 0, 320, 0, 0, 320, 240);
            int painted = 0;
            for (int p : px) if (p != 0xffffffff) painted++;
            assertTrue("map " + n + " draws over the screen", painted > px.length / 2);
            if (n == 0) continue;
            for (int[] cell : c.gridCells) cell[0] = cell[1] = 0; // resetGame clears them first
            map.collectSeats();
            PathFinder finder = new PathFinder(map); // one finder searches again for each seat
            for (int i = 0; i < c.gridCells.length; i++) {
                int x = c.gridCells[i][0], y = c.gridCells[i][1];
                if (i >= seats[n]) {
                    assertTrue("map " + n + " has " + seats[n] + " seats", x == 0 && y == 0);
                    continue;
                }
                assertTrue("map " + n + " seat " + i + " standable", map.canStandAt(x, y));
                finder.findPath(doors[n][0], doors[n][1], x, y);
                int[] end = finder.path[finder.path.length - 1];
                assertArrayEquals("map " + n + " path door -> seat " + i, new int[] {x, y}, end);
            }
            int wall = 0; // the first cell no one stands on: no path to it
            while (map.canStandAt(wall % map.cols, wall / map.cols)) wall++;
            finder.findPath(doors[n][0], doors[n][1], wall % map.cols, wall / map.cols);
            assertNull("map " + n + " no path to a wall", finder.path);
        }
    }

    /** From Main to the first stage of each restaurant (0, 8, 16): no file reported missing, no crash. */
    @Test
    public void b_everyRestaurantsFirstStageOpensWithoutAMissingResource() throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(new Tee(out, log), true, "UTF-8"));
        try {
            GameCanvas c = Play.start();
            Play.toMainMenu();
            Emu.paint(c);
            Play.press(-5); // start: the level-select map
            Play.waitFor(18);
            Emu.paint(c);
            GameMenuScreen.passedLevels[8] = GameMenuScreen.passedLevels[16] = true; // as a save holds them
            for (int stage : new int[] {8, 16}) {
                for (int i = 0; i < stage; i++) Play.press(-4);
                Play.press(-5);
                Play.waitFor(22); // the stage briefing
                assertEquals(stage, GameCanvas.stage);
                Emu.paint(c);
                Play.press(-7); // back to the map
                Play.waitFor(18);
                for (int i = 0; i < stage; i++) Play.press(-3);
            }
            Play.press(-5); // stage 0: the tutorial
            Play.waitFor(16);
            assertEquals(0, GameCanvas.stage);
            Emu.paint(c);
        } finally {
            System.setOut(out);
        }
        String missing = ""; // how loadImage, readText, AnimatedSprite and BitmapFont report a missing file
        for (String line : log.toString("UTF-8").split("\n")) {
            if (line.matches(".*(\u4e3a\u7a7a|readUTF Error|not loaded|e==).*")) missing += line + "\n";
        }
        assertEquals("", missing);
        assertTrue("game thread: " + Play.crashes, Play.crashes.isEmpty());
    }

    /** Copies what the game prints to the console and to a log. */
    static class Tee extends OutputStream {
        final OutputStream a, b;
        Tee(OutputStream a, OutputStream b) { this.a = a; this.b = b; }
        public void write(int x) throws java.io.IOException { a.write(x); b.write(x); }
        public void write(byte[] buf, int off, int len) throws java.io.IOException { a.write(buf, off, len); b.write(buf, off, len); }
    }
}
