package unnamed;

import com.nokia.mid.appl.shareonovi.ShareController;

public final class CommentPostHandler implements ResponseHandler {

    private ShareController host;
    private String commentId;
    private String errorMessage;

    public CommentPostHandler(ShareController host) {
        this.host = host;
    }

    public final synchronized void onField(String name, String value) {
        if (name.equals("commentId")) {
            commentId = value;
        } else if (name.equals("errorCode")) {
            errorMessage = ErrorMessages.getDescription(Integer.parseInt(value));
        }
    }

    public final synchronized void onComplete() {
        if (commentId == null) {
            if (errorMessage == null) {
                errorMessage = ErrorMessages.getDescription(-1);
            }
            host.onAuthResult(false, errorMessage);
        } else {
            host.onAuthResult(true, commentId);
        }
    }

    public final void onError() {
        host.onAuthResult(false, ErrorMessages.getDescription(-1));
    }
}
