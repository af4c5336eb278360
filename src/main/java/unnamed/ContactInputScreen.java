package unnamed;

import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

public final class ContactInputScreen extends TextInputScreen
{

public ContactInputScreen(String title, String text, String hint, TextInputListener listener, int maxSize)
{
    super(title, text, listener, maxSize);
    super.setConstraints(TextField.EMAILADDR);
    // the hint tells which forms of contact are taken
    getDisplayable().setTicker(new Ticker(hint));
}

}
