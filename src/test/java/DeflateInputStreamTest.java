/*
 * Round-trips data compressed by java.util.zip's GZIPOutputStream through DeflateInputStream,
 * reading either with read(byte[]) or byte by byte with available() before each read, optionally
 * after skip. Further tests add optional header fields, flip trailer bits, cut the input short,
 * forge invalid block headers and check that Crc32 can be chained across calls.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

public class DeflateInputStreamTest
{
	// Compresse avec GZIPOutputStream, au niveau et à la stratégie donnés.
	private static byte[] gzip(final byte[] data, final int level, final int strategy) throws IOException
	{
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The instance initializer configures the protected Deflater before any data is written.
		final GZIPOutputStream z = new GZIPOutputStream(out)
		{
			{
				def.setLevel(level);
				def.setStrategy(strategy);
			}
		};
		z.write(data);
		z.close();
		return out.toByteArray();
	}

	// Données variées sur 16 lettres : beaucoup de correspondances.
	private static byte[] random(final int n)
	{
		final Random r = new Random(n);
		final byte[] b = new byte[n];
		for (int i = 0; i < n; i++)
			b[i] = (byte) ('a' + r.nextInt(16));
		return b;
	}

	// Saute skip octets puis lit tout, par read(byte[]) ou par available() et read().
	private static byte[] inflate(final byte[] gz, final boolean bulk, final int skip) throws IOException
	{
		final InputStream in = new DeflateInputStream(new ByteArrayInputStream(gz));
		assertEquals(skip, in.skip(skip));
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final byte[] b = new byte[777];
		for (int n; bulk && (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		for (int c; !bulk && in.available() >= 0 && (c = in.read()) >= 0;)
			out.write(c);
		return out.toByteArray();
	}

	@Test
	public void inflatesStoredFixedAndDynamicBlocks() throws IOException
	{
		// Niveau, stratégie, grande taille (> buffer et fenêtre), type du premier bloc.
		final int[][] cases = { { 0, 0, 0, 0 }, { 0, 0, 1, 0 }, { -1, 0, 0, 1 }, { -1, 0, 1, 2 }, { -1, Deflater.HUFFMAN_ONLY, 1, 2 } };
		for (int[] c : cases)
		{
			final byte[] data = c[2] == 1 ? random(100000) : "abcabcabcab\u00e9".getBytes("UTF-8"), gz = gzip(data, c[0], c[1]);
			// With no header flags set, byte 10 is the first deflate byte: bit 0 is the
			// final-block flag and bits 1 and 2 the block type.
			assertEquals(c[3], (gz[10] >> 1) & 3);
			assertArrayEquals(data, inflate(gz, true, 0));
			assertArrayEquals(data, inflate(gz, false, 0));
			final int half = data.length / 2;
			assertArrayEquals(Arrays.copyOfRange(data, half, data.length), inflate(gz, true, half));
		}
	}

	@Test
	public void skipsOptionalHeaderFields() throws IOException
	{
		final byte[] data = "header".getBytes(), gz = gzip(data, -1, 0);
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Inserted after the fixed 10-byte header: XLEN 3 little-endian with three extra bytes,
		// the name n and the comment cc, each zero-ended, and two FHCRC bytes.
		out.write(gz, 0, 10);
		// FEXTRA de 3 octets, FNAME, FCOMMENT, FHCRC.
		out.write(new byte[] { 3, 0, 1, 0, 2, 'n', 0, 'c', 'c', 0, 9, 9 });
		out.write(gz, 10, gz.length - 10);
		final byte[] withFields = out.toByteArray();
		withFields[3] = 4 | 8 | 16 | 2;
		assertArrayEquals(data, inflate(withFields, false, 0));
	}

	@Test
	public void damagedCrcOrLengthThrows() throws IOException
	{
		// The trailer is the CRC-32 then the input length, four little-endian bytes each; flipping
		// bytes at gz.length - 8 and gz.length - 4 damages the low byte of each.
		final byte[] gz = gzip(random(5000), -1, 0);
		// Un octet du CRC, puis un octet de la longueur.
		for (int at = gz.length - 8; at < gz.length; at += 4)
		{
			final byte[] bad = gz.clone();
			bad[at] ^= 1;
			try
			{
				inflate(bad, true, 0);
				fail();
			}
			catch (IOException expected)
			{
			}
		}
	}

	@Test
	public void inputCutShortThrows() throws IOException
	{
		final byte[] gz = gzip(random(5000), -1, 0);
		for (final boolean bulk : new boolean[] { true, false })
		{
			try
			{
				inflate(Arrays.copyOf(gz, gz.length / 2), bulk, 0);
				fail();
			}
			catch (IOException expected)
			{
			}
		}
	}

	@Test
	public void corruptBlocksThrow() throws IOException
	{
		// Bloc final de type 3, puis bloc fixe commençant par le code 286.
		final byte[][] starts = { { 7, 0 }, { 0x1B, 0x03 } };
		for (byte[] s : starts)
		{
			// The second pattern, 0x1B then 0x03 read from bit 0 up, gives final flag 1, type 01
			// for fixed codes, then the bits 11000110, the 8-bit fixed code 198 = 0xC0 + 6 for
			// symbol 286.
			final byte[] gz = gzip(new byte[0], -1, 0);
			System.arraycopy(s, 0, gz, 10, 2);
			try
			{
				inflate(gz, false, 0);
				fail();
			}
			catch (IOException expected)
			{
			}
		}
	}

	@Test
	public void crc32ChainsOverCalls()
	{
		final byte[] data = random(1000);
		final CRC32 crc = new CRC32();
		crc.update(data, 0, data.length);
		// The value after bytes 0 to 299 is fed back in for bytes 300 to 999 and must match
		// java.util.zip.CRC32 over all 1000, compared as an int.
		assertEquals((int) crc.getValue(), Crc32.update(data, Crc32.update(data, 0, 0, 300), 300, 700));
	}
}
