/*
 * Collects the elements of a parsed comment-post response, then reports once to the view: success
 * with the comment id, or failure with error text.
 */
package unnamed;

public final class CommentPostHandler implements ElementHandler {

    private ViewCallbacks view;
    private String commentId;
    private String errorMessage;

    public CommentPostHandler(ViewCallbacks view) {
        this.view = view;
    }

    public final synchronized void onElement(String name, String value) {
        if (name.equals("commentId")) {
            commentId = value;
        } else if (name.equals("errorCode")) {
            // A non-numeric errorCode makes parseInt throw NumberFormatException out of this
            // callback.
            errorMessage = ErrorText.getDescription(Integer.parseInt(value));
        }
    }

    public final synchronized void onParsed() {
        if (commentId == null) {
            // A response with neither commentId nor errorCode falls back to the description for
            // code -1.
            if (errorMessage == null) {
                errorMessage = ErrorText.getDescription(-1);
            }
            view.onCommentPosted(false, errorMessage);
        } else {
            view.onCommentPosted(true, commentId);
        }
    }

    public final void onParseFailed() {
        view.onCommentPosted(false, ErrorText.getDescription(-1));
    }
}
