package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Sets what one list item shows: an index, two texts, a token or an image.
 */
public interface AccountResponseListener {
   void onError(int errorCode);

   void onLegalLinks(String termsUrl, String privacyPolicyUrl);

   void onToken(AuthToken token, String accountId);

   void onCaptcha(Image image, String captchaId);
}
