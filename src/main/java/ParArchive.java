import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * .par 资源包：按文件号和条目号取出一个条目的字节。
 * <p>
 * Layout, all numbers little-endian: u16 file count; then for each file a u16 entry count
 * followed by a u32 offset and a u32 length per entry; then the entry data. Offsets count from
 * the start of the archive.
 */
public final class ParArchive {
	private String path;

	public ParArchive(String path) {
		this.path = path;
	}

	/**
	 * Reads the archive resource and returns a copy of entry `entry` of file `file`. A missing
	 * resource, file or entry throws IOException.
	 */
	public final byte[] getEntry(int file, int entry) throws IOException {
		InputStream is = getClass().getResourceAsStream(path);
		if (is == null)
			throw new IOException(path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[1024];
			int n;
			while ((n = is.read(buf)) > 0)
				out.write(buf, 0, n);
		} finally {
			is.close();
		}
		byte[] data = out.toByteArray();
		byte[] two = new byte[2];
		byte[] four = new byte[4];
		int idx = 0;
		System.arraycopy(data, idx, two, 0, 2);
		idx += 2;
		int fileCount = ByteReader.readShort(two);
		if (file < 0 || file >= fileCount)
			throw new IOException(path);
		for (int f = 0; f < fileCount; f++) {
			System.arraycopy(data, idx, two, 0, 2);
			idx += 2;
			int entryCount = ByteReader.readShort(two);
			if (f == file) {
				if (entry < 0 || entry >= entryCount)
					throw new IOException(path);
				idx += entry * 8;
				System.arraycopy(data, idx, four, 0, 4);
				int offset = ByteReader.readInt(four);
				System.arraycopy(data, idx + 4, four, 0, 4);
				byte[] result = new byte[ByteReader.readInt(four)];
				System.arraycopy(data, offset, result, 0, result.length);
				return result;
			}
			idx += entryCount * 8;
		}
		throw new IOException(path);
	}
}
