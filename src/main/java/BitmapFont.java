/*
 * Draws text with a bitmap font. load reads a table of 16-bit character codes and a glyph-sheet
 * image, and a character's position in the table picks its cell in the sheet, row by row. drawText
 * and measureWidth share one width rule, which uses the default platform font only to tell
 * full-width characters from narrow ones, so anchored text lines up with its measured width.
 * drawText draws nothing until load has set both charset and image.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    private String charset = null;
    private String fontPath = null;
    private String imagePath = null;
    private Image image = null;
    private Image spareImage = null;

    public int charWidth = 0;
    public int lineHeight = 0;

    private int reserved = 0;

    private int columns = 0;
    private int rows = 0;

    private boolean dirty = false;

    public final void load(String charTablePath, String imagePath, int columnCount, int rowCount) {
        this.columns = 16;
        this.rows = rowCount;

        // The table is re-read only when none is loaded yet or a different path is given; calling
        // again with the same path reuses the cached charset.
        if (this.charset == null || !this.fontPath.equals(charTablePath)) {
            this.fontPath = charTablePath;
            if (this.fontPath != null) {
                InputStream is = null;
                try {
                    is = getClass().getResourceAsStream(fontPath);

                    byte[] rawData = new byte[is.available()];
                    new DataInputStream(is).readFully(rawData);

                    StringBuffer sb = new StringBuffer("");
                    int cursor = 0;
                    //直接读
                    while (cursor < rawData.length) {
                        // Codes are stored low byte first: bytes 0x41, 0x00 give 0x0041. The masks
                        // strip the sign extension Java applies to bytes, so a byte such as 0x80
                        // adds 0x80 rather than a negative value.
                        int low = rawData[cursor++];
                        int high = rawData[cursor++];

                        int combined = (high << 8 & 0xFF00) | (low & 0xFF);

                        sb.append((char) combined);
                    }
                    is.close();
                    this.charset = sb.toString();
                } catch (Exception ex) {
                    System.out.println("e==" + ex.getMessage());
                }
            }
        }
        if (this.image == null || !imagePath.equals(this.imagePath)) {
            this.imagePath = imagePath;
            try {
                this.image = Image.createImage(this.imagePath);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // Cells split the sheet evenly: a 256-pixel-wide sheet over 16 columns gives charWidth 16.
        this.charWidth = this.image.getWidth() / this.columns;
        this.lineHeight = this.image.getHeight() / this.rows;
    }

    public final void drawText(Graphics g, String text, int x, int y, int anchor) {
        if (text == null) {
            return;
        }

        if (this.charset == null) {
            return;
        }
        if (this.image == null) {
            return;
        }

        int charW = this.charWidth;
        int charH = this.lineHeight;

        Font font = Font.getDefaultFont();
        int refWidth = font.charWidth('日');
        int glyphIndex = 0;
        int totalLen = text.length();
        int pixelWidth = 0;
        int offsetX = 0;
        pixelWidth = measureWidth(text);
        // Graphics.HCENTER centres the text on x, Graphics.RIGHT ends it at x.
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= pixelWidth / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= pixelWidth;
        }
        for (int i = 0; i < totalLen; i++) {
            // A character missing from the table gives -1. It draws nothing but still advances the
            // pen by its width, which leaves a gap.
            glyphIndex = this.charset.indexOf(text.charAt(i));
            int glyphWidth;

            if (font.charWidth(text.charAt(i)) == refWidth) {
                glyphWidth = charW;
            } else {
                // A narrow character uses only the left half of its cell plus one pixel: with
                // charW 16 that is 9 pixels.
                glyphWidth = charW / 2 + 1;
            }

            if (glyphIndex >= 0) {
                // Index 37 with 16 columns maps to row 2, column 5 of the sheet.
                int row = glyphIndex / this.columns;
                int col = glyphIndex % this.columns;
                int srcX = charW * col;
                int srcY = charH * row;

                g.drawRegion(this.image, srcX, srcY, glyphWidth, charH, 0, x + offsetX, y, Graphics.TOP | Graphics.LEFT);
            }

            offsetX += glyphWidth;
        }
    }

    public final int measureWidth(String text) {
        if (text == null) {
            return 0;
        }

        Font font = Font.getDefaultFont();
        int refWidth = font.charWidth('中');
        int total = 0;
        int charW = this.charWidth;
        int len = text.length();

        for (int i = 0; i < len; i++) {
            char ch = text.charAt(i);
            int cw = font.charWidth(ch);

            // This classifies characters exactly as drawText does, so alignment offsets match what
            // is drawn. With charWidth 16, a narrow character followed by a full-width one totals
            // 9 + 16 = 25.
            if (cw == refWidth) {
                total += charW;
            } else {
                total += charW / 2 + 1;
            }
        }
        return total;
    }

    public final int stringWidth(String text) {
        // Counts every character as a full cell, unlike measureWidth.
        return this.charWidth * text.length();
    }

    public final void markDirty(int color) {
        this.dirty = true;
    }
}
