package com.nokia.mid.appl.shareonovi;

import unnamed.ProgressListener;

final class StartViewCallback implements ProgressListener {
	private final ShareController owner;

	StartViewCallback(ShareController owner) {
		this.owner = owner;
	}

	public final void onComplete() {
		ShareController.navigateToStart(owner, 0);
	}

	public final void onError(int code) {
		ShareController.navigateToStart(owner, 0);
	}
}
