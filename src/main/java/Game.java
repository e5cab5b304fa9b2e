/*
 * Paints whatever screen the static GameLoop.state selects and hands key presses and releases to
 * the loop, with resources inflated from one gzip pack. Entering state 9 makes paint drive a
 * LevelLoader that calls loadStep with 0, 1, then 2, one per repaint, before play state 6. Each
 * play repaint draws tiles, actors and their contacts, then moves the hero, handling respawn,
 * level advance and the end screen through GameScreen's statics and this class's score and inGame.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Le canevas du jeu : il charge les ressources, dessine l'écran que GameLoop.state désigne et
// passe les touches à la boucle.
public final class Game extends Canvas
{
    // Le paquet de ressources du jeu ; chaque entrée y est compressée en gzip.
    private static final String PACK = "/game.rpk";

    // Chaque niveau commence là, les pieds du héros sur le sol (ligne 5), et finit quand le héros
    // passe la limite droite de Hero.moveRight.
    static final int START_X = 24, START_Y = 120, STAGE_END = 1888;

    /**
     * Its length sizes menuImages, and paintScreen draws menuImages[i] behind each main-menu line,
     * so every entry needs a picture at the same index.
     */
    private static final String[] MAIN_MENU = {"New game", "Help", "More games", "Exit"};
    private static final String[] GAME_MENU = {"Resume", "Restart", "Help", "About"};
    private static final String[] HELP = {"Reach the right end", "of all three stages.", "Open chests for points.",
        "Guards knock you back;", "four knocks cost a life,", "and so does a fall.", "Left/Right, 4/6: walk",
        "Up, 2: jump, further", "when running", "Up on a bar: let go", "F1: menu  F2: pause", "Up/Down: scroll"};
    private static final String[] ABOUT = {"A platform game", "for MIDP phones.", "Version 1.0"};
    private static final String[] NONE = {};

    /**
     * False before a game and again after restart; loadStep reads it to choose fresh or
     * carried-over lives, and paint sets it once a level has finished loading.
     */
    public static boolean inGame = false;
    /**
     * Grows by what chests return and is zeroed only when a level loads while inGame is false, so
     * the result screen can still show it after restart.
     */
    public static int score = 0;

    public Hero player;
    public Image wordsImage, sheelImage;
    public Image[] menuImages = new Image[MAIN_MENU.length];
    public int menuIndex, pauseMenuIndex, scrollOffset;

    private final GameLoop loop;
    private Image heroImage, actorImage, tilesImage;
    private Actor[] actors;
    private LevelLoader loader;

    /**
     * Fills the shared Bounds once, after switching to full-screen mode, with centres by integer
     * division: a width of 176 gives centerX 88.
     */
    public Game(GameLoop loop)
    {
        this.loop = loop;
        setFullScreenMode(true);
        Bounds bounds = Bounds.getInstance();
        bounds.width = getWidth();
        bounds.height = getHeight();
        bounds.centerX = bounds.width / 2;
        bounds.centerY = bounds.height / 2;
    }

    // Ouvre l'entrée nommée du paquet, décompressée.
    public static InputStream openResource(String name) throws IOException
    {
        // A new ResourcePack is made on each call and its entries are scanned by index until a
        // name matches, so the first match wins; an unknown name ends in an IOException carrying
        // that name.
        ResourcePack pack = new ResourcePack(PACK);
        for (int i = 0; i < pack.getSize(); i++)
        {
            ResourceEntry entry = ResourcePack.readEntry(PACK, i);
            if (entry.name.equals(name))
                return new DeflateInputStream(new ByteArrayInputStream(entry.data));
        }
        throw new IOException(name);
    }

    /**
     * Turns the checked IOException into an unchecked RuntimeException with the resource name, so
     * a missing or damaged image aborts loading rather than yielding null.
     */
    public static Image loadImage(String name)
    {
        try
        {
            return Image.createImage(openResource(name));
        }
        catch (IOException e)
        {
            throw new RuntimeException(name);
        }
    }

    // Revient à l'avant d'une nouvelle partie : niveau 1, hors jeu.
    public void restart()
    {
        // The score is left as it is here; loadStep clears it when the next game's hero is
        // created.
        GameScreen.level = 1;
        inGame = false;
    }

    protected void keyPressed(int key)
    {
        loop.handleInput(key);
    }

    protected void keyReleased(int key)
    {
        loop.handleKey(key);
    }

    public void paint(Graphics g)
    {
        switch (GameLoop.state)
        {
            case 0:
            case 1:
                g.setColor(0);
                g.fillRect(0, 0, getWidth(), getHeight());
                g.setColor(0xFFFFFF);
                g.drawString("Loading...", getWidth() / 2, getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
                loop.handleInput(0);
                break;
            case 4:
                paintScreen(g, "Main menu", MAIN_MENU, 0, menuIndex, "Select", "");
                break;
            case 6:
                paintPlay(g);
                break;
            case 7:
                paintScreen(g, "Paused", NONE, 0, -1, "", "Resume");
                break;
            case 8:
                // The result screen tells a win from a loss by whether the hero still has lives
                // left.
                paintScreen(g, player.lives > 0 ? "Well done!" : "Game over", new String[] {"Score: " + score}, 0, -1, "OK", "");
                break;
            case 9:
                // Created on the first repaint in state 9, the loader runs one loadStep per
                // repaint; after its three steps it is dropped so the next level gets a fresh one,
                // and inGame turns true only after step 2 has read it.
                if (loader == null)
                    loader = new LevelLoader(this);
                loader.paint(g);
                if (loader.isDone())
                {
                    loader = null;
                    inGame = true;
                    GameLoop.state = 6;
                }
                break;
            case 11:
                paintScreen(g, "Menu", GAME_MENU, 0, pauseMenuIndex, "Select", "Back");
                break;
            case 20:
                // GameLoop ne borne le défilement qu'en bas ; le haut s'arrête à la dernière ligne.
                if (scrollOffset > HELP.length - 1)
                    scrollOffset = HELP.length - 1;
                paintScreen(g, "Help", HELP, scrollOffset, -1, "", "Back");
                break;
            case 27:
                paintScreen(g, "About", ABOUT, 0, -1, "", "Back");
                break;
            case 32:
                paintScreen(g, "More games", new String[] {"Visit more games?"}, 0, -1, "Yes", "Back");
                break;
            case 33:
                paintScreen(g, "Exit", new String[] {"Leave the game?"}, 0, -1, "Yes", "No");
                break;
            case 34:
                paintScreen(g, "Exit", new String[] {"Visit more games", "before you go?"}, 0, -1, "Yes", "No");
                break;
            case 38:
                paintScreen(g, "Restart", new String[] {"Quit this game?", "The score is lost."}, 0, -1, "Yes", "No");
                break;
        }
    }

    // Un écran de texte : le fond, le titre, les lignes à partir de first (l'entrée selected
    // encadrée) et les libellés des deux touches programmables.
    private void paintScreen(Graphics g, String title, String[] lines, int first, int selected, String left, String right)
    {
        // Lines start at y 32, 20 pixels apart, while y stays above h - 40: with h 208 the limit
        // is 168, so y runs 32, 52 up to 152 and at most seven lines show.
        int w = getWidth(), h = getHeight();
        g.drawImage(sheelImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(wordsImage, w / 2, 0, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0xFFFFFF);
        g.drawString(title, w / 2, 4, Graphics.TOP | Graphics.HCENTER);
        for (int i = first, y = 32; i < lines.length && y < h - 40; i++, y += 20)
        {
            if (lines == MAIN_MENU)
                g.drawImage(menuImages[i], w / 2, y - 2, Graphics.TOP | Graphics.HCENTER);
            // A selected value of -1 highlights nothing; the frame is 120 pixels wide around the
            // centre, and the colour goes back to white for the text.
            if (i == selected)
            {
                g.setColor(0xFF8000);
                g.drawRect(w / 2 - 60, y - 3, 120, 19);
                g.setColor(0xFFFFFF);
            }
            g.drawString(lines[i], w / 2, y, Graphics.TOP | Graphics.HCENTER);
        }
        g.drawString(left, 2, h - 2, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString(right, w - 2, h - 2, Graphics.BOTTOM | Graphics.RIGHT);
    }

    // Une étape du chargement d'un niveau : les images, puis la carte et ses acteurs, puis le héros.
    void loadStep(int step)
    {
        // LevelLoader calls this with 0, 1 and 2 in that order; play state 6 then uses the images,
        // actors and player these steps set.
        switch (step)
        {
            case 0:
                // Les images servent à tous les niveaux : elles ne sont lues qu'une fois.
                if (heroImage != null)
                    break;
                heroImage = loadImage("hero");
                actorImage = loadImage("actors");
                tilesImage = loadImage("tiles");
                break;
            case 1:
                try
                {
                    // The level entry holds the tile map, then one unsigned byte giving the actor
                    // count, then per actor two shorts and two unsigned bytes, read left to right;
                    // level 2 reads the entry named level2.
                    DataInputStream in = new DataInputStream(openResource("level" + GameScreen.level));
                    TileMap.load(in);
                    GameScreen.scrollTiles = 0;
                    GameScreen.scrollOffset = 0;
                    GameScreen.heroDying = false;
                    actors = new Actor[in.readUnsignedByte()];
                    for (int i = 0; i < actors.length; i++)
                        actors[i] = new Actor(in.readShort(), in.readShort(), in.readUnsignedByte(), in.readUnsignedByte());
                    in.close();
                }
                catch (IOException e)
                {
                    // A missing or malformed level becomes an unchecked error named after the
                    // resource.
                    throw new RuntimeException("level" + GameScreen.level);
                }
                break;
            default:
                // Une nouvelle partie repart de zéro avec trois vies ; le niveau suivant garde les vies.
                int lives = 3;
                if (inGame)
                    lives = player.lives;
                else
                    score = 0;
                // Each level gets a new hero at the start point; only lives carry over from the
                // level before.
                player = new Hero(START_X, START_Y);
                player.lives = lives;
                break;
        }
    }

    // Une image de jeu : les tuiles, les acteurs et leurs contacts avec le héros, le héros, puis
    // le score et les vies.
    private void paintPlay(Graphics g)
    {
        // Columns scrollTiles through scrollTiles + w / 24 are drawn, one more than fits, because
        // scrollOffset in (-24, 0] can push the first column partly off screen: with w 176 and
        // offset -10, eight columns start at x -10, 14, 38 and so on. Tile value n is cut from
        // tilesImage at x n * 24, 0 is empty, and the overlay goes over the base tile.
        Hero hero = player;
        int w = getWidth();
        g.setColor(0x80C0FF);
        g.fillRect(0, 0, w, getHeight());
        for (int row = 0; row < TileMap.tiles.length; row++)
            for (int col = GameScreen.scrollTiles; col <= GameScreen.scrollTiles + w / 24; col++)
            {
                int x = (col - GameScreen.scrollTiles) * 24 + GameScreen.scrollOffset, y = (row - GameScreen.baseRow) * 24;
                if (TileMap.tiles[row][col] != 0)
                    GameScreen.draw(g, x, y, tilesImage, TileMap.tiles[row][col] * 24, 0, 24, 24);
                if (TileMap.overlay[row][col] != 0)
                    GameScreen.draw(g, x, y, tilesImage, TileMap.overlay[row][col] * 24, 0, 24, 24);
            }
        // The dying flag is raised before the actor pass so guards stop knocking the hero while he
        // dies.
        if (hero.getState() == 6)
            GameScreen.heroDying = true;
        // Set when any actor knocks the hero; the hero's normal update is then skipped for this
        // frame.
        boolean hit = false;
        // Each actor is drawn with its effect before its contact test; a tryHit result of 1 from a
        // non-chest actor counts as a knock.
        for (int i = 0; i < actors.length; i++)
        {
            Actor actor = actors[i];
            actor.draw(g, actorImage);
            actor.drawEffect(g, actorImage);
            // Les coffres (types 3 et 4) rapportent des points ; les autres acteurs repoussent le héros.
            if (actor.type == 3 || actor.type == 4)
                score += actor.checkHit(hero.screenY, hero.worldX, 20, hero.frameSizes[0], !GameScreen.heroDying, 0);
            else if (!GameScreen.heroDying && actor.tryHit(hero.screenY, hero.worldX, 20, hero.frameSizes[0]) == 1)
            {
                hero.playHitEffect(actor.worldX, actor.screenY, actor.worldX, actor.worldY, 20, hero.frameSizes[0], false, false, g, heroImage);
                hit = true;
            }
        }
        if (!hit)
            updateHero(g, hero);
        g.setColor(0);
        g.drawString("Score " + score, 2, 2, Graphics.TOP | Graphics.LEFT);
        g.drawString("Lives " + hero.lives, w - 2, 2, Graphics.TOP | Graphics.RIGHT);
    }

    // Le héros fait une image dans son mode ; puis sa mort, et la fin du niveau.
    private void updateHero(Graphics g, Hero hero)
    {
        switch (hero.getState())
        {
            case 1:
                if (hero.direction == 1)
                    hero.drawStillMirrored(g, heroImage);
                else
                    hero.drawStill(g, heroImage);
                break;
            case 2:
                if (hero.direction == 1)
                    hero.moveRight(g, heroImage);
                else
                    hero.moveLeft(g, heroImage);
                break;
            case 3:
                hero.updateJump(g, heroImage);
                break;
            case 4:
                hero.updateFall(g, heroImage);
                break;
            case 6:
                hero.updateDeath(g, heroImage);
                // Hero.updateDeath clears the flag when the death ends: the hero goes back to the
                // start if lives remain, otherwise the game ends.
                if (!GameScreen.heroDying)
                {
                    if (hero.lives > 0)
                    {
                        // placeAt remet la caméra à la colonne 0, mais pas son décalage.
                        GameScreen.scrollOffset = 0;
                        hero.placeAt(START_X, START_Y);
                    }
                    else
                        endGame();
                }
                break;
            case 7:
                hero.updateSwing(g, heroImage);
                break;
            case 8:
                hero.updateBounce(g, heroImage);
                break;
        }
        // Checked after every state, death included: past STAGE_END on level 1 or 2 the level
        // number rises and state 9 reloads, while on level 3 the game ends.
        if (hero.screenY > STAGE_END)
        {
            if (GameScreen.level < 3)
            {
                GameScreen.level++;
                // inGame stays true here, so the coming loadStep keeps the hero's lives and the
                // score.
                GameLoop.state = 9;
            }
            else
                endGame();
        }
    }

    private void endGame()
    {
        // State 8 shows the result with player.lives and score still intact; restart then sets
        // level 1 and inGame false so the next load starts a fresh game.
        GameLoop.state = 8;
        restart();
    }
}
