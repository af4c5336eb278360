package unnamed;

import com.nokia.mid.appl.shareonovi.ShareController;

public final class ShareRequest extends TextInputForm {
	public ShareRequest(String title, String text, ShareController listener, int maxSize) {
		super(title, text, listener, 15);
		super.setConstraints(65536);
	}
}
