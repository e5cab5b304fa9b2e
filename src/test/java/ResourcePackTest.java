/*
 * Writes four small packs once, then checks four rules. Packs compare equal only entry for entry
 * and in the same order. An index past the count reads as null. Entries still come out whole from
 * a stream that gives one byte per read or skip. A pack whose signature differs in its last byte
 * is refused.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

// Small packs, written beside the test classes. The build lays that folder over java.base too, so
// ResourcePack's path constructor finds them through String's class, as it finds /game.rpk.
public class ResourcePackTest
{
    /**
     * Header of every valid test pack; bad.rpk changes only its last byte.
     */
    private static final byte[] SIGNATURE = {(byte) 0x88, 'B', 'I', 'N', 0x09};

    // Writes the signature, the count, then each name and data pair.
    private static void pack(String name, byte[] signature, Object... entries) throws Exception
    {
        // The folder that holds the compiled test classes, where the packs are written.
        File folder = new File(ResourcePackTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(folder, name)));
        out.write(signature);
        // Entries alternate name and data, so the count is half the arguments. For example, "a",
        // {1, 2}, "b", {3} writes a count of 2.
        out.writeShort(entries.length / 2);
        for (int i = 0; i < entries.length; i += 2)
        {
            byte[] data = (byte[]) entries[i + 1];
            // writeUTF puts a two-byte length before the name, and writeInt a four-byte length
            // before the data.
            out.writeUTF((String) entries[i]);
            out.writeInt(data.length);
            out.write(data);
        }
        out.close();
    }

    @BeforeClass
    public static void packs() throws Exception
    {
        pack("ab.rpk", SIGNATURE, "a", new byte[] {1, 2}, "b", new byte[] {3});
        // ab4 differs from ab only in b's byte, and ba holds ab's entries in the other order.
        pack("ab4.rpk", SIGNATURE, "a", new byte[] {1, 2}, "b", new byte[] {4});
        pack("ba.rpk", SIGNATURE, "b", new byte[] {3}, "a", new byte[] {1, 2});
        pack("bad.rpk", new byte[] {(byte) 0x88, 'B', 'I', 'N', 0x08}, "a", new byte[] {1});
    }

    @Test
    public void packsAreEqualOnlyWithTheSameEntriesInTheSameOrder() throws Exception
    {
        ResourcePack pack = new ResourcePack("/ab.rpk");
        assertTrue(pack.equals(new ResourcePack("/ab.rpk")));
        assertFalse(pack.equals(new ResourcePack("/ab4.rpk")));
        assertFalse(pack.equals(new ResourcePack("/ba.rpk")));
    }

    @Test
    public void readingPastTheCountGivesNull() throws Exception
    {
        // Indexes start at 0, so ab.rpk's entries are 0 and 1 and index 2 is past the count.
        assertNull(ResourcePack.readEntry("/ab.rpk", 2));
    }

    // A stream may hand out fewer bytes than asked for, and skip fewer; this one gives one a call.
    private static InputStream trickle(String name)
    {
        return new FilterInputStream(ResourcePackTest.class.getResourceAsStream(name))
        {
            public int read(byte[] b, int off, int len) throws IOException
            {
                // Passes on at most one byte per call, however many were asked for.
                return super.read(b, off, Math.min(len, 1));
            }

            public long skip(long n) throws IOException
            {
                return super.skip(Math.min(n, 1));
            }
        };
    }

    @Test
    public void shortReadsAndSkipsStillGiveWholeEntries() throws Exception
    {
        // The InputStream constructor and readEntryFrom are reached by reflection and made
        // accessible. readEntryFrom is invoked with a null target because it is static.
        Constructor<ResourcePack> all = ResourcePack.class.getDeclaredConstructor(InputStream.class);
        all.setAccessible(true);
        assertTrue(new ResourcePack("/ab.rpk").equals(all.newInstance(trickle("/ab.rpk"))));
        Method one = ResourcePack.class.getDeclaredMethod("readEntryFrom", InputStream.class, int.class);
        one.setAccessible(true);
        // Past a's two bytes to b, then b's byte to a's two.
        ResourceEntry b = (ResourceEntry) one.invoke(null, trickle("/ab.rpk"), 1);
        ResourceEntry a = (ResourceEntry) one.invoke(null, trickle("/ba.rpk"), 1);
        assertEquals("b", b.name);
        assertArrayEquals(new byte[] {3}, b.data);
        assertEquals("a", a.name);
        assertArrayEquals(new byte[] {1, 2}, a.data);
    }

    @Test(expected = IllegalArgumentException.class)
    public void aWrongSignatureIsRefused() throws Exception
    {
        new ResourcePack("/bad.rpk");
    }
}
