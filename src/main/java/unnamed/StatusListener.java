package unnamed;

/**
 * Receives text messages and a final completion call.
 */
public interface StatusListener
{
    public void onMessage(String message);

    public void onComplete();
}
