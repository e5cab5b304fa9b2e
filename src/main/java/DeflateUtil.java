import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers for DeflateInputStream: gzip header, length and distance tables, Huffman codes. A
 * decoding table is a binary tree with two shorts per node (child for bit 0, then for bit 1),
 * root at node 0; a child is an internal node index, ~symbol for a leaf, or 0 when empty.
 */
final class DeflateUtil
{
	// Bits supplémentaires puis base, pour les symboles de longueur 257..285.
	static final int[] lengthTable =
	{ 0, 3, 0, 4, 0, 5, 0, 6, 0, 7, 0, 8, 0, 9, 0, 10, 1, 11, 1, 13, 1, 15, 1, 17, 2, 19, 2, 23, 2, 27, 2, 31, 3, 35, 3, 43, 3, 51, 3, 59, 4, 67, 4, 83, 4, 99, 4, 115, 5, 131, 5, 163, 5, 195, 5, 227, 0, 258 };

	// Bits supplémentaires puis base, pour les codes de distance 0..29.
	static final int[] distanceTable =
	{ 0, 1, 0, 2, 0, 3, 0, 4, 1, 5, 1, 7, 2, 9, 2, 13, 3, 17, 3, 25, 4, 33, 4, 49, 5, 65, 5, 97, 6, 129, 6, 193, 7, 257, 7, 385, 8, 513, 8, 769, 9, 1025, 9, 1537, 10, 2049, 10, 3073, 11, 4097, 11, 6145, 12, 8193, 12, 12289, 13, 16385, 13, 24577 };

	// Saute l'en-tête gzip octet par octet, sans lire au-delà.
	static void skipHeader(final InputStream in) throws IOException
	{
		// The fixed gzip header is ten bytes; only the flag byte at index 3 is kept.
		int flags = 0;
		for (int i = 0; i < 10; i++)
			if (i == 3)
				flags = readByte(in);
			else
				readByte(in);
		// FEXTRA : une longueur sur deux octets (petit-boutiste) puis les données.
		if ((flags & 4) != 0)
			for (int n = readByte(in) | (readByte(in) << 8); n > 0; n--)
				readByte(in);
		// FNAME (8) puis FCOMMENT (16) : chaînes terminées par zéro.
		for (int f = 8; f <= 16; f <<= 1)
			if ((flags & f) != 0)
				while (readByte(in) != 0)
					;
		// FHCRC : deux octets.
		if ((flags & 2) != 0)
		{
			readByte(in);
			readByte(in);
		}
	}

	// Lit un octet, la fin du flux est une erreur.
	private static int readByte(final InputStream in) throws IOException
	{
		final int c = in.read();
		// InputStream.read returns -1 at end of stream, so a header cut short fails here.
		if (c < 0)
			throw new IOException();
		return c;
	}

	// Codes fixes (RFC 1951, 3.2.6), déjà inversés. Ils sont écrits directement : computeCodes sur
	// 286 longueurs décalerait les codes de 9 bits, faute des symboles 286 et 287.
	static void initFixedCodes(final int[] litCodes, final byte[] litLengths, final int[] distCodes, final byte[] distLengths)
	{
		for (int i = 0; i < litLengths.length; i++)
		{
			// With 286 entries, symbols 280..285 get 8 bits; the array length alone decides how
			// many symbols are set.
			litLengths[i] = (byte) (i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : 8);
			// Worked values: symbol 0 gets 0x30 in 8 bits, 144 gets 0x190 in 9, 256 gets 0 in 7
			// and 280 gets 0xC0 in 8.
			litCodes[i] = i < 144 ? 0x30 + i : i < 256 ? 0x190 + i - 144 : i < 280 ? i - 256 : 0xC0 + i - 280;
		}
		for (int i = 0; i < distLengths.length; i++)
		{
			distLengths[i] = 5;
			// Every distance code is simply its own index in 5 bits.
			distCodes[i] = i;
		}
		finishCodes(litCodes, litLengths);
		finishCodes(distCodes, distLengths);
	}

	// Codes canoniques à partir des longueurs (RFC 1951, 3.2.2).
	static void computeCodes(final int[] codes, final byte[] lengths)
	{
		// Lengths must stay below 16, or the count overflows this array.
		final int[] next = new int[16];
		for (int i = 0; i < lengths.length; i++)
			next[lengths[i]]++;
		// next[len] devient le premier code de cette longueur.
		int code = 0;
		// Unused symbols were counted at length 0; clearing that count keeps them from shifting
		// the real codes.
		next[0] = 0;
		for (int len = 1; len < 16; len++)
		{
			final int count = next[len];
			// Lengths {2, 1, 3, 3} give next[1] = 0, next[2] = 2 and next[3] = 6, so the codes are
			// 10, 0, 110 and 111.
			next[len] = code;
			code = (code + count) << 1;
		}
		for (int i = 0; i < lengths.length; i++)
			codes[i] = lengths[i] == 0 ? 0 : next[lengths[i]]++;
	}

	// Inverse les bits de chaque code : le premier bit lu devient le bit 0.
	static void finishCodes(final int[] codes, final byte[] lengths)
	{
		for (int i = 0; i < lengths.length; i++)
		{
			int c = codes[i], r = 0;
			// Only the low length bits are kept: code 110 of length 3 becomes 011, which is 3.
			for (int n = lengths[i]; n > 0; n--, c >>>= 1)
				r = (r << 1) | (c & 1);
			codes[i] = r;
		}
	}

	// Construit l'arbre de décodage ; des codes en conflit ou trop de noeuds sont une erreur.
	static void buildTable(final int[] codes, final byte[] lengths, final int[] symbols, final short[] table) throws IOException
	{
		// The table is cleared first so that it can be reused for every block.
		for (int i = 0; i < table.length; i++)
			table[i] = 0;
		// Node 0 is the root and is never a child, so 0 can mark an empty slot.
		int free = 1;
		for (int i = 0; i < lengths.length; i++)
		{
			int node = 0;
			for (int n = lengths[i], c = codes[i]; n > 0; n--, c >>>= 1)
			{
				final int slot = (node << 1) | (c & 1);
				if (n == 1)
				{
					// A slot that is already taken, by a leaf or by a longer code's node, means
					// two codes collide.
					if (table[slot] != 0)
						throw new IOException();
					// Using ~ makes every symbol negative, including symbol 0 (which becomes -1),
					// so a leaf never reads as 0 or as a node.
					table[slot] = (short) ~symbols[i];
				}
				else
				{
					// A shorter code already ends here, so this code would have it as a prefix.
					if (table[slot] < 0)
						throw new IOException();
					if (table[slot] == 0)
					{
						// Node free takes slots 2*free and 2*free+1.
						if ((free << 1) >= table.length)
							throw new IOException();
						table[slot] = (short) free++;
					}
					node = table[slot];
				}
			}
		}
	}

	// Décode un symbole en consommant ses bits ; une case vide ou un manque de bits est une erreur.
	static int decodeSymbol(final long[] bitBuffer, final short[] table) throws IOException
	{
		int node = 0;
		while (true)
		{
			// bitBuffer[0] holds the pending bits, lowest first, and bitBuffer[1] holds their
			// count; the count is checked before each bit.
			if (bitBuffer[1] <= 0)
				throw new IOException();
			final int child = table[(node << 1) | (int) (bitBuffer[0] & 1)];
			bitBuffer[0] >>>= 1;
			bitBuffer[1]--;
			if (child < 0)
				return ~child;
			// An empty slot can only be reached through an incomplete code set.
			if (child == 0)
				throw new IOException();
			node = child;
		}
	}
}
