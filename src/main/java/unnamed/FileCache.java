package unnamed;

import java.io.IOException;
import java.util.Hashtable;

/**
 *
 * a cache of recently used files
 */
public final class FileCache {

    private Hashtable[] files = new Hashtable[1];
    private ObjectRing keys = null;
    private int cacheSize = 0;
    private int elementSize = 100; //overhead one array element

    /**
     * creates a new file cache with one layer
     */
    public FileCache() {
        files[0] = new Hashtable();
        keys = new ObjectRing();
    }

    /**
     * clears the cache
     */
    public final void clear2() {
        files[0].clear();
        keys.clear();
        cacheSize = 0;
        System.gc();
    }

    /**
     * clears older files from the cache
     * @param firstIndexToClean first file in the cache that should be cleaned
     */
    public final void destroyOlder(int firstIndexToClean) {
        new StringBuffer().append("=> Cache.destroyOlder - item count: ").append(files[0].size())
                .append(", firstIndexToClean: ").append(firstIndexToClean).toString();
        Log.trace();
        if (firstIndexToClean <= 0) {
            clear2();
        } else if (files[0].size() > firstIndexToClean) {
            //lets test whether we have enough files in cache for cleaning
            Log.trace();
            int numbElemToClean = files[0].size() - firstIndexToClean;
            Item temp = null;
            while ((numbElemToClean--) > 0 && !keys.isEmpty()) {
                FileCacheEntry kName = (FileCacheEntry) keys.removeLast();
                files[0].remove(FileCacheEntry.getText(kName));
                cacheSize -= (FileCacheEntry.getData(kName).length + elementSize);
            }
            System.gc();
            new StringBuffer().append("<> Cache.destroyOlder - item count after: ").append(files[0].size()).toString();
            Log.trace();
        }
        Log.trace();
    }

    /**
     * clears newer files from the cache
     * @param firstIndexToClean first file in the cache that should be cleaned
     */
    public final void destroyNewer(int firstIndexToClean) {
        new StringBuffer().append("=> Cache.destroyNewer - item count: ").append(files[0].size())
                .append(", firstIndexToClean: ").append(firstIndexToClean).toString();
        Log.trace();
        if (firstIndexToClean >= files[0].size() - 1) { // leave at least one element
            clear2();
        } else if (firstIndexToClean >= 0) {
            //lets test whether we have enough files in cache for cleaning
            Log.trace();
            //we will clean including this one
            int numbElemToClean = firstIndexToClean + 1;

            Item temp = null;
            while ((numbElemToClean--) > 0 && !keys.isEmpty()) {
                FileCacheEntry kName = (FileCacheEntry) keys.removeFirst();
                new StringBuffer().append("<> Cache.destroyNewer - item removing [").append(FileCacheEntry.getText(kName))
                        .append("]").toString();
                Log.trace();
                files[0].remove(FileCacheEntry.getText(kName));
                cacheSize -= (FileCacheEntry.getData(kName).length + elementSize);
            }
            System.gc();
            new StringBuffer().append("<> Cache.destroyNewer - item count after: ").append(files[0].size()).toString();
            Log.trace();
        }
        Log.trace();
    }

    /**
     * returns a file from the cache
     */
    public final byte[] getFile(String fileName) throws IOException {
        if (files[0].containsKey(fileName)) {
            FileCacheEntry key = (FileCacheEntry) files[0].get(fileName);
            keys.remove(key);
            keys.addLast(key);
            return FileCacheEntry.getData(key);
        }
        throw new IOException("File \"" + fileName + "\" not found in cache.");
    }

    /**
     * adds a file to the cache
     */
    public final void putFile(String fileName, byte[] data) {
        Log.trace();
        FileCacheEntry key = (FileCacheEntry) files[0].get(fileName);
        if (key == null) {
            key = new FileCacheEntry(this, fileName, data);
            keys.addLast(key);
        } else {
            cacheSize -= (FileCacheEntry.getData(key).length + elementSize);
            FileCacheEntry.setData(key, data);
        }
        files[0].put(fileName, key);
        cacheSize += (data.length + elementSize);
        boolean gc = false;
        // 512 KB limit
        if (cacheSize > 524288) {
            gc = true;
        }
        while (cacheSize > 524288) { //remove oldest elements from cache
            FileCacheEntry kNam = (FileCacheEntry) keys.removeLast();
            new StringBuffer().append("<> Cache.add - clean [").append(FileCacheEntry.getText(kNam)).append("]").toString();
            Log.trace();
            files[0].remove(FileCacheEntry.getText(kNam));
            cacheSize -= (FileCacheEntry.getData(kNam).length + elementSize);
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
        return files[0].containsKey(fileName);
    }
}
