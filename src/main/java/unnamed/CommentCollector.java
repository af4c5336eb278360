package unnamed;

import java.util.Vector;

/**
 * Gathers comments from parsed elements. With n > 0 only n records are buffered, a new record
 * taking a free slot or the oldest one; otherwise all are kept in arrival order.
 */
public final class CommentCollector implements Handler {
	private ViewCallbacks listener;

	private Vector comments;

	private CommentRecord current;

	private CommentRecord[] buffer;

	private int capacity;

	private String mediaName;

	private String channelName;

	private String errorMessage;

	public CommentCollector(final ViewCallbacks listener, final int n) {
		this.current = new CommentRecord();
		this.comments = new Vector();

		this.capacity = 0;

		this.listener = listener;
		if (n > 0) {
			this.capacity = n;
			this.buffer = new CommentRecord[n];
		}
	}

	public final synchronized void setField(final String element, final String value) {
		if (element.equals("comment")) {
			// mediaName and channelName come from enclosing elements and are never reset, so they
			// carry over to every later comment.
			this.current.channelName = this.channelName;
			this.current.mediaName = this.mediaName;
			// Incomplete records, including a date of zero or less, are dropped and their slot
			// reused.
			if (this.current.userId != null && this.current.channelName != null && this.current.mediaName != null
					&& this.current.commentText != null && this.current.commentId != null && this.current.date > 0) {
				// E.g. media "clip" in channel "news" gives "clip@news".
				this.current.id = this.current.mediaName + "@" + this.current.channelName;

				if (this.buffer != null) {
					// Swaps the current record into the buffer and takes back the displaced one,
					// or null, for reuse.
					this.replaceOldest();
				} else {
					this.comments.addElement(this.current);

					this.current = null;
				}
			}

			if (this.current != null) {
				this.current.channelName = null;
				this.current.commentId = null;
				this.current.commentText = null;
				this.current.mediaName = null;
				this.current.mediaTitle = null;
				this.current.userId = null;
			} else
				this.current = new CommentRecord();
		} else if (element.equals("mediaName")) {
			this.mediaName = value;
		} else if (element.equals("mediaTitle")) {
			this.current.mediaTitle = value;
		} else if (element.equals("channelName")) {
			this.channelName = value;
		} else if (element.equals("commentId")) {
			this.current.commentId = value;
		} else if (element.equals("userId")) {
			this.current.userId = value;
		} else if (element.equals("commentText")) {
			this.current.commentText = value;
		} else if (element.equals("commentDate")) {
			this.current.date = Integer.valueOf(value);
		} else if (element.equals("errorCode")) {
			// Any error code makes submit report the error instead of the comments.
			this.errorMessage = ErrorCodes.getMessage(Integer.parseInt(value));
		}
	}

	public final synchronized void submit() {
		if (this.errorMessage != null) {
			this.listener.showError(this.errorMessage);
		} else {
			if (this.buffer != null) {
				// move buffered comments into the list, oldest first
				int index;
				// Repeatedly picks the smallest date, which empties the buffer; O(n²) in the
				// capacity.
				do {
					index = -1;
					long oldest = Long.MAX_VALUE;

					for (int i = 0; i < this.capacity; i++) {
						if (this.buffer[i] != null && this.buffer[i].date < oldest) {
							index = i;
							oldest = this.buffer[i].date;
						}
					}
					if (index != -1) {
						this.comments.addElement(this.buffer[index]);
						this.buffer[index] = null;
					}
				} while (index != -1);
			}

			this.listener.showComments(this.comments);
		}
	}

	public final void cancel() {
		this.listener.showError(ErrorCodes.getMessage(-1));
	}

	// stores the current comment in a free slot or in place of the oldest one
	private final void replaceOldest() {
		// A free slot wins at once; otherwise the smallest date, the earliest slot on ties.
		int index = 0;
		long oldest = Long.MAX_VALUE;
		for (int j = 0; j < this.capacity; ++j) {
			final CommentRecord commentRecord;
			if ((commentRecord = this.buffer[j]) == null) {
				index = j;
				break;
			}
			if (commentRecord.date < oldest) {
				index = j;
				oldest = commentRecord.date;
			}
		}
		final CommentRecord replaced = this.buffer[index];
		this.buffer[index] = this.current;
		this.current = replaced;
	}
}
