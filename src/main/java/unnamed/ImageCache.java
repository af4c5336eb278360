/*
 * Keeps image bytes by key in least-recently-used order under a budget of 524288 bytes. The
 * hashtable maps keys to entries, while the circular list orders them with the most recently used
 * first. get and new insertions put an entry at the front; eviction and destroyOlder remove from
 * the back, and destroyNewer removes from the front. totalSize counts each entry's data length
 * plus a fixed overhead, and every removal subtracts the same amount.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

public final class ImageCache {
	private Hashtable[] table;

	private CircularList order;

	private int totalSize;

	/**
	 * Added to each entry's byte count. The constructor sets it to 100, so a 1000-byte image
	 * counts as 1100.
	 */
	private int sizeOverhead;

	public final void clear() {
		this.table[0].clear();
		this.order.clear();
		this.totalSize = 0;
		System.gc();
	}

	/**
	 * Keeps the firstIndexToClean most recent entries. With 10 entries and a value of 4, the six
	 * oldest are removed; a value of zero or less empties the cache.
	 */
	public final void destroyOlder(final int firstIndexToClean) {
		new StringBuffer().append("=> Cache.destroyOlder - item count: ").append(this.table[0].size())
				.append(", firstIndexToClean: ").append(firstIndexToClean).toString();
		Log.trace();
		if (firstIndexToClean <= 0)
			clear();
		else {
			if (this.table[0].size() > firstIndexToClean) {
				Log.trace();
				// drop entries from the old end of the order list
				for (int remaining = this.table[0].size() - firstIndexToClean; remaining > 0
						&& !this.order.isEmpty(); remaining--) {
					final CachedEntry node = (CachedEntry) this.order.removeLast();
					this.table[0].remove(CachedEntry.getKey(node));
					this.totalSize -= CachedEntry.getData(node).length + this.sizeOverhead;
				}
				System.gc();
				new StringBuffer().append("<> Cache.destroyOlder - item count after: ").append(this.table[0].size())
						.toString();
				Log.trace();
			}
		}
		Log.trace();
	}

	/**
	 * Removes the firstIndexToClean + 1 most recent entries. With 10 entries and a value of 2,
	 * three are removed and seven remain. A value at or past the last index empties the cache, and
	 * any other negative value removes nothing.
	 */
	public final void destroyNewer(final int firstIndexToClean) {
		new StringBuffer().append("=> Cache.destroyNewer - item count: ").append(this.table[0].size())
				.append(", firstIndexToClean: ").append(firstIndexToClean).toString();
		Log.trace();
		if (firstIndexToClean >= this.table[0].size() - 1)
			clear();
		else {
			if (firstIndexToClean >= 0) {
				Log.trace();
				// drop entries from the new end of the order list
				for (int remaining = firstIndexToClean + 1; remaining > 0
						&& !this.order.isEmpty(); remaining--) {
					final CachedEntry node = (CachedEntry) this.order.removeFirst();
					new StringBuffer().append("<> Cache.destroyNewer - item removing [")
							.append(CachedEntry.getKey(node)).append("]").toString();
					Log.trace();
					this.table[0].remove(CachedEntry.getKey(node));
					this.totalSize -= CachedEntry.getData(node).length + this.sizeOverhead;
				}
				System.gc();
				new StringBuffer().append("<> Cache.destroyNewer - item count after: ").append(this.table[0].size())
						.toString();
				Log.trace();
			}
		}
		Log.trace();
	}

	public final byte[] get(final String key) throws IOException {
		if (this.table[0].containsKey(key)) {
			final CachedEntry node = (CachedEntry) this.table[0].get(key);
			// A hit moves the entry to the front, so it is evicted last.
			this.order.remove(node);
			this.order.addFirst(node);

			return CachedEntry.getData(node);
		}

		throw new IOException("File \"" + key + "\" not found in cache.");
	}

	public final void put(final String key, final byte[] data) {
		Log.trace();

		CachedEntry node;

		if ((node = (CachedEntry) this.table[0].get(key)) == null) {
			node = new CachedEntry(this, key, data);
			this.order.addFirst(node);
		} else {
			// A key that is replaced keeps its position in the list; only its share of totalSize
			// changes.
			this.totalSize -= CachedEntry.getData(node).length + this.sizeOverhead;
			CachedEntry.setData(node, data);
		}

		this.table[0].put(key, node);

		this.totalSize += data.length + this.sizeOverhead;
		// This is decided before eviction, so a collection runs only when this insertion pushed
		// the total over the limit.
		boolean gc = this.totalSize > 524288;
		// evict the oldest entries while over the size limit, keeping at least one
		while (this.totalSize > 524288
				&& !this.order.peekFirst().equals(this.order.peekLast())) {
			// With 200000-byte images counting 200100 each, a third put brings the total to 600300
			// and removes the oldest entry, leaving 400200. A lone entry larger than the limit
			// stays, because it is then both first and last.
			final CachedEntry oldest = (CachedEntry) this.order.removeLast();
			new StringBuffer().append("<> Cache.add - clean [").append(CachedEntry.getKey(oldest)).append("]")
					.toString();
			Log.trace();
			this.table[0].remove(CachedEntry.getKey(oldest));
			this.totalSize -= CachedEntry.getData(oldest).length + this.sizeOverhead;
		}
		if (gc) {
			System.gc();
		}
		Log.trace();
	}

	public final boolean contains(final String key) {
		return this.table[0].containsKey(key);
	}

	public ImageCache() {
		this.table = new Hashtable[1];
		this.order = null;
		this.totalSize = 0;
		this.sizeOverhead = 100;

		this.table[0] = new Hashtable();
		this.order = new CircularList();
	}
}
