package unnamed;

import com.nokia.mid.appl.shareonovi.ShareController;
import java.util.Vector;

public final class ChannelListParser implements ResponseHandler
{
private ShareController callback;
private LoginInfo currentChannel;   	
private Vector channels;
private String errorMessage;

public ChannelListParser(ShareController _callback)
{
    currentChannel = new LoginInfo();
    channels = new Vector();
    callback = _callback;
}

public final synchronized void onField(String name, String value)
{
    if (name.equals("channel"))
    {
        if ((currentChannel.user != null) && (currentChannel.password != null))
        {
            channels.addElement(currentChannel);
        }            
        currentChannel = new LoginInfo();
    }
    else if (name.equals("channelName"))
    {
        currentChannel.user = value;
    }
    else if (name.equals("channelTitle"))
    {
        currentChannel.password = value;
    }
    else if (name.equals("channelAccess"))
    {
        if (value.equalsIgnoreCase("private"))
        {
            currentChannel.remember = true;
        }        
    }
    else if (name.equals("errorCode"))
    {            
        int code = Integer.parseInt(value);
        errorMessage = ErrorMessages.getDescription(code);
    }        
}

public final synchronized void onComplete()
{
    if (channels.isEmpty())
    {
        if (errorMessage == null)
        {
            errorMessage = ErrorMessages.getDescription(-1);
        }
        callback.onActionCompleted(errorMessage);            
    }
    else
    {
        callback.onFilesChosen(channels);                
    }
}
   
public final void onError()
{
    callback.onActionCompleted(ErrorMessages.getDescription(-1));
}

}
