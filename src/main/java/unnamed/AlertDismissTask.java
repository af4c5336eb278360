package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Alert;

final class AlertDismissTask extends TimerTask {
  private final AlertScreen screen;

  AlertDismissTask(AlertScreen screen) {
      this.screen = screen;
  }

  public final void run() {
    if (AlertScreen.getDisplay(screen).getCurrent() instanceof Alert) {
      screen.scheduleReturn();
    } else {
      AlertScreen.getDisplay(screen).setCurrent(screen.getDisplayable());
      AlertScreen.stopTimer(screen);
    }
  }
}
