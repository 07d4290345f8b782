package com.nordelor.cbbook;

final class InitRunnable implements Runnable {
	InitRunnable(MyBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Runs hideTip on whichever thread executes this runnable.
		activity.hideTip();
	}

	final MyBookActivity activity;
}
