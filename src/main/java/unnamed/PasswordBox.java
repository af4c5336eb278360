/*
 * A password input screen whose base limit is always 15, regardless of maxSize.
 */
package unnamed;

import javax.microedition.lcdui.TextField;

public final class PasswordBox extends TextInputScreen {
	public PasswordBox(String title, String text, TextInputListener listener, int maxSize) {
		super(title, text, listener, 15);
		super.setConstraints(TextField.PASSWORD);
	}
}
