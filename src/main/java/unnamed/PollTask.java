package unnamed;

import java.util.TimerTask;

final class PollTask extends TimerTask {
	private final DialogHandler owner;
	PollTask(DialogHandler spinner) {
        owner = spinner;
    }
	/**
	 * Each tick retries until DialogHandler reports ready, then finishes.
	 */
	public final void run() {
        if (!DialogHandler.isReady()) {
            owner.retry();
        } else {
            owner.dismiss();
        }
    }
}
