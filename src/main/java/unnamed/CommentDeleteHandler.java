package unnamed;

public final class CommentDeleteHandler
  implements CaptchaHandler
{
    private ViewCallbacks host = null;
    private boolean success = false;
    private String errorMessage;
    
    public CommentDeleteHandler(ViewCallbacks iHost)
    {
        host = iHost;
    }
    
    public final synchronized void setField(String iField, String iValue)
    { 
        if (iField.equals("success"))
        {
            success = true;
            return;
        }
        if (iField.equals("errorCode"))
        {
            int i = Integer.parseInt(iValue);
            errorMessage = ErrorText.getDescription(i);
            return;
        }
    }
    
    public final synchronized void submit()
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
    
    public final void cancel()
    {
        host.onCommentDeleteFailed(ErrorText.getDescription(-1));
    }
}
