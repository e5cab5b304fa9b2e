import java.io.IOException;
import java.io.InputStream;

/**
 * Inflates a raw Deflate stream after skipping the header. State 0 reads a block header, 1 decodes
 * block data, 2 checks the trailer and 3 means finished.
 */
public final class DeflateInputStream extends InputStream
{
	// Ordre du tableau de longueur de code.
	private static final int[] codeLengthOrder =
	{ 16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15 };

	// Ordre original.
	private static final int[] identityOrder =
	{ 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18 };

	// Flux d'entrée.
	private InputStream source;

	// Indique si la source a été épuisée.
	private boolean eof;

	// Indique si le bloc est le bloc final.
	private boolean finalBlock;

	// Indique la longueur restante d'un bloc non compressé.
	private int storedLength;

	// Le type de bloc.
	private int blockType;

	// L'état de la machine à état du décompresseur.
	private byte state;

	// Le buffer de bits.
	private long[] bitBuffer;

	// La table de Huffman contenant les codes de longueur et de litéral.
	private short[] litLenTable;

	// La table de Huffman contenant les codes de distance.
	private short[] distTable;

	// Un buffer circulaire utilisé pendant la résolution des distances et
	// longueurs du code de Huffman.
	private byte[] window;

	// L'index de l'octet suivant du tableau window.
	private int writePos;

	// Le buffer d'octets.
	private byte[] buffer;

	// La position de l'octet suivant.
	private int readPos;

	// La dernière position : la fin du bloc de données lisible.
	private int bufferEnd;

	// Le début des données produites depuis le dernier calcul de la somme de contrôle.
	private int blockStart;

	// Le nombre d'octets sortant après inflation.
	private long totalOut;

	// Une somme de contrôle de 32 bits.
	private int checksum;

	// Indique si la somme de contrôle est valide.
	private boolean checksumOk;

	// Un buffer temporaire pour remplir le buffer de bits.
	private byte[] tmp;

	// Construction d'un nouvel inflateur.
	public DeflateInputStream(InputStream in) throws IOException
	{
		this.source = in;
		this.state = 0;
		// Index 0 holds pending bits, least significant first; index 1 holds how many of them are
		// valid.
		this.bitBuffer = new long[2];
		this.litLenTable = new short[1152];
		this.distTable = new short[128];
		// The 32 KiB window is the largest back-reference distance Deflate allows, which is why
		// positions wrap with & 0x7FFF.
		this.window = new byte[1 << 15];
		// The 300 bytes kept free in fillBuffer exceed the longest match of 258 bytes, so one
		// symbol never overflows this buffer.
		this.buffer = new byte[1324];
		this.tmp = new byte[8];
		DeflateUtil.skipHeader(in);
	}

	// Ferme le flux source et libère les buffers.
	public final void close() throws IOException
	{
		this.source.close();
		this.bitBuffer = null;
		this.litLenTable = null;
		this.distTable = null;
		this.window = null;
		this.buffer = null;
		this.tmp = null;
	}

	// Indique le nombre d'octets disponibles dans le buffer.
	public final int available() throws IOException
	{
		// Refills whenever less than length - 300 bytes are buffered, so the count can grow
		// between calls.
		if (this.bufferEnd - this.readPos < this.buffer.length - 300)
			fillBuffer();
		return this.bufferEnd - this.readPos;
	}

	// Saute un nombre donné d'octets.
	public final long skip(long bytes) throws IOException
	{
		long skipped = bytes;
		for (; skipped > 0; skipped -= 1)
			if (read() < 0)
				break;
		return (bytes - skipped);
	}

	// Lit un octet depuis le buffer.
	public final int read() throws IOException
	{
		if (this.state == 3 && !this.checksumOk)
			throw new IOException();
		if (this.bufferEnd - this.readPos == 0)
			fillBuffer();
		// Before the trailer, nothing decoded means the input ran out early.
		if (this.bufferEnd - this.readPos == 0 && this.state != 3)
			throw new IOException();
		if (this.bufferEnd - this.readPos == 0)
			return -1;
		else
			return (this.buffer[this.readPos++] + 256) & 0xFF;
	}

	// Lit un nombre d'octets donné depuis le buffer.
	public final int read(byte[] b) throws IOException
	{
		return read(b, 0, b.length);
	}

