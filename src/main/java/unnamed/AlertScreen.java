package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Display;

public class AlertScreen extends AlertBase {
    private Display display;
    private int delayMs;

    // Constructs new AlertScreen
    public AlertScreen(final String msg, final ProgressListener holder, final int delayMs, Display display) {
        super(msg, holder);
        this.display = display;
        this.delayMs = delayMs;
    }

    // Schedules a task that shows the alert after the delay, or waits again while an alert is current
    public final void scheduleReturn() {
        AlertDismissTask task = new AlertDismissTask(this);
        Timer timer = new Timer();
        timer.schedule(task, delayMs);
    }

    static Display getDisplay(AlertScreen screen) {
        return screen.display;
    }
}
