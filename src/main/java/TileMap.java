import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 图块地图：解析地图数据，保存各图层的图块及图块精灵。
 */
public final class TileMap {
	/**
	 * 图块精灵数组，与 spriteDefs 一一对应
	 */
	Sprite[] tileSets;
	/**
	 * 图块数据二维数组，[layer][tile_index]
	 */
	int[][] layers;
	/**
	 * 类型为 110 的图层索引列表
	 */
	byte[] drawnLayers;
	/**
	 * 屏幕滚动偏移 X
	 */
	int scrollX;
	/**
	 * 屏幕滚动偏移 Y
	 */
	int scrollY;
	/**
	 * 可见区域列数
	 */
	int viewCols;
	/**
	 * 可见区域行数
	 */
	int viewRows;
	/**
	 * 类型 112 图层的二维副本 [row][col]
	 */
	private static int[][] walkGrid;
	/**
	 * 图块精灵定义：高 8 位为资源包索引（255 表示无），低 24 位为包内条目
	 */
	private int[] spriteDefs;
	/**
	 * 地图总列数
	 */
	int cols;
	/**
	 * 地图总行数
	 */
	int rows;
	/**
	 * 图块宽度
	 */
	int tileWidth;
	/**
	 * 图块高度
	 */
	int tileHeight;
	/**
	 * 图层数量
	 */
	private int entryCount;
	/**
	 * 各图层头信息 [layer][type, encoding, valueSize, coordSize]
	 */
	private byte[][] entries;
	/**
	 * 地图界面按键后置为 true
	 */
	boolean moved;

	public TileMap() {
	}

