package com.nordelor.cbbook;

final class InitRunnable implements Runnable {
	InitRunnable(MyBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Runs initData on whichever thread executes this runnable.
		activity.initData();
	}

	final MyBookActivity activity;
}
