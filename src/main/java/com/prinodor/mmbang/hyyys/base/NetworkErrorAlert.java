package com.prinodor.mmbang.hyyys.base;

/**
 * Shows the network-error alert once the dismissals queued before it have been counted.
 */
final class NetworkErrorAlert implements Runnable {
	final BaseActivity activity;

	NetworkErrorAlert(BaseActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		this.activity.showNetworkErrorAlert();
	}
}
