/*
 * Decodes received bytes into an image and hands it to the controller for captcha display.
 */
package unnamed;

import com.nokia.mid.appl.shareonovi.ShareController;
import javax.microedition.lcdui.Image;

public final class ImageDecoder extends DataHandler {

  private ShareController controller;

  public ImageDecoder(ShareController controller, String name) {
    this.controller = controller;
  }

  @Override
  public final void handleData(byte[] data, String method) {
    try {
      Image chosenImage = Image.createImage(data, 0, data.length);
      controller.showCaptcha(chosenImage);
    } catch (IllegalArgumentException exc) {
      controller.showCaptchaError();
    }
  }

}
