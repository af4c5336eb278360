package unnamed;

/**
 * Collects fields from a parsed upload response. Success depends only on whether "mediaName"
 * arrived; an error code alone does not decide it.
 */
public final class MediaCallback implements ElementHandler {
    // Told of the outcome on completion
    private ViewCallbacks view;

    // Name of the uploaded media
    private String mediaName;

    // Error string, if applicable
    private String errorText;

    public MediaCallback (ViewCallbacks view) {
        this.view = view;
    }


    //
    // ElementHandler interface implementation
    //

    // Set a value for a key
    public final synchronized void onElement(String key, String value) {

        // If we got a media location name
        if (key.equals("mediaName")) {
            mediaName = value;
        }

        // If there's an error code
        else if (key.equals("errorCode")) {
            // The value must be a decimal integer, or parseInt throws NumberFormatException out of
            // onElement.
            errorText = ErrorText.getDescription((Integer.parseInt(value)));
        }
    }


    // Notify the callback that a request has completed
    public final synchronized void onParsed() {

        // If the media was not uploaded
        if (mediaName == null) {

            // If no error text was given...
            if (errorText == null)
                errorText = ErrorText.getDescription(-1);

            // Notify the view that the operation failed
            view.onUploadComplete(false);
        }
        // Otherwise, notify for success
        else {
            view.onUploadComplete(true);
        }
    }


    // Cancel handling this task
    public final void onParseFailed() {
        ErrorText.getDescription(-1);
        view.onUploadComplete(false);
    }
}
