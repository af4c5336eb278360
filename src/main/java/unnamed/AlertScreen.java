package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Display;

public class AlertScreen extends AlertBase {
    private Display display;
    private int delayMs;
    private Timer timer = null;

    // Constructs new AlertScreen
    public AlertScreen(final String msg, final AlertListener listener, final int delayMs, Display display) {
        super(msg, listener);
        this.display = display;
        this.delayMs = delayMs;
    }

    // Schedules a task that shows the alert after the delay, or waits again while an alert is current;
    // the waits share one timer, which stops once the alert is shown
    public final void show() {
        AlertShowTask task = new AlertShowTask(this);
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(task, delayMs);
    }

    static Display getDisplay(AlertScreen screen) {
        return screen.display;
    }

    static void stopTimer(AlertScreen screen) {
        screen.timer.cancel();
        screen.timer = null;
    }
}
