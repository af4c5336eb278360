package unnamed;

public final class CommentDeleteHandler
  implements ElementHandler
{
    private ViewCallbacks host = null;
    private boolean success = false;
    private String errorMessage;
    
    public CommentDeleteHandler(ViewCallbacks host)
    {
        this.host = host;
    }
    
    public final synchronized void onElement(String name, String value)
    { 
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
        if (!success)
        {
            if (errorMessage == null)
            {
                errorMessage =
                  ErrorText.getDescription(-1);
            }
            host.onCommentDeleteFailed(errorMessage);
        }
        else
        {
            host.onCommentDeleted();
        }
    }
    
    public final void onParseFailed()
    {
        host.onCommentDeleteFailed(ErrorText.getDescription(-1));
    }
}
