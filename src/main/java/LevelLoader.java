import javax.microedition.lcdui.Graphics;

// L'écran de chargement d'un niveau : une étape par image, puis sa barre de progression.
public final class LevelLoader extends Screen
{
    private static final int STEPS = 3;
    private final Game game;
    private int step = 0;

    public LevelLoader(Game game)
    {
        this.game = game;
    }

    public void paint(Graphics g)
    {
        // The step runs before the bar is drawn and is then counted as done, so the first paint
        // shows 1 of 3.
        game.loadStep(step++);
        g.setColor(0);
        paintProgress(g, step, STEPS);
    }

    public boolean isDone()
    {
        return step >= STEPS;
    }

    public int getProgress()
    {
        return step;
    }
}
