package unnamed;

import javax.microedition.lcdui.Command;

public final class CommandScreen extends AlertBase {

	public CommandScreen(String text, AlertListener listener) {
		super(text, listener);
		removeCommand(okCommand);
		
		// An Exit command at priority 0, labelled with resource 4.
		addCommand(new Command(StringTable.getString(4), Command.EXIT, 0));
		setNoTimeout();
	}
}
