package unnamed;

public final class UploadHandler implements ElementHandler {

    private ViewCallbacks host;
    private String mediaName;
    private String errorMessage;

    public UploadHandler(ViewCallbacks host) {
        this.host = host;
    }

    public final synchronized void onElement(String key, String value) {
        if (key.equals("mediaName")) {
            mediaName = value;
        } else if (key.equals("errorCode")) {
            errorMessage = ErrorText.getDescription(Integer.parseInt(value));
        }
    }

    public final synchronized void onParsed() {
        if (mediaName == null) {
            if (errorMessage == null) {
                errorMessage = ErrorText.getDescription(-1);
            }
            host.onUploadComplete(false);
        } else {
            host.onUploadComplete(true);
        }
    }

    public final void onParseFailed() {
        ErrorText.getDescription(-1);
        host.onUploadComplete(false);
    }
}
