package unnamed;

import javax.microedition.lcdui.Ticker;

public final class ContactInputScreen extends TextInputScreen
{

public ContactInputScreen(String title, String _text, String _hint, TextInputListener _callback, int _textFieldWidth)
{
    super(title, _text, _callback, _textFieldWidth);
    super.setInputMode(1);
    // the hint tells which forms of contact are taken
    getDisplayable().setTicker(new Ticker(_hint));
}

}
