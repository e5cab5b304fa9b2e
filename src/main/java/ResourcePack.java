/*
 * Reads a resource pack stream. The format is a five-byte header checked by checkHeader, a signed
 * 16-bit entry count, then per entry a readUTF name followed by an int length and that many bytes.
 * The constructor loads every entry into memory through readAllEntries. readEntry instead scans a
 * fresh stream and keeps only the entry at one index. Both readers close their stream in a finally
 * block; equals compares names and bytes in order, and hashCode hashes the names only.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

// 表示一个保存资源文件的封包。
public final class ResourcePack {

	/**
	 * Every entry of the pack in file order, loaded once by the constructor. equals and hashCode
	 * compare this array.
	 */
	private ResourceEntry[] entries;

	//| 初始化一个新的 <code>ResourcePack</code> class 并且用提供的封包来初始化它。
	//@param rpkPath 封包的路径。
	//@throws IOException 如果封包读取时出现错误。
	//@throws IllegalArgumentException 如果封包数据不正确。
	public ResourcePack( String rpkPath ) throws IOException, IllegalArgumentException {
		// getClass() here is String.class, so Class.getResourceAsStream resolves the path relative
		// to java/lang unless it starts with '/'.
		this( rpkPath.getClass().getResourceAsStream( rpkPath ) );
	}

	//| 初始化一个新的 <code>ResourcePack</code> class 并且用提供的封包来初始化它。
	//@param rpkStream 从该封包的数据流中读取。
	//@throws IOException 如果有数据读取错误。
	//@throws IllegalArgumentException 如果数据不合法。
	private ResourcePack( InputStream rpkStream ) throws IOException, IllegalArgumentException {
		entries = readAllEntries( rpkStream );
	}

	//| 获取此封包中的资源条目数。
	public final short getSize() {
		// The count was read as a signed short, so the cast loses nothing.
		return ( short ) entries.length;
	}

	//| 读取封包中位于提供的封包路径里的资源中编号为 <code>index</code> 的资源。
	//@param rpkPath 资源包的路径。
	//@param index 资源条目的从 0 开始的编号。
	//@return 提供的编号的资源条目；编号不存在时为 null。
	//@throws IOException 如果读取封包出现错误。
	//@throws IllegalArgumentException 如果封包数据不正确。
	public static ResourceEntry readEntry( final String rpkPath, final int index ) throws IOException,
			IllegalArgumentException {
		// Opens a new stream on each call, so the pack is rescanned from its header every time.
		return readEntryFrom( rpkPath.getClass().getResourceAsStream( rpkPath ), index );
	}

	private static ResourceEntry readEntryFrom( final InputStream rpkStream, final int index ) throws IOException,
			IllegalArgumentException {
		// Reuses the stream when it already is a DataInputStream.
		final DataInputStream dStream = rpkStream instanceof DataInputStream ? ( DataInputStream ) rpkStream
				: new DataInputStream( rpkStream );
		try {
			checkHeader( dStream );
			ResourceEntry entry = null;
			// Any index outside 0..numEntries - 1 leaves entry null.
			final short numEntries = dStream.readShort();
			for ( int i = 0; i < numEntries; i++ ) {
				if ( i == index ) {
					final String name = dStream.readUTF();
					final byte[] value = new byte[ dStream.readInt() ];
					dStream.readFully( value );
					entry = new ResourceEntry( name, value );
					break;
				}
				// 跳过名字和值。
				dStream.readFully( new byte[ dStream.readUnsignedShort() ] );
				dStream.readFully( new byte[ dStream.readInt() ] );
			}
			return entry;
		} finally {
			// Closing in finally releases the stream whether the read succeeds or throws. A
			// failure during close is dropped, so it cannot replace the result or the original
			// exception.
			if ( dStream != null ) {
				try {
					dStream.close();
				} catch ( final IOException ignored ) {
				}
			}
		}
	}

	// 从封包读取所有条目的名称和数据。
	private static ResourceEntry[] readAllEntries( final InputStream rpkStream ) throws IOException,
			IllegalArgumentException {
		final DataInputStream dStream = rpkStream instanceof DataInputStream ? ( DataInputStream ) rpkStream
				: new DataInputStream( rpkStream );
		try {
			checkHeader( dStream );
			// The signed 16-bit count sizes the array, so a pack holds at most 32767 entries.
			final ResourceEntry[] dest = new ResourceEntry[ dStream.readShort() ];
			for ( int i = 0; i < dest.length; i++ ) {
				// readUTF takes a two-byte length followed by modified UTF-8. The data length is a
				// four-byte big-endian int, and readFully throws EOFException if the stream ends
				// early.
				final String name = dStream.readUTF();
				final byte[] value = new byte[ dStream.readInt() ];
				dStream.readFully( value );
				dest[ i ] = new ResourceEntry( name, value );
			}
			return dest;
		} finally {
			if ( dStream != null ) {
				try {
					dStream.close();
				} catch ( final IOException ignored ) {
				}
			}
		}
	}

	//| 比较两个 <code>ResourcePack</code> 对象。
	//@param obj 要比较的对象。
	//@return 如果两者属于同一类型，而且包含名称和数据都相同的资源，则为 true，否则为 false。
	public final boolean equals( final Object obj ) {
		if ( obj instanceof ResourcePack ) {
			final ResourcePack pack = ( ResourcePack ) obj;
			// Entry counts must match, then names in order, then each entry's bytes. Order
			// matters, so the same entries in another order are unequal.
			if ( entries.length != pack.entries.length ) {
				return false;
			}
			for ( int i = 0; i < entries.length; i++ ) {
				if ( !entries[ i ].name.equals( pack.entries[ i ].name ) ) {
					return false;
				}
			}
			for ( int i = 0; i < entries.length; i++ ) {
				if ( entries[ i ].data.length != pack.entries[ i ].data.length ) {
					return false;
				}
				for ( int j = 0; j < entries[ i ].data.length; j++ ) {
					if ( entries[ i ].data[ j ] != pack.entries[ i ].data[ j ] ) {
						return false;
					}
				}
			}
			return true;
		}
		return false;
	}

	// Agrees with equals: equal packs have the same entry names in the same order.
	public final int hashCode() {
		// Starts from the entry count and folds in each name with multiplier 31. Data bytes are
		// left out, so packs with equal names but different data share a hash.
		int hash = entries.length;
		for ( int i = 0; i < entries.length; i++ ) {
			hash = hash * 31 + entries[ i ].name.hashCode();
		}
		return hash;
	}

	private static void checkHeader( final DataInputStream dStream ) throws IOException, IllegalArgumentException {
		// readByte returns a signed value, so the first byte is masked to 0..255 before it is
		// compared with 0x88; unmasked it would be -120. The || chain stops reading at the first
		// mismatching byte.
		if ( ( dStream.readByte() & 0xFF ) != 0x88 || dStream.readByte() != 0x42 /* B */
				|| dStream.readByte() != 0x49 /* I */|| dStream.readByte() != 0x4E /* N */
				|| ( dStream.readByte() & 0xFF ) != 0x9 ) {
			throw new IllegalArgumentException( "资源包数据不正确。" );
		}
	}

}
