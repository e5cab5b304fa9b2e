/*
 * Drives the game. run repaints the canvas about ten times a second on its own thread. handleInput
 * moves the static state code between loading, the main menu, play, pause, the in-game menu and
 * the other numbered screens according to the pressed key. handleKey stops the player's horizontal
 * movement for left and right keys during play. The state field is static, so every instance
 * shares it, and canvas must be assigned before start, since run and most key paths use it.
 */
import javax.microedition.lcdui.Canvas;

//Boucle principale du jeu
public final class GameLoop implements Runnable
{
    /**
     * Screen-state code read and written by handleInput and handleKey; the code's own comments
     * mark 4 as the main menu, 6 as play, 7 as pause and 11 as the in-game menu.
     */
    public static int state = 0;
    private Thread thread;
    public Game canvas = null;

    public GameLoop()
    {
        // A Thread can be started only once, so start is called once per instance.
        this.thread = new Thread(this);
        // Resets the shared state, so building a new loop sends the game back to its first state.
        state = 0;
    }

    public final void start()
    {
        if (this.thread == null)
            this.thread = new Thread(this);
        this.thread.start();
    }

    //Mainloop
    public final void run()
    {
        try
        {
            while (true)
            {
                long currentTimeMillis = System.currentTimeMillis();
                // Canvas.repaint only queues a paint request, so taken measures the request, not
                // the drawing.
                this.canvas.repaint();
                long taken;
                // Pads each cycle to 100 ms: a 30 ms cycle waits 70 ms, and a cycle of 100 ms or
                // more just yields.
                if ((taken = System.currentTimeMillis() - currentTimeMillis) < 100)
                    synchronized (this)
                    {
                        // wait needs this object's monitor, hence the synchronized block; a notify
                        // on this object would end the wait early.
                        wait(100 - taken);
                    }
                else
                    Thread.yield();
            }
        }
        catch (Exception e)
        {
            // Any exception, including an interrupt during wait or a null canvas, ends the loop
            // for good after printing the trace.
            e.printStackTrace();
        }
    }

    // Gestion des touches.
    public final void handleKey(int key)
    {
        // Only during play; -4 and -3 share cases with KEY_NUM6 and KEY_NUM4, the right and left
        // keys in handleInput.
        if (state == 6)
        {
          switch (key)
          {
            case -4:
            case -3:
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM6:
                this.canvas.player.setMoving(false);

                // Player state 2, set by the right and left cases of handleInput, is ended with
                // stopRunning and replaced by state 1; a player in any other state only stops
                // moving.
                if (this.canvas.player.getState() == 2)
                {
                  this.canvas.player.stopRunning();

                  this.canvas.player.setState(1);
                }
                break;
          }
        }
    }

