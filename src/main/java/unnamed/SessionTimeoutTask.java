package unnamed;

import java.util.TimerTask;

final class SessionTimeoutTask extends TimerTask {
   private final TimedTask task;

   SessionTimeoutTask(TimedTask task) {
      this.task = task;
   }

   /**
    * Sets timedOut and calls onCancel before interrupting, so the woken thread sees the flag already
    * set.
    */
   public final void run() {
      Log.trace();
      this.task.timedOut = true;
      this.task.onCancel();
      this.task.thread.interrupt();
   }
}
