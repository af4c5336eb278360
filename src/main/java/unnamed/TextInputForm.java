/*
 * Shows a TextBox with OK and Cancel commands and forwards either the entered text or the
 * cancellation to the share controller.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import com.nokia.mid.appl.shareonovi.ShareController;

public class TextInputForm implements CommandListener {
    /**
     * Static, so every form shares the same command objects, and commandAction identifies the
     * pressed command by comparing against them.
     */
    protected static final Command okCommand =
            new Command(StringTable.get(179), Command.OK, 0);
    protected static final Command cancelCommand =
            new Command(StringTable.get(174), Command.CANCEL, 0);
    protected ShareController host;

    public TextInputForm(String title, String contents, ShareController host,
                         int maxSize) {
        // The box starts empty and the contents are inserted, so contents longer than maxSize make
        // insert throw IllegalArgumentException.
        textBox = new TextBox(title, "", maxSize, TextField.NON_PREDICTIVE);
        textBox.insert(contents, 0);
        textBox.addCommand(okCommand);
        textBox.addCommand(cancelCommand);
        textBox.setCommandListener(this);
        host = host;
    }

    /**
     * Creates no TextBox, so with this constructor setConstraints throws NullPointerException and
     * getDisplayable returns null unless a subclass overrides it.
     */
    protected TextInputForm(ShareController host) {
        host = host;
    }

    public final void setConstraints(int constraints) {
        textBox.setConstraints(constraints);
    }

    public void commandAction(Command command, Displayable displayable) {
        Log.trace();
        if (command.equals(okCommand)) {
            String data = textBox.getString();
            // The box is cleared after reading; a null result is passed on as "", and any command
            // other than OK counts as cancel.
            textBox.setString(null);
            host.onTextEntered((data != null) ? data : "");
        } else {
            host.onTextCancelled();
        }
        Log.trace();
    }

    public Displayable getDisplayable() {
        return textBox;
    }

    private TextBox textBox;
}
