/*
 * A text input screen that accepts any characters, capped at 512 whatever maximum the caller
 * passes.
 */
package unnamed;

import javax.microedition.lcdui.TextField;

final public class LongTextInputScreen extends TextInputScreen {
	public LongTextInputScreen(String title, String message, TextInputListener listener, int unusedMaxSize) {
		super(title, message, listener, 512);
		setConstraints(TextField.ANY);
	}
}
