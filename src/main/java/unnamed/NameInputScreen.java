package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class NameInputScreen extends TextInputScreen
{
	private TextField nameField;
	private Form form;

	public NameInputScreen(String title, String defaultValue, Image decoration, TextInputListener target)
	{
		super(target);

		form=new Form(title);
		form.addCommand(okCommand);
		form.addCommand(cancelCommand);

		form.append(decoration);

		// Holds at most 5 characters. MIDP throws IllegalArgumentException from insert if
		// defaultValue exceeds that.
		nameField=new TextField("", "",
				5, TextField.NON_PREDICTIVE);
		nameField.setInitialInputMode("MIDP_LOWERCASE_LATIN");
		nameField.insert(defaultValue, 0);

		form.append(nameField);
		form.setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable displayable)
	{
		// Any command other than OK counts as cancel.
		if(command.equals(okCommand))
		{
			listener.onTextEntered(nameField.getString());
		}
		else
		{
			listener.onTextCancelled();
		}
	}

	public final Displayable getDisplayable()
	{
		return form;
	}
}
