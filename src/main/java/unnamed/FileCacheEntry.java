package unnamed;

final class FileCacheEntry {
   private byte[] data;
   private String text;

   public FileCacheEntry(FileCache cache, String text, byte[] data) {
      this.data = data;
      this.text = text;
   }

   static String getText(FileCacheEntry entry) {
      return entry.text;
   }

   static byte[] getData(FileCacheEntry entry) {
      return entry.data;
   }

   static byte[] setData(FileCacheEntry entry, byte[] data) {
      return entry.data = data;
   }
}
