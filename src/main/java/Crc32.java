// 计算 CRC32 的静态方法。
public final class Crc32 {
	/**
	 * Byte-wise lookup table for the reflected CRC-32 polynomial 0xEDB88320, as used by zip and
	 * PNG.
	 */
	private static final int[] crcTable = new int[ 256 ];

	static {
		for ( int b = 0; b < 256; b++ ) {
			int s = b;
			for ( int j = 8; --j >= 0; ) {
				if ( ( s & 1 ) != 0 ) {
					s = 0xedb88320 ^ s >>> 1;
				} else {
					s >>>= 1;
				}
			}
			crcTable[ b ] = s;
		}
	}

	//| 更新 CRC 值。
	//@param data 更新的数据的缓冲区。
	//@param crc 初始 CRC 值。
	//@param off 缓冲区中数据的起始位置。
	//@param len 要更新的数据长度。
	//@return 更新后的 CRC 值。
	public static int update( final byte[] data, int crc, int off, final int len ) {
		int s;
		// Reading stops at the end of the buffer even when len asks for more.
		final int end = Math.min( off + len, data.length );
		// Inverting before and after lets the result from one call be passed straight into the
		// next.
		for ( s = ~crc; off < end; ) {
			s = crcTable[ ( s ^ data[ off++ ] ) & 0xFF ] ^ s >>> 8;
		}
		return ~s;
	}
}
