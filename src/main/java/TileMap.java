import java.io.DataInputStream;
import java.io.IOException;

// La carte du niveau en cours : les tuiles et leur surcouche, rangées [ligne][colonne].
public final class TileMap
{
    public static byte[][] tiles;
    public static byte[][] overlay;

    // Lit le nombre de lignes et de colonnes, puis les deux couches ligne par ligne.
    public static void load(DataInputStream in) throws IOException
    {
        // Both counts are unsigned bytes, so a map has at most 255 rows and 255 columns.
        int rows = in.readUnsignedByte(), cols = in.readUnsignedByte();
        tiles = new byte[rows][cols];
        overlay = new byte[rows][cols];
        for (int row = 0; row < rows; row++)
            in.readFully(tiles[row]);
        for (int row = 0; row < rows; row++)
            in.readFully(overlay[row]);
    }
}
