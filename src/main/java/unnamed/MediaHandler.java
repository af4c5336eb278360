/*
 * Collects media entries from the element callbacks of a parse into a FormParamTable and, when
 * parsing ends, passes either that table or an error text to the view. Values from mediaName,
 * mediaTitle and channelName elements build up until a media element arrives, which adds them as
 * one entry and resets them.
 */
package unnamed;

public final class MediaHandler implements ElementHandler
{
    private ViewCallbacks view;
    private FormParamTable mediaList;
    private String mediaName;
    private String channelName;
    private String mediaTitle;
    private String errorMessage;
    TimedTask request;

    public MediaHandler(ViewCallbacks view, int initialCapacity)
    {
        this.view = view;
        this.mediaList = new FormParamTable(initialCapacity);
    }

    public final synchronized void onElement(String name, String value)
    {
        if (name.equals("media"))
        {
            // An entry needs both channel and name, while the title may be null. A media element
            // without them adds nothing, but its fields are still cleared.
            if (this.channelName != null && this.mediaName != null)
            {
                this.mediaList.add(this.channelName, this.mediaName,
                                   this.mediaTitle);
            }

            this.channelName = null;
            this.mediaName = null;
            this.mediaTitle = null;
        }

        if (name.equals("mediaName"))
        {
            this.mediaName = value;
        }
        else if (name.equals("mediaTitle"))
        {
            this.mediaTitle = value;
        }
        else if (name.equals("channelName"))
        {
            this.channelName = value;
        }
        else if (name.equals("errorCode"))
        {
            // A non-numeric code throws NumberFormatException from here to the caller.
            int code = Integer.parseInt(value);
            this.errorMessage = ErrorText.getDescription(code);
        }
    }

    /**
     * request must be set before this call. A recorded error takes priority over the list. Nothing
     * is sent once request is cancelled.
     */
    public final synchronized void onParsed()
    {
        if (!this.request.isCancelled())
        {
            if (this.errorMessage != null)
            {
                this.view.showError(this.errorMessage);
            }
            else
            {
                this.view.onMediaList(this.mediaList);
            }
        }
    }

    public final void onParseFailed()
    {
        // Unlike onParsed, this does not check request for cancellation.
        this.view.showError(ErrorText.getDescription(-1));
    }
}
