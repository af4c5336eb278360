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
      String iTitle,
      String iInitialValue,
      Image iBrowsedFileType,
      TextInputListener iHost)
    {
        super(iHost);

        form = new Form(iTitle);
        form.addCommand(okCommand);
        form.addCommand(cancelCommand);

        form.append(iBrowsedFileType);
        nameField =
          new TextField("", "",
      	    5, TextField.NON_PREDICTIVE);
	    nameField.setInitialInputMode("MIDP_LOWERCASE_LATIN");
        nameField.insert(iInitialValue, 0);
        form.append(nameField);
        form.setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d)
    {
        if (c.equals(okCommand))
        {
            listener.onTextEntered(nameField.getString());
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
