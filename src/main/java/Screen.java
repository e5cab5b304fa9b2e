/*
 * Base for screens: subclasses must paint and report isDone and getProgress, while the key and
 * lifecycle hooks do nothing unless overridden. paintProgress draws a progress bar sized from the
 * shared Bounds.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Screen
{
    public abstract void paint(Graphics g);
    public void onKey(int key){}
    public void onEnter(){}
    public void onExit(){}
    public void onPause(){}
    public void onResume(){}

    public abstract boolean isDone();
    public abstract int getProgress();

    public void paintProgress(Graphics g, int value, int max)
    {
        drawProgress(g, value, max, Bounds.getInstance());
    }

    // Dessine une barre de progression avec son pourcentage.
    private static final void drawProgress(Graphics graphics, int value, int max, Bounds bounds)
    {
        // Bar length is three quarters of the width, so 240 gives 180. The whole area is filled in
        // the caller's current colour first. max must not be 0, since both divisions would throw
        // ArithmeticException.
        int l = bounds.width - (bounds.width >> 2);
        graphics.fillRect(0, 0, bounds.width, bounds.height);
        graphics.setColor(8421504);
        // The percentage ends at the bar's right edge. Values are 0x808080 grey, 0xEEEEEE and
        // 0xFF8000 orange.
        graphics.drawString((100 * value) / max + "%", bounds.centerX + (l >> 1), bounds.centerY + 3, Graphics.RIGHT | Graphics.TOP);
        // Shadow shifted 2 pixels right and 2 down from the track drawn over it.
        graphics.fillRect((bounds.centerX - (l >> 1)) + 2, bounds.centerY - 3, l, 5);
        graphics.setColor(15658734);
        graphics.fillRect(bounds.centerX - (l >> 1), bounds.centerY - 5, l, 5);
        graphics.setColor(16744448);
        // The fill is inset 1 pixel: value 50 of 100 with l at 180 gives (178*50)/100 = 89 pixels.
        graphics.fillRect(bounds.centerX - ((l >> 1) - 1), bounds.centerY - 4, ((l - 2) * value) / max, 3);
    }
}
