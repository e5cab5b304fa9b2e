/*
 * Plays a list of timed frames: tick moves to the next frame once the timer has run out and is not
 * paused, and draw renders the current frame's sprite at the summed offsets. repeatCount counts
 * whole passes, with -1 looping forever; when it reaches 0 the animation holds its last frame and
 * tells the listener. Equality compares parts and frames, while sameFrames compares frames alone
 * through Frame.isSame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation
{
    // Variables d'instance.
    public final String    name;     // Le nom de l'animation.
    public final Frame[]   frames;   // Les frames de l'animation.
    private Part[]         parts;    // Les différentes parties de celle-ci.
    public Listener listener; // L'écouteur de l'animation.
    private short          frameIndex;  // L'index de la frame en cours.
    private int            repeatCount;   // Le nombre de fois que la séquence de frames doit être répétée (-1 = sans fin).
    private Timer          timer;    // Un timer contrôlant la vitesse de l'animation.

    // Constructeur.
    public Animation(Frame[] frames, String name, Object obj, int repeat, short index, Part[] parts, Listener listener)
    {
        this.frames          = frames;
        this.name            = name;
        this.repeatCount        = repeat;
        this.frameIndex            = index;
        this.parts           = parts;
        this.listener        = listener;

        // An empty frame list leaves timer null; tick, advance and draw check the length first,
        // and pause checks for null.
        if (frames.length > 0)
            this.timer = new Timer(frames[index].duration);
    }

    // Met l'animation à jour.
    public final void tick()
    {
        if (this.frames.length > 0 && !this.timer.paused && this.timer.remaining() == 0L)
            this.advance();
    }

    // Avance l'animation.
    private void advance()
    {
        if (this.frames.length > 0 && this.repeatCount != 0)
        {
            // Read before the reset, so that toggle is called afterwards only when the timer was
            // running before it; a paused animation stays paused across frame changes.
            boolean paused = this.timer.paused;

            if (this.frameIndex < this.frames.length - 1)
            {
                this.frameIndex++;

                this.timer.duration = this.frames[this.frameIndex].duration;
                this.timer.reset();

                if (!paused)
                    this.timer.toggle();
            }
            else
            {
                // Last frame reached. With repeatCount 2 and three frames, frames 0, 1 and 2 play,
                // the count drops to 1 and playback restarts at 0. After the second pass it drops
                // to 0, frameIndex stays at 2 and onEnd fires.
                if (this.repeatCount == -1)
                    this.frameIndex = 0;
                else
                {
                   this.repeatCount--;
                   if (this.repeatCount > 0)
                       this.frameIndex = 0;
                }

                this.timer.duration = this.frames[this.frameIndex].duration;
                this.timer.reset();

                // onFrame is called only when a pass completes, not on each frame change. The
                // finishing pass calls onFrame before onEnd and leaves the timer untoggled.
                if (this.repeatCount == 0)
                {
                    if (this.listener != null)
                    {
                        this.listener.onFrame();
                        this.listener.onEnd();
                    }
                }
                else
                {
                    if (!paused)
                        this.timer.toggle();
                    if (this.listener != null)
                        this.listener.onFrame();
                }
            }
        }
    }

    // Dessine l'animation.
    public final void draw(Graphics graphics, Image[] images, int offsetX, int offsetY, int x, int y, int width, int height, Sprite sprite)
    {
        if (this.frames.length > 0)
            this.frames[this.frameIndex].getSprite().draw(graphics, images, this.frames[this.frameIndex].offsetX + offsetX, this.frames[this.frameIndex].offsetY + offsetY, x, y, width, height, this.frames[this.frameIndex].flip, sprite);
    }

    // Bascule l'état de pause du timer.
    public final void pause()
    {
        // Toggle, not set: a second call undoes the first.
        if (this.timer != null)
            this.timer.toggle();
    }

    public final boolean equals(Object obj)
    {
        return equalsAnimation(this, obj);
    }

    /**
     * Ignores parts, name and repeat state; frame arrays of different lengths never match.
     */
    public static boolean sameFrames(Animation a1, Animation a2)
    {
        if (a1.frames.length != a2.frames.length)
           return false;
        for (int i = 0; i < a1.frames.length; i++)
            if (!Frame.isSame(a1.frames[i], a2.frames[i]))
                return false;
        return true;
    }

    private static boolean equalsAnimation(Animation a, Object obj)
    {
        // A null obj fails instanceof, so the result is false; name, frame index and repeat count
        // take no part in the comparison.
        if (obj instanceof Animation)
        {
            Animation b = (Animation)obj;
            if (a.parts.length != b.parts.length || a.frames.length != b.frames.length)
                return false;
            for (int n = 0; n < a.parts.length; n++)
                if (!a.parts[n].equals(b.parts[n]))
                    return false;
            for (int n = 0; n < a.frames.length; n++)
                if (!a.frames[n].equals(b.frames[n]))
                    return false;
            return true;
        }
        return false;
    }
}
