package unnamed;

import javax.microedition.lcdui.AlertType;

public final class ConfirmAlert extends AlertBase
{
	public ConfirmAlert(String text, AlertListener listener)
	{
		this(text, listener, false);
	}
	
	/**
	 * Yes and no are always added, and cancel only when hasCancel is set. They replace the OK
	 * command, and the alert waits for an answer.
	 */
	public ConfirmAlert(String text, AlertListener listener, boolean hasCancel)
	{
		super(text, listener);
		setType(AlertType.CONFIRMATION);
		addCommand(yesCommand);
		addCommand(noCommand);
		if (hasCancel) addCommand(cancelCommand);
		removeCommand(okCommand);
		setNoTimeout();
	}
}
