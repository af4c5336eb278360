package com.nokia.mid.appl.shareonovi;

import unnamed.ProgressListener;

final class ReloadCallback implements ProgressListener {
	private final ShareController owner;

	ReloadCallback(ShareController owner) {
		this.owner = owner;
	}

	public final void onComplete() {
		owner.exitApp();
	}

	public final void onError(int code) {
		owner.exitApp();
	}
}