    // Gére les entrées.
    public final void handleInput(int key)
    {
        switch (state)
        {
            // Any key passes the loading states, since key is ignored here. State 0 also loads
            // every menu image; state 1 loads only the two shared images.
            case 0:
                // Charge les images « words » et « sheel ».
                this.canvas.wordsImage = Game.loadImage("words");
                this.canvas.sheelImage = Game.loadImage("sheel");

                // Charge les images de menu.
                for (int n = 0; n < this.canvas.menuImages.length; n++)
                {
                    this.canvas.menuImages[n] = Game.loadImage("menu" + n);
                }
                // Nous passon à l'état 4 (Menu principal).
                state = 4;
                break;
            case 1:
                // Charge les images « words » et « sheel ».
                this.canvas.wordsImage = Game.loadImage("words");
                this.canvas.sheelImage = Game.loadImage("sheel");
                // Nous passon à l'état 4 (Menu principal).
                state = 4;
                break;
            case 4:
                // Menu principal.
                switch (key)
                {
                    case -6:
                    case -5:
                        // Menu entries 0..3 lead to states 9, 20, 32 and 33; -5 selects the same
                        // way as -6.
                        switch (this.canvas.menuIndex)
                        {
                            case 0:
                                state = 9;
                                break;
                            case 1:
                                state = 20;
                                break;
                            case 2:
                                state = 32;
                                break;
                            case 3:
                                state = 33;
                                break;
                        }
                        break;
                    // The main menu wraps at both ends: -4 at index 3 gives 0, and -3 at index 0
                    // gives 3.
                    case -4:
                        if (this.canvas.menuIndex < 3)
                            this.canvas.menuIndex++;
                        else
                            this.canvas.menuIndex = 0;
                        break;
                    case -3:
                        if (this.canvas.menuIndex > 0)
                            this.canvas.menuIndex--;
                        else
                            this.canvas.menuIndex = 3;
                        break;
                }
                break;
            // States 5 and 25 ignore keys.
            case 5:
                break;
            case 6:
                // Jeu principal.
                switch (key)
                {
                    case -7:
                        //Déclare que l'on a mis le jeu en pause.
                        state = 7;
                        break;
                    case -6:
                        //On affiche le menu.
                        state = 11;
                        break;
                    case -4:
                    case Canvas.KEY_NUM6:
                        // Déplacement vers la droite.
                        if ((this.canvas.player.getState() == 7) || (this.canvas.player.getState() == 6))
                            return;
                        this.canvas.player.setMoving(true);
                        this.canvas.player.setDirection(+1);

                        if ((this.canvas.player.getState() == 3) || (this.canvas.player.getState() == 4))
                            this.canvas.player.setMomentum(true);
                        else
                            this.canvas.player.setState(2);
                        break;
                    case -3:
                    case Canvas.KEY_NUM4:
                        // Déplacement vers la gauche.
                        if ((this.canvas.player.getState() == 7) || (this.canvas.player.getState() == 6))
                            return;
                        this.canvas.player.setMoving(true);
                        this.canvas.player.setDirection(-1);

                        if ((this.canvas.player.getState() == 3) || (this.canvas.player.getState() == 4))
                            this.canvas.player.setMomentum(true);
                        else
                            this.canvas.player.setState(2);
                        break;
                    // Returning here has the same effect as break, since nothing follows the outer
                    // switch.
                    case -2:
                    case Canvas.KEY_NUM8:
                        return;
                    case -1:
                    case Canvas.KEY_NUM2:
                        // Ignored in player states 6 and 4; in state 7 the key calls trigger(8)
                        // only when isReady holds.
                        if (this.canvas.player.getState() == 6)
                            return;
                        if (this.canvas.player.getState() == 4)
                            return;
                        if (this.canvas.player.getState() == 7)
                        {
                            if (this.canvas.player.isReady())
                                this.canvas.player.trigger(8);
                            return;
                        }
                        // Momentum carries into state 3 only when the player was in state 2, so
                        // pressing the key from any other state gives state 3 without momentum.
                        if (this.canvas.player.getState() == 2)
                            this.canvas.player.setMomentum(true);
                        else
                            this.canvas.player.setMomentum(false);
                        this.canvas.player.setState(3);
                        break;
                    case Canvas.KEY_NUM1:
                        return;
                    case Canvas.KEY_NUM3:
                        return;
                }
                break;
            case 7:
                // Only -7 leaves pause, going back to play.
                switch (key)
                {
                    case -7:
                        //Sortie du mode pause.
                        state = 6;
                        break;
                }
                break;
            case 8:
                if ((key == -6) || (key == -5))
                    state = 4;
                break;
            case 11:
                switch (key)
                {
                case -7:
                    state = 6;
                    break;
                case -6:
                case -5:
                    // Entries 0..3 lead to play and then to states 38, 20 and 27.
                    switch (this.canvas.pauseMenuIndex)
                    {
                    case 0:
                        //Retour au jeu
                        state = 6;
                        break;
                    case 1:
                        state = 38;
                        break;
                    case 2:
                        state = 20;
                        break;
                    case 3:
                        state = 27;
                        break;
                    }
                    break;
                // The in-game menu has four entries, 0..3, and wraps at both ends.
                case -4:
                    if (this.canvas.pauseMenuIndex < 3)
                        this.canvas.pauseMenuIndex++;
                    else
                        this.canvas.pauseMenuIndex = 0;
                    break;
                case -3:
                    if (this.canvas.pauseMenuIndex > 0)
                        this.canvas.pauseMenuIndex--;
                    else
                        this.canvas.pauseMenuIndex = 3;
                    break;
                }
                break;
            case 20:
                // Each else binds to the nearest if, so -7 returns to the in-game menu when
                // Game.inGame is set and to the main menu otherwise; the same pattern recurs in
                // states 27, 32, 33 and 38.
                if (key == -7)
                    if (Game.inGame)
                        state = 11;
                    else
                        state = 4;

                if (key == -1)
                    {
                        // scrollOffset is clamped at 0 going down, while -2 raises it with no
                        // upper limit here.
                        canvas.scrollOffset--;

                        if (canvas.scrollOffset < 0)
                            canvas.scrollOffset = 0;
                    }

                if (key == -2)
                    {
                        canvas.scrollOffset++;
                    }
                break;
            case 25:
                break;
            case 27:
                if (key == -7)
                    if (Game.inGame)
                        state = 11;
                    else
                        state = 4;
                break;
            case 32:
                if (key == -6)
                {
                    // Any exception from platformRequest is swallowed, so notifyDestroyed runs
                    // either way and the application always exits on -6.
                    try
                    {
                        GameMID.instance.platformRequest("http://games.example");
                    }
                    catch (Exception e)
                    {
                    }
                    GameMID.instance.notifyDestroyed();
                }
                else if (key == -7)
                    if (Game.inGame)
                        state = 11;
                    else
                        state = 4;
                break;
            case 33:
                // Confirmation step: -6 goes on to state 34, and -7 goes back.
                if (key == -6)
                    state = 34;
                else if (key == -7)
                    if (Game.inGame)
                        state = 11;
                    else
                        state = 4;
                break;
            // Both keys exit: -6 makes the platform request first, and -7 exits without it.
            case 34:
                if (key == -6)
                {
                    try
                    {
                        GameMID.instance.platformRequest("http://games.example");
                    }
                    catch (Exception e)
                    {
                    }
                    GameMID.instance.notifyDestroyed();
                }
                else if (key == -7)
                    GameMID.instance.notifyDestroyed();
                break;
            case 38:
                if (key == -6)
                {
                    // Confirms a restart: the score is reset and canvas.restart runs before the
                    // game returns to the main menu.
                    state = 4;
                    Game.score = 0;

                    this.canvas.restart();
                }
                else if (key == -7)
                    if (Game.inGame)
                        state = 11;
                    else
                        state = 4;
                break;
            default:
                break;
        }
    }
}
