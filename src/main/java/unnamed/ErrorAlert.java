package unnamed;

import javax.microedition.lcdui.AlertType;

/**
 * An error alert that stays until it is dismissed.
 */
public final class ErrorAlert extends AlertBase
{
	public ErrorAlert(String text, AlertListener listener)
	{
		super(text, listener);
		super.setType(AlertType.ERROR);
		super.setNoTimeout();
	}

	public ErrorAlert(int stringId, AlertListener listener)
	{
		super(StringTable.getString(stringId), listener);
		super.setType(AlertType.ERROR);
		super.setNoTimeout();
	}
}
