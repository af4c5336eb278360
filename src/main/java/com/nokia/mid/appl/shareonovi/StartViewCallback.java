/*
 * Returns the controller to its main view, passing 0, on completion and on an error with any code.
 */
package com.nokia.mid.appl.shareonovi;

import unnamed.AlertListener;

final class StartViewCallback implements AlertListener {
	private final ShareController owner;

	StartViewCallback(ShareController owner) {
		this.owner = owner;
	}

	public final void onComplete() {
		ShareController.navigateToMain(owner, 0);
	}

	public final void onError(int code) {
		ShareController.navigateToMain(owner, 0);
	}
}
