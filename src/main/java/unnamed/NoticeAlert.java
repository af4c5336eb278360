package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Display;

/**
 * Notification that switches the display after a configurable delay.
 */
public class NoticeAlert extends AlertBase {

	private Display display;

	// time the message will be shown before displaying destination screen
	private int delayMs;

	/**
	 * Creates new notification.
	 *
	 * @param text Notification text
	 * @param displayMs Display interval before switching to new screen
	 * @param destination Display to switch
	 */
	public NoticeAlert(String text, AlertListener listener, int displayMs, Display destination) {
		super(text, listener);
		display = destination;
		delayMs = displayMs;
	}

	/**
	 * Delays the switch for the configured delay time
	 */
	public final void show() {

		// create timer task
		ScreenSwitchTask task = new ScreenSwitchTask(this);

		// create timer and schedule task
		Timer timer = new Timer();
		// Each call creates a new Timer and schedules a one-shot switch delayMs milliseconds
		// later.
		timer.schedule(task, delayMs);

	}

	/**
	 * Static accessor for the destination display.
	 */
	static Display getDisplay(NoticeAlert alert) {
		return alert.display;
	}

}
