package unnamed;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask {
  private final ParseTask owner;

  TimeoutTask(ParseTask owner) {
    this.owner = owner;
  }

  public final void run() {
    Log.trace();
    owner.timedOut = true;
    owner.abort();
    owner.thread.interrupt();
  }
}
