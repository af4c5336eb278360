package unnamed;

import javax.microedition.lcdui.Image;

public final class CaptchaResponse implements ElementHandler {

    private AccountResponseListener listener;
    private String captchaId;
    private Image image;
    int httpStatus;
    /**
     * -1 means no error, and onParsed then passes the image and id on. Any other value goes to
     * setIndex instead.
     */
    private int state = -1;

    public CaptchaResponse(AccountResponseListener listener) {
        this.listener = listener;
    }

    public final void onElement(String element, String value) {
        if (element.equals("captchaId")) {
            captchaId = value;
        } else if (element.equals("imageData")) {
            byte decoded[] = CodecHelper.base64Decode(value);
            // Any failure while building the image sets state 0, and onParsed reports that state.
            try {
                image = Image.createImage(decoded, 0, decoded.length);
            } catch (ArrayIndexOutOfBoundsException e) {
                state = 0;
            } catch (NullPointerException e) {
                state = 0;
            } catch (IllegalArgumentException e) {
                state = 0;
            } catch (Exception e) {
                state = 0;
            }
        } else if (element.equals("errorCode")) {
            // State 4 is set only if httpStatus was already 401 when this field arrives.
            if (value.equals("notAuthorized") && httpStatus == 401) {
                state = 4;
            }
        }
    }

    public final void onParsed() {
        if (state == -1) {
            listener.onCaptcha(image, captchaId);
        } else {
            listener.onError(state);
        }
    }

    public final void onParseFailed() {
        listener.onError(0);
    }
}
