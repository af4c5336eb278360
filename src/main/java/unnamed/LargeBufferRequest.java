package unnamed;

/**
 * A TextInputScreen built with a fixed superclass argument and input mode.
 */
public final class LargeBufferRequest extends TextInputScreen
{
    public LargeBufferRequest(String moreText, String initialValue,
                              StatusListener listener, int maxCharacters)
    {
        super(moreText, initialValue, listener, 18);
        super.setConstraints(65536);
    }
}
