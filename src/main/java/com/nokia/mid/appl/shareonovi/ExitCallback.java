/*
 * Ends the application through the controller's exitApp when the alert is dismissed or answered
 * with any command code.
 */
package com.nokia.mid.appl.shareonovi;

import unnamed.AlertListener;

final class ExitCallback implements AlertListener {
	private final OviShareController owner;

	ExitCallback(OviShareController owner) {
		this.owner = owner;
	}

	public final void onDismissed() {
		owner.exitApp();
	}

	public final void onCommand(int code) {
		owner.exitApp();
	}
}
