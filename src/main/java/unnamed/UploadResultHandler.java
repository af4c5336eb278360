package unnamed;

import com.nokia.mid.appl.shareonovi.ShareController;

public final class UploadResultHandler
  implements ResponseHandler
{
    private ShareController host = null;
    private boolean success = false;
    private String errorMessage;
    
    public UploadResultHandler(ShareController iHost)
    {
        host = iHost;
    }
    
    public final synchronized void onField(String iField, String iValue)
    { 
        if (iField.equals("success"))
        {
            success = true;
            return;
        }
        if (iField.equals("errorCode"))
        {
            int i = Integer.parseInt(iValue);
            errorMessage = ErrorMessages.getDescription(i);
            return;
        }
    }
    
    public final synchronized void onComplete()
    {
        if (!success)
        {
            if (errorMessage == null)
            {
                errorMessage =
                  ErrorMessages.getDescription(-1);
            }
            host.showPrivacy();
        }
        else
        {
            host.showTerms();
        }
    }
    
    public final void onError()
    {
        ErrorMessages.getDescription(-1);
        host.showPrivacy();
    }
}
