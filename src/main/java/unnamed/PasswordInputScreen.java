package unnamed;

import javax.microedition.lcdui.TextField;

/**
 * A TextInputScreen for a password: at most 18 characters, in password input mode.
 */
public final class PasswordInputScreen extends TextInputScreen
{
    public PasswordInputScreen(String title, String text,
                              TextInputListener listener, int maxSize)
    {
        super(title, text, listener, 18);
        super.setConstraints(TextField.PASSWORD);
    }
}
