/*
 * Keeps the list of active tasks and the bookkeeping around them: a running count moved by
 * beginTask and endTask, a count of upload tasks, and totals of bytes sent, bytes received and
 * uploads that grow as tasks are removed. Task and request events are passed on to the view
 * callbacks. The totals are stored as one record through loadStats and saveStats. Subclasses
 * supply the network operations declared at the end.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Tracks tasks, a running count and three persisted totals, and forwards events to view.
 */
public abstract class TaskManager {
   /**
    * Receives every notification; it is protected so subclasses can use it as well.
    */
   protected final ViewCallbacks view;
   private Vector tasks;
   /**
    * Changed only by beginTask and endTask, apart from the task list; isRunning is true while it
    * is above zero.
    */
   private int runningCount;
   private long bytesSent;
   private long bytesReceived;
   private int uploadCount;
   private int uploadTaskCount;

   public void addTask(TimedTask task) {
      // view is told before the task is in the list.
      this.view.onTaskAdded();
      this.tasks.addElement(task);
      // uploadTaskCount counts tasks with isUpload set. hasUploadTasks reads it.
      if (task.isUpload) {
         ++this.uploadTaskCount;
      }

   }

   public void removeTask(TimedTask task) {
      this.tasks.removeElement(task);
      if (task.isUpload) {
         --this.uploadTaskCount;
      }

      // onAllTasksRemoved fires before the removed task's numbers are added and before
      // onStatsChanged.
      if (this.tasks.size() == 0) {
         this.view.onAllTasksRemoved();
      }

      // The removed task's bytesSent, bytesReceived and uploadsCompleted are added to the three totals.
      this.bytesSent += task.bytesSent;
      this.bytesReceived += task.bytesReceived;
      this.uploadCount += task.uploadsCompleted;
      this.view.onStatsChanged();
   }

   public void onRequestFailed() {
      this.view.onConnectionFailed();
   }

   public abstract void onResponseRead();

   public void beginTask() {
      Log.trace();
      ++this.runningCount;
   }

   public void endTask() {
      Log.trace();
      --this.runningCount;
   }

   public void onTimeout() {
      this.view.onRequestTimedOut();
   }

   public void notifyCancelled(TimedTask task) {
      // Only upload requests tell the view that a task ended.
      if (task instanceof HttpFileUploadRequest) {
         this.view.onUploadTaskEnded();
      }

   }

   public TaskManager(ViewCallbacks view) {
      this.tasks = new Vector();
      this.runningCount = 0;
      this.bytesSent = 0L;
      this.bytesReceived = 0L;
      this.uploadCount = 0;
      this.uploadTaskCount = 0;
      this.view = view;
   }

   /**
    * Reads the record that saveStats writes: two longs and then an int, 20 bytes in all.
    */
   public void loadStats(RecordFileStore store, String recordName) {
      ByteArrayInputStream byteStream = null;
      DataInputStream dataStream = null;

      try {
         StoredFile blob = store.readFile(recordName);
         byteStream = new ByteArrayInputStream(blob.payload);
         // If readFile fails, the streams stay null; closing them then throws inside the finally,
         // where the catch swallows it.
         dataStream = new DataInputStream(byteStream);
         this.bytesSent = dataStream.readLong();
         this.bytesReceived = dataStream.readLong();
         // A record shorter than 20 bytes stops with an IOException after the fields read so far
         // were replaced; e.g. 8 bytes update bytesSent only.
         this.uploadCount = dataStream.readInt();
      } catch (IOException e) {
         // read errors are ignored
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

   public void saveStats(RecordFileStore store, String recordName) {
      ByteArrayOutputStream byteStream = null;
      DataOutputStream dataStream = null;

      try {
         byteStream = new ByteArrayOutputStream();
         (dataStream = new DataOutputStream(byteStream)).writeLong(this.bytesSent);
         dataStream.writeLong(this.bytesReceived);
         // Written in the same field order that loadStats reads.
         dataStream.writeInt(this.uploadCount);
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

   public boolean hasUploadTasks() {
      return this.uploadTaskCount != 0;
   }

   public long getBytesSent() {
      return this.bytesSent;
   }

   public long getBytesReceived() {
      return this.bytesReceived;
   }

   public int getUploadCount() {
      return this.uploadCount;
   }

   /**
    * Clears the totals in memory only: nothing is saved and the view is not told.
    */
   public void resetStats() {
      this.bytesSent = 0L;
      this.bytesReceived = 0L;
      this.uploadCount = 0;
   }

   public void cancelRunningTasks() {
      for(int i = 0; i < this.tasks.size(); ++i) {
         TimedTask task;
         // Only running tasks not yet cancelled get cancel(). cancelAllTasks calls it on all of them.
         if ((task = (TimedTask)this.tasks.elementAt(i)).isRunning() && !task.cancelled) {
            task.cancel();
         }
      }

   }

   public void cancelAllTasks() {
      // cancel goes to every listed task, whether it is running, finished or already cancelled.
      for(int i = 0; i < this.tasks.size(); ++i) {
         TimedTask task = (TimedTask)this.tasks.elementAt(i);
         task.cancel();
      }

   }

   public long getMaxUploadSize() {
      // Puts no limit on upload size unless a subclass overrides it.
      return Long.MAX_VALUE;
   }

   public abstract void postComment(String comment, String channel, String media);

   public abstract void deleteComment(String commentId);

   public abstract void fetchBinary(ImageCache cache, String ids, int size, boolean square, String keyPrefix);

   public abstract void requestCaptcha();

   public abstract void listChannels(String member);

   public abstract void listComments(String path, int count);

   public abstract void listMedia(String path, int pageSize, int page);

   public abstract void showPrivacyPolicy();

   public abstract void showTerms();

   public abstract void login(String username, String password);

   public abstract void register(String username, String password, String email, String mobile, String captchaId, String captchaText, boolean marketingConsent);

   public abstract void uploadFile(String channel, String description, String fileName);
}
