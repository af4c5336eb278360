package unnamed;

import java.util.TimerTask;

final class SessionTimeoutTask extends TimerTask {
   private final TimedTask session;

   SessionTimeoutTask(TimedTask session) {
      this.session = session;
   }

   /**
    * Sets timedOut and calls onCancel before interrupting, so the woken thread sees the flag already
    * set.
    */
   public final void run() {
      Log.trace();
      this.session.timedOut = true;
      this.session.onCancel();
      this.session.thread.interrupt();
   }
}
