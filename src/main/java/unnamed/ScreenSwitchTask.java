package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Alert;

final class ScreenSwitchTask extends TimerTask {
	
	private final DelayedDisplayTask owner;

	ScreenSwitchTask(DelayedDisplayTask delayeddisplaytask) {
		owner = delayeddisplaytask;
	}

	/**
	 * While an Alert is showing it reschedules instead of replacing it, so the alert is not cut
	 * short.
	 */
	public final void run() {
		if (DelayedDisplayTask.getDisplay(owner).getCurrent() instanceof Alert) {
			owner.scheduleTask();
		} else {
			DelayedDisplayTask.getDisplay(owner).setCurrent(
					owner.getNextScreen());
		}
	}
}