	/**
	 * 解析地图二进制数据并初始化精灵集合。
	 * imageNames 非 null 时按名称加载精灵图片。
	 */
	public TileMap(byte[] mapData, String[] imageNames) {
		// Layout: bytes 4-5 give the name length, then the name, a 20-byte header, a 1-byte sprite
		// count, 4 bytes per sprite definition and 8 bytes per layer entry. An IOException stops
		// parsing, and fields read before it keep their values.
		try {
			byte[] lengthBytes = new byte[2];
			System.arraycopy(mapData, 4, lengthBytes, 0, lengthBytes.length);
			int nameLength;
			byte[] nameBuf = new byte[nameLength = ByteReader.readShort(lengthBytes)];
			System.arraycopy(mapData, 6, nameBuf, 0, nameBuf.length);
			int idx = nameLength + 6;
			new String(nameBuf, "UTF-8");
			byte[] header = new byte[20];
			System.arraycopy(mapData, idx, header, 0, header.length);
			idx += header.length;
			// Little-endian unsigned 16-bit value. Bytes 0x2C, 0x01 give 44 | 256 = 300; the mask
			// drops the sign of the high byte.
			cols = header[0] & 255 | header[1] << 8 & 65535;
			rows = header[2] & 255 | header[3] << 8 & 65535;
			entryCount = header[8] & 255 | header[9] << 8 & 65535;
			tileWidth = header[10];
			tileHeight = header[11];
			byte[] countBuf = new byte[1];
			System.arraycopy(mapData, idx, countBuf, 0, countBuf.length);
			idx++;
			// The count is a signed byte, so up to 127 definitions can be listed.
			spriteDefs = new int[countBuf[0]];
			int sc;
			for (sc = 0; sc < spriteDefs.length; sc++) {
				byte[] defBuf = new byte[4];
				System.arraycopy(mapData, idx, defBuf, 0, defBuf.length);
				idx += defBuf.length;
				spriteDefs[sc] = ByteReader.readInt(defBuf);
			}
			entries = new byte[entryCount][4];
			// Columns are type, encoding, value size, coordinate size, data offset and data
			// length. The offset is absolute within mapData.
			int[][] layerMeta = new int[entryCount][6];
			for (sc = 0; sc < entryCount; sc++) {
				byte[] part = new byte[1];
				System.arraycopy(mapData, idx, part, 0, part.length);
				idx += part.length;
				layerMeta[sc][0] = (entries[sc][0] = part[0]);
				part = new byte[1];
				System.arraycopy(mapData, idx, part, 0, part.length);
				idx += part.length;
				layerMeta[sc][1] = (entries[sc][1] = part[0]);
				part = new byte[1];
				System.arraycopy(mapData, idx, part, 0, part.length);
				idx += part.length;
				layerMeta[sc][2] = (entries[sc][2] = part[0]);
				part = new byte[1];
				System.arraycopy(mapData, idx, part, 0, part.length);
				idx += part.length;
				layerMeta[sc][3] = (entries[sc][3] = part[0]);
				part = new byte[2];
				System.arraycopy(mapData, idx, part, 0, part.length);
				idx += part.length;
				layerMeta[sc][4] = ByteReader.readShort(part);
				part = new byte[2];
				System.arraycopy(mapData, idx, part, 0, part.length);
				idx += part.length;
				layerMeta[sc][5] = ByteReader.readShort(part);
			}
			// Cells are stored row-major at y * cols + x.
			for (sc = 0, layers = new int[entryCount][rows * cols]; sc < entryCount; sc++) { // decode tile layers
				// Encoding 0 is dense: rows * cols values of value-size bytes. Only sizes 1, 2 and
				// 4 are decoded, and other sizes leave 0. One-byte values are sign-extended, so
				// 0xFF reads as -1.
				if (layerMeta[sc][1] == 0) {
					int offset = layerMeta[sc][4];
					for (int i = 0; i < rows * cols; i++) {
						byte[] tile = new byte[layerMeta[sc][2]];
						System.arraycopy(mapData, offset, tile, 0, tile.length);
						offset += tile.length;
						switch (layerMeta[sc][2]) {
						case 1:
							layers[sc][i] = tile[0];
							break;
						case 2:
							layers[sc][i] = ByteReader.readShort(tile);
							break;
						case 4:
							layers[sc][i] = ByteReader.readInt(tile);
							break;
						}
					}
				} else if (layerMeta[sc][1] == 1) { // sparse (x, y, value) entries, empty cells are -1
					int readPos = 0;

					// The data length counts bytes. Each record takes 2 * coordinate size + value
					// size bytes, for example 1 + 1 + 2 = 4.
					byte[] sparseData = new byte[layerMeta[sc][5]];
					System.arraycopy(mapData, layerMeta[sc][4], sparseData, 0, sparseData.length);
					for (int i = 0; i < layers[sc].length; i++)
						layers[sc][i] = -1;
					// i and readPos advance by the same record size, so they stay equal.
					for (int i = 0; i < sparseData.length;) {
						byte[] xBytes = new byte[layerMeta[sc][3]];
						System.arraycopy(sparseData, readPos, xBytes, 0, xBytes.length);
						readPos += xBytes.length;
						byte[] yBytes = new byte[layerMeta[sc][3]];
						System.arraycopy(sparseData, readPos, yBytes, 0, yBytes.length);
						readPos += yBytes.length;
						int x = 0;
						int y = 0;
						switch (layerMeta[sc][3]) {
						case 1:
							x = xBytes[0];
							y = yBytes[0];
							break;
						case 2:
							x = ByteReader.readShort(xBytes);
							y = ByteReader.readShort(yBytes);
							break;
						case 4:
							x = ByteReader.readInt(xBytes);
							y = ByteReader.readInt(yBytes);
							break;
						}
						byte[] tileVal = new byte[layerMeta[sc][2]];
						System.arraycopy(sparseData, readPos, tileVal, 0, tileVal.length);
						readPos += tileVal.length;
						switch (layerMeta[sc][2]) {
						case 1:
							layers[sc][y * cols + x] = tileVal[0];
							break;
						case 2:
							layers[sc][y * cols + x] = ByteReader.readShort(tileVal);
							break;
						case 4:
							layers[sc][y * cols + x] = ByteReader.readInt(tileVal);
							break;
						}
						i += xBytes.length + yBytes.length + tileVal.length;
					}
				}
			}
		} catch (IOException ioe) {
			// ignore parsing IO errors
		}
		// A zero size, including one left by a failed parse, falls back to 16 so the divisions
		// below and in Sprite never divide by zero.
		if (tileWidth == 0)
			tileWidth = 16;
		if (tileHeight == 0)
			tileHeight = 16;
		// Round up so a partly visible tile on the 320x240 screen is covered. With 16 px this
		// gives 20 columns and 15 rows; with 18 px, 240 / 18 = 13 remainder 6 gives 14.
		viewCols = 320 % tileWidth == 0 ? 320 / tileWidth : 320 / tileWidth + 1;
		viewRows = 240 % tileHeight == 0 ? 240 / tileHeight : 240 / tileHeight + 1;
		drawnLayers = findDrawnLayers();
		if (imageNames == null) {
			tileSets = new Sprite[spriteDefs.length];
			Image img;
			for (int i = 0; i < tileSets.length; i++) { // build sprites from embedded resources referenced by spriteDefs
				// The top 8 bits select the pack, and 255 leaves this slot null. The low 24 bits
				// are the entry within that pack.
				int packIndex = spriteDefs[i] >>> 24;
				byte[] imageData = null;
				if (packIndex != 255) {
					// An entry that cannot be read leaves its slot null, as pack 255 does.
					try {
						imageData = DataDecoder.decode(GameCanvas.imagePar.getEntry(GameCanvas.mapIndexFile.packFiles[packIndex], spriteDefs[i] & 16777215));
						img = Image.createImage(imageData, 0, imageData.length);
						tileSets[i] = new Sprite(img, tileWidth, tileHeight);
					} catch (IOException ioe) {
					}
				}
			}
		} else {
			// With names given, the sprite count follows imageNames and spriteDefs is not used
			// here.
			tileSets = new Sprite[imageNames.length];
			for (int i = 0; i < tileSets.length; i++)
				tileSets[i] = new Sprite(GameCanvas.loadImage(imageNames[i]), tileWidth, tileHeight);
		}
		// both branches allocate the same buffer
		if (GameCanvas.targetState == 18 || GameCanvas.state == 18 || GameCanvas.state == 19)
			walkGrid = new int[rows][cols];
		else
			walkGrid = new int[rows][cols];
		// This must run after layers and walkGrid exist. walkGrid is static, so the
		// most recently constructed map owns it.
		buildWalkGrid();
	}

