package unnamed;

import com.nokia.mid.appl.shareonovi.ShareController;

public final class MediaListener implements ResponseHandler {

    private ShareController host;
    private String mediaName;
    private String errorCode;

    public MediaListener(ShareController theHost) {
        host = theHost;
    }

    public final synchronized void onField(String key, String value) {
        if (key.equals("mediaName")) {
            mediaName = value;
        } else if (key.equals("errorCode")) {
            errorCode = ErrorMessages.getDescription(Integer.parseInt(value));
        }
    }

    public final synchronized void onComplete() {
        if (mediaName == null) {
            if (errorCode == null) {
                errorCode = ErrorMessages.getDescription(-1);
            }
            host.onUploadComplete(false);
        } else {
            host.onUploadComplete(true);
        }
    }

    public final void onError() {
        ErrorMessages.getDescription(-1);
        host.onUploadComplete(false);
    }
}
