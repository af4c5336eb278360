package unnamed;

/**
 * Receives int progress updates and a separate completion call.
 */
public interface AlertListener {
	
	public abstract void onProgress(int i);

	public abstract void onDone();
}
