import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// Le MIDlet que l'hôte démarre : il crée le canevas et la boucle de jeu, une seule fois.
public final class GameMID extends MIDlet
{
    public static GameMID instance;
    private GameLoop loop;

    public GameMID()
    {
        // The host builds one MIDlet, so instance refers to it from construction on.
        instance = this;
    }

    // startApp revient après chaque pause ; la boucle ne démarre qu'à la première fois.
    protected void startApp()
    {
        if (loop == null)
        {
            loop = new GameLoop();
            // The canvas takes the loop, and the loop holds the canvas, so the loop is created
            // first.
            loop.canvas = new Game(loop);
            Display.getDisplay(this).setCurrent(loop.canvas);
            loop.start();
        }
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
    }
}
