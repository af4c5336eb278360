package unnamed;

import com.nokia.mid.appl.shareonovi.ShareController;

public final class WideForm extends TextInputForm
{

public WideForm(String title, String _text, ShareController _callback, int _textFieldWidth)
{
    super(title, _text, _callback, 320);
    super.setConstraints(1);
}

}
