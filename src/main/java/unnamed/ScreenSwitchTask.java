/*
 * Timer task that reshows its NoticeAlert when an Alert is current, and otherwise puts the alert's
 * displayable back.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Alert;

final class ScreenSwitchTask extends TimerTask {
	
	private final NoticeAlert owner;

	ScreenSwitchTask(NoticeAlert alert) {
		owner = alert;
	}

	public final void run() {
		if (NoticeAlert.getDisplay(owner).getCurrent() instanceof Alert) {
			owner.show();
		} else {
			NoticeAlert.getDisplay(owner).setCurrent(
					owner.getDisplayable());
		}
	}
}
