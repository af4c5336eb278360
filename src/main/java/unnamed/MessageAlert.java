/*
 * An error-type notice set with no timeout. The caller's delay is not used, and the base always
 * receives 300 ms.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

public final class MessageAlert extends NoticeAlert
{
    public MessageAlert(String message,
                       AlertListener listener,
                       int unusedDelayMs,
                       Display display)
    {
        super(message, listener, 300, display);
        super.setType(AlertType.ERROR);
        super.setNoTimeout();
    }
}
