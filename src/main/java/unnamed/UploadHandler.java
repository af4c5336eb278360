package unnamed;

public final class UploadHandler implements CaptchaHandler {

    private ViewCallbacks host;
    private String mediaName;
    private String errorCode;

    public UploadHandler(ViewCallbacks theHost) {
        host = theHost;
    }

    public final synchronized void setField(String key, String value) {
        if (key.equals("mediaName")) {
            mediaName = value;
        } else if (key.equals("errorCode")) {
            errorCode = ErrorText.getDescription(Integer.parseInt(value));
        }
    }

    public final synchronized void submit() {
        if (mediaName == null) {
            if (errorCode == null) {
                errorCode = ErrorText.getDescription(-1);
            }
            host.onUploadComplete(false);
        } else {
            host.onUploadComplete(true);
        }
    }

    public final void cancel() {
        ErrorText.getDescription(-1);
        host.onUploadComplete(false);
    }
}
