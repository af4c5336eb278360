package unnamed;

import com.nokia.mid.appl.shareonovi.OviShareController;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Shown when the app's display comes back from the background; on the first paint it has the
 * controller start again from its logo (the session is signed in again and the state it was reset
 * to is shown), when asked to.
 */
public final class ShareDisplayable extends Canvas {

    private OviShareController controller;
    private boolean restart;

    public ShareDisplayable(OviShareController controller, boolean restart) {
        this.controller = controller;
        this.restart = restart;
    }

    public final void paint(Graphics g) {
        if (!restart) return;
        restart = false;
        controller.restartView();
    }
}
