import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

// Small packs, written beside the test classes. The build lays that folder over java.base too, so
// ResourcePack's path constructor finds them through String's class, as it finds /game.rpk.
public class ResourcePackTest
{
    private static final byte[] SIGNATURE = {(byte) 0x88, 'B', 'I', 'N', 0x09};

    // Writes the signature, the count, then each name and data pair.
    private static void pack(String name, byte[] signature, Object... entries) throws Exception
    {
        File folder = new File(ResourcePackTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(folder, name)));
        out.write(signature);
        out.writeShort(entries.length / 2);
        for (int i = 0; i < entries.length; i += 2)
        {
            byte[] data = (byte[]) entries[i + 1];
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
        assertNull(ResourcePack.readEntry("/ab.rpk", 2));
    }

    @Test(expected = IllegalArgumentException.class)
    public void aWrongSignatureIsRefused() throws Exception
    {
        new ResourcePack("/bad.rpk");
    }
}
