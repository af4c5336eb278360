package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Tracks tasks, a running count and three persisted totals, and forwards events to owner.
 */
public abstract class TaskManager {
   protected final ViewCallbacks owner;
   private Vector tasks;
   private int runningCount;
   private long bytesSent;
   private long bytesReceived;
   private int retryCount;
   private int flaggedCount;

   public void addTask(TimedTask task) {
      this.tasks.size();
      // owner is told before the task is in the list.
      this.owner.onTaskAdded();
      this.tasks.addElement(task);
      // flaggedCount counts tasks with repeating set. hasFlagged reads it.
      if (task.repeating) {
         ++this.flaggedCount;
      }

   }

   public void removeTask(TimedTask task) {
      this.tasks.removeElement(task);
      if (task.repeating) {
         --this.flaggedCount;
      }

      // onAllTasksRemoved fires each time the list becomes empty.
      if (this.tasks.size() == 0) {
         this.owner.onAllTasksRemoved();
      }

      // The removed task's attempts, step and mode are added to the three totals.
      this.bytesSent += (long)task.attempts;
      this.bytesReceived += (long)task.step;
      this.retryCount += task.mode;
      this.owner.onStatsChanged();
   }

   public void notifyIdle() {
      this.owner.onIdle();
   }

   public abstract void processTasks();

   /**
    * beginTask and endTask must be paired. isRunning is true while the count is above zero.
    */
   public void beginTask() {
      Log.trace();
      ++this.runningCount;
   }

   public void endTask() {
      Log.trace();
      --this.runningCount;
   }

   public void resetOwner() {
      this.owner.reset();
   }

   public void checkTask(TimedTask task) {
      if (task instanceof HttpFileUploadRequest) {
         this.owner.onUploadTask();
      }

   }

   public TaskManager(ViewCallbacks owner) {
      this.tasks = new Vector();
      this.runningCount = 0;
      this.bytesSent = 0L;
      this.bytesReceived = 0L;
      this.retryCount = 0;
      this.flaggedCount = 0;
      this.owner = owner;
   }

   /**
    * The record layout is long, long, int (20 bytes), in the same order saveStats writes.
    */
   public void loadStats(RecordFileStore store, String recordName) {
      ByteArrayInputStream byteStream = null;
      DataInputStream dataStream = null;

      try {
         StoredFile blob = store.readFile(recordName);
         byteStream = new ByteArrayInputStream(blob.payload);
         dataStream = new DataInputStream(byteStream);
         this.bytesSent = dataStream.readLong();
         this.bytesReceived = dataStream.readLong();
         // A read error part way keeps the values read so far. For example, failing at the int
         // leaves both longs loaded.
         this.retryCount = dataStream.readInt();
      } catch (IOException e) {
         // read errors are ignored
      } finally {
         // The closes also swallow errors, including a null stream when the read failed before the
         // stream was made.
         try {
            byteStream.close();
         } catch (Throwable e) {
         }

         try {
            dataStream.close();
         } catch (Throwable e) {
         }

      }

   }

   public void saveStats(RecordFileStore store, String recordName) {
      ByteArrayOutputStream byteStream = null;
      DataOutputStream dataStream = null;

      try {
         byteStream = new ByteArrayOutputStream();
         (dataStream = new DataOutputStream(byteStream)).writeLong(this.bytesSent);
         dataStream.writeLong(this.bytesReceived);
         dataStream.writeInt(this.retryCount);
         // Writes the 20-byte snapshot under recordName.
         store.writeFile(recordName, byteStream.toByteArray(), (short)1);
      } catch (IOException e) {
         // write errors are ignored
      } finally {
         try {
            byteStream.close();
         } catch (Throwable e) {
         }

         try {
            dataStream.close();
         } catch (Throwable e) {
         }

      }

   }

   public boolean isRunning() {
      return this.runningCount > 0;
   }

   public boolean hasFlagged() {
      return this.flaggedCount != 0;
   }

   public long getBytesSent() {
      return this.bytesSent;
   }

   public long getBytesReceived() {
      return this.bytesReceived;
   }

   public int getRetryCount() {
      return this.retryCount;
   }

   /**
    * Only the totals are reset. Tasks and counters stay.
    */
   public void resetStats() {
      this.bytesSent = 0L;
      this.bytesReceived = 0L;
      this.retryCount = 0;
   }

   public void resumeTasks() {
      for(int i = 0; i < this.tasks.size(); ++i) {
         TimedTask task;
         // Only running, unfinished tasks get finish(). refreshTasks calls it on all of them.
         if ((task = (TimedTask)this.tasks.elementAt(i)).isRunning() && !task.finished) {
            task.finish();
         }
      }

   }

   public void refreshTasks() {
      for(int i = 0; i < this.tasks.size(); ++i) {
         TimedTask task = (TimedTask)this.tasks.elementAt(i);
         task.finish();
      }

   }

   public long getMaxDelay() {
      return Long.MAX_VALUE;
   }

   public abstract void onMessage(String first, String second, String third);

   public abstract void onError(String message);

   public abstract void onStart(ImageCache cache, String name, int value, boolean flag, String extra);

   public abstract void onFinish();

   public abstract void onWarning(String message);

   public abstract void onProgress(String name, int value);

   public abstract void onRange(String name, int from, int to);

   public abstract void onPause();

   public abstract void onResume();

   public abstract void onStatus(String first, String second);

   public abstract void onDetails(String first, String second, String third, String fourth, String fifth, String sixth, boolean flag);

   public abstract void onNotice(String first, String second, String third);
}
