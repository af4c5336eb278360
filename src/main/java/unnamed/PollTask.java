package unnamed;

import java.util.TimerTask;

final class PollTask extends TimerTask {
	private final LoadingSpinner owner;
	PollTask(LoadingSpinner spinner) {
        owner = spinner;
    }
	/**
	 * Each tick advances the spinner until spinners are suspended, then stops it.
	 */
	public final void run() {
        if (!LoadingSpinner.isSuspended()) {
            owner.advance();
        } else {
            owner.stop();
        }
    }
}
