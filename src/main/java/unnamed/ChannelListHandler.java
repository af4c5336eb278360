/*
 * Gathers channels from parsed elements into a ChannelList. Once parsing ends, it reports either
 * the list or an error text to the ViewCallbacks.
 */
package unnamed;

public final class ChannelListHandler implements ElementHandler
{
private ViewCallbacks view;
private StoredRecord currentChannel;   	
private ChannelList channels;
private String errorMessage;

public ChannelListHandler(ViewCallbacks view)
{
    currentChannel = new StoredRecord();
    channels = new ChannelList();
    this.view = view;
}

/**
 * A channel element closes the record under construction. That record joins the list only if it
 * has both name and title, and a fresh record starts either way.
 */
public final synchronized void onElement(String name, String value)
{
    if (name.equals("channel"))
    {
        if ((currentChannel.key != null) && (currentChannel.value != null))
        {
            channels.addElement(currentChannel);
        }            
        currentChannel = new StoredRecord();
    }
    else if (name.equals("channelName"))
    {
        currentChannel.key = value;
    }
    else if (name.equals("channelTitle"))
    {
        currentChannel.value = value;
    }
    else if (name.equals("channelAccess"))
    {
        // Access is private when the value reads "private" in any letter case; other values leave
        // the channel unlocked.
        if (value.equalsIgnoreCase("private"))
        {
            currentChannel.locked = true;
        }        
    }
    else if (name.equals("errorCode"))
    {            
        // A non-numeric code makes parseInt throw NumberFormatException. A later code replaces an
        // earlier text.
        int code = Integer.parseInt(value);
        errorMessage = ErrorText.getDescription(code);
    }        
}

public final synchronized void onParsed()
{
    // An empty list is a failure, with the server's text or the generic text for -1. A non-empty
    // list succeeds even after an error code.
    if (channels.isEmpty())
    {
        if (errorMessage == null)
        {
            errorMessage = ErrorText.getDescription(-1);
        }
        view.onChannelsFailed(errorMessage);            
    }
    else
    {
        view.onChannelsReceived(channels);                
    }
}
   
public final void onParseFailed()
{
    view.onChannelsFailed(ErrorText.getDescription(-1));
}

}
