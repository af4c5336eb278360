package com.nokia.mid.appl.shareonovi;

import unnamed.AlertListener;

final class ConnectCallback implements AlertListener {
	private final ShareController owner;

	ConnectCallback(ShareController owner) {
		this.owner = owner;
	}

	public final void onComplete() {
		ShareController.onBackFromView(owner);
	}

	public final void onError(int code) {
		ShareController.onBackFromView(owner);
	}
}
