package unnamed;

public final class TextResponseHandler extends ResponseHandler {
   private ViewCallbacks view;

   public TextResponseHandler(ViewCallbacks view) {
      this.view = view;
   }

   public final void onResponse(byte[] data, String boundary) {
      try {
         // Decodes the body as UTF-8. Any failure, including null data, goes to onLegalTextFailed
         // instead.
         String text = new String(data, "UTF-8");
         this.view.onLegalText(text);
      } catch (Throwable e) {
         this.view.onLegalTextFailed();
      }
   }
}
