import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// État partagé du terrain de jeu, que le héros et les acteurs lisent et écrivent.
public final class GameScreen
{
    // Le niveau en cours, de 1 à 3.
    public static int level = 1;

    // La caméra : en tuiles entières, et son décalage en pixels gardé dans (-24, 0] par Hero.scrollBy.
    public static int scrollTiles = 0;
    public static int scrollOffset = 0;

    // La première ligne de tuiles affichée en haut de l'écran.
    public static int baseRow = 0;

    // Les tuiles qui bloquent : sol, mur et les tuiles piégées du niveau 1.
    public static int[] solidTiles = {2, 3, 7, 8, 9, 10, 11, 12};

    // Vrai pendant que le héros meurt, jusqu'à ce que Hero.updateDeath l'efface.
    public static boolean heroDying = false;

    // Dessine une région de l'image en x, y.
    public static void draw(Graphics g, int x, int y, Image image, int srcX, int srcY, int w, int h)
    {
        // The class is named in full because Sprite here is the game's own class.
        g.drawRegion(image, srcX, srcY, w, h, javax.microedition.lcdui.game.Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // Dessine une région de l'image en x, y, retournée de gauche à droite.
    public static void drawMirrored(Graphics g, int x, int y, Image image, int srcX, int srcY, int w, int h)
    {
        // TRANS_MIRROR flips inside the region, so x, y is still its top-left corner.
        g.drawRegion(image, srcX, srcY, w, h, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
