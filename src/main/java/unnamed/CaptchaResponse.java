package unnamed;

import javax.microedition.lcdui.Image;

public final class CaptchaResponse implements CaptchaHandler {

    private AccountResponseListener listener;
    private String captchaId;
    private Image image;
    int errorCode;
    /**
     * -1 means no error, and submit then passes the image and id on. Any other value goes to
     * setIndex instead.
     */
    private int state = -1;

    public CaptchaResponse(AccountResponseListener listener) {
        this.listener = listener;
    }

    public final void setField(String prolly, String xml) {
        if (prolly.equals("captchaId")) {
            captchaId = xml;
        } else if (prolly.equals("imageData")) {
            byte decoded[] = CodecHelper.base64Decode(xml);
            // Any failure while building the image sets state 0, and submit reports that state.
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
        } else if (prolly.equals("errorCode")) {
            // State 4 is set only if errorCode was already 401 when this field arrives.
            if (xml.equals("notAuthorized") && errorCode == 401) {
                state = 4;
            }
        }
    }

    public final void submit() {
        if (state == -1) {
            listener.onCaptcha(image, captchaId);
        } else {
            listener.onError(state);
        }
    }

    public final void cancel() {
        listener.onError(0);
    }
}
