/*
 * Breaks text into lines that fit a pixel width and shows a window of them that scrolls upward on
 * its own, with an optional scrollbar. The text constructor wraps the text and sizes the window.
 * Each update call moves the view two pixels, after a 20-call delay. paint draws the lines using
 * topLine and pixelOffset, so update must keep being called between paints for the text to move.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextScroller {

    private int tick;
    private int trackDivisor = 4;
    private boolean noScrollbar;
    private int screenWidth;
    private int screenHeight;
    private int charWidth;
    private int lineHeight;
    private int lineCount;
    private int lineSpacing;
    private String[] lines = null;
    private int visibleLines;
    private int topLine;
    private int pixelOffset;
    private int visibleCapacity;

    public TextScroller() {
        screenWidth = 320;
        screenHeight = 240;
    }

    public TextScroller(String text, int width, int height, int extra, boolean noScrollbar) {
        this.noScrollbar = noScrollbar;
        screenWidth = 320;
        screenHeight = 240;
        lines = null;
        lineHeight = GameCanvas.fontHeight;
        charWidth = GameCanvas.charWidth;
        lineSpacing = 0;
        lines = wrapText(text.trim(), '|', width - 10);
        lineCount = lines.length;
        // Example: height 100 with 16-pixel lines gives 6 rows. visibleCapacity keeps that
        // unclamped 6 even when the text has fewer lines.
        visibleLines = height / lineHeight;
        visibleCapacity = visibleLines;
        if (visibleLines > lineCount) {
            visibleLines = lineCount;
        }
    }

    public final void paint(Graphics graphics, int x, int y, int extra) {
        for (int index = 0; index < visibleLines && index + topLine < lineCount; index++) {
            // The clip is the line's character count times charWidth wide and visibleCapacity-1
            // rows tall. Text pushed above y by pixelOffset, and the last row slot, are therefore
            // hidden.
            graphics.setClip(x, y, lines[index + topLine].length() * charWidth,
                    (visibleCapacity - 1) * (lineHeight + lineSpacing));
            graphics.drawString(lines[index + topLine], x,
                    y + index * (lineHeight + lineSpacing) - pixelOffset, 0);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (!noScrollbar && visibleLines < lineCount) {
            graphics.setColor(0);
            // Because of operator precedence the track top is (screenHeight/trackDivisor -
            // lineHeight) >> 1, e.g. (60-16)>>1 = 22. The track length is 60*3 = 180.
            graphics.fillRect(screenWidth - 5,
                    screenHeight / trackDivisor - lineHeight >> 1, 3,
                    (screenHeight / trackDivisor) * (trackDivisor - 1));
            graphics.setColor(0xffffff);
            graphics.drawRect(screenWidth - 6,
                    screenHeight / trackDivisor - lineHeight >> 1, 4,
                    (screenHeight / trackDivisor) * (trackDivisor - 1));
            // Thumb height is 2*(screenHeight/lineCount), e.g. 24 for 20 lines. Its offset grows
            // linearly from 0 to track length minus thumb height as topLine approaches
            // lineCount-visibleLines. The check above guarantees that divisor is positive.
            graphics.fillRect(
                    screenWidth - 5,
                    (screenHeight / trackDivisor - lineHeight >> 1)
                            + 1
                            + (topLine
                                    * ((screenHeight / trackDivisor) * (trackDivisor - 1) - ((screenHeight / lineCount) << 1)))
                            / (lineCount - visibleLines), 3,
                    screenHeight / lineCount << 1);
        }
    }

    public final void update() {
        tick++;
        if (tick < 20) {
            return;
        }
        // Only text that fills every row scrolls, since visibleLines is clamped to at most
        // visibleCapacity.
        if (visibleLines <= visibleCapacity - 1) {
            return;
        }
        if (topLine <= lineCount - visibleLines) {
            pixelOffset += 2;
        }
        if (pixelOffset >= lineHeight) {
            pixelOffset = 0;
            topLine++;
            if (topLine > lineCount - visibleLines) {
                topLine = lineCount - visibleLines + 1;
            }
        }
    }

    // Lines always break at '|' and newline; the delimiter argument is not consulted.
    private static String[] wrapText(String text, char delimiter, int maxWidth) {
        int index = 0;
        int lineStart = 0;
        int lineWidth = 0;
        int cjkWidth = GameCanvas.font.stringWidth("搬");
        int length = text.length();
        Vector lineBuffer = new Vector();
        while (true) {
            // The remaining segment is always added, so empty text gives one empty line and a
            // trailing break gives an empty last line.
            if (index >= length) {
                lineBuffer.addElement(text.substring(lineStart, index));

                int size = lineBuffer.size();
                String[] result = new String[size];
                for (int k = 0; k < size; k++) {
                    result[k] = (String) lineBuffer.elementAt(k);
                }
                lineBuffer.removeAllElements();
                System.gc();
                return result;
            }
            char ch = text.charAt(index);
            // The width includes the current character before the overflow test.
            lineWidth += GameCanvas.font.charWidth(ch);

            // The break character is dropped from both lines.
            if (ch == '|' || ch == '\n') {
                lineBuffer.addElement(text.substring(lineStart, index));
                lineWidth = 0;
                index++;
                lineStart = index;
            } else if (lineWidth > maxWidth) {
                lineBuffer.addElement(text.substring(lineStart, index));
                // The overflowing character starts the next line. Its width is approximated by a
                // wide CJK glyph's width.
                lineWidth = cjkWidth;
                lineStart = index++;
            } else {
                index++;
            }
        }
    }
}
