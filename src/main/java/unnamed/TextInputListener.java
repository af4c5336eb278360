package unnamed;

/**
 * Receives the text entered in a text input screen, or a call when the input is cancelled.
 */
public interface TextInputListener
{
    public void onTextEntered(String text);

    public void onTextCancelled();
}
