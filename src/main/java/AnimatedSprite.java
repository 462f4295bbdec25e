import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animation read from a .sprite file (UTF-8 text, lines separated by \n). Line 1 holds R, the
 * number of rectangles; the next R lines hold "x y w h", a rectangle in the sheet. The next line
 * holds A, the number of actions; the next A lines hold the frames of one action, separated by
 * ';', each "r dx dy": rectangle r, drawn with its top-left corner at (dx, dy) from the anchor
 * point at the feet. For example "0 -8 -24" draws a 16 x 24 rectangle centred above the anchor.
 */
public final class AnimatedSprite {
	private Image image;
	/**
	 * [rectangle] = {x, y, w, h} in the sheet.
	 */
	private int[][] rects;
	/**
	 * [action][frame] = {rectangle, dx, dy}.
	 */
	private int[][][] actions;
	int action;
	int frame;
	/**
	 * Times nextFrame has wrapped the action back to frame 0; callers reset it.
	 */
	int loops;
	private int posX;
	private int posY;

	public AnimatedSprite(String spritePath, Image sheet) {
		this.image = sheet;
		load(spritePath);
	}

	/**
	 * Loads the sheet from its resource path, for example "/man/baba.png".
	 */
	public AnimatedSprite(String spritePath, String imagePath) {
		try {
			this.image = Image.createImage(imagePath);
		} catch (IOException e) {
			System.out.println(new StringBuffer(String.valueOf(imagePath)).append(" not loaded").toString());
		}
		load(spritePath);
	}

	private void load(String spritePath) {
		String text = null;
		try {
			InputStream in = getClass().getResourceAsStream(spritePath);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[512];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			text = new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			System.out.println(new StringBuffer(String.valueOf(spritePath)).append(" not loaded").toString());
			return;
		}
		String[] lines = split(text, '\n');
		int line = 0;
		rects = new int[Integer.parseInt(lines[line++].trim())][];
		for (int i = 0; i < rects.length; i++) {
			rects[i] = numbers(lines[line++]);
		}
		actions = new int[Integer.parseInt(lines[line++].trim())][][];
		for (int i = 0; i < actions.length; i++) {
			String[] frames = split(lines[line++], ';');
			actions[i] = new int[frames.length][];
			for (int j = 0; j < frames.length; j++) {
				actions[i][j] = numbers(frames[j]);
			}
		}
	}

	private static String[] split(String text, char separator) {
		int count = 1;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == separator) {
				count++;
			}
		}
		String[] parts = new String[count];
		int start = 0;
		for (int i = 0; i < count; i++) {
			int end = text.indexOf(separator, start);
			if (end < 0) {
				end = text.length();
			}
			parts[i] = text.substring(start, end);
			start = end + 1;
		}
		return parts;
	}

	/**
	 * The space-separated integers of one entry, for example "0 -8 -24".
	 */
	private static int[] numbers(String entry) {
		String[] parts = split(entry.trim(), ' ');
		int count = 0;
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].length() > 0) {
				count++;
			}
		}
		int[] values = new int[count];
		count = 0;
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].length() > 0) {
				values[count++] = Integer.parseInt(parts[i]);
			}
		}
		return values;
	}

	/**
	 * Starts the action at frame 0; the same action keeps running from its current frame.
	 */
	public final void setAction(int newAction) {
		if (action != newAction) {
			action = newAction;
			frame = 0;
		}
	}

	/**
	 * Steps to the next frame of the action; after the last one it wraps to 0 and counts a loop.
	 */
	public final void nextFrame() {
		frame++;
		if (frame >= frameCount()) {
			frame = 0;
			loops++;
		}
	}

	public final int frameCount() {
		return actions[action].length;
	}

	/**
	 * Plays the action on by one frame and tells whether it has looped `times` times since loops
	 * was last reset. The waiting states call it once a tick, and nothing else advances a seated
	 * customer, a waiting guard or the hero during a call.
	 */
	public final boolean hasLooped(int times) {
		nextFrame();
		return loops >= times;
	}

	public final int getWidth() {
		return rects[actions[action][frame][0]][2];
	}

	public final int getHeight() {
		return rects[actions[action][frame][0]][3];
	}

	/**
	 * Offset of the frame's top edge from the anchor at the feet, usually minus its height.
	 */
	public final int getOffsetY() {
		return actions[action][frame][2];
	}

	/**
	 * Draws the current frame with its anchor point (the feet) at x, y.
	 */
	public final void draw(Graphics g, int x, int y) {
		int[] f = actions[action][frame];
		int[] r = rects[f[0]];
		g.drawRegion(image, r[0], r[1], r[2], r[3], 0, x + f[1], y + f[2], Graphics.TOP | Graphics.LEFT);
	}

	public final void setPosition(int x, int y) {
		this.posX = x;
		this.posY = y;
	}

	public final void draw(Graphics g) {
		draw(g, posX, posY);
	}
}
