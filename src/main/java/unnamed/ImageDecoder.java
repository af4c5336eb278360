package unnamed;

import com.nokia.mid.appl.shareonovi.ShareController;
import javax.microedition.lcdui.Image;

public final class ImageDecoder extends DataHandler {

  private ShareController view;

  public ImageDecoder(ShareController controller, String name) {
    this.view = controller;
  }

  @Override
  public final void handleData(byte[] data, String method) {
    try {
      Image chosenImage = Image.createImage(data, 0, data.length);
      view.showCaptcha(chosenImage);
    } catch (IllegalArgumentException exc) {
      view.showCaptchaError();
    }
  }

}