	/**
	 * 设置地图滚动位置，使目标点位于屏幕中心（160, 120）。
	 */
	public final void setScroll(int targetX, int targetY) {
		// Targets outside the map's pixel area leave the scroll unchanged.
		if (targetX < 0 || targetY < 0 || targetX > tileWidth * cols || targetY > tileHeight * rows)
			return;
		// Example: a 640 px wide map with target x 600 gives -440, clamped to -320. Target 50
		// gives 110, clamped to 0. The clamp to 0 is applied last, so a map narrower than the
		// screen stays at 0.
		scrollX = -(targetX - 160);
		scrollY = -(targetY - 120);
		if (scrollX < -(tileWidth * cols - 320))
			scrollX = -(tileWidth * cols - 320);
		if (scrollY < -(tileHeight * rows - 240))
			scrollY = -(tileHeight * rows - 240);
		if (scrollX > 0)
			scrollX = 0;
		if (scrollY > 0)
			scrollY = 0;
	}

	/**
	 * 绘制类型为 110 的图层，只画屏幕上可见的图块。
	 */
	public final void draw(Graphics g) {
		// Tile numbers run on across the tile sets, as in the canvas's redraw over the actors:
		// with frame counts 10 and 20, tile 15 is frame 5 of set 1. Empty cells (-1) are skipped.
		if (tileSets == null)
			return;
		int firstCol = -scrollX / tileWidth;
		int firstRow = -scrollY / tileHeight;
		for (int l = 0; l < drawnLayers.length; l++)
			for (int row = firstRow; row <= firstRow + viewRows && row < rows; row++)
				for (int col = firstCol; col <= firstCol + viewCols && col < cols; col++) {
					int tile = tileAt(col, row, drawnLayers[l]);
					int acc = 0;
					for (int k = 0; tile >= 0 && k < tileSets.length; k++) {
						if (tileSets[k] == null)
							continue;
						if (tile < acc + tileSets[k].frameCount) {
							tileSets[k].frame = tile - acc;
							tileSets[k].setPosition(scrollX + col * tileWidth, scrollY + row * tileHeight);
							tileSets[k].draw(g);
							break;
						}
						acc += tileSets[k].frameCount;
					}
				}
	}

	/**
	 * 查找类型为 110 的图层索引列表。
	 */
	private byte[] findDrawnLayers() {
		// Layer indices are stored as bytes, which holds for up to 128 layers.
		Vector vec = new Vector();
		for (int i = 0; i < entries.length; i++)
			if (entries[i][0] == 110)
				vec.addElement(new Integer(i));
		byte[] result = new byte[vec.size()];
		for (int i = 0; i < vec.size(); i++)
			result[i] = (byte) ((Integer) vec.elementAt(i)).intValue();
		return result;
	}

	/**
	 * 获取第一个类型为 111 的图层索引，没有则返回 -1。
	 */
	public final int itemLayer() {
		for (int i = 0; i < entries.length; i++)
			if (entries[i][0] == 111)
				return i;
		return -1;
	}

	/**
	 * 获取第一个类型为 112 的图层索引，没有则返回 -1。
	 */
	private int findWalkLayer() {
		for (int i = 0; i < entries.length; i++)
			if (entries[i][0] == 112)
				return i;
		return -1;
	}

