/*
 * Base for background jobs that run on their own thread under a timeout. start tells the owning
 * TaskListener first, then runs this object on a new thread and schedules a TimeoutTask. stop
 * reverses the listener calls after cancelling the timer. cancel only sets a flag and calls the
 * onCancel hook, which subclasses may override.
 */
package unnamed;

import java.util.Timer;

public abstract class NetworkTask implements Runnable {

    protected int timeoutSeconds = 30;
    private Timer timer = null;
    protected Thread thread = null;
    protected boolean timedOut = false;
    protected boolean cancelled = false;
    public boolean byUser = false;
    protected TaskListener listener;

    protected int bytesSent = 0;
    protected int bytesReceived = 0;
    protected int uploadCount = 0;

    public NetworkTask(TaskListener listener) {
        this.listener = listener;
    }

    public void start(boolean byUser) {
        this.byUser = byUser;
        if (byUser) {
            listener.beginBusy();
        }
        listener.addTask(this);
        // When timeoutSeconds is 0 or less, neither thread nor timer is created, so run is never
        // started here; the default of 30 schedules the timeout after 30000 ms.
        if (timeoutSeconds > 0) {
            timer = new Timer();
            TimeoutTask task = new TimeoutTask(this);
            thread = new Thread(this);
            thread.start();
            timer.schedule(task, timeoutSeconds * 1000);
        }
    }

    protected final void stop() {
        cancelTimer();
        if (byUser) {
            listener.endBusy();
        }
        listener.removeTask(this);
    }

    protected final synchronized void cancelTimer() {
        Log.trace();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        Log.trace();
    }

    public final boolean isActive() {
        return byUser && !cancelled;
    }

    public final void cancel() {
        cancelled = true;
        onCancel();
    }
    
    public final boolean isCancelled() {
        return cancelled;
    }
    
    protected void onCancel() {
    }
}
