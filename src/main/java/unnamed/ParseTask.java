/*
 * Base for background jobs that run on their own thread under a timeout. start tells the owning
 * SessionListener first, then runs this object on a new thread and schedules a TimeoutTask. stop
 * reverses the owner calls after cancelling the timer. cancel only sets a flag and calls the
 * onCancel hook, which subclasses may override.
 */
package unnamed;

import java.util.Timer;

public abstract class ParseTask implements Runnable {

    protected int intervalSeconds = 30;
    private Timer timer = null;
    protected Thread thread = null;
    protected boolean running = false;
    protected boolean cancelled = false;
    public boolean started = false;
    protected SessionListener owner;

    protected int elapsed = 0;
    protected int pendingCount = 0;
    protected int errorCount = 0;

    public ParseTask(SessionListener owner) {
        this.owner = owner;
    }

    public void start(boolean takeBackground) {
        this.started = takeBackground;
        if (takeBackground) {
            owner.onPause();
        }
        owner.onAttach(this);
        // When intervalSeconds is 0 or less, neither thread nor timer is created, so run is never
        // started here; the default of 30 schedules the timeout after 30000 ms.
        if (intervalSeconds > 0) {
            timer = new Timer();
            TimeoutTask task = new TimeoutTask(this);
            thread = new Thread(this);
            thread.start();
            timer.schedule(task, intervalSeconds * 1000);
        }
    }

    protected final void stop() {
        cancelTimer();
        if (started) {
            owner.onResume();
        }
        owner.onDetach(this);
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
        return started && !cancelled;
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
