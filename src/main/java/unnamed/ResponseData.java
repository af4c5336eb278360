package unnamed;

final class ResponseData {
   private byte[] data;
   private String text;

   public ResponseData(FileCache cache, String text, byte[] data) {
      this.data = data;
      this.text = text;
   }

   static String getText(ResponseData entry) {
      return entry.text;
   }

   static byte[] getData(ResponseData entry) {
      return entry.data;
   }

   static byte[] setData(ResponseData entry, byte[] data) {
      return entry.data = data;
   }
}
