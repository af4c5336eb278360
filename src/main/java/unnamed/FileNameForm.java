package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;


public final class FileNameForm extends TextInputScreen
{
    private Form form;
    private TextField nameField;

    public FileNameForm(
      String title,
      String defaultValue,
      Image image,
      StatusListener listener)
    {
        super(listener);

        form = new Form(title);
        form.addCommand(okCommand);
        form.addCommand(cancelCommand);

        form.append(image);
        nameField =
          new TextField("", "",
      	    5, TextField.NON_PREDICTIVE);
	    nameField.setInitialInputMode("MIDP_LOWERCASE_LATIN");
        nameField.insert(defaultValue, 0);
        form.append(nameField);
        form.setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d)
    {
        if (c.equals(okCommand))
        {
            listener.onMessage(nameField.getString());
        }
        else // cancel command
        {
            listener.onComplete();
        }
    }

    public final Displayable getDisplayable()
    {
        return form;
    }
}
