import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    GameMidlet midlet;
    private Image leftKeyOverlay = null;
    public Player player = null;
    public static GameCanvas instance;
    public static int score;
    public static int coins;
    static byte alertMode = 0;
    static byte keyPressedFlag = 0;
    static byte keyReleasedFlag = 0;
    public static int currentLevel = 0;
    public int counter = 0;
    private int selection;
    private static Random random = new Random();
    public static int frameDelayMs = 50;
    public static Graphics graphics = null;
    public static int gameMode = 0;
    public int markerX;
    public int markerY;
    public static int state = 0;
    public static Font font;
    /**
     * Sets font as a side effect, so font exists before fontHeight is read.
     */
    public static int fontHeight = (font = Font.getFont(0, 0, 8)).getHeight();
    private Image[] barImages;
    private int barX;
    private int barY;
    private int barWidth;
    private int barHeight;
    private int textWidth;
    private int scrollOffset = 0;
    public Image softKeyImage;
    public Resources resources = new Resources();
    public static ParArchive imagePar;
    ParArchive mapPar;
    static Camera camera = new Camera();
    public static boolean paused;
    public int currentView;
    private int viewY;
    private int slotSpacing = 5;
    private int visibleSlots = 5;
    int[] inventory = new int[20];
    private int centerIndex = 0;
    private int ownedCount = 0;
    private int selectedItem = 0;
    /**
     * Only the first five entries are shown.
     */
    private int[] visibleItems = new int[16];
    private int[] ownedItems = new int[15];
    private int scrollDirection = 0;
    private int pendingScroll = 0;
    int idleTicks = 0;

    private void drawItemBar() {
        setClip(0, 0, 320, 240);
        // barX of 0 marks the position as not yet computed; it is cached from the bar image on
        // first use.
        if (barX == 0) {
            // Shift binds looser than subtraction, so this is (320 - width) / 2, centring the bar
            // on the 320-pixel screen. The bar sits one bar height above the bottom edge.
            barX = 320 - barImages[3].getWidth() >> 1;
            barY = 240 - (barImages[3].getHeight() << 1);
            barWidth = barImages[3].getWidth();
            barHeight = barImages[3].getHeight();
        }
        drawImage(barImages[3], barX, barY, 0);
        // While scrolling, one extra slot background is drawn; the clip below hides what falls
        // outside the bar.
        for (int slot = 0; slot < visibleSlots + (Math.abs(scrollDirection) > 0 ? 1 : 0); slot++) {
            if (scrollDirection == 0) {
                drawImage(barImages[1], (320 - barImages[1].getWidth() * visibleSlots >> 1) - (slotSpacing << 1) + slot * (barImages[1].getWidth() + slotSpacing),
                        240 - (barImages[3].getHeight() << 1) + (barImages[3].getHeight() - barImages[1].getHeight() >> 1), 0);
                drawImage(barImages[2], 320 - barImages[2].getWidth() >> 1,
                        240 - (barImages[3].getHeight() << 1) + (barImages[3].getHeight() - barImages[2].getHeight() >> 1), 0);
            } else {
                setClip((320 - barImages[1].getWidth() * visibleSlots >> 1) - (slotSpacing << 1),
                        240 - (barImages[3].getHeight() << 1) + (barImages[3].getHeight() - barImages[1].getHeight() >> 1),
                        (barImages[1].getWidth() + slotSpacing) * visibleSlots, barImages[3].getHeight());
                drawImage(barImages[1], (320 - barImages[1].getWidth() * (visibleSlots + (Math.abs(scrollDirection) > 0 ? 1 : 0)) >> 1) - (slotSpacing << 1)
                        + slot * (barImages[1].getWidth() + slotSpacing),
                        240 - (barImages[3].getHeight() << 1) + (barImages[3].getHeight() - barImages[1].getHeight() >> 1), 0);
            }
        }
        for (int slot = 0; slot < visibleSlots; slot++) {
            setClip((320 - barImages[1].getWidth() * visibleSlots >> 1) - (slotSpacing << 1) + 3,
                    240 - (barImages[3].getHeight() << 1) + (barImages[3].getHeight() - barImages[1].getHeight() >> 1),
                    barImages[1].getWidth() * visibleSlots, barImages[3].getHeight());
            // Icons sit one slot pitch apart around the centre slot (slot 2). During a scroll they
            // are pulled half a pitch against the direction to animate the move.
            Resources.drawIcon((320 - Resources.iconSheet.getWidth() / 7 >> 1) - 2 * (barImages[1].getWidth() + slotSpacing) + slot % 5 * (barImages[1].getWidth() + slotSpacing)
                    - scrollDirection * (barImages[1].getWidth() + slotSpacing) / 2,
                    240 - (barImages[3].getHeight() << 1) + (barImages[3].getHeight() - (Resources.iconSheet.getHeight() >> 1) >> 1), visibleItems[slot]);
        }
        // Scrolling takes two frames: this frame drew the icons shifted half a slot, and only now
        // is the shift applied. pendingScroll repeats the move on the next frame while the centre
        // slot is empty, so the selection skips padding slots and stops only on an owned item.
        if (scrollDirection != 0) {
            pendingScroll = scrollDirection;
            scrollItems(scrollDirection);
            scrollDirection = 0;
            if (visibleItems[2] != 0) {
                pendingScroll = 0;
            }
        } else if (pendingScroll != 0) {
            scrollDirection = pendingScroll;
        }
        // Limits the caption to a one-font-height strip just above the bar.
        setClip(320 - barImages[3].getWidth() >> 1, 240 - (barImages[3].getHeight() << 1) - fontHeight, barImages[3].getWidth(), fontHeight);
        // scrolling caption with the selected item's name and description
        if (textWidth > barImages[3].getWidth()) {
            if (selectedItem > 0) {
                // The whole "name :  description" line is drawn in white (0xFFFFFF), then the name
                // alone is drawn again in red (0xFF0000) over its start, so only the name shows
                // red.
                Resources.drawOutlinedString(graphics, new StringBuffer(String.valueOf(resources.itemNames[selectedItem - 1])).append(" :  ").append(resources.itemDescriptions[selectedItem - 1]).toString(),
                        160 + scrollOffset, 240 - (barImages[3].getHeight() << 1) - fontHeight, 16777215, 0, 0);
                Resources.drawOutlinedString(graphics, resources.itemNames[selectedItem - 1], 160 + scrollOffset, 240 - (barImages[3].getHeight() << 1) - fontHeight, 16711680, 0, 0);
                // The caption moves 2 pixels left per frame and restarts at x = 320 once it has
                // gone textWidth plus half the bar width past the centre. With a 200-pixel bar and
                // 300-pixel text that happens at scrollOffset -400.
                scrollOffset -= 2;
                if (Math.abs(scrollOffset) - (barImages[3].getWidth() >> 1) >= textWidth) {
                    scrollOffset = 160;
                }
            }
        } else if (selectedItem > 0) {
            Resources.drawOutlinedString(graphics, new StringBuffer(String.valueOf(resources.itemNames[selectedItem - 1])).append(" :  ").append(resources.itemDescriptions[selectedItem - 1]).toString(),
                    160 + scrollOffset, 240 - (barImages[3].getHeight() << 1) - fontHeight, 16777215, 0, 0);
            Resources.drawOutlinedString(graphics, resources.itemNames[selectedItem - 1], 160 + scrollOffset, 240 - (barImages[3].getHeight() << 1) - fontHeight, 16711680, 0, 0);
            scrollOffset -= 2;
            if (Math.abs(scrollOffset) - (barImages[3].getWidth() >> 1) >= textWidth) {
                scrollOffset = 160;
            }
        }
        setClip(0, 0, 320, 240);
    }

    // direction 0 rebuilds the list of owned items, otherwise shifts the selection
    public final void scrollItems(int direction) {
        if (direction == 0) {
            centerIndex = 0;
            ownedCount = 0;
            for (int item = 0; item < inventory.length; item++) {
                if (item < ownedItems.length) {
                    ownedItems[item] = 0;
                }
                if (inventory[item] != 0) {
                    ownedItems[ownedCount] = item;
                    ownedCount++;
                    // At most 15 items are collected, the length of ownedItems.
                    if (ownedCount > 14) {
                        break;
                    }
                }
            }
            // The window starts centred on the middle owned item: 7 owned items give index 3, so
            // slots show entries 1 to 5.
            centerIndex = ownedCount - 1 >> 1;
            // Lists shorter than five are padded with 0 up to five, so the window always has
            // entries. With no items the centre index is -1, which the added ownedCount keeps in
            // range.
            if (ownedCount < visibleSlots) {
                while (ownedCount < 5) {
                    ownedItems[ownedCount] = 0;
                    ownedCount++;
                }
            }
        } else {
            // Adding ownedCount keeps the value non-negative for direction -1. ownedCount is 0
            // until the first rebuild, so scrolling before scrollItems(0) would divide by zero.
            centerIndex = (centerIndex + direction + ownedCount) % ownedCount;
        }
        for (int slot = 0; slot < visibleSlots; slot++) {
            // Slots 0 to 4 show centerIndex-2 to centerIndex+2, wrapping around the owned list.
            visibleItems[slot] = ownedItems[(slot - 2 + centerIndex + ownedCount) % ownedCount];
        }
        // 0 means nothing is selected; any other value is a 1-based index into the name and
        // description tables.
        selectedItem = visibleItems[2];
    }

    public final void drawMarker() {
        // A markerX of 0 or less hides the marker; the camera offset is added to the stored
        // position.
        if (markerX > 0) {
            Resources.drawIcon(markerX + camera.x, markerY + camera.y, 7);
        }
    }

    public static Image loadImage(String name) {
        Image image = null;
        try {
            image = Image.createImage(new StringBuffer("/").append(name).append(".png").toString());
        } catch (Exception e) {
            System.out.println(new StringBuffer(String.valueOf(name)).append(".png").append("\u4e3a\u7a7a").toString());
        }
        return image;
    }

    public static void drawSoftKeys(Image image, int mode) {
        // The image's left half is the left soft key and its right half the right one. Mode 2
        // draws both; modes outside 0 to 2 draw nothing.
        switch (mode) {
            case 0:
                drawRegion(image, 2, 240 - image.getHeight() - 2, 0, 0, image.getWidth() >> 1, image.getHeight());
                return;
            case 1:
                drawRegion(image, 320 - (image.getWidth() >> 1) - 2, 240 - image.getHeight() - 2, image.getWidth() >> 1, 0,
                        image.getWidth() >> 1, image.getHeight());
                return;
            case 2:
                drawRegion(image, 2, 240 - image.getHeight() - 2, 0, 0, image.getWidth() >> 1, image.getHeight());
                drawRegion(image, 320 - (image.getWidth() >> 1) - 2, 240 - image.getHeight() - 2, image.getWidth() >> 1, 0,
                        image.getWidth() >> 1, image.getHeight());
                break;
            default:
                break;
        }
    }

    public final void drawSoftKeyHint(int mode) {
        if (state == 14) {
            return;
        }
        if (softKeyImage == null) {
            return;
        }
        // The hint image holds six equal frames side by side; srcX = frameWidth * n selects frame
        // n. Hints sit 2 pixels in from the left or right edge.
        int frameWidth = softKeyImage.getWidth() / 6;
        int height = softKeyImage.getHeight();
        if (mode == -1) {
            return;
        }
        switch (mode) {
            case -1:
                return;
            case 0:
                drawRegion(softKeyImage, 320 - frameWidth - 2, 240 - height - 2, 0, 0, frameWidth, height);
                return;
            case 1:
                drawRegion(softKeyImage, 320 - frameWidth - 2, 240 - height - 2, frameWidth, 0, frameWidth, height);
                return;
            case 2:
                drawRegion(softKeyImage, 2, 240 - height - 2, frameWidth << 1, 0, frameWidth, height);
                return;
            case 3:
                drawRegion(softKeyImage, 320 - frameWidth - 2, 240 - height - 2, frameWidth, 0, frameWidth, height);
                drawRegion(softKeyImage, 2, 240 - height - 2, frameWidth << 1, 0, frameWidth, height);
                return;
            case 4:
                // The left hint is left out in game mode 22 and in states 15 and 16.
                if (gameMode != 22 && state != 16 && state != 15) {
                    drawRegion(softKeyImage, 2, 240 - height - 2, frameWidth * 3, 0, frameWidth, height);
                }
                drawRegion(softKeyImage, 320 - frameWidth - 2, 240 - height - 2, frameWidth << 2, 0, frameWidth, height);
                // In view 16 at viewY 288 the left hint is covered with leftKeyOverlay.
                if (currentView == 16 && viewY == 288) {
                    drawRegion(leftKeyOverlay, 2, 240 - height - 2, 0, 0, frameWidth, height);
                    return;
                }
                break;
            case 5:
                drawRegion(softKeyImage, 320 - frameWidth >> 1, 240 - height - 2, frameWidth * 5, 0, frameWidth, height);
                return;
            case 6:
                drawRegion(softKeyImage, 320 - frameWidth - 2, 240 - height - 2, frameWidth, 0, frameWidth, height);
                break;
            default:
                break;
        }
    }

    public static void tileImage(Image image, int areaWidth, int areaHeight) {
        // One extra row and column cover a partial tile at the edge. Example: 320 pixels with
        // 64-pixel tiles gives 6 columns.
        int columns = areaWidth / image.getWidth() + 1;
        int rows = areaHeight / image.getHeight() + 1;
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                graphics.drawImage(image, column * image.getWidth(), row * image.getHeight(), 0);
            }
        }
    }

    public static void drawRegion(Image image, int x, int y, int srcX, int srcY, int w, int h) {
        // The whole image is drawn shifted by (srcX, srcY) and clipped to w by h, so only that
        // source region appears at (x, y). The clip is then reset to the full 320x240 screen,
        // dropping any clip the caller had set.
        graphics.setClip(x, y, w, h);
        graphics.drawImage(image, x - srcX, y - srcY, 0);
        graphics.setClip(0, 0, 320, 240);
    }

    public static void setColor(int color) {
        graphics.setColor(color);
    }

    public static final void setClip(int x, int y, int w, int h) {
        graphics.setClip(x, y, w, h);
    }

    public static final void drawImage(Image image, int x, int y, int anchor) {
        graphics.drawImage(image, x, y, anchor);
    }

    public static final void drawString(String text, int x, int y, int anchor) {
        graphics.drawString(text, x, y, anchor);
    }

    public static final void fillRect(int x, int y, int w, int h) {
        graphics.fillRect(x, y, w, h);
    }

    public static final void drawRect(int x, int y, int w, int h) {
        graphics.drawRect(x, y, w, h);
    }

    // draws a frame from a 3x3 (style 0) or 3x1 (style 1) tile set
    public static void drawFrame(TileSet tiles, int x, int y, int w, int h, int style) {
        // Frames are numbered row by row: corners 0, 2, 6, 8, edges 1, 3, 5, 7, centre 4. The fill
        // goes first so edges and corners drawn later lie on top. This leaves the tile set's frame
        // and position changed.
        switch (style) {
            case 0:
                {
                    int columns = w / tiles.tileWidth;
                    int rows = h / tiles.tileHeight;
                    for (int column = 1; column < columns - 1; column++) {
                        for (int row = 0; row < rows; row++) {
                            tiles.frame = 4;
                            tiles.setPosition(x + column * tiles.tileWidth, y + row * tiles.tileHeight);
                            tiles.paint(graphics);
                        }
                    }
                    for (int column = 1; column < columns - 1; column++) {
                        tiles.frame = 1;
                        tiles.setPosition(x + column * tiles.tileWidth, y);
                        tiles.paint(graphics);
                        tiles.frame = 7;
                        tiles.setPosition(x + column * tiles.tileWidth, y + h - tiles.tileHeight);
                        tiles.paint(graphics);
                    }
                    for (int row = 1; row < rows - 1; row++) {
                        tiles.frame = 3;
                        tiles.setPosition(x, y + row * tiles.tileHeight);
                        tiles.paint(graphics);
                        tiles.frame = 5;
                        tiles.setPosition(x + w - tiles.tileWidth, y + row * tiles.tileHeight);
                        tiles.paint(graphics);
                    }
                    tiles.frame = 0;
                    tiles.setPosition(x, y);
                    tiles.paint(graphics);
                    tiles.frame = 2;
                    tiles.setPosition(x + w - tiles.tileWidth, y);
                    tiles.paint(graphics);
                    tiles.frame = 6;
                    tiles.setPosition(x, y + h - tiles.tileHeight);
                    tiles.paint(graphics);
                    tiles.frame = 8;
                    tiles.setPosition(x + w - tiles.tileWidth, y + h - tiles.tileHeight);
                    tiles.paint(graphics);
                    return;
                }
            case 1:
                {
                    int columns = w / tiles.tileWidth;
                    for (int column = 0; column < columns - 2; column++) {
                        tiles.frame = 1;
                        tiles.setPosition(x + column * tiles.tileWidth + tiles.tileWidth, y);
                        tiles.paint(graphics);
                    }
                    tiles.frame = 0;
                    tiles.setPosition(x, y);
                    tiles.paint(graphics);
                    tiles.frame = 2;
                    // The right cap is placed from the right edge, so it stays flush even when w
                    // is not a multiple of the tile width.
                    tiles.setPosition(x + w - tiles.tileWidth, y);
                    tiles.paint(graphics);
                    break;
                }
            default:
                break;
        }
    }

    // splits text into lines at the separator, at newlines and where the line width is exceeded
    public static String[] splitText(String text, char separator, int maxWidth) {
        int pos = 0;
        int lineStart = 0;
        int lineWidth = 0;
        // Every character is counted as wide as this one reference character.
        int charWidth = font.stringWidth("\u642c");
        int length = text.length();
        Vector vector;
        (vector = new Vector()).removeAllElements();
        while (true) {
            if (pos >= length) {
                // The remainder is always added, so empty text gives one empty line and a trailing
                // separator gives a trailing empty line.
                vector.addElement(text.substring(lineStart, pos));
                int size;
                String[] lines = new String[size = vector.size()];
                for (int k = 0; k < size; k++) {
                    lines[k] = (String) vector.elementAt(k);
                }
                vector.removeAllElements();
                System.gc();
                return lines;
            }
            char charAt = text.charAt(pos);
            lineWidth += charWidth;
            // Separator and newline end a line and are dropped from the output.
            if (charAt != separator && charAt != '\n') {
                // The overflowing character opens the next line, so its width starts the new
                // count. Example: 12-pixel characters with maxWidth 50 give 4 characters per line.
                if (lineWidth > maxWidth) {
                    vector.addElement(text.substring(lineStart, pos));
                    lineWidth = charWidth;
                    lineStart = pos++;
                    continue;
                }
                pos++;
                continue;
            }
            vector.addElement(text.substring(lineStart, pos));
            lineWidth = 0;
            pos++;
            lineStart = pos;
        }
    }

    public static String[] splitText(String text, char separator, int maxWidth, BitmapFont bitmapFont) {
        int pos = 0;
        int lineStart = 0;
        int lineWidth = 0;
        int length = text.length();
        Vector vector;
        (vector = new Vector()).removeAllElements();
        while (true) {
            if (pos >= length) {
                vector.addElement(text.substring(lineStart, pos));
                int size;
                String[] lines = new String[size = vector.size()];
                for (int k = 0; k < size; k++) {
                    lines[k] = (String) vector.elementAt(k);
                }
                vector.removeAllElements();
                System.gc();
                return lines;
            }
            char charAt = text.charAt(pos);
            lineWidth += bitmapFont.charWidth;
            // Unlike the other overload, only the separator breaks a line; '\n' counts as an
            // ordinary character.
            if (charAt == separator) {
                vector.addElement(text.substring(lineStart, pos));
                lineWidth = 0;
                pos++;
                lineStart = pos;
                continue;
            }
            if (lineWidth > maxWidth) {
                vector.addElement(text.substring(lineStart, pos));
                lineWidth = bitmapFont.charWidth;
                lineStart = pos++;
                continue;
            }
            pos++;
        }
    }

    public final String readText(String path) {
        String text = "";
        byte[] buffer = new byte[2048];
        try {
            InputStream resourceAsStream;
            (resourceAsStream = this.getClass().getResourceAsStream(path)).read(buffer);
            resourceAsStream.close();
            text = new String(buffer, "UTF-8");
        } catch (Exception e) {
            System.out.println(new StringBuffer("readUTF Error:").append(e.toString()).toString());
        }
        return text;
    }

    public static int randomInt(int range, int base) {
        // The result lies in base to base + range - 1; range must not be 0. Example: randomInt(6,
        // 1) gives 1 to 6.
        return Math.abs(random.nextInt() % range) + base;
    }

    public final boolean isIdleFor(int seconds) {
        // Idle time only counts in states 12, 11 and 4 while not paused.
        if ((state == 12 || state == 11 || state == 4) && !paused) {
            idleTicks++;
        }
        // At 50 ms per frame there are 20 ticks per second, so isIdleFor(3) turns true on the 61st
        // counting call. Ticks count per call and are not reset here.
        if (idleTicks > 1000 / frameDelayMs * seconds) {
            return true;
        }
        return false;
    }

    public final void loadMap(int mapIndex, int unused, String[] args) {
        try {
            // Loading happens only when camera is null; it is created when the class loads, so
            // this returns at once until it has been cleared.
            if (camera != null) {
                return;
            }
            if (imagePar == null) {
                imagePar = new ParArchive("/map/image.par");
            }
            if (instance.mapPar == null) {
                instance.mapPar = new ParArchive("/map/map.par");
            }
            camera = new Camera(MapParser.parse(mapPar.getEntry(mapIndex, 0)), null);
            // Both archives are dropped after parsing and reopened on the next load. On
            // IOException camera stays null.
            imagePar = null;
            mapPar = null;
            return;
        } catch (IOException e) {
            return;
        }
    }
}
