package unnamed;

import com.nokia.mid.appl.shareonovi.ShareController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public abstract class TransferQueue implements SessionListener {
	protected final ShareController midlet;
	private Vector items = new Vector();
	private int busyCount = 0;
	private long totalBytes = 0;
	private long totalElapsed = 0;
	private int totalItems = 0;
	
	public TransferQueue(ShareController app) {
		this.midlet = app;
	}

	public final void load(RecordFileStore fs, String path) {
		ByteArrayInputStream bis = null;
		DataInputStream dis = null;

		try {
			StoredFile file = fs.readFile(path);
			bis = new ByteArrayInputStream(file.payload);
			dis = new DataInputStream(bis);
			totalBytes = dis.readLong();
			totalElapsed = dis.readLong();
			totalItems = dis.readInt();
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

	public final void save(RecordFileStore fs, String path) {
		ByteArrayOutputStream bos = null;
		DataOutputStream dos = null;
		
		try {
			bos = new ByteArrayOutputStream();
			dos = new DataOutputStream(bos);
			dos.writeLong(totalBytes);
			dos.writeLong(totalElapsed);
			dos.writeInt(totalItems);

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

	public final void onAttach(ParseTask item) {
		int oldCount = items.size();
		midlet.onResume();
		items.addElement(item);
	}

	public final void onDetach(ParseTask item) {
		items.removeElement(item);

		int newItems = items.size();
		totalBytes += item.bytesTransferred;
		totalElapsed += item.elapsedTime;
		totalItems += item.itemCount;
		midlet.flushModel();
	}

	public void onShow() {
		midlet.onExitRequested();
	}

	public void onDispose() {
		midlet.showWelcome();
	}

	public void onReplace(ParseTask item) {
        if (item instanceof HttpFileUploader) {
        	midlet.onRefresh();
        }
    }

	public final void onPause() {
		busyCount++;
	}

	public final void onResume() {
		busyCount--;
	}

	public final boolean isBusy() {
		return busyCount > 0;
	}
    
    public final boolean hasQueuedItems() {
        return items.size() != busyCount;
    }
    
    public final long getTotalBytes() {
    	return totalBytes;
    }
    
    public final long getTotalElapsed() {
    	return totalElapsed;
    }
    
    public final int getTotalItems() {
    	return totalItems;
    }
    
    public final void reset() {
    	totalBytes = 0;
    	totalElapsed = 0;
    	totalItems = 0;
    }
    
	public final void startPending() {
		for (int i = 0; i < items.size(); i++) {
			ParseTask item = (ParseTask)items.elementAt(i);
			
			if (!item.isWaiting() || item.running)
				continue;
			
			item.restart();
		}
	}

	public final void startAll() {
		for (int i = 0; i < items.size(); i++) {
			ParseTask item = (ParseTask)items.elementAt(i);
			item.restart();
		}
	}
	
	public long getQuota() {
		return Long.MAX_VALUE;
	}

    public abstract void uploadVideo(String channel, String title, String file, String thumbnail, String tags);
    public abstract void registerMember(String username, String dateOfBirth, String email, String captchaAnswer, String token);
    public abstract void requestToken(String username, String password);
    public abstract void fetchCategories();
    public abstract void fetchChannels();
    public abstract void listThumbnails(String mediaList, int format, int perPage, String thumbCaptcha);
    public abstract void listComments(String channel, String mediaId, int limit);
    public abstract void listContributableChannels(String url, String type);
    public abstract void fetchMedia(String captchaLabel, String replyToHeader);
    public abstract void getCaptcha();
    public abstract void uploadImage(FileCache data, String path, int mode, boolean append, String cancelCaptcha, String fileToolbar);
    public abstract void deleteComment(String commentId, String subscriptionToken);
    public abstract void postComment(String comment, String channelId, String mediaId, String userId);
}
