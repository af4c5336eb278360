/*
 * Sends the user back through ShareController.onBackFromView for its controller, on completion and
 * on an error with any code alike.
 */
package com.nokia.mid.appl.shareonovi;

import unnamed.AlertListener;

final class BackCallback implements AlertListener {
	private final ShareController owner;

	BackCallback(ShareController owner) {
		this.owner = owner;
	}

	public final void onComplete() {
		ShareController.onBackFromView(owner);
	}

	public final void onError(int code) {
		ShareController.onBackFromView(owner);
	}
}
