import javax.microedition.lcdui.Image;

/**
 * A strip of equal frames side by side in one image (the item bubble, ui/paopao), played once.
 * currentFrame is the frame draw shows next; it becomes -1 after the last frame has been drawn,
 * and setting it back to 0 plays the strip again.
 */
public final class Animation {
	private Image sheet;
	private int frameWidth;
	int currentFrame;
	int frameCount;

	public Animation(Image sheet, int frameWidth) {
		this.sheet = sheet;
		this.frameWidth = frameWidth;
		this.frameCount = sheet.getWidth() / frameWidth;
	}

	/**
	 * True once the strip has been played to the end, or is within `framesLeft` frames of it.
	 */
	public final boolean isFinished(int framesLeft) {
		return currentFrame == -1 || currentFrame >= frameCount - framesLeft;
	}

	/**
	 * Draws the current frame with its top-left corner at x, y on the canvas graphics, then steps
	 * to the next frame. Nothing is drawn once the strip has finished.
	 */
	public final void draw(int x, int y) {
		if (currentFrame == -1) {
			return;
		}
		GameCanvas.drawRegion(sheet, x, y, currentFrame * frameWidth, 0, frameWidth, sheet.getHeight());
		currentFrame++;
		if (currentFrame >= frameCount) {
			currentFrame = -1;
		}
	}
}
