package unnamed;

public final class CommentPostHandler implements ElementHandler {

    private ViewCallbacks host;
    private String commentId;
    private String errorMessage;

    public CommentPostHandler(ViewCallbacks host) {
        this.host = host;
    }

    public final synchronized void onElement(String name, String value) {
        if (name.equals("commentId")) {
            commentId = value;
        } else if (name.equals("errorCode")) {
            errorMessage = ErrorText.getDescription(Integer.parseInt(value));
        }
    }

    public final synchronized void onParsed() {
        if (commentId == null) {
            if (errorMessage == null) {
                errorMessage = ErrorText.getDescription(-1);
            }
            host.onCommentPosted(false, errorMessage);
        } else {
            host.onCommentPosted(true, commentId);
        }
    }

    public final void onParseFailed() {
        host.onCommentPosted(false, ErrorText.getDescription(-1));
    }
}
