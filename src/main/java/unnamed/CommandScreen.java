package unnamed;

import javax.microedition.lcdui.Command;

public final class CommandScreen extends AlertBase {

	public CommandScreen(String text, AlertListener listener) {
		super(text, listener);
		removeCommand(okCommand);
		
		// Type 7 is Command.EXIT at priority 0; the label is resource 4.
		addCommand(new Command(StringTable.getString(4), Command.EXIT, 0));
		setNoTimeout();
	}
}