	/**
	 * 判断指定坐标是否可站立：存在类型 112 图层且该处为空时不可站立。
	 */
	public final boolean canStandAt(int x, int y) {
		// Negative coordinates are not standable. With no type-112 layer, every other in-range
		// cell is.
		if (x < 0 || y < 0 || y * cols + x > layers[0].length)
			return false;
		int i = 0;
		int found;
		// This loop gives the same result as findWalkLayer() != -1.
		for (;; i++) {
			if (i >= entries.length) {
				found = 0;
				break;
			}
			if (entries[i][0] == 112) {
				found = 1;
				break;
			}
		}
		if (found != 0 && tileAt(x, y, findWalkLayer()) == -1)
			return false;
		return true;
	}

	/**
	 * 获取指定坐标与图层处的图块索引（越界返回 -1）。
	 */
	public final int tileAt(int x, int y, int layer) {
		// Off-map cells and empty sparse cells both return -1, so callers cannot tell them apart.
		if (y >= rows || x >= cols || layer > layers.length || x < 0 || y < 0)
			return -1;
		return layers[layer][y * cols + x];
	}

	/**
	 * 按当前关卡收集特定图块的位置到 GameCanvas.instance.gridCells。
	 */
	public final void collectSeats() {
		// Matches are written in order of layer, then row, then column. gridCells must have
		// room for every match, because tileCount is not bounded. Levels outside 0-23 collect
		// nothing.
		int tileCount = 0;
		switch (GameCanvas.stage) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			for (int i = 0; i < drawnLayers.length; i++)
				for (int y = 0; y < rows; y++)
					for (int ix = 0; ix < cols; ix++)
						if (tileAt(ix, y, drawnLayers[i]) == 10 || tileAt(ix, y, drawnLayers[i]) == 12
								|| tileAt(ix, y, drawnLayers[i]) == 1 || tileAt(ix, y, drawnLayers[i]) == 3) {
							GameCanvas.instance.gridCells[tileCount][0] = ix;
							GameCanvas.instance.gridCells[tileCount][1] = y;
							tileCount++;
						}
			break;
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
			for (int i = 0; i < drawnLayers.length; i++)
				for (int y = 0; y < rows; y++)
					for (int ix = 0; ix < cols; ix++)
						if (tileAt(ix, y, drawnLayers[i]) == 42 || tileAt(ix, y, drawnLayers[i]) == 44
								|| tileAt(ix, y, drawnLayers[i]) == 51 || tileAt(ix, y, drawnLayers[i]) == 53) {
							GameCanvas.instance.gridCells[tileCount][0] = ix;
							GameCanvas.instance.gridCells[tileCount][1] = y;
							tileCount++;
						}
			break;
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
			for (int i = 0; i < drawnLayers.length; i++)
				for (int y = 0; y < rows; y++)
					for (int ix = 0; ix < cols; ix++)
						if (tileAt(ix, y, drawnLayers[i]) == 60 || tileAt(ix, y, drawnLayers[i]) == 62
								|| tileAt(ix, y, drawnLayers[i]) == 74 || tileAt(ix, y, drawnLayers[i]) == 72) {
							GameCanvas.instance.gridCells[tileCount][0] = ix;
							GameCanvas.instance.gridCells[tileCount][1] = y;
							tileCount++;
						}
			break;
		}
	}

	/**
	 * 将类型 112 图层复制到 walkGrid。
	 */
	private void buildWalkGrid() {
		// Without a type-112 layer, the freshly allocated buffer stays all zeros.
		if (findWalkLayer() == -1)
			return;
		if (GameCanvas.targetState == 18 || GameCanvas.state == 18 || GameCanvas.state == 19) {
			for (int y = 0; y < rows; y++)
				for (int ix = 0; ix < cols; ix++) {
					int i = tileAt(ix, y, findWalkLayer());
					walkGrid[y][ix] = i;
				}
		} else
			for (int y = 0; y < rows; y++)
				for (int ix = 0; ix < cols; ix++) {
					int i = tileAt(ix, y, findWalkLayer());
					walkGrid[y][ix] = i;
				}
	}

	/**
	 * 释放精灵引用，协助 GC。
	 */
	public final void releaseTileSets() {
		// Calling this again does nothing once tileSets is null.
		if (tileSets != null) {
			for (int i = 0; i < tileSets.length; i++)
				tileSets[i] = null;
			tileSets = null;
		}
	}
}
