/*
 * A canvas whose first paint calls the host's restart and draws nothing.
 */
package unnamed;

import com.nokia.mid.appl.shareonovi.ShareController;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Notifies the host once, on the first paint.
 */
public final class SplashCanvas extends Canvas {

    private ShareController host;
    private boolean painted = false;

    public SplashCanvas(ShareController host) {
        this.host = host;
    }

    public final void paint(Graphics g) {
        if (painted) return;
        // Set before calling restart, so any later paint returns early.
        painted = true;
        host.restart();
    }
}
