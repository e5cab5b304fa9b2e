/*
 * Exercises Animation on a headless MicroEmulator device: frames alternate between a red and a
 * blue one-pixel sprite cut from a two-pixel source, the current frame is drawn into a fresh 1x1
 * image and its pixel read back, and time passes by real sleeps followed by tick. A shared
 * listener logs F for onFrame and E for onEnd.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

public class AnimationTest
{
    /**
     * Opaque ARGB values as getRGB returns them; WHITE is the untouched pixel of a new mutable
     * image.
     */
    private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF, WHITE = 0xFFFFFFFF;
    private static Image[] images;
    private static Sprite red, blue, both;
    private final StringBuffer log = new StringBuffer();
    private final Listener listener = new Listener()
    {
        public void onFrame() { log.append('F'); }
        public void onEnd() { log.append('E'); }
    };

    @BeforeClass
    public static void device()
    {
        // Starts the emulator so lcdui images can be created outside a phone.
        org.microemu.app.Headless.main(new String[0]);
        Image source = Image.createImage(2, 1);
        Graphics g = source.getGraphics();
        g.setColor(RED);
        g.fillRect(0, 0, 1, 1);
        g.setColor(BLUE);
        g.fillRect(1, 0, 1, 1);
        images = new Image[] {source};
        red = new Sprite(0, 0, 0, 1, 1);
        blue = new Sprite(0, 1, 0, 1, 1);
        both = new Sprite(0, 0, 0, 2, 1);
    }

    private static Animation animation(int repeat, Listener listener, int... durations)
    {
        Frame[] frames = new Frame[durations.length];
        for (int i = 0; i < frames.length; i++)
            frames[i] = new Frame(i % 2 == 0 ? red : blue, durations[i], 0, 0, false);
        return new Animation(frames, "a", null, repeat, (short)0, new Part[0], listener);
    }

    // La couleur dessinée par la frame en cours.
    private static int color(Animation a)
    {
        Image target = Image.createImage(1, 1);
        a.draw(target.getGraphics(), images, 0, 0, 0, 0, 1, 1, null);
        int[] rgb = new int[1];
        target.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0];
    }

    /**
     * Real sleeps make timing wall-clock, so the tests overshoot frame durations to keep
     * scheduling delays from changing the outcome.
     */
    private static void step(Animation a, int ms) throws InterruptedException
    {
        Thread.sleep(ms);
        a.tick();
    }

    @Test
    public void stepsOneFrameEachTimeItsDurationElapsesAndLoops() throws Exception
    {
        // With 20 ms frames, the tick at 30 ms shows blue, an immediate tick keeps it, and 30 ms
        // later the wrap back to red logs a single F.
        Animation a = animation(-1, listener, 20, 20);
        step(a, 0);
        assertEquals(RED, color(a));
        step(a, 30);
        assertEquals(BLUE, color(a));
        step(a, 0);
        assertEquals(BLUE, color(a));
        step(a, 30);
        assertEquals(RED, color(a));
        assertEquals("F", log.toString());
    }

    @Test
    public void finiteRepeatCallsOnFrameThenOnEndAndStaysOnLastFrame() throws Exception
    {
        Animation a = animation(2, listener, 1, 1);
        for (int i = 0; i < 6; i++)
            step(a, 5);
        assertEquals(BLUE, color(a));
        assertEquals("FFE", log.toString());
    }

    @Test
    public void pauseStopsSteppingAndKeepsElapsedTime() throws Exception
    {
        // 10 ms run before the pause, the paused 50 ms add nothing, and after resuming 35 ms more
        // make 45 ms, past the 40 ms frame, so blue shows.
        Animation a = animation(-1, null, 40, 40);
        step(a, 10);
        a.pause();
        step(a, 50);
        assertEquals(RED, color(a));
        a.pause();
        step(a, 0);
        assertEquals(RED, color(a));
        step(a, 35);
        assertEquals(BLUE, color(a));
    }

    @Test
    public void drawsMirroredRegionAtOffsetsWithinClip()
    {
        Animation a = new Animation(new Frame[] {new Frame(both, 10, 1, 0, true)}, "a", null, -1, (short)0, new Part[0], null);
        Image target = Image.createImage(5, 1);
        Graphics g = target.getGraphics();
        // The expected pixels mean the mirrored region, blue then red, lands at x 2, its red pixel
        // at x 3 falling outside the three-pixel clip; the clip width of 5 afterwards shows the
        // target's full clip was restored.
        a.draw(g, images, 1, 0, 0, 0, 3, 1, null);
        int[] rgb = new int[5];
        target.getRGB(rgb, 0, 5, 0, 0, 5, 1);
        assertArrayEquals(new int[] {WHITE, WHITE, BLUE, WHITE, WHITE}, rgb);
        assertEquals(5, g.getClipWidth());
    }

    @Test
    public void equalsComparesAllWhileSameFramesComparesPictures()
    {
        Frame[] frames = {new Frame(red, 10, 0, 0, false)};
        Frame[] longer = {new Frame(red, 20, 0, 0, false)};
        Frame[] moved = {new Frame(red, 10, 1, 0, false)};
        Part[] parts = {new Part(1, 0, 0)};
        Animation a = new Animation(frames, "a", null, -1, (short)0, parts, null);
        // Equal despite another name and repeat count and a distinct but equal Part, so parts
        // compare by value; a different part id breaks equality.
        assertEquals(a, new Animation(frames, "b", null, 3, (short)0, new Part[] {new Part(1, 0, 0)}, null));
        assertNotEquals(a, new Animation(frames, "a", null, -1, (short)0, new Part[] {new Part(2, 0, 0)}, null));
        Animation b = new Animation(longer, "a", null, -1, (short)0, parts, null);
        assertNotEquals(a, b);
        assertTrue(Animation.sameFrames(a, b));
        assertFalse(Animation.sameFrames(a, new Animation(moved, "a", null, -1, (short)0, parts, null)));
    }
}
