package unnamed;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask {
  private final ParseTask owner;

  TimeoutTask(ParseTask owner) {
    this.owner = owner;
  }

  public final void run() {
    Log.trace();
    owner.running = true;
    owner.onCancel();
    owner.thread.interrupt();
  }
}
