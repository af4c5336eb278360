package unnamed;

import com.nokia.mid.appl.shareonovi.ShareController;

final public class MessageBox extends TextInputForm {
	public MessageBox(String title, String message, ShareController nheight, int command) {
		super(title, message, nheight, 512);
		setConstraints(0);
	}
}
