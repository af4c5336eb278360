package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import com.nokia.mid.appl.shareonovi.ShareController;

public class TextInputForm implements CommandListener {
    protected static final Command okCommand =
            new Command(StringTable.get(179), Command.OK, 0);
    protected static final Command cancelCommand =
            new Command(StringTable.get(174), Command.CANCEL, 0);
    protected ShareController host;

    public TextInputForm(String title, String contents, ShareController theHost,
                         int flags) {
        textBox = new TextBox(title, "", flags, TextField.NON_PREDICTIVE);
        textBox.insert(contents, 0);
        textBox.addCommand(okCommand);
        textBox.addCommand(cancelCommand);
        textBox.setCommandListener(this);
        host = theHost;
    }

    protected TextInputForm(ShareController theHost) {
        host = theHost;
    }

    public final void setConstraints(int flags) {
        textBox.setConstraints(flags);
    }

    public void commandAction(Command aCommand, Displayable aDisplayable) {
        Log.trace();
        if (aCommand.equals(okCommand)) {
            String data = textBox.getString();
            textBox.setString(null);
            host.onTextEntered((data != null) ? data : "");
        } else {
            host.onDialogCancelled();
        }
        Log.trace();
    }

    public Displayable getDisplayable() {
        return textBox;
    }

    private TextBox textBox;
}
