import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
	private Image image;

	int cellWidth;
	int cellHeight;

	private int columns; // number of columns in sprite sheet
	private int rows; // number of rows in sprite sheet

	int frame; // current animation frame index

	private int posX;
	private int posY;

	int frameCount; // total frames available
	private int clipHeight; // visible clip height while drawing

	public Sprite(Image sheet, int frameWidth, int frameHeight) {
		this.image = sheet;
		this.cellWidth = frameWidth;
		this.cellHeight = frameHeight;

		this.clipHeight = frameHeight;

		// Integer division ignores leftover pixels. A 100x32 sheet with 16x16 cells has 6 columns
		// and 2 rows, giving 12 frames.
		this.columns = sheet.getWidth() / frameWidth;
		this.rows = sheet.getHeight() / frameHeight;

		this.frameCount = this.columns * this.rows;
	}

	public final void setPosition(int x, int y) {
		this.posX = x;
		this.posY = y;
	}

	public final void draw(Graphics g) {
		if (frame >= frameCount || frame < 0)
			return;
		if (image == null) {
			return;
		}
		g.setClip(posX, posY, cellWidth, clipHeight);
		// The sheet is shifted so the frame lands at the position. Frame 7 with 6 columns is
		// column 1, row 1.
		g.drawImage(image, posX - (frame % columns) * cellWidth, posY - (frame / columns) * cellHeight, 0);
		g.setClip(0, 0, 320, 240);
	}
}
