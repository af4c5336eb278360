package com.nokia.mid.appl.shareonovi;

import unnamed.ProgressListener;

final class BackCallback implements ProgressListener {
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
