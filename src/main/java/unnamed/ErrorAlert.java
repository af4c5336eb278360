package unnamed;

import javax.microedition.lcdui.AlertType;

/**
 * An error alert that shows itself as soon as it is constructed.
 */
public final class ErrorAlert extends AlertBase
{
	public ErrorAlert(String title, ProgressListener controller)
	{
		super(title, controller);
		super.setType(AlertType.ERROR);
		super.show();
	}

	public ErrorAlert(int msgid, ProgressListener controller)
	{
		super(StringTable.getString(msgid), controller);
		super.setType(AlertType.ERROR);
		super.show();
	}
}