	// Lit un nombre donnée d'octets dans un tableau d'octets donné, depuis un
	// index jusqu'a l'octet len dans le tableau.
	public final int read(byte b[], final int off, final int len) throws IOException
	{
		if (b == null)
			throw new NullPointerException();
		if (off < 0 || off > b.length || len < 0 || off + len > b.length || off + len < 0)
			throw new IndexOutOfBoundsException();
		if (len == 0)
			return 0;

		int intC;
		if ((intC = read()) == -1)
			return -1;
		b[off] = (byte) intC;

		int i = 1;
		// Once at least one byte is stored, a later IOException ends the read early and the count
		// so far is returned; a failed trailer check is thrown again by the next read().
		try
		{
			while (i < len && (intC = read()) != -1)
			{
				b[off + i] = (byte) intC;
				i++;
			}
		}
		catch (IOException ee)
		{
		}
		return i;
	}

	// Copie une séquence d'octets de la fenêtre vers un buffer.
	private void copyFromWindow(final int offset, final int length, final byte[] buf, final int pos)
	{
		// The copy wraps around the end of the circular window when offset + length reaches its
		// size.
		if (offset + length < this.window.length)
			System.arraycopy(this.window, offset, buf, pos, length);
		else
		{
			System.arraycopy(this.window, offset, buf, pos, this.window.length - offset);
			System.arraycopy(this.window, 0, buf, this.window.length - offset + pos, length - (this.window.length - offset));
		}
	}

	// Copie une séquence d'octets d'un buffer vers la fenêtre.
	private void copyToWindow(final int offset, final int len, final byte[] buf, final int pos)
	{
		if (len + offset < this.window.length)
			System.arraycopy(buf, pos, this.window, offset, len);
		else
		{
			System.arraycopy(buf, pos, this.window, offset, this.window.length - offset);
			System.arraycopy(buf, pos + (this.window.length - offset), this.window, 0, len - (this.window.length - offset));
		}
	}

