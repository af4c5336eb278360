/*
 * Collects the fields of a captcha response and, when the response ends, hands the captcha id and
 * image URL to the controller or shows an error text instead.
 */
package unnamed;

import com.nokia.mid.appl.shareonovi.ShareController;

public final class CaptchaListener implements ResponseHandler {
    public CaptchaListener(ShareController host) {
        this.host = host;
    }

    /**
     * Synchronized with onComplete, so no field can change while completion reads the collected
     * values; an errorCode that is not numeric makes parseInt throw NumberFormatException.
     */
    public final synchronized void onField(String key, String value) {
        if (key.equals("captchaId")) {
            captchaId = value;
        } else if (key.equals("captchaImageUrl")) {
            captchaImageUrl = value;
        } else if (key.equals("errorCode")) {
            errorMessage = ErrorMessages.getDescription(Integer.parseInt(value));
        }
    }

    public final synchronized void onComplete() {
        // Both values are required; if either is missing, the response's own error text is shown,
        // or else the description for code -1.
        if (captchaId != null && captchaImageUrl != null) {
            host.onCaptchaReceived(captchaId, captchaImageUrl);
        } else {
            if (errorMessage == null) {
                errorMessage = ErrorMessages.getDescription(-1);
            }
            host.showMessage(errorMessage);
        }
    }

    public final void onError() {
        host.showMessage(ErrorMessages.getDescription(-1));
    }

    private ShareController host;
    private String captchaId;
    private String captchaImageUrl;
    private String errorMessage;
}
