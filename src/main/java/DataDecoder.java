/**
 * 资源数据解码：地图数据和图块图片经过这里再交给 TileMap 和 Image.createImage。
 */
public final class DataDecoder {
	/**
	 * The shipped maps and images are stored plain, and plain bytes are what TileMap and
	 * Image.createImage read, so the data is returned as it is.
	 */
	public static byte[] decode(byte[] data) {
		return data;
	}
}
