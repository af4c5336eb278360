/*
 * Pairs a key with a byte array; static accessors read both, and setData replaces the array and
 * returns the one it stored.
 */
package unnamed;

final class CachedEntry {
   private byte[] data;
   private String key;

   public CachedEntry(ImageCache cache, String key, byte[] data) {
      this.data = data;
      this.key = key;
   }

   static String getKey(CachedEntry entry) {
      return entry.key;
   }

   static byte[] getData(CachedEntry entry) {
      return entry.data;
   }

   static byte[] setData(CachedEntry entry, byte[] data) {
      entry.data = data;
      return data;
   }
}
