package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

public final class MessageAlert extends NoticeAlert
{
    public MessageAlert(String iMessage,
                       AlertListener iViewHost,
                       int iNextTimerId,
                       Display iDisplay)
    {
        super(iMessage, iViewHost, 300, iDisplay);
        super.setType(AlertType.ERROR);
        super.setNoTimeout();
    }
}
