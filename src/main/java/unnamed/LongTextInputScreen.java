package unnamed;

import javax.microedition.lcdui.TextField;

final public class LongTextInputScreen extends TextInputScreen {
	public LongTextInputScreen(String title, String message, StatusListener listener, int unusedMaxSize) {
		super(title, message, listener, 512);
		setConstraints(TextField.ANY);
	}
}
