/**
 * Counts down a duration in milliseconds. A new timer runs; reset restarts the time and leaves
 * the timer paused, toggle flips pause and run keeping the time already elapsed.
 */
public final class Timer
{
    // Variables d'instance.
    public int      duration; // La durée en millisecondes.
    public boolean  paused;   // Vrai si le timer est en pause.
    private long    start;    // L'instant du dernier démarrage.
    private long    elapsed;  // Le temps écoulé avant la dernière pause.

    // Constructeur.
    public Timer(int duration)
    {
        this.duration = duration;
        // A new timer runs from the moment it is built.
        this.start    = System.currentTimeMillis();
    }

    // Renvoie le temps restant (0 une fois écoulé).
    public final long remaining()
    {
        long time = this.elapsed;
        if (!this.paused)
            time += System.currentTimeMillis() - this.start;
        // The result never goes negative; once the time passes the duration, it returns 0.
        return time >= this.duration ? 0L : this.duration - time;
    }

    // Remet le temps à zéro, en pause.
    public final void reset()
    {
        this.elapsed = 0L;
        // The old start is left as is; toggle sets a new one before the timer runs again.
        this.paused  = true;
    }

    // Bascule entre pause et marche.
    public final void toggle()
    {
        if (this.paused)
            this.start = System.currentTimeMillis();
        else
            this.elapsed += System.currentTimeMillis() - this.start;
        this.paused = !this.paused;
    }
}
