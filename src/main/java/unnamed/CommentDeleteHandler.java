/*
 * Turns a comment-delete reply into one ViewCallbacks call: deleted when a success element
 * appeared, otherwise failed with the error text.
 */
package unnamed;

public final class CommentDeleteHandler
  implements ElementHandler
{
    private ViewCallbacks view = null;
    private boolean success = false;
    private String errorMessage;
    
    public CommentDeleteHandler(ViewCallbacks view)
    {
        this.view = view;
    }
    
    public final synchronized void onElement(String name, String value)
    { 
        // Any success element counts, whatever its value.
        if (name.equals("success"))
        {
            success = true;
            return;
        }
        if (name.equals("errorCode"))
        {
            int code = Integer.parseInt(value);
            errorMessage = ErrorText.getDescription(code);
            return;
        }
    }
    
    public final synchronized void onParsed()
    {
        // Success wins even if an errorCode was also seen. Without a code, the failure uses the
        // generic text for -1.
        if (!success)
        {
            if (errorMessage == null)
            {
                errorMessage =
                  ErrorText.getDescription(-1);
            }
            view.onCommentDeleteFailed(errorMessage);
        }
        else
        {
            view.onCommentDeleted();
        }
    }
    
    public final void onParseFailed()
    {
        view.onCommentDeleteFailed(ErrorText.getDescription(-1));
    }
}
