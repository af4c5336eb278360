package unnamed;

import java.io.IOException;
import java.util.Hashtable;

/**
 *
 * a cache of recently used files
 */
public final class FileCache {

    private Hashtable[] table = new Hashtable[1];
    private ObjectRing order = null;
    private int cacheSize = 0;
    private int entryOverhead = 100; //overhead one array element

    /**
     * creates a new file cache with one layer
     */
    public FileCache() {
        table[0] = new Hashtable();
        order = new ObjectRing();
    }

    /**
     * clears the cache
     */
    public final void clear() {
        table[0].clear();
        order.clear();
        cacheSize = 0;
        System.gc();
    }

    /**
     * clears older files from the cache
     * @param firstIndexToClean first file in the cache that should be cleaned
     */
    public final void destroyOlder(int firstIndexToClean) {
        new StringBuffer().append("=> Cache.destroyOlder - item count: ").append(table[0].size())
                .append(", firstIndexToClean: ").append(firstIndexToClean).toString();
        Log.trace();
        if (firstIndexToClean <= 0) {
            clear();
        } else if (table[0].size() > firstIndexToClean) {
            //lets test whether we have enough files in cache for cleaning
            Log.trace();
            int remaining = table[0].size() - firstIndexToClean;
            while ((remaining--) > 0 && !order.isEmpty()) {
                FileCacheEntry entry = (FileCacheEntry) order.removeLast();
                table[0].remove(FileCacheEntry.getKey(entry));
                cacheSize -= (FileCacheEntry.getData(entry).length + entryOverhead);
            }
            System.gc();
            new StringBuffer().append("<> Cache.destroyOlder - item count after: ").append(table[0].size()).toString();
            Log.trace();
        }
        Log.trace();
    }

    /**
     * clears newer files from the cache
     * @param firstIndexToClean first file in the cache that should be cleaned
     */
    public final void destroyNewer(int firstIndexToClean) {
        new StringBuffer().append("=> Cache.destroyNewer - item count: ").append(table[0].size())
                .append(", firstIndexToClean: ").append(firstIndexToClean).toString();
        Log.trace();
        if (firstIndexToClean >= table[0].size() - 1) { // leave at least one element
            clear();
        } else if (firstIndexToClean >= 0) {
            //lets test whether we have enough files in cache for cleaning
            Log.trace();
            //we will clean including this one
            int remaining = firstIndexToClean + 1;

            while ((remaining--) > 0 && !order.isEmpty()) {
                FileCacheEntry entry = (FileCacheEntry) order.removeFirst();
                new StringBuffer().append("<> Cache.destroyNewer - item removing [").append(FileCacheEntry.getKey(entry))
                        .append("]").toString();
                Log.trace();
                table[0].remove(FileCacheEntry.getKey(entry));
                cacheSize -= (FileCacheEntry.getData(entry).length + entryOverhead);
            }
            System.gc();
            new StringBuffer().append("<> Cache.destroyNewer - item count after: ").append(table[0].size()).toString();
            Log.trace();
        }
        Log.trace();
    }

    /**
     * returns a file from the cache
     */
    public final byte[] getFile(String fileName) throws IOException {
        if (table[0].containsKey(fileName)) {
            FileCacheEntry entry = (FileCacheEntry) table[0].get(fileName);
            order.remove(entry);
            order.addFirst(entry);
            return FileCacheEntry.getData(entry);
        }
        throw new IOException("File \"" + fileName + "\" not found in cache.");
    }

    /**
     * adds a file to the cache
     */
    public final void putFile(String fileName, byte[] data) {
        Log.trace();
        FileCacheEntry cached = (FileCacheEntry) table[0].get(fileName);
        if (cached == null) {
            cached = new FileCacheEntry(this, fileName, data);
            order.addFirst(cached);
        } else {
            cacheSize -= (FileCacheEntry.getData(cached).length + entryOverhead);
            FileCacheEntry.setData(cached, data);
        }
        table[0].put(fileName, cached);
        cacheSize += (data.length + entryOverhead);
        boolean gc = false;
        // 512 KB limit
        if (cacheSize > 524288) {
            gc = true;
        }
        while (cacheSize > 524288) { //remove oldest elements from cache
            FileCacheEntry entry = (FileCacheEntry) order.removeLast();
            new StringBuffer().append("<> Cache.add - clean [").append(FileCacheEntry.getKey(entry)).append("]").toString();
            Log.trace();
            table[0].remove(FileCacheEntry.getKey(entry));
            cacheSize -= (FileCacheEntry.getData(entry).length + entryOverhead);
        }
        if (gc) {
            System.gc();
        }
        Log.trace();
    }

    /**
     * returns true if cache contains the file
     */
    public final boolean containsFile(String fileName) {
        return table[0].containsKey(fileName);
    }
}
