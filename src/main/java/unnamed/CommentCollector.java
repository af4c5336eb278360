/*
 * Turns a stream of parsed elements into comment records and gives them to the view when parsing
 * ends. onElement fills the record being built, and at each comment element it either appends a
 * complete record to the list or swaps it into the buffer. onParsed drains the buffer in timestamp
 * order, then reports either the list or the stored error. The media and channel names are kept
 * across comments, so each applies to every later comment until it is replaced.
 */
package unnamed;

import java.util.Vector;

/**
 * Gathers comments from parsed elements. With a capacity above 0 only that many records are buffered, a new record
 * taking a free slot or the oldest one; otherwise all are kept in arrival order.
 */
public final class CommentCollector implements ElementHandler {
	private ViewCallbacks view;

	private Vector comments;

	private CommentRecord current;

	private CommentRecord[] buffer;

	private int capacity;

	private String mediaName;

	private String channelName;

	private String errorMessage;

	public CommentCollector(final ViewCallbacks view, final int capacity) {
		this.current = new CommentRecord();
		this.comments = new Vector();

		this.capacity = 0;

		this.view = view;
		if (capacity > 0) {
			this.capacity = capacity;
			this.buffer = new CommentRecord[capacity];
		}
	}

	public final synchronized void onElement(final String element, final String value) {
		if (element.equals("comment")) {
			this.current.channel = this.channelName;
			this.current.mediaId = this.mediaName;
			// A record is stored only if all five text fields are set and its timestamp is
			// positive; otherwise its fields are cleared so the same object can hold the next
			// comment.
			if (this.current.author != null && this.current.channel != null && this.current.mediaId != null
					&& this.current.message != null && this.current.commentId != null && this.current.timestamp > 0) {
				this.current.group = this.current.mediaId + "@" + this.current.channel;

				// In buffered mode the record is swapped into the buffer and current becomes the
				// displaced record or null. In list mode the list keeps this instance, so a new
				// one must be allocated below.
				if (this.buffer != null) {
					this.replaceOldest();
				} else {
					this.comments.addElement(this.current);

					this.current = null;
				}
			}

			if (this.current != null) {
				this.current.channel = null;
				this.current.commentId = null;
				this.current.message = null;
				this.current.mediaId = null;
				this.current.title = null;
				this.current.author = null;
			} else
				this.current = new CommentRecord();
		} else if (element.equals("mediaName")) {
			this.mediaName = value;
		} else if (element.equals("mediaTitle")) {
			this.current.title = value;
		} else if (element.equals("channelName")) {
			this.channelName = value;
		} else if (element.equals("commentId")) {
			this.current.commentId = value;
		} else if (element.equals("userId")) {
			this.current.author = value;
		} else if (element.equals("commentText")) {
			this.current.message = value;
		} else if (element.equals("commentDate")) {
			this.current.timestamp = Integer.parseInt(value);
		} else if (element.equals("errorCode")) {
			// Any error code makes onParsed report the error instead of the comments.
			this.errorMessage = ErrorText.getDescription(Integer.parseInt(value));
		}
	}

	public final synchronized void onParsed() {
		if (this.errorMessage != null) {
			this.view.showError(this.errorMessage);
		} else {
			if (this.buffer != null) {
				// move buffered comments into the list, oldest first
				int index;
				// Each pass empties the slot with the smallest timestamp. For capacity 3 holding
				// timestamps 30, 10 and 20, this appends 10, 20 and 30, and a fourth pass finds
				// index -1 and ends the loop.
				do {
					index = -1;
					long oldest = Long.MAX_VALUE;

					for (int i = 0; i < this.capacity; i++) {
						if (this.buffer[i] != null && this.buffer[i].timestamp < oldest) {
							index = i;
							oldest = this.buffer[i].timestamp;
						}
					}
					if (index != -1) {
						this.comments.addElement(this.buffer[index]);
						this.buffer[index] = null;
					}
				} while (index != -1);
			}

			this.view.showComments(this.comments);
		}
	}

	public final void onParseFailed() {
		this.view.showError(ErrorText.getDescription(-1));
	}

	// stores the current comment in a free slot or in place of the oldest one
	private final void replaceOldest() {
		int index = 0;
		long oldest = Long.MAX_VALUE;
		// A free slot is taken at once; otherwise the slot with the smallest timestamp is taken,
		// and on ties the first one wins. For example, timestamps 50, 20 and 30 pick slot 1.
		for (int j = 0; j < this.capacity; ++j) {
			final CommentRecord commentRecord;
			if ((commentRecord = this.buffer[j]) == null) {
				index = j;
				break;
			}
			if (commentRecord.timestamp < oldest) {
				index = j;
				oldest = commentRecord.timestamp;
			}
		}
		// The displaced record becomes current so that onElement can clear and reuse it; it is
		// null when a free slot was used.
		final CommentRecord replaced = this.buffer[index];
		this.buffer[index] = this.current;
		this.current = replaced;
	}
}