	// Reempli le buffer d'octets.
	private void fillBuffer() throws IOException
	{
		byte[] d = this.window, b = this.buffer;
		// Unread bytes move to the front, and blockStart marks where new output begins for the
		// checksum and byte count.
		System.arraycopy(b, this.readPos, b, 0, this.bufferEnd - this.readPos);
		this.bufferEnd -= this.readPos;
		this.readPos = 0;
		this.blockStart = this.bufferEnd;

		if (this.storedLength == 0 && this.bitBuffer[1] < 15)
			fillBitBuffer();

		// Decoding stops when free space falls to 300 bytes, when input bits run out or when the
		// final block is done.
		while (this.buffer.length - this.bufferEnd > 300 && (this.bitBuffer[1] > 0 || this.storedLength > 0) && this.state != 3)
		{
			if (this.state == 0)
				readBlockHeader();
			if (this.state == 1)
			{
				if (this.blockType == 0)
				{
					if (this.storedLength > 0)
					{
						// Stored data is copied straight from the source, limited by both the
						// bytes left in the block and the free buffer space.
						final int remain = this.buffer.length - this.bufferEnd > this.storedLength ? this.storedLength : this.buffer.length - this.bufferEnd;
						final int l = this.source.read(b, this.bufferEnd, remain);
						if (l < 0)
							throw new IOException();
						copyToWindow(this.writePos, l, b, this.bufferEnd);
						this.bufferEnd += l;
						this.writePos = (this.writePos + l) & 0x7FFF;
						this.storedLength -= l;
					}
					else
					{
						if (this.finalBlock)
							this.state = 2;
						else
							this.state = 0;
						if (this.bitBuffer[1] < 15)
							fillBitBuffer();
					}
				}
				else
				{
					if (this.bitBuffer[1] < 15)
						fillBitBuffer();
					int code;
					if ((code = DeflateUtil.decodeSymbol(this.bitBuffer, this.litLenTable)) < 256)
					{
						d[this.writePos] = (byte) code;
						this.writePos = (this.writePos + 1) & 0x7FFF;
						b[this.bufferEnd] = (byte) code;
						this.bufferEnd++;
					}
					else if (code != 256)
					{
						// Lengths use symbols 257..285; anything above is rejected as corrupt.
						if (code > 285)
							throw new IOException();
						// Each length symbol has two table entries: the count of extra bits, then
						// the base value.
						final int l = readBits(DeflateUtil.lengthTable[((code - 257) << 1)]) + DeflateUtil.lengthTable[(((code - 257) << 1) + 1)];
						int distCode;
						if (this.bitBuffer[1] < 15)
							fillBitBuffer();
						distCode = DeflateUtil.decodeSymbol(this.bitBuffer, this.distTable);
						final int distance = readBits(DeflateUtil.distanceTable[(distCode << 1)]) + DeflateUtil.distanceTable[((distCode << 1) + 1)];
						int dd = this.writePos - distance;
						dd += dd < 0 ? d.length : 0;
						// Copies go in chunks of one distance so a match may overlap its own
						// output. Distance 3 and length 8 give two chunks of 3, then a remainder
						// of 2.
						final int c = l / distance, r = l - distance * c;
						for (int j = 0; j < c; ++j)
						{
							copyFromWindow(dd, distance, b, this.bufferEnd);
							copyToWindow(this.writePos, distance, b, this.bufferEnd);
							this.bufferEnd += distance;
							this.writePos = (this.writePos + distance) & 0x7FFF;
						}
						copyFromWindow(dd, r, b, this.bufferEnd);
						copyToWindow(this.writePos, r, b, this.bufferEnd);
						this.bufferEnd += r;
						this.writePos = (this.writePos + r) & 0x7FFF;
					}
					else if (this.finalBlock)
						this.state = 2;
					else
						this.state = 0;
					if (this.bitBuffer[1] < 15)
						fillBitBuffer();
				}
			}
			if (this.state == 2)
			{
				this.state = 3;
				this.totalOut += this.bufferEnd - this.blockStart;
				// The last output is folded into the checksum before the trailer is read.
				this.checksum = Crc32.update(b, this.checksum, this.blockStart, this.bufferEnd - this.blockStart);
				// Drops the bits left before the next byte boundary, since the trailer is
				// byte-aligned.
				readBits(this.bitBuffer[1] & 0x07);
				// The trailer holds the CRC-32 and then the output length modulo 2^32, both
				// little-endian. Either mismatch throws.
				final int checkcrc32 = readBits(8) | (readBits(8) << 8) | (readBits(8) << 16) | (readBits(8) << 24), check2 = readBits(8) | (readBits(8) << 8) | (readBits(8) << 16) | (readBits(8) << 24);
				this.checksumOk = ((check2 & 0xFFFFFFFFL) == (this.totalOut & 0xFFFFFFFFL));
				this.checksumOk &= this.checksum == checkcrc32;
				if (!this.checksumOk)
					throw new IOException();
			}
		}
		// Without the trailer, the checksum and count still cover every byte produced in this
		// call.
		if (this.state != 3)
		{
			this.totalOut += this.bufferEnd - this.blockStart;
			this.checksum = Crc32.update(b, this.checksum, this.blockStart, this.bufferEnd - this.blockStart);
		}
	}

