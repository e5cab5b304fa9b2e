import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A region of one of the images, drawn with its top-left corner at the offsets and limited to a
 * clip rectangle.
 */
public final class Sprite
{
    // Transformations de javax.microedition.lcdui.game.Sprite (nom masqué par cette classe).
    private static final int TRANS_NONE   = javax.microedition.lcdui.game.Sprite.TRANS_NONE;
    private static final int TRANS_MIRROR = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;

    // Variables d'instance.
    public final int image;        // L'index de l'image source.
    public final int regionX;      // La position horizontale de la région dans l'image.
    public final int regionY;      // La position verticale de la région dans l'image.
    public final int regionWidth;  // La largeur de la région.
    public final int regionHeight; // La hauteur de la région.

    // Constructeur.
    public Sprite(int image, int regionX, int regionY, int regionWidth, int regionHeight)
    {
        this.image        = image;
        this.regionX      = regionX;
        this.regionY      = regionY;
        this.regionWidth  = regionWidth;
        this.regionHeight = regionHeight;
    }

    /**
     * Draws the region at (offsetX, offsetY), mirrored in place when flip is set, within the
     * clip rectangle x, y, width, height (intersected with the current clip, restored afterwards).
     * The last sprite argument has no use here: it is accepted and ignored.
     */
    public final void draw(Graphics graphics, Image[] images, int offsetX, int offsetY, int x, int y, int width, int height, boolean flip, Sprite sprite)
    {
        // The clip is saved because clipRect can only shrink it; restoring it afterwards keeps
        // later drawing from being cut.
        int clipX      = graphics.getClipX();
        int clipY      = graphics.getClipY();
        int clipWidth  = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();

        graphics.clipRect(x, y, width, height);
        // With flip set, the region is mirrored but its top-left corner stays at offsetX, offsetY.
        // A 2-pixel region mirrored at offsetX 1 fills x 1 and 2 in reverse order.
        graphics.drawRegion(images[this.image], this.regionX, this.regionY, this.regionWidth, this.regionHeight, flip ? TRANS_MIRROR : TRANS_NONE, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
