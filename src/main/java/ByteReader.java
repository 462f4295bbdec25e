/**
 * 小端字节读取：地图数据、资源包和索引文件中的数值都按小端存放。
 */
public final class ByteReader {
	/**
	 * Little-endian unsigned 16-bit value of b[0], b[1]. Bytes 0x2C, 0x01 give 300.
	 */
	public static int readShort(byte[] b) {
		return b[0] & 255 | b[1] << 8 & 65535;
	}

	/**
	 * Little-endian 32-bit value of b[0] to b[3]. A top byte of 0xFF gives a negative value, so
	 * callers read the top 8 bits with >>> 24.
	 */
	public static int readInt(byte[] b) {
		return b[0] & 255 | (b[1] & 255) << 8 | (b[2] & 255) << 16 | b[3] << 24;
	}
}
