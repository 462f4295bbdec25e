/*
 * Wraps a string into lines that fit a dialog width, then draws a window of those lines, with an
 * optional scrollbar, on a 320x240 screen. The constructor splits the text with wrapText and sizes
 * the window. handleKey moves topLine a whole line at a time. updateScroll slides the text up 2 px
 * per call after a delay. render and paintStatic both draw from the shared topLine and
 * pixelOffset, and reset sends them back to the start.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TextPanel {
	private int clipWidth;

	private int clipHeight;

	private int charWidth;

	private int lineHeight;

	private int lineCount;

	private int lineSpacing;

	public String[] lines = null;

	private int visibleLines;

	private int topLine;

	private int pixelOffset;

	private int visibleCapacity;

	public static boolean scrollDone;

	private int tick;

	private boolean scrollbarHidden;

	private int scrollbarParts = 4; // 滚动条分割数量

	public TextPanel() {
		this.clipWidth = 320;
		this.clipHeight = 240;
	}

	/**
	 * @param text 文本内容
	 * @param dialogWidth 对话框宽度
	 * @param dialogHeight 对话框高度
	 * @param align 未使用
	 * @param hideScrollbar 为 true 时不绘制滚动条
	 */
	public TextPanel(String text, int dialogWidth, int dialogHeight, int align, boolean hideScrollbar) {
		this.scrollbarHidden = hideScrollbar;
		this.clipWidth = 320;
		this.clipHeight = 240;
		this.lines = null;
		this.lineHeight = GameCanvas.fontHeight;
		this.charWidth = GameCanvas.charWidth;
		this.lineSpacing = 0;
		// Ten pixels of the dialog width are kept free of text. wrapText always returns at least
		// one line, even for empty text, so render can read lines[0].
		this.lines = wrapText(text.trim(), '|', dialogWidth - 10);
		this.lineCount = lines.length;

		// visibleCapacity keeps the unclamped row count, while visibleLines is clamped to lineCount.
		this.visibleLines = dialogHeight / lineHeight;
		this.visibleCapacity = visibleLines;

		if (this.visibleLines > this.lineCount) {
			this.visibleLines = this.lineCount;
		}
	}

	public final void render(Graphics g, int startX, int startY, int unused) {
		for (int i = 0; i < this.visibleLines && i + this.topLine < this.lineCount; i++) {
			// The clip is one row shorter than the dialog holds. Its width is the first line's
			// character count times charWidth. Text shifted up by pixelOffset is cut off at this
			// box.
			g.setClip(startX, startY, lines[0].length() * charWidth, (visibleCapacity - 1) * (lineHeight + lineSpacing));
			g.drawString(this.lines[i + this.topLine], startX, startY + i * (lineHeight + lineSpacing) - this.pixelOffset, 0);
		}
		g.setClip(0, 0, this.clipWidth, this.clipHeight);
		if (!this.scrollbarHidden && this.visibleLines < this.lineCount) {
			// track background
			g.setColor(0x0);
			// With clipHeight 240 and 4 parts, the track is 180 px tall and starts at (60 -
			// lineHeight) / 2, which is 22 for 16 px lines. The thumb is 2 * (240 / lineCount)
			// tall, so 24 for 20 lines. It moves in steps of (180 - thumb) / (lineCount -
			// visibleLines), and that divisor is nonzero because this is only drawn when lines
			// overflow.
			g.fillRect(clipWidth - 5, ((clipHeight / scrollbarParts - lineHeight) >> 1), 3, clipHeight / scrollbarParts * (scrollbarParts - 1));

			// border
			g.setColor(0xffffff);
			g.drawRect(clipWidth - 6, ((clipHeight / scrollbarParts - lineHeight) >> 1), 4, clipHeight / scrollbarParts * (scrollbarParts - 1));

			// scrollbar thumb (white fill)
			g.fillRect(clipWidth - 5, 1 + ((clipHeight / scrollbarParts - lineHeight) >> 1) + topLine * ((clipHeight / scrollbarParts) * (scrollbarParts - 1) - (clipHeight / lineCount) * 2) / (lineCount - visibleLines), 3,
					(clipHeight / lineCount) << 1);
		}
	}

	/**
	 * Same drawing as render, but clipped to the whole screen and with the caller's anchor.
	 */
	public final void paintStatic(Graphics g, int x, int y, int anchor) {
		g.setClip(0, 0, this.clipWidth, this.clipHeight);
		for (int i = 0; i < this.visibleLines && i + this.topLine < this.lineCount; i++) {
			g.drawString(this.lines[i + this.topLine], x, y + i * (this.lineHeight + this.lineSpacing) - this.pixelOffset, anchor);
		}
		if (!this.scrollbarHidden && this.visibleLines < this.lineCount) {
			// track background
			g.setColor(0x0);
			g.fillRect(clipWidth - 5, ((clipHeight / scrollbarParts - lineHeight) >> 1), 3, clipHeight / scrollbarParts * (scrollbarParts - 1));

			// border
			g.setColor(0xffffff);
			g.drawRect(clipWidth - 6, ((clipHeight / scrollbarParts - lineHeight) >> 1), 4, clipHeight / scrollbarParts * (scrollbarParts - 1));

			// scrollbar thumb (white fill)
			g.fillRect(clipWidth - 5, 1 + ((clipHeight / scrollbarParts - lineHeight) >> 1) + topLine * ((clipHeight / scrollbarParts) * (scrollbarParts - 1) - (clipHeight / lineCount) * 2) / (lineCount - visibleLines), 3,
					(clipHeight / lineCount) << 1);
		}
	}

	/**
	 * 按键 -1 或 50（'2'）上移一行，-2 或 56（'8'）下移一行。
	 */
	public final void handleKey(int key) {
		// KEY_NUM2 and KEY_NUM8 are the codes 50 and 56. Going down stops at lineCount -
		// visibleLines, which is 0 when every line fits. pixelOffset is left unchanged.
		switch (key) {
		case -1:
		case Canvas.KEY_NUM2:
			this.topLine--;
			if (this.topLine < 0) {
				this.topLine = 0;
				return;
			}
			break;
		case -2:
		case Canvas.KEY_NUM8:
			this.topLine++;
			if (this.topLine > this.lineCount - this.visibleLines) {
				this.topLine = this.lineCount - this.visibleLines;
			}
			break;
		}
	}

	/**
	 * Does nothing for the first 20 calls. After that it scrolls only when the lines fill the
	 * whole dialog (visibleLines equals visibleCapacity). Each call adds 2 px, so with 16 px lines
	 * the panel advances one line every 8 calls.
	 */
	public final void updateScroll() {
		this.tick++;
		if (this.tick < 20)
			return;
		if (this.visibleLines <= this.visibleCapacity - 1)
			return;
		if (this.topLine <= this.lineCount - this.visibleLines)
			this.pixelOffset += 2;
		if (this.pixelOffset >= this.lineHeight) {
			this.pixelOffset = 0;
			this.topLine++;
			if (this.topLine > this.lineCount - this.visibleLines) {
				// topLine can end one past the last full window. The test above then stops
				// pixelOffset from growing, so scrolling halts.
				this.topLine = this.lineCount - this.visibleLines + 1;
			}
		}
	}

	/**
	 * Setting tick to 0 makes updateScroll wait another 20 calls before it moves.
	 */
	public final void reset() {
		this.tick = 0;
		this.topLine = 0;
		this.pixelOffset = 0;
		scrollDone = false;
	}
	/**
	 * Widths are added up one character at a time. A '|' or '\n' ends the line, and the break
	 * character is dropped. When a character pushes the width past maxWidth, the line ends before
	 * it and that character opens the next line. The width is then restarted at one reference
	 * glyph's width, not at that character's own width. For example, with maxWidth 30 and 12 px
	 * characters, the third character makes 36, so the first two form a line.
	 */
	private static String[] wrapText(String text, char lineBreak, int maxWidth) {
		int lastBreak = 0;
		int currentWidth = 0;
		String[] result = null;
		int glyphWidth = GameCanvas.font.stringWidth("\u642c");
		int length = text.length();
		int currentIndex = 0;
		Vector segments = new Vector();
		segments.removeAllElements();
		for (; currentIndex < length; currentIndex++) { // wrap lines by width
			char c = text.charAt(currentIndex);
			currentWidth += GameCanvas.font.charWidth(c);
			if (c == '|' || c == '\n') {
				segments.addElement(text.substring(lastBreak, currentIndex));
				currentWidth = 0;
				// Skip line break character
				lastBreak = currentIndex + 1;
				continue;
			}
			if (currentWidth > maxWidth) {
				segments.addElement(text.substring(lastBreak, currentIndex));
				currentWidth = glyphWidth;
				lastBreak = currentIndex;
				continue;
			}
		}
		segments.addElement(text.substring(lastBreak, currentIndex));
		result = new String[segments.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = (String) segments.elementAt(i);
		}
		segments.removeAllElements();
		System.gc();
		return result;
	}
}
