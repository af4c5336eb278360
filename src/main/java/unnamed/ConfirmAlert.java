package unnamed;

import javax.microedition.lcdui.AlertType;

public final class ConfirmAlert extends AlertBase
{
	public ConfirmAlert(String text, ProgressListener callback)
	{
		this(text, callback, false);
	}
	
	/**
	 * Yes and no are always added, and cancel only when hasCancel is set. The text is set before
	 * build.
	 */
	public ConfirmAlert(String text, ProgressListener callback, boolean hasCancel)
	{
		super(text, callback);
		setType(AlertType.CONFIRMATION);
		addCommand(yesCommand);
		addCommand(noCommand);
		if (hasCancel) addCommand(cancelCommand);
		setText(super.text);
		build();
	}
}
