package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Wraps a TextBox. OK passes the entered text to onTextEntered, and any other command calls
 * onTextCancelled.
 */
public class TextInputScreen implements CommandListener {

	protected final static Command okCommand     = new Command(StringTable.get(6), Command.OK, 0);
	protected final static Command cancelCommand = new Command(StringTable.get(1), Command.CANCEL, 0);
    protected TextInputListener listener;

    private TextBox textBox;

    public TextInputScreen(String title, String text, TextInputListener listener, int maxSize) {		

        textBox = new TextBox(title, "", maxSize, TextField.NON_PREDICTIVE);
        textBox.insert(text, 0);
        textBox.addCommand(okCommand);
        textBox.addCommand(cancelCommand);

        textBox.setCommandListener(this);

        this.listener = listener;

    }

    /**
     * This leaves textBox null. getDisplayable then returns null, and setConstraints, which is
     * final, would throw.
     */
    protected TextInputScreen(TextInputListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the input constraints of the text box.
     * 
     * @param constraints the new constraints
     */
    public final void setConstraints(int constraints) {
    	textBox.setConstraints(constraints);
    }


    public void commandAction( Command c, Displayable d) {
        Log.print();

        // Every command other than okCommand, including system commands, is treated as cancel.
        if (c.equals(okCommand)) {
            String value = textBox.getString();
            // The box is cleared so the entered text is not shown again the next time it is
            // displayed ("" rather than null, which MicroEmulator's TextBox does not take).
            textBox.setString("");

            if (value == null) {
                value = "";
            }

            listener.onTextEntered(value);
        }
        else {
            listener.onTextCancelled();
        }

        Log.print();
    }

    public Displayable getDisplayable() {
        return textBox;
    }
}
