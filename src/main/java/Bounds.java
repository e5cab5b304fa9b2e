// Les dimensions de l'écran et son centre, fixées par le canevas depuis sa propre taille.
public final class Bounds
{
    /**
     * Shared by every class that reads the screen size; the fields stay zero until a Game is
     * built.
     */
    private static final Bounds instance = new Bounds();

    public int width, height, centerX, centerY;

    public static Bounds getInstance()
    {
        return instance;
    }
}
