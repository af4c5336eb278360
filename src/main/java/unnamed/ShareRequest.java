package unnamed;

public final class ShareRequest extends TextInputScreen {
	public ShareRequest(String title, String text, StatusListener listener, int maxSize) {
		super(title, text, listener, 15);
		super.setConstraints(65536);
	}
}
