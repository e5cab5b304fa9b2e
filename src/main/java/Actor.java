/*
 * Models one sprite-sheet actor whose state indexes both its hit-box size tables and the source
 * rectangle drawn from a shared image. Callers place it with setPosition, which keeps a world
 * position and a scrolled screen position. checkHit and tryHit test an incoming box against the
 * actor's current box and change its flags. draw and drawEffect render the body and a rising hit
 * effect each frame. State must stay in 0..5, the range of both size tables.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Actor
{
    // Etat d'un acteur (index dans les tables de taille).
    public int state = 0;

    // Variables de stockage de la position de l'acteur (écran et monde)
    public int screenX, screenY;
    public int worldX, worldY;

    public boolean visible;
    public boolean collided;
    public boolean showHit;

    public int type = 0;
    public int effectFrame = 0;

    /**
     * Indexed by state; each width equals the width of that state's body rectangle in drawBody, so
     * state 1 is 37 wide in both places.
     */
    private int[] hitWidths = {23, 37, 15, 16, 12, 13};
    private int[] hitHeights = {29, 29, 29, 29, 29, 29};
    private int animFrame = 0;

    // Constructeur.
    public Actor(int x, int y, int state, int type)
    {
        this.setPosition(x, y, state);
        this.collided    = false;
        this.visible = false;
        this.showHit = false;
        this.state    = state;
        this.type = type;
    }

    public final void setPosition(int x, int y, int actorState)
    {
        // Screen x subtracts 24 pixels per scrolled tile and then adds the offset: x=100,
        // scrollTiles=2 and scrollOffset=5 give 57. screenY uses the raw y, not worldY, lifted by
        // the state's height so that y is where the drawn body ends.
        screenX = x - GameScreen.scrollTiles * 24 + GameScreen.scrollOffset;
        screenY = y - hitHeights[actorState];

        worldX = x;
        worldY = GameScreen.baseRow * 24 + y;
    }

    private static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
    {
        // Inclusive test, so boxes that only touch still count: with x1=0, w1=10 and x2=10, x2-x1
        // is 10, which is not above w1.
        return x2 - x1 >= -w2 && x2 - x1 <= w1 && y2 - y1 >= -h2 && y2 - y1 <= h1;
    }

    public final int checkHit(int x, int y, int w, int h, boolean playerActive, int value)
    {
        // Can fire only while the actor is neither collided nor in state 1, and the hit itself
        // moves it to state 1. Both boxes take y as their bottom edge. On a hit the caller's value
        // becomes 3; otherwise it is returned unchanged.
        if (!(collided || state == 1) && playerActive && overlaps(x, y - h, w, h, this.worldX, this.worldY - hitHeights[state], hitWidths[state], hitHeights[state]))
        {
            value = 3;
            state = 1; // Passe l'acteur à l'état 1.
            showHit = true; // Montre l'effet de "coup".
        }
        return value;
    }

    public final int tryHit(int x, int y, int w, int h)
    {
        // Latches: the first overlapping call returns 1 and sets collided, every later call
        // returns 0, and checkHit is blocked from then on.
        if (collided)
            return 0;
        if (!overlaps(x, y - h, w, h, this.worldX, this.worldY - hitHeights[state], hitWidths[state], hitHeights[state]))
            return 0;
        collided = true;
        return 1;
    }

    public final void draw(Graphics graphics, Image image)
    {
        // Refreshed from worldX on each draw so horizontal scrolling moves the actor; screenY
        // keeps the value set by setPosition.
        screenX = worldX - GameScreen.scrollTiles * 24 + GameScreen.scrollOffset;
        drawBody(graphics, image);
    }

    public final void drawEffect(Graphics graphics, Image image)
    {
        if (showHit)
        {
            int x = worldX + 5 - GameScreen.scrollTiles * 24 + GameScreen.scrollOffset;
            if (type == 3)
            {
                // Nine frames, 0..8, each drawn 5 pixels higher than the last, so the effect
                // climbs 40 pixels and then stops drawing. Other types draw no effect.
                if (effectFrame < 9)
                {
                    GameScreen.draw(graphics, x, screenY - effectFrame * 5, image, 75, 0, 16, 29);
                    effectFrame++;
                }
            }
            else if (type == 4)
            {
                if (effectFrame < 9)
                {
                    GameScreen.draw(graphics, x, screenY - effectFrame * 5, image, 91, 0, 12, 29);
                    effectFrame++;
                }
            }
        }
    }

    private void drawBody(Graphics graphics, Image image)
    {
        switch (state)
        {
          case 0:
              GameScreen.draw(graphics, screenX, screenY, image, 15, 0, 23, 29);
              break;
          case 1:
              GameScreen.draw(graphics, screenX, screenY, image, 38, 0, 37, 29);
              break;
          case 2:
              GameScreen.draw(graphics, screenX, screenY, image, 0, 0, 15, 29);
              break;
          case 3:
              GameScreen.draw(graphics, screenX, screenY, image, 75, 0, 16, 29);
              break;
          case 4:
              GameScreen.draw(graphics, screenX, screenY, image, 91, 0, 12, 29);
              break;
          case 5:
              // State 5 is a three-frame 13x71 loop that advances once per draw call, cycling 0,
              // 1, 2, 0; states outside 0..5 draw nothing.
              switch (animFrame)
              {
                case 0:
                    GameScreen.draw(graphics, screenX, screenY, image, 103, 0, 13, 71);
                    break;
                case 1:
                    GameScreen.draw(graphics, screenX, screenY, image, 116, 0, 13, 71);
                    break;
                case 2:
                    GameScreen.draw(graphics, screenX, screenY, image, 129, 0, 13, 71);
                    break;
                default:
                    break;
              }

              animFrame++;
              if (animFrame > 2)
                  animFrame = 0;
              break;
        }
    }
}
