/*
 * Alert that swaps its OK command for an exit command from the string table and never times out.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class ActionForm extends AlertBase {
	
	public ActionForm(String text, AlertListener listener) {
		super(text, listener);
		removeCommand(okCommand);
		addCommand(new Command(StringTable.get(177), Command.EXIT, 0));
		setNoTimeout();
	}
}
