/*
 * Timer step for an AlertScreen. While the display still shows an Alert, it calls show on the
 * screen again. Otherwise it puts the screen's displayable on the display and stops the screen's
 * timer.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Alert;

final class AlertShowTask extends TimerTask {
  private final AlertScreen screen;

  AlertShowTask(AlertScreen screen) {
      this.screen = screen;
  }

  public final void run() {
    if (AlertScreen.getDisplay(screen).getCurrent() instanceof Alert) {
      screen.show();
    } else {
      AlertScreen.getDisplay(screen).setCurrent(screen.getDisplayable());
      AlertScreen.stopTimer(screen);
    }
  }
}
