package unnamed;

import javax.microedition.lcdui.AlertType;

/**
 * An error alert that stays until it is dismissed.
 */
public final class ErrorAlert extends AlertBase
{
	public ErrorAlert(String title, AlertListener controller)
	{
		super(title, controller);
		super.setType(AlertType.ERROR);
		super.setNoTimeout();
	}

	public ErrorAlert(int msgid, AlertListener controller)
	{
		super(StringTable.getString(msgid), controller);
		super.setType(AlertType.ERROR);
		super.setNoTimeout();
	}
}
