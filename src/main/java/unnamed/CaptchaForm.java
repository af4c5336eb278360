/*
 * Form that shows a captcha image above a short text field and reports the typed text, or a
 * cancel, to the TextInputListener. The OK and Cancel commands come from TextInputScreen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;


public final class CaptchaForm extends TextInputScreen
{
    private Form form;
    private TextField captchaField;

    public CaptchaForm(
      String title,
      String initialValue,
      Image image,
      TextInputListener listener)
    {
        super(listener);

        form = new Form(title);
        form.addCommand(okCommand);
        form.addCommand(cancelCommand);

        form.append(image);
        // The field is limited to five characters, non-predictive, and starts in lowercase Latin
        // where the device honours that hint. An initialValue longer than five makes insert throw
        // IllegalArgumentException.
        captchaField =
          new TextField("", "",
      	    5, TextField.NON_PREDICTIVE);
	    captchaField.setInitialInputMode("MIDP_LOWERCASE_LATIN");
        captchaField.insert(initialValue, 0);
        form.append(captchaField);
        form.setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d)
    {
        if (c.equals(okCommand))
        {
            listener.onTextEntered(captchaField.getString());
        }
        else // cancel command
        {
            listener.onTextCancelled();
        }
    }

    public final Displayable getDisplayable()
    {
        return form;
    }
}
