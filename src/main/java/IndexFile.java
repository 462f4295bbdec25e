import java.io.IOException;
import java.io.InputStream;

/**
 * 地图索引 /map/index.idx：每个图块资源包在 /map/image.par 中的文件号。
 * <p>
 * Layout, little-endian: u16 pack count, then one u16 file number per pack. TileMap passes
 * packFiles[pack] to ParArchive.getEntry as the file.
 */
public final class IndexFile {
	int[] packFiles;

	public IndexFile(String path) {
		// A missing or short file leaves an empty list, so no pack can be looked up.
		packFiles = new int[0];
		InputStream is = getClass().getResourceAsStream(path);
		if (is == null)
			return;
		try {
			byte[] two = new byte[2];
			readFully(is, two);
			int[] names = new int[ByteReader.readShort(two)];
			for (int i = 0; i < names.length; i++) {
				readFully(is, two);
				names[i] = ByteReader.readShort(two);
			}
			packFiles = names;
		} catch (IOException e) {
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	private static void readFully(InputStream is, byte[] b) throws IOException {
		for (int off = 0; off < b.length;) {
			int n = is.read(b, off, b.length - off);
			if (n < 0)
				throw new IOException("end of file");
			off += n;
		}
	}
}
