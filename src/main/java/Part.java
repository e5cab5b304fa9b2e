// Une partie d'une animation : son identifiant et sa position relative.
public final class Part
{
    // Variables d'instance.
    public final int id; // L'identifiant de la partie.
    public final int x;  // La position horizontale de la partie.
    public final int y;  // La position verticale de la partie.

    // Constructeur.
    public Part(int id, int x, int y)
    {
        this.id = id;
        this.x  = x;
        this.y  = y;
    }

    public final boolean equals(Object obj)
    {
        // instanceof is false for null, so equals(null) returns false.
        if (obj instanceof Part)
        {
            Part p = (Part)obj;
            // All three fields must match; the Animation test relies on this to compare part
            // lists.
            return this.id == p.id && this.x == p.x && this.y == p.y;
        }
        return false;
    }
}
