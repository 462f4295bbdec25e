import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
	ShopScreen shop;

	public Actor2 player = null;
	private Image backdrop;

	public byte mode2;

	static byte keyDirX = 0;

	static byte savedByte2 = 0;

	static byte alertLevel = 0;

	static byte flag = 0;

	static byte keyRepeat = 0;

	static byte keyFire = 0;

	static byte blinkTimer = 0;

	static byte actionKey = 0;


	static byte actionCount = 0;


	static byte savedByte10 = 0;


	static byte pointerMode = 0;


	static byte dirZ = 0;

	static byte savedByte13 = 0;

	// Scales every colour channel by blendFactor / 255 and makes the pixels
	// opaque; on failure the source image is returned unchanged.
	private static Image tintImage(Image srcImage, int baseColor,
			int blendFactor) {
		int w = srcImage.getWidth();
		int h = srcImage.getHeight();
		Image tintedImage = srcImage;
		int[] rgb = null;
		try {
			rgb = new int[w * h];
			srcImage.getRGB(rgb, 0, w, 0, 0, w, h);
			int a, argb = 0, rgba;
			for (int i = 0; i < rgb.length; i++) {
				rgba = rgb[i];
				a = 0xFF << 24;
				// Integer arithmetic truncates. For example, blendFactor 128 on a channel of 200
				// gives 128 * 200 / 255 = 100.
				argb = blendFactor * ((rgba >> 16) & 0xff) / 0xff;
				argb = 0 + (argb << 16);
				argb += blendFactor * ((rgba >> 8) & 0xff) / 0xff << 8;
				argb += blendFactor * (rgba & 0xff) / 0xff;
				rgb[i] = a + argb;
			}
			tintedImage = Image.createRGBImage(rgb, w, h, true);
		} catch (Error e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tintedImage;
	}

	// Copies every non-transparent pixel at half opacity; fully transparent
	// pixels stay transparent.
	private static Image makeSemiTransparent(int srcColor, Image srcImage,
			int n, int targetcolor, int w, int h) {
		int[] rgb = new int[w * h];
		int[] temp = new int[w * h];
		// If getRGB fails, rgb stays all zero, and the result is a fully transparent w x h image.
		try {
			srcImage.getRGB(rgb, 0, w, 0, 0, w, h);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i < rgb.length; i++) {
			if (rgb[i] >>> 24 != 0) {
				// An alpha of 127 is just under half of 255.
				temp[i] = (127 << 24) | (rgb[i] & 0xffffff);
			}
		}

		return Image.createRGBImage(temp, w, h, true);
	}

	/**
	 * Writes 24 ints, 24 booleans, the 13 static bytes, the sound flag, 6 item counts and the coin
	 * total. loadGame reads this same layout in this same order, so any change must be made in
	 * both places.
	 */
	public final void saveGame() {

		try {
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			DataOutputStream ds = new DataOutputStream(bs);
			// Only the current stage's best value is merged in, and a lower new value never
			// overwrites a higher saved one.
			if (bestValues[stage] > savedValues[stage]) {
				savedValues[stage] = bestValues[stage];
			}
			for (int i = 0; i < savedValues.length; i++) {
				ds.writeInt(savedValues[i]);
			}
			for (int i = 0; i < levelData.passedLevels.length; i++) {
				ds.writeBoolean(levelData.passedLevels[i]);
			}

			ds.writeByte(keyDirX);
			ds.writeByte(savedByte2);
			ds.writeByte(alertLevel);
			ds.writeByte(flag);
			ds.writeByte(keyRepeat);
			ds.writeByte(keyFire);
			ds.writeByte(blinkTimer);
			ds.writeByte(actionKey);
			ds.writeByte(actionCount);
			ds.writeByte(savedByte10);
			ds.writeByte(pointerMode);
			ds.writeByte(dirZ);
			ds.writeByte(savedByte13);

			ds.writeBoolean(Config.soundOn);

			for (int i = 0; i < ShopScreen.itemCounts.length; i++) {
				ds.writeInt(ShopScreen.itemCounts[i]);
			}
			ds.writeInt(ShopScreen.coins);

			RecordStore rs;
			// The save is a single record in the "restaurant" store. Later saves overwrite record
			// 1, and the first addRecord in a new store gets ID 1.
			rs = RecordStore.openRecordStore("restaurant", true);
			byte[] data = bs.toByteArray();

			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, data, 0, data.length);
			} else {

				rs.addRecord(data, 0, data.length);
			}

			rs.closeRecordStore();

			bs.close();
			ds.close();
		} catch (Exception e) {
			System.out.println(new StringBuffer("e===..").append(e.getMessage())
					.toString());
		}
	}

	private void loadGame() {
		try {
			RecordStore rs;
			rs = RecordStore.openRecordStore("restaurant", true);

			// If no record exists yet, all fields keep their in-memory defaults.
			if (rs.getNumRecords() > 0) {

				byte[] recData = rs.getRecord(1);
				ByteArrayInputStream bais = new ByteArrayInputStream(recData);

				DataInputStream dis = new DataInputStream(bais);
				// The sizes 24 and 6 are fixed here. They must equal the lengths that saveGame
				// wrote, or every later field is read from the wrong offset.
				savedValues = new int[24];
				for (int i = 0; i < savedValues.length; i++) {
					savedValues[i] = dis.readInt();
				}
				levelData.passedLevels = new boolean[24];
				for (int i = 0; i < levelData.passedLevels.length; i++) {
					levelData.passedLevels[i] = dis.readBoolean();
				}

				keyDirX = dis.readByte();
				savedByte2 = dis.readByte();
				alertLevel = dis.readByte();
				flag = dis.readByte();
				keyRepeat = dis.readByte();
				keyFire = dis.readByte();
				blinkTimer = dis.readByte();
				actionKey = dis.readByte();
				actionCount = dis.readByte();
				savedByte10 = dis.readByte();
				pointerMode = dis.readByte();
				dirZ = dis.readByte();
				savedByte13 = dis.readByte();

				Config.soundOn = dis.readBoolean();

				ShopScreen.itemCounts = new int[6];
				for (int i = 0; i < ShopScreen.itemCounts.length; i++) {
					ShopScreen.itemCounts[i] = dis.readInt();
				}
				ShopScreen.coins = dis.readInt();
				dis.close();
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			System.out.println("读取出错..");
		}
	}

	/**
	 * Resets progress in memory and keeps level 0 unlocked. The result is true on every path.
	 */
	public final boolean clearSave() {
		try {
			for (int i = 0; i < savedValues.length; i++) {
				savedValues[i] = 0;
			}

			for (int i = 0; i < levelData.passedLevels.length; i++) {
				levelData.passedLevels[i] = false;
			}
			levelData.passedLevels[0] = true;
			RecordStore.deleteRecordStore("S1");
		} catch (Exception e) {
			return true;
		}
		return true;
	}

	/**
	 * Drops every image and sprite reference so they can be collected. Each one must be reloaded
	 * before it is drawn again.
	 */
	private void releaseImages() {

		if (expressionFrames != null) {
			for (int i = 0; i < expressionFrames.length; i++)
				expressionFrames[i] = null;
			expressionFrames = null;
		}

		if (bubbleImage != null)
			bubbleImage = null;
		if (headImage != null)
			headImage = null;
		if (cookImage != null)
			cookImage = null;
		if (arrowImage2 != null)
			arrowImage2 = null;
		if (boyImage != null)
			boyImage = null;
		if (girlImage != null)
			girlImage = null;
		if (doorImage != null)
			doorImage = null;
		if (babaImage != null)
			babaImage = null;
		if (counterImage != null)
			counterImage = null;
		if (bubbleImage2 != null)
			bubbleImage2 = null;

		if (qipaoImage != null)
			qipaoImage = null;

		if (coinImage != null)
			coinImage = null;

		if (backdrop != null)
			backdrop = null;
		if (levelData.expressionImage != null)
			levelData.expressionImage = null;
		if (levelData.bubbleImage != null)
			levelData.bubbleImage = null;

		if (Actor.shared.bodyImage != null) {
			Actor.shared.bodyImage = null;
		}
		if (Actor.shared.faceImage != null) {
			Actor.shared.faceImage = null;
		}
		if (Actor.shared.itemImage != null) {
			Actor.shared.itemImage = null;
		}
		if (levelData.mapImages[0] != null)
			levelData.mapImages[0] = null;
		if (levelData.mapImages[1] != null)
			levelData.mapImages[1] = null;
		if (levelData.mapImages[2] != null)
			levelData.mapImages[2] = null;

		if (heartImage != null)
			heartImage = null;
		if (beijuImage != null)
			beijuImage = null;
		if (canjuImage != null)
			canjuImage = null;
		// cameraOffset is static, so this clears it for every instance.
		if (cameraOffset != null)
			cameraOffset = null;
		if (background2 != null)
			background2 = null;
		if (batterNumImage != null)
			batterNumImage = null;
		if (batterImage != null)
			batterImage = null;
		if (browImage != null)
			browImage = null;
		if (activeButton != null)
			activeButton = null;
		if (diNumImage != null)
			diNumImage = null;
		if (button1Image != null)
			button1Image = null;

		if (overlayImages != null) {
			for (int i = 0; i < overlayImages.length; i++)
				overlayImages[i] = null;
		}
		overlayImages = null;

		if (anim2 != null)
			anim2 = null;

		anim3 = null;

		anim4 = null;

		anim5 = null;

		if (levelData.ballImage != null)
			levelData.ballImage = null;
	}

	public GameMenuScreen levelData = new GameMenuScreen();

	public Image background2 = null;

	private Image batterImage = null;

	private Image batterNumImage = null;

	public static int buttonWidth = 0;

	public int buttonHeight = 0;

	public int cursorY2 = 0;

	private Image browImage = null;

	private Image diNumImage = null;

	private Sprite activeButton = null;

	private int animTicks;

	public int[] bestScores = new int[24];

	public int barSegments = 12;

	public static int frameDelayMs = 50;

	public static int stage = 0;

	public int[] bestValues = new int[24];

	public int[] savedValues = new int[24];

	/**
	 * With barSegments 12 and frameDelayMs 50 this is 12 * 60 * 1000 / 20 = 36000. If frameDelayMs
	 * is above 1000, 1000 / frameDelayMs is 0 and this throws ArithmeticException.
	 */
	public final int getTimeLimit() {
		return barSegments * 60 * 1000 / (1000 / frameDelayMs);
	}

	/**
	 * With 50 this gives 20. A value of 0 throws ArithmeticException.
	 */
	public static int getFrameDelay() {
		return 1000 / frameDelayMs;
	}

	static Camera cameraOffset = new Camera();

	private Image[] expressionFrames;

	public Image bubbleImage;

	private Image headImage;

	public Image cookImage;

	private Image arrowImage2;

	public Image boyImage;

	public Image girlImage;

	public Image doorImage;

	public Image babaImage;

	public Image counterImage;

	public Image bubbleImage2;

	public Image qipaoImage;

	public Image coinImage;

	private Image[] overlayImages;

	public Image heartImage;

	private Image beijuImage;

	public Image canjuImage;

	public Image buttonImage;

	/**
	 * These size helpers return 0 while their image is not loaded, so layout code can call them
	 * before loading.
	 */
	private int getButtonHalfWidth() {
		int m = 0;
		if (buttonImage != null) {
			m = buttonImage.getWidth() >> 1;
		}
		return m;
	}

	private int getButtonHeight() {
		int m = 0;
		if (buttonImage != null) {
			m = buttonImage.getHeight();
		}
		return m;
	}

	/**
	 * button1Image is treated as a strip of six equal frames. For example, a width of 300 gives
	 * frames 50 pixels wide.
	 */
	private int getButton1FrameWidth() {
		int m = 0;
		if (button1Image != null) {
			m = button1Image.getWidth() / 6;
		}
		return m;
	}

	private int getButton1Height() {
		int m = 0;
		if (button1Image != null) {
			m = button1Image.getHeight();
		}
		return m;
	}

	public Image button1Image;

	Sprite anim2;

	private Sprite anim3;

	private Sprite anim4;

	private Sprite anim5;
}
