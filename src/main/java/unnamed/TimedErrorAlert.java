package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

public final class TimedErrorAlert extends AlertScreen
{
    public TimedErrorAlert(String iMessage,
                       ProgressListener iViewHost,
                       int iNextTimerId,
                       Display iDisplay)
    {
        super(iMessage, iViewHost, 300, iDisplay);
        super.setAlertType(AlertType.ERROR);
        super.setNoTimeout();
    }
}
