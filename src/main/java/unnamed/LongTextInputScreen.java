package unnamed;

final public class LongTextInputScreen extends TextInputScreen {
	public LongTextInputScreen(String title, String message, TextInputListener nheight, int command) {
		super(title, message, nheight, 512);
		setInputMode(0);
	}
}
