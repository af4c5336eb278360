package unnamed;

import javax.microedition.lcdui.TextField;

public final class PasswordEntryBox extends TextInputScreen {

    /** Creates a new instance of PasswordEntryBox */
    public PasswordEntryBox( String title, String text, final TextInputListener listener, int maxSize ) {
        // Whatever maxSize is given, the base always receives 15 and input mode TextField.PASSWORD.
        super( title, text, listener, 15 );
        super.setConstraints( TextField.PASSWORD );
    }
}
