/*
 * Base for background jobs that run on their own thread under a watchdog. start registers the task
 * with its TaskManager, counts it with beginTask when shown, and then schedules a
 * SessionTimeoutTask after timeoutSeconds and starts the thread. stop cancels the timer and undoes
 * the registration at most once, guarded by the stopped flag. cancel sets a flag and calls the
 * onCancel hook, which subclasses can override.
 */
package unnamed;

import java.util.Timer;

public abstract class TimedTask implements Runnable
{
    /**
     * Defaults to 30; at 0 or below, start registers the task but creates no timer and starts no
     * thread.
     */
    protected int timeoutSeconds;
    private Timer timer;
    protected TaskManager manager;
    protected Thread thread;
    protected boolean timedOut;
    protected boolean cancelled;
    public boolean shown;
    protected int bytesSent;
    protected int bytesReceived;
    protected int uploadsCompleted;
    protected boolean isUpload;
    private boolean stopped;

    public TimedTask(TaskManager taskManager)
    {
        super();
        timeoutSeconds = 30;
        timer = null;
        manager = null;
        thread = null;
        timedOut = false;
        cancelled = false;
        shown = false;
        bytesSent = 0;
        bytesReceived = 0;
        uploadsCompleted = 0;
        isUpload = false;
        stopped = false;
        manager = taskManager;
        return;
    }

    /**
     * Sets the same defaults as the one-argument constructor, then sets isUpload to true.
     */
    public TimedTask(TaskManager taskManager, boolean upload)
    {
        super();
        timeoutSeconds = 30;
        timer = null;
        manager = null;
        thread = null;
        timedOut = false;
        cancelled = false;
        shown = false;
        bytesSent = 0;
        bytesReceived = 0;
        uploadsCompleted = 0;
        isUpload = false;
        stopped = false;
        manager = taskManager;
        isUpload = true;
        return;
    }

    public void start(boolean shown)
    {
        this.shown = shown;
        if(shown != false)
        {
            // A shown task is counted here and uncounted by endTask in stop, provided shown is
            // still true at that point.
            manager.beginTask();
        }
        manager.addTask(this);
        if(timeoutSeconds > 0)
        {
            timer = new Timer();
            SessionTimeoutTask task = new SessionTimeoutTask(this);
            thread = new Thread(this);
            // Scheduled before the start: a request that ends at once has cleared the timer.
            timer.schedule(task, (timeoutSeconds * 1000));
            thread.start();
        }
        return;
    }

    protected final synchronized void stop()
    {
        Log.trace();
        // Repeated stop calls return here, so endTask and removeTask run at most once per task.
        if(stopped)
        {
            Log.trace();
            return;
        }
        cancelTimer();
        if(shown)
        {
            manager.endTask();
        }
        manager.removeTask(this);
        stopped = true;
        Log.trace();
        return;
    }

    protected final synchronized void cancelTimer()
    {
        Log.trace();
        if(timer != null)
        {
            timer.cancel();
            timer = null;
        }
        Log.trace();
        return;
    }

    /**
     * Only shown tasks that have not been cancelled count as running.
     */
    public final boolean isRunning()
    {
        if((shown && (cancelled == false)))
        {
            return true;
        }
        return false;
    }

    public final void cancel()
    {
        cancelled = true;
        onCancel();
        return;
    }

    public final boolean isCancelled()
    {
        return cancelled;
    }

    protected void onCancel()
    {
    }

    /**
     * Returns "--" followed by everything after "boundary=" in the content type, so
     * "multipart/mixed; boundary=abc" gives "--abc". A null type gives an empty string, and a type
     * without the parameter gives just "--".
     */
    public static String getBoundary(String contentType)
    {
        String boundaryStr;
        int boundaryIndex;
        boundaryStr = "";
        if(contentType == null)
        {
            return boundaryStr;
        }
        String boundary;
        boundary = "boundary=";
        if((boundaryIndex = contentType.indexOf(boundary)) != -1)
        {
            boundaryStr = contentType.substring((boundaryIndex + boundary.length()), contentType.length());
        }
        return new StringBuffer().append("--").append(boundaryStr).toString();
    }

}
