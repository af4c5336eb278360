/*
 * Decodes received bytes as UTF-8 and passes the text to the view; any failure in decoding or
 * delivery calls onLegalTextFailed instead.
 */
package unnamed;

public final class StringResponseHandler extends DataHandler {
   private ViewCallbacks view;

   public StringResponseHandler(ViewCallbacks view) {
      this.view = view;
   }

   public final void handleData(byte[] data, String boundary) {
      try {
         String text = new String(data, "UTF-8");
         this.view.onLegalText(text);
      } catch (Throwable e) {
         this.view.onLegalTextFailed();
      }

   }
}
