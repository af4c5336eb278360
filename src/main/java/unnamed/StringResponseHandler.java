package unnamed;

import com.nokia.mid.appl.shareonovi.ShareController;

public final class StringResponseHandler extends DataHandler {
   private ShareController controller;

   public StringResponseHandler(ShareController controller) {
      this.controller = controller;
   }

   public final void handleData(byte[] data, String source) {
      try {
         String text = new String(data, "UTF-8");
         this.controller.setFilter(text);
      } catch (Throwable e) {
         this.controller.showDefaultMessage();
      }

   }
}
