/*
 * Timer callback that marks a network task timed out, cancels it and interrupts its thread.
 */
package unnamed;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask {
  private final NetworkTask task;

  TimeoutTask(NetworkTask task) {
    this.task = task;
  }

  public final void run() {
    Log.trace();
    task.timedOut = true;
    task.onCancel();
    task.thread.interrupt();
  }
}
