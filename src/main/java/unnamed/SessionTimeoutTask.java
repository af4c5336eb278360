package unnamed;

import java.util.TimerTask;

final class SessionTimeoutTask extends TimerTask {
   private final TimedTask session;

   SessionTimeoutTask(TimedTask session) {
      this.session = session;
   }

   /**
    * Sets active and calls onFinish before interrupting, so the woken thread sees the flag already
    * set.
    */
   public final void run() {
      Log.trace();
      this.session.active = true;
      this.session.onFinish();
      this.session.thread.interrupt();
   }
}
