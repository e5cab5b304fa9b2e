/*
 * Drives the game through its canvas as a player would. Each test gets a fresh GameLoop and Game,
 * presses key codes through keyPressed and keyReleased, and advances time by calling paint, which
 * steps the game and draws into one shared 176 by 220 image. Assertions read GameLoop.state, menu
 * indexes, hero fields and pixels of that image. GameLoop.state, Game.score, GameScreen.level and
 * the scroll fields are static, so tests set them directly to put the game where they need it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

// The canvas and GameLoop as the game joins them: keys go in through the canvas, frames come out
// of its paint, and the resources come from the real pack.
public class GameTest
{
    /**
     * Shared by every test, and each paint draws over it, so a pixel check sees only the frame
     * just painted.
     */
    private static Image screen;
    private static Graphics g;
    private Game game;

    @BeforeClass
    public static void device()
    {
        // Starts the headless MicroEmulator once, so that Image, Display and the rest of the
        // device API work before any test runs.
        org.microemu.app.Headless.main(new String[0]);
        screen = Image.createImage(176, 220);
        g = screen.getGraphics();
    }

    @Before
    public void loadIntoMenu()
    {
        GameLoop loop = new GameLoop();
        game = new Game(loop);
        // The loop and the canvas point at each other, and this link is made before restart and
        // paint run.
        loop.canvas = game;
        game.restart();
        // This first paint runs the loading, which leaves GameLoop.state at 4, the main menu, at
        // the start of every test.
        game.paint(g);
    }

    private void keys(int... keys)
    {
        for (int key : keys)
            game.keyPressed(key);
    }

    private void frames(int n)
    {
        for (int i = 0; i < n; i++)
            game.paint(g);
    }

    private int pixel(int x, int y)
    {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // getRGB gives ARGB, and the mask drops the alpha so tests compare plain RGB such as
        // 0xFF8000.
        return rgb[0] & 0xFFFFFF;
    }

    // Starts the MIDlet as the host does and gives the canvas it shows.
    private static Game start(GameMID midlet) throws Exception
    {
        midlet.startApp();
        Display display = Display.getDisplay(midlet);
        // The canvas may be shown after startApp returns, so this polls at most 50 times 20 ms,
        // about one second; if nothing appears, the cast returns null.
        for (int i = 0; i < 50 && display.getCurrent() == null; i++)
            Thread.sleep(20);
        return (Game) display.getCurrent();
    }

    @Test
    public void startShowsTheCanvasOnceAndItLoadsTheMenu() throws Exception
    {
        GameMID midlet = new GameMID();
        Game shown = start(midlet);
        // A second startApp must not replace the canvas shown by the first, and the 100 ms wait
        // gives any late change time to appear.
        midlet.startApp();
        Thread.sleep(100);
        assertSame(shown, Display.getDisplay(midlet).getCurrent());
        assertSame(midlet, GameMID.instance);
        // Nothing loads before the first paint: the state stays 0 until that paint moves it to 4.
        assertEquals(0, GameLoop.state);
        shown.paint(g);
        assertEquals(4, GameLoop.state);
        shown.keyPressed(-4);
        assertEquals(1, shown.menuIndex);
    }

    @Test
    public void exitAndMoreGamesEndTheMidlet() throws Exception
    {
        game = start(new GameMID());
        game.paint(g);
        // The MIDlet asks the headless device to end it or to open an address; this notes each
        // request in place of the device and passes the rest on.
        final List<String> requests = new ArrayList<String>();
        final MicroEmulator device = MIDletBridge.getMicroEmulator();
        // Only these two calls are caught, and every other call goes to the saved device so the
        // MIDlet keeps running.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
            new Class[] {MicroEmulator.class}, (proxy, method, args) ->
            {
                if (method.getName().equals("notifyDestroyed"))
                {
                    requests.add("end");
                    // Not passing the call on keeps the MIDlet alive, so the test can keep
                    // pressing keys after the end request.
                    return null;
                }
                if (method.getName().equals("platformRequest"))
                {
                    requests.add((String) args[0]);
                    // Returning false tells the MIDlet it need not exit for the request to be
                    // served, as MIDP's platformRequest defines.
                    return false;
                }
                return method.invoke(device, args);
            }));
        try
        {
            keys(-3, -6, -6);
            assertEquals(34, GameLoop.state);
            keys(-7);
            assertEquals(Arrays.asList("end"), requests);
            // The swallowed end left the game in state 34, so the state is put back to the main
            // menu by hand.
            GameLoop.state = 4;
            keys(-3, -6);
            assertEquals(32, GameLoop.state);
            keys(-6);
            // The address is recorded before the second end, so that entry opens the address first
            // and only then ends the MIDlet.
            assertEquals(Arrays.asList("end", "http://games.example", "end"), requests);
        }
        finally
        {
            // Putting the real emulator back keeps the proxy out of later tests.
            MIDletBridge.setMicroEmulator(device);
        }
    }

    @Test
    public void loadingReadsTheImagesFromThePack()
    {
        assertEquals(4, GameLoop.state);
        assertEquals(176, game.sheelImage.getWidth());
        for (int i = 0; i < game.menuImages.length; i++)
            assertNotNull(game.menuImages[i]);
    }

    @Test
    public void mainMenuWrapsAndOpensEachEntry()
    {
        // From entry 0, -3 wraps to the last entry, 3, and -4 from 3 wraps back to 0.
        keys(-3);
        assertEquals(3, game.menuIndex);
        keys(-4);
        assertEquals(0, game.menuIndex);
        // The highlight frames the selected entry.
        frames(1);
        assertEquals(0xFF8000, pixel(28, 29));
        int[] opens = {9, 20, 32, 33};
        for (int i = 0; i < opens.length; i++)
        {
            game.menuIndex = i;
            GameLoop.state = 4;
            // Even entries open with -5 and odd ones with -6, so both keys are shown to open an
            // entry. The state is reset to 4 each turn so every entry opens from the main menu.
            keys(i % 2 == 0 ? -5 : -6);
            assertEquals(opens[i], GameLoop.state);
            frames(1);
        }
        keys(-7);
        assertEquals(4, GameLoop.state);
        // Moving, opening an entry and going back with -7 ends in the main menu again.
        keys(-4, -4, -6, -7);
        assertEquals(4, GameLoop.state);
    }

    @Test
    public void newGameLoadsTheLevelBehindAProgressBar()
    {
        keys(-5);
        frames(1);
        assertEquals(9, GameLoop.state);
        // The bar starts 60 pixels left of the screen centre, and after one loading frame its left
        // end is already orange.
        assertEquals(0xFF8000, pixel(Bounds.getInstance().centerX - 60, Bounds.getInstance().centerY - 3));
        // Two more frames finish loading and enter play, state 6.
        frames(2);
        assertEquals(6, GameLoop.state);
        assertTrue(Game.inGame);
        assertEquals(12, TileMap.tiles.length);
        assertEquals(1, TileMap.tiles[1][39]);
        assertEquals(3, game.player.lives);
        frames(1);
        assertEquals(0x80C0FF, pixel(100, 50));
    }

    @Test
    public void inGameMenuReachesAboutAndHelpReturnsToIt()
    {
        play();
        // -6 opens the in-game menu, state 11, and -3 wraps its index from 0 to 3.
        keys(-6);
        assertEquals(11, GameLoop.state);
        keys(-3);
        assertEquals(3, game.pauseMenuIndex);
        keys(-5);
        assertEquals(27, GameLoop.state);
        frames(1);
        // -7 returns from entry 3's screen to the menu, which kept index 3, so three -4 presses
        // step 3 to 0, 1 and then 2.
        keys(-7, -4, -4, -4);
        assertEquals(11, GameLoop.state);
        assertEquals(2, game.pauseMenuIndex);
        keys(-6, -7);
        assertEquals(11, GameLoop.state);
        keys(-7);
        // -7 in the in-game menu resumes play. In play, -7 opens state 7, and -7 there returns to
        // play.
        assertEquals(6, GameLoop.state);
        keys(-7);
        assertEquals(7, GameLoop.state);
        frames(1);
        keys(-7);
        assertEquals(6, GameLoop.state);
    }

    @Test
    public void helpScrollsWithinItsLines()
    {
        // -4 selects entry 1 and -5 opens it, state 20. Two -2 presses scroll to 2, and -1 brings
        // it back to 1.
        keys(-4, -5, -2, -2, -1);
        assertEquals(20, GameLoop.state);
        assertEquals(1, game.scrollOffset);
        keys(-1, -1);
        // Two more -1 presses stop at 0 rather than going below it.
        assertEquals(0, game.scrollOffset);
        for (int i = 0; i < 50; i++)
            keys(-2);
        frames(1);
        // After fifty -2 presses and a frame, the offset is still under 50, so scrolling stops
        // before the end.
        assertTrue(game.scrollOffset < 50);
        keys(-7);
        assertEquals(4, GameLoop.state);
    }

    @Test
    public void restartClearsTheScoreAndReturnsToTheMainMenu()
    {
        play();
        Game.score = 9;
        GameScreen.level = 2;
        // -6 opens the in-game menu, -4 picks entry 1 and -5 opens it, state 38.
        keys(-6, -4, -5);
        assertEquals(38, GameLoop.state);
        frames(1);
        // -7 cancels back to the in-game menu, -5 reopens entry 1, which is still selected, and -6
        // confirms.
        keys(-7);
        assertEquals(11, GameLoop.state);
        keys(-5, -6);
        assertEquals(4, GameLoop.state);
        assertEquals(0, Game.score);
        assertEquals(1, GameScreen.level);
        assertFalse(Game.inGame);
    }

    // Play: a new game shows level 1 with the hero at its start.
    private Hero play()
    {
        keys(-5);
        // Three frames take the new game through loading into play, one to start loading and two
        // to finish it.
        frames(3);
        return game.player;
    }

    // Puts the hero at world x, with the camera where walking there would have left it.
    private void moveTo(int x)
    {
        // The camera keeps the hero 24 pixels in from the left, capped at Hero.stageWidth * 24 -
        // 24. For x = 920 the camera is 896, so scrollTiles is 37 and scrollOffset is -8, and 37 *
        // 24 - (-8) gives 896 back.
        int camera = Math.min(x, Hero.stageWidth * 24) - 24;
        // Here screenY holds the hero's world x and state its x on screen, as the assertions below
        // read them.
        game.player.screenY = x;
        game.player.state = x - camera;
        GameScreen.scrollTiles = camera / 24;
        GameScreen.scrollOffset = -(camera % 24);
    }

    @Test
    public void walkingScrollsOpensAChestAndStopsAtAWall()
    {
        Hero hero = play();
        keys(-4);
        assertEquals(2, hero.getState());
        frames(40);
        // The walking hero's right probe, 32 pixels in, stops at the wall's edge.
        assertEquals(216 - 32, hero.screenY);
        assertEquals(24, hero.state);
        // The camera is 160: the hero's world x of 184 less its 24 on screen.
        assertEquals(184 - 24, GameScreen.scrollTiles * 24 - GameScreen.scrollOffset);
        assertEquals(3, Game.score);
        game.keyReleased(-4);
        assertEquals(1, hero.getState());
        keys(-3);
        frames(4);
        // Four frames of -3 carry the hero back 20 pixels, from 184 to 164.
        assertEquals(164, hero.screenY);
    }

    @Test
    public void jumpRisesAndLandsCarryingOnWhenRunning()
    {
        Hero hero = play();
        keys(-1);
        frames(6);
        // worldX reads 48 six frames in and 120 once the jump has ended in state 1, while screenY
        // stays 24, so a jump from standing does not move the hero along.
        assertEquals(48, hero.worldX);
        frames(7);
        assertEquals(1, hero.getState());
        assertEquals(120, hero.worldX);
        assertEquals(24, hero.screenY);
        keys(-4);
        frames(2);
        keys(-1);
        frames(13);
        assertEquals(120, hero.worldX);
        // A jump while running also ends with worldX at 120, but screenY has moved on by at least
        // 24 + 10 + 65 = 99.
        assertTrue(hero.screenY >= 24 + 10 + 65);
    }

    @Test
    public void aFallCostsALifeAndTheLastEndsTheGame()
    {
        Hero hero = play();
        for (int lives = 3; lives > 0; lives--)
        {
            // On each turn, walking right from world x 360 for 40 frames costs one life.
            moveTo(360);
            keys(-4);
            frames(40);
            game.keyReleased(-4);
            assertEquals(lives - 1, hero.lives);
            if (lives > 1)
            {
                assertEquals(1, hero.getState());
                assertEquals(24, hero.screenY);
                // While lives remain, the hero starts again at x 24 with the camera back at 0.
                assertEquals(0, GameScreen.scrollTiles * 24 - GameScreen.scrollOffset);
            }
        }
        // Losing the last life gives state 8 and ends play, and -5 on that screen returns to the
        // main menu.
        assertEquals(8, GameLoop.state);
        assertFalse(Game.inGame);
        frames(1);
        keys(-5);
        assertEquals(4, GameLoop.state);
    }

    @Test
    public void theBarCatchesTheHeroAndUpLetsGo()
    {
        Hero hero = play();
        moveTo(920);
        keys(-1);
        frames(3);
        // Jumping at world x 920 reaches state 7 within three frames, and -4 and -1 leave it there
        // until isReady is true.
        assertEquals(7, hero.getState());
        keys(-4, -1);
        assertEquals(7, hero.getState());
        while (!hero.isReady())
            frames(1);
        int x = hero.screenY;
        keys(-1);
        assertEquals(8, hero.getState());
        frames(2);
        assertEquals(4, hero.getState());
        // -1 then gives state 8, and two frames later the hero is in state 4, 50 pixels further
        // on.
        assertEquals(x + 50, hero.screenY);
        // Past the stage edge the camera stays, so the hero moves on the screen instead.
        moveTo(1760);
        hero.trigger(8);
        frames(2);
        assertEquals(1810, hero.screenY);
        // moveTo(1760) caps the camera at 1680, so the screen x grows from 80 to 130 as the world
        // x goes from 1760 to 1810.
        assertEquals(1810 - 1680, hero.state);
    }

    @Test
    public void aGuardKnocksTheHeroBackOnce()
    {
        Hero hero = play();
        moveTo(300);
        keys(-4);
        frames(3);
        // Three frames after walking right from 300, the hero is at 290 with hitsLeft still 3.
        assertEquals(290, hero.screenY);
        assertEquals(3, hero.hitsLeft);
        frames(20);
        // Twenty more frames carry it past 350 with no second knock-back.
        assertTrue(hero.screenY > 350);
        assertEquals(3, hero.hitsLeft);
    }

    @Test
    public void theStageEndBringsTheNextLevelAndAfterTheThirdTheEnd()
    {
        Hero hero = play();
        Game.score = 5;
        for (int level = 1; level <= 3; level++)
        {
            assertEquals(level, GameScreen.level);
            // Setting lives to 2 on each level shows that the count carries over to the next
            // level's Hero.
            hero.lives = 2;
            moveTo(1870);
            keys(-4);
            frames(5);
            if (level < 3)
            {
                // Levels 1 and 2 lead to loading, state 9, and three frames later game.player is a
                // new Hero at x 24.
                assertEquals(9, GameLoop.state);
                frames(3);
                hero = game.player;
                assertEquals(2, hero.lives);
                assertEquals(24, hero.screenY);
            }
        }
        // After level 3 the game ends in state 8, keeps the score and sets the level back to 1.
        assertEquals(8, GameLoop.state);
        assertEquals(5, Game.score);
        assertEquals(1, GameScreen.level);
    }
}
