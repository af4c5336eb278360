package unnamed;

public final class ShareRequest extends TextInputScreen {
	public ShareRequest(String title, String text, TextInputListener listener, int maxSize) {
		super(title, text, listener, 15);
		super.setInputMode(65536);
	}
}