	// Lit l'en-tête d'un bloc.
	private void readBlockHeader() throws IOException
	{
		final byte[] llLengths = new byte[286], distLengths = new byte[30], codeLengths = new byte[19];
		int[] distCodes = new int[30], distOffset = new int[30], llCodes = new int[286], llOffset = new int[286], codelenCodes = new int[19];
		final short[] codelenTable = new short[76];
		this.finalBlock = (readBits(1) == 1);
		this.blockType = readBits(2);
		if (this.blockType == 3)
			throw new IOException();
		if (this.blockType == 1)
		{
			DeflateUtil.initFixedCodes(llCodes, llLengths, distCodes, distLengths);
			for (int i = 0; i < 286; i++)
				llOffset[i] = i;
			for (int i = 0; i < 30; i++)
				distOffset[i] = i;
			DeflateUtil.buildTable(llCodes, llLengths, llOffset, this.litLenTable);
			DeflateUtil.buildTable(distCodes, distLengths, distOffset, this.distTable);
		}
		else if (this.blockType == 2)
		{
			// The header gives literal/length codes minus 257, distance codes minus 1 and
			// code-length codes minus 4.
			final int numLLCodes = readBits(5), numDistCodes = readBits(5), numCodeLenCodes = readBits(4);
			for (int i = 0; i < numCodeLenCodes + 4; i++)
				codeLengths[codeLengthOrder[i]] = (byte) readBits(3);
			DeflateUtil.computeCodes(codelenCodes, codeLengths);
			DeflateUtil.finishCodes(codelenCodes, codeLengths);
			DeflateUtil.buildTable(codelenCodes, codeLengths, identityOrder, codelenTable);
			for (int i = 0; i < llLengths.length; i++)
				llLengths[i] = 0;
			for (int i = 0; i < distLengths.length; i++)
				distLengths[i] = 0;
			byte x = 0;
			int i = 0;
			while (i < numLLCodes + 257 + numDistCodes + 1)
			{
				if (this.bitBuffer[1] < 15)
					fillBitBuffer();
				int lengthCode;
				int repeat;
				// Symbols 0..15 are lengths; 16 repeats the previous length 3 to 6 times, 17
				// writes 3 to 10 zeros and 18 writes 11 to 138 zeros.
				if ((lengthCode = DeflateUtil.decodeSymbol(this.bitBuffer, codelenTable)) < 16)
				{
					x = (byte) lengthCode;
					repeat = 1;
				}
				else if (lengthCode == 16)
					repeat = readBits(2) + 3;
				else if (lengthCode == 17)
				{
					x = 0;
					repeat = readBits(3) + 3;
				}
				else if (lengthCode == 18)
				{
					x = 0;
					repeat = readBits(7) + 11;
				}
				else
					repeat = lengthCode;
				// One run may cross from the literal/length lengths into the distance lengths.
				for (int j = 0; j < repeat; j++, i++)
					if (i < (numLLCodes + 257))
						llLengths[i] = x;
					else
						distLengths[i - (numLLCodes + 257)] = x;
			}
			DeflateUtil.computeCodes(llCodes, llLengths);
			for (i = 0; i < llOffset.length; i++)
				llOffset[i] = i;
			DeflateUtil.finishCodes(llCodes, llLengths);
			DeflateUtil.buildTable(llCodes, llLengths, llOffset, this.litLenTable);
			for (i = 0; i < distCodes.length; i++)
				distOffset[i] = i;
			DeflateUtil.computeCodes(distCodes, distLengths);
			DeflateUtil.finishCodes(distCodes, distLengths);
			DeflateUtil.buildTable(distCodes, distLengths, distOffset, this.distTable);
		}
		else
		{
			readBits(this.bitBuffer[1] & 0x07);// Saute.
			this.storedLength = (readBits(8) | (readBits(8) << 8));
			if (this.bitBuffer[1] < 15)
				fillBitBuffer();
			final int l2 = readBits(8) | (readBits(8) << 8);
			// A stored block's length is followed by its complement, so both must sum to 0xFFFF.
			if ((this.storedLength + l2) != 0xFFFF)
				throw new IOException();
			// Bytes already held in the bit buffer are drained first; the rest are read directly
			// from the source in fillBuffer.
			while (this.bitBuffer[1] != 0 && this.storedLength > 0)
			{
				final int c = readBits(8);
				this.window[this.writePos] = (byte) c;
				this.writePos = ((this.writePos + 1) & 0x7FFF);
				this.buffer[this.bufferEnd] = (byte) c;
				this.bufferEnd++;
				this.storedLength--;
			}
		}
		this.state = 1;
	}

	// Lit le nombre de bits donné.
	private int readBits(final long count) throws IOException
	{
		if (count == 0)
			return 0;
		if (this.bitBuffer[1] < count)
			fillBitBuffer();
		// The int mask limits one call to at most 31 bits.
		final int bits = ((int) (this.bitBuffer[0] & ((1 << (int) count) - 1)));
		this.bitBuffer[0] >>>= (int) count;
		this.bitBuffer[1] -= count;
		return bits;
	}

	// Remplie le buffer de bits.
	private void fillBitBuffer() throws IOException
	{
		if (!this.eof)
		{
			// Reads only whole bytes that still fit in 64 bits: with 10 bits held, 6 bytes are
			// read.
			final int need = (int) (7 - (this.bitBuffer[1] / 8));
			int numRead;
			if ((numRead = this.source.read(this.tmp, 0, need)) == -1)
				this.eof = true;
			for (int i = 0; i < numRead; i++)
			{
				// Clears the slot before OR-ing in the byte, because bits above the valid count
				// may hold leftovers.
				this.bitBuffer[0] &= ~(0xFFL << ((int) this.bitBuffer[1]));
				if (this.tmp[i] < 0)
					this.bitBuffer[0] |= ((long) (this.tmp[i] + 256)) << ((int) this.bitBuffer[1]);
				else
					this.bitBuffer[0] |= ((long) this.tmp[i]) << ((int) this.bitBuffer[1]);
				this.bitBuffer[1] += 8;
			}
		}
	}
}
