package unnamed;

/**
 * Receives an alert's answer: onCommand with 1 for Yes and 2 for No, onDismissed for OK or a
 * timeout.
 */
public interface AlertListener {
	
	public abstract void onCommand(int command);

	public abstract void onDismissed();
}
