package unnamed;

public final class StringResponseHandler extends DataHandler {
   private ViewCallbacks controller;

   public StringResponseHandler(ViewCallbacks controller) {
      this.controller = controller;
   }

   public final void handleData(byte[] data, String boundary) {
      try {
         String text = new String(data, "UTF-8");
         this.controller.onLegalText(text);
      } catch (Throwable e) {
         this.controller.onLegalTextFailed();
      }

   }
}
