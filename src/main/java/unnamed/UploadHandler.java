/*
 * Takes the elements of an upload response and, once parsing ends, tells the view whether the
 * upload succeeded: true only when a mediaName element arrived, and false otherwise or when
 * parsing fails.
 */
package unnamed;

public final class UploadHandler implements ElementHandler {

    private ViewCallbacks view;
    private String mediaName;
    private String errorMessage;

    public UploadHandler(ViewCallbacks view) {
        this.view = view;
    }

    public final synchronized void onElement(String key, String value) {
        if (key.equals("mediaName")) {
            mediaName = value;
        } else if (key.equals("errorCode")) {
            // The errorCode value must be a decimal integer; otherwise parseInt throws
            // NumberFormatException.
            errorMessage = ErrorText.getDescription(Integer.parseInt(value));
        }
    }

    public final synchronized void onParsed() {
        if (mediaName == null) {
            if (errorMessage == null) {
                errorMessage = ErrorText.getDescription(-1);
            }
            view.onUploadComplete(false);
        } else {
            view.onUploadComplete(true);
        }
    }

    public final void onParseFailed() {
        ErrorText.getDescription(-1);
        view.onUploadComplete(false);
    }
}
