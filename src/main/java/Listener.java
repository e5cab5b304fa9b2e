// Ecouteur d'une animation.
public interface Listener
{
    // Appelé à chaque fin de la séquence de frames.
    public void onFrame();

    // Appelé quand l'animation est terminée.
    public void onEnd();
}
