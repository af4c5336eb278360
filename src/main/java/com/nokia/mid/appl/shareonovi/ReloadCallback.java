package com.nokia.mid.appl.shareonovi;

import unnamed.ProgressListener;

final class ReloadCallback implements ProgressListener {
	private final OviShareController owner;

	ReloadCallback(OviShareController owner) {
		this.owner = owner;
	}

	public final void onDone() {
		owner.exitApp();
	}

	public final void onProgress(int code) {
		owner.exitApp();
	}
}
