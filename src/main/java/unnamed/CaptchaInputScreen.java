/*
 * Shows a captcha image and a short text field in a Form. On OK it passes the entered text to the
 * listener; on anything else it reports a cancel. okCommand, cancelCommand and listener come from
 * TextInputScreen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class CaptchaInputScreen extends TextInputScreen
{
	private TextField captchaField;
	private Form form;

	public CaptchaInputScreen(String title, String initialValue, Image image, TextInputListener target)
	{
		super(target);

		form=new Form(title);
		form.addCommand(okCommand);
		form.addCommand(cancelCommand);

		form.append(image);

		// Holds at most 5 characters. MIDP throws IllegalArgumentException from insert if
		// initialValue exceeds that.
		captchaField=new TextField("", "",
				5, TextField.NON_PREDICTIVE);
		// The input mode is only a starting hint; the user can still switch modes.
		captchaField.setInitialInputMode("MIDP_LOWERCASE_LATIN");
		captchaField.insert(initialValue, 0);

		form.append(captchaField);
		// The form sends its commands to this screen's commandAction.
		form.setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable displayable)
	{
		// Any command other than OK counts as cancel.
		if(command.equals(okCommand))
		{
			listener.onTextEntered(captchaField.getString());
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
