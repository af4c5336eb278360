/*
 * Pairs a string key with a byte array; static accessors read both, and setData replaces the array
 * and returns the new one.
 */
package unnamed;

final class FileCacheEntry {
   private byte[] data;
   private String key;

   public FileCacheEntry(FileCache cache, String key, byte[] data) {
      this.data = data;
      this.key = key;
   }

   static String getKey(FileCacheEntry entry) {
      return entry.key;
   }

   static byte[] getData(FileCacheEntry entry) {
      return entry.data;
   }

   static byte[] setData(FileCacheEntry entry, byte[] data) {
      return entry.data = data;
   }
}
