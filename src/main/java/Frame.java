/**
 * isSame tells whether two frames show the same picture (same sprite, offsets and flip) whatever
 * their duration; equals also compares the duration.
 */
public final class Frame
{
    // Variables d'instance.
    public final int      duration; // La durée de la frame en millisecondes.
    public final int      offsetX;  // Le décalage horizontal du sprite.
    public final int      offsetY;  // Le décalage vertical du sprite.
    public final boolean  flip;     // Vrai si le sprite est dessiné en miroir.
    private final Sprite  sprite;   // Le sprite de la frame.

    // Constructeur.
    public Frame(Sprite sprite, int duration, int offsetX, int offsetY, boolean flip)
    {
        this.sprite   = sprite;
        this.duration = duration;
        this.offsetX  = offsetX;
        this.offsetY  = offsetY;
        this.flip     = flip;
    }

    // Renvoie le sprite de la frame.
    public final Sprite getSprite()
    {
        return this.sprite;
    }

    // Vrai si les deux frames montrent la même image.
    public static boolean isSame(Frame f1, Frame f2)
    {
        // Sprites are compared by reference, so two Sprite objects with the same region count as
        // different.
        return f1.sprite == f2.sprite && f1.offsetX == f2.offsetX && f1.offsetY == f2.offsetY && f1.flip == f2.flip;
    }

    public final boolean equals(Object obj)
    {
        // instanceof is false for null, so equals(null) returns false.
        if (obj instanceof Frame)
        {
            Frame f = (Frame)obj;
            // A frame that differs only in duration is isSame but not equals.
            return isSame(this, f) && this.duration == f.duration;
        }
        return false;
    }
}
