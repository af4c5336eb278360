/*
 * Base for API clients that tracks queued network tasks, a busy counter and lifetime traffic
 * totals stored through a record file store. Tasks enter through addTask and leave through
 * removeTask, which folds each task's byte and upload counts into the totals and asks the
 * controller to flush its model. Failure and timeout callbacks are forwarded to the controller,
 * and subclasses supply the concrete request methods.
 */
package unnamed;

import com.nokia.mid.appl.shareonovi.ShareController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public abstract class TransferQueue implements TaskListener {
	protected final ShareController controller;
	private Vector tasks = new Vector();
	private int busyCount = 0;
	/**
	 * Lifetime totals gathered from removed tasks; save and load persist them.
	 */
	private long totalBytesSent = 0;
	private long totalBytesReceived = 0;
	private int totalUploads = 0;
	
	public TransferQueue(ShareController controller) {
		this.controller = controller;
	}

	/**
	 * Reads two longs then an int, in the order save writes them. On an IOException, fields read
	 * before the failure keep their new values and the rest keep their old ones.
	 */
	public final void load(RecordFileStore fs, String path) {
		ByteArrayInputStream bis = null;
		DataInputStream dis = null;

		try {
			StoredFile file = fs.readFile(path);
			bis = new ByteArrayInputStream(file.payload);
			dis = new DataInputStream(bis);
			totalBytesSent = dis.readLong();
			totalBytesReceived = dis.readLong();
			totalUploads = dis.readInt();
		} catch (IOException e) {
		} finally {
			try { 
				if (bis != null)
					bis.close(); 
			} catch (Throwable t) { }
			
			try { 
				if (dis != null)
					dis.close(); 
			} catch (Throwable t) { }
		}
	}

	/**
	 * Writes a 20-byte record: sent (8 bytes), received (8 bytes), uploads (4 bytes); write errors
	 * are ignored.
	 */
	public final void save(RecordFileStore fs, String path) {
		ByteArrayOutputStream bos = null;
		DataOutputStream dos = null;
		
		try {
			bos = new ByteArrayOutputStream();
			dos = new DataOutputStream(bos);
			dos.writeLong(totalBytesSent);
			dos.writeLong(totalBytesReceived);
			dos.writeInt(totalUploads);

			fs.writeFile(path, bos.toByteArray(), (short)1);
		} catch (IOException e) {
		} finally {
			try { 
				if (bos != null)
					bos.close(); 
			} catch (Throwable t) { }
			
			try { 
				if (dos != null)
					dos.close(); 
			} catch (Throwable t) { }
		}
	}

	public final void addTask(NetworkTask task) {
		// The controller is told before the task joins the list.
		controller.onTaskAdded();
		tasks.addElement(task);
	}

	/**
	 * Totals grow even when the task was not in the list, so each task should be removed only
	 * once.
	 */
	public final void removeTask(NetworkTask task) {
		tasks.removeElement(task);

		totalBytesSent += task.bytesSent;
		totalBytesReceived += task.bytesReceived;
		totalUploads += task.uploadCount;
		controller.flushModel();
	}

	public void onRequestFailed() {
		controller.onConnectionFailed();
	}

	public void onTimeout() {
		controller.onRequestTimedOut();
	}

	/**
	 * Only cancelled uploads trigger a controller refresh.
	 */
	public void onTaskCancelled(NetworkTask task) {
        if (task instanceof HttpFileUploader) {
        	controller.onRefresh();
        }
    }

	/**
	 * Calls must be paired with endBusy; the counter is neither bounded nor synchronized.
	 */
	public final void beginBusy() {
		busyCount++;
	}

	public final void endBusy() {
		busyCount--;
	}

	public final boolean isBusy() {
		return busyCount > 0;
	}
    
    /**
     * True when the task count differs from the busy count, e.g. 3 tasks with 2 busy gives true.
     */
    public final boolean hasQueuedItems() {
        return tasks.size() != busyCount;
    }
    
    public final long getBytesSent() {
    	return totalBytesSent;
    }
    
    public final long getBytesReceived() {
    	return totalBytesReceived;
    }
    
    public final int getUploadCount() {
    	return totalUploads;
    }
    
    /**
     * Clears only the in-memory totals; save must be called to persist the reset.
     */
    public final void reset() {
    	totalBytesSent = 0;
    	totalBytesReceived = 0;
    	totalUploads = 0;
    }
    
	/**
	 * Restarts tasks that are waiting and have not timed out.
	 */
	public final void startPending() {
		for (int i = 0; i < tasks.size(); i++) {
			NetworkTask task = (NetworkTask)tasks.elementAt(i);
			
			if (!task.isWaiting() || task.timedOut)
				continue;
			
			task.restart();
		}
	}

	/**
	 * Restarts every task, whatever its state.
	 */
	public final void startAll() {
		for (int i = 0; i < tasks.size(); i++) {
			NetworkTask task = (NetworkTask)tasks.elementAt(i);
			task.restart();
		}
	}
	
	/**
	 * Unlimited by default; subclasses may impose a limit.
	 */
	public long getMaxUploadSize() {
		return Long.MAX_VALUE;
	}

    public abstract void uploadFile(String channel, String description, String recipients, String filePath, String token);
    public abstract void registerMember(String memberId, String password, String email, String captchaId, String captchaCode);
    public abstract void requestToken(String memberId, String password);
    public abstract void fetchTerms();
    public abstract void fetchPrivacyPolicy();
    public abstract void listThumbnails(String path, int limit, int page, String token);
    public abstract void listComments(String path, String token, int count);
    public abstract void listContributableChannels(String memberId, String token);
    public abstract void fetchImage(String name, String imageUrl);
    public abstract void getCaptcha();
    public abstract void fetchImages(FileCache cache, String mediaIds, int size, boolean square, String keyPrefix, String token);
    public abstract void deleteComment(String commentId, String token);
    public abstract void postComment(String comment, String channel, String mediaId, String token);
}
