package unnamed;

import javax.microedition.lcdui.Image;

public final class CaptchaResponse implements ElementHandler {

    private AccountResponseListener callback;
    private String captchaId;
    private Image image;
    int httpStatus;
    /**
     * -1 means no error, and onParsed then passes the image and id on. Any other value goes to
     * onError instead.
     */
    private int errorCode = -1;

    public CaptchaResponse(AccountResponseListener callback) {
        this.callback = callback;
    }

    public final void onElement(String element, String value) {
        if (element.equals("captchaId")) {
            captchaId = value;
        } else if (element.equals("imageData")) {
            byte decoded[] = CodecHelper.base64Decode(value);
            // Any failure while building the image sets error code 0, and onParsed reports that code.
            try {
                image = Image.createImage(decoded, 0, decoded.length);
            } catch (ArrayIndexOutOfBoundsException e) {
                errorCode = 0;
            } catch (NullPointerException e) {
                errorCode = 0;
            } catch (IllegalArgumentException e) {
                errorCode = 0;
            } catch (Exception e) {
                errorCode = 0;
            }
        } else if (element.equals("errorCode")) {
            // Code 4 is set only if httpStatus was already 401 when this field arrives.
            if (value.equals("notAuthorized") && httpStatus == 401) {
                errorCode = 4;
            }
        }
    }

    public final void onParsed() {
        if (errorCode == -1) {
            callback.onCaptcha(image, captchaId);
        } else {
            callback.onError(errorCode);
        }
    }

    public final void onParseFailed() {
        callback.onError(0);
    }
}
