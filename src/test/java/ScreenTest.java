/*
 * Paints a progress bar at 1 of 2 and reads the two pixels where its fill ends.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class ScreenTest
{
    @Test
    public void progressFillsHalfTheBarAtHalfway()
    {
        org.microemu.app.Headless.main(new String[0]);
        Bounds b = Bounds.getInstance();
        // A square 176 screen puts the centre at 88, which fixes where the bar lies.
        b.width = b.height = 176;
        b.centerX = b.centerY = 88;
        Image image = Image.createImage(176, 176);
        new Screen()
        {
            public void paint(Graphics g) { paintProgress(g, 1, 2); }
            public boolean isDone() { return false; }
            public int getProgress() { return 1; }
        }.paint(image.getGraphics());
        // Barre de 132 pixels de x = 22, remplissage de 65 pixels à partir de x = 23.
        int[] rgb = new int[2];
        // Pixel 87 is the fill's last, 23 + 65 - 1, and 88 is the first unfilled one. getRGB keeps
        // the alpha, hence the leading 0xFF.
        image.getRGB(rgb, 0, 2, 87, 85, 2, 1);
        assertEquals(0xFFFF8000, rgb[0]);
        assertEquals(0xFFEEEEEE, rgb[1]);
    }
}
