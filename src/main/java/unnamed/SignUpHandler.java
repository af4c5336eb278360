/*
 * Collects the fields of a sign-up response through onField, then onComplete reports one outcome
 * to the ShareController: signed up when a success field arrived, a captcha retry when both
 * captcha fields arrived, and otherwise an error. onError reports the generic code -1. Field and
 * completion calls are synchronized on the handler, so fields set on one thread are seen by
 * onComplete.
 */
package unnamed;

import com.nokia.mid.appl.shareonovi.ShareController;

public final class SignUpHandler implements ResponseHandler {

    private ShareController host;
    private boolean success = false;
    private String captchaId;
    private String captchaImageUrl;
    /**
     * Stays -1 when no errorCode field arrives, and -1 is then the code reported.
     */
    private int errorCode = -1;

    public SignUpHandler(ShareController host) {
        this.host = host;
    }

    public final synchronized void onField(String name, String val) {
        if (name.equals("success")) {
            success = true;
        } else if (name.equals("errorCode")) {
            errorCode = Integer.parseInt(val);
        } else if (name.equals("captchaId")) {
            captchaId = val;
        } else if (name.equals("captchaImageUrl")) {
            captchaImageUrl = val;
        }
    }

    public final synchronized void onComplete() {
        if (!success) {
            if (captchaId == null || captchaImageUrl == null) {
                host.reportSignUpError(ErrorMessages.getDescription(errorCode), errorCode);
            } else {
                host.onSignUpFailed(
                        ErrorMessages.getDescription(errorCode),
                        errorCode,
                        captchaId,
                        captchaImageUrl);
            }
        } else {
            host.onSignedUp();
        }
    }

    public final void onError() {
        host.reportSignUpError(ErrorMessages.getDescription(-1), -1);
    }
}
