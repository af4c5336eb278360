package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Receives the account service's parsed replies: an error code (0 when the reply failed), the terms
 * of service and privacy policy links, an access token, or a captcha image with its id.
 */
public interface AccountResponseListener {
   void onError(int errorCode);

   void onLegalLinks(String termsUrl, String privacyPolicyUrl);

   void onToken(AuthToken token, String accountId);

   void onCaptcha(Image image, String captchaId);
}
