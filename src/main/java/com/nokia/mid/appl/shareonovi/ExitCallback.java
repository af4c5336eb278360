package com.nokia.mid.appl.shareonovi;

import unnamed.ProgressListener;

final class ExitCallback implements ProgressListener {
	private final OviShareController owner;

	ExitCallback(OviShareController owner) {
		this.owner = owner;
	}

	public final void onDone() {
		owner.exitApp();
	}

	public final void onProgress(int code) {
		owner.exitApp();
	}
}
