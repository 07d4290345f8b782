package org.lanreren.core;

/**
 * Posted by showTip to run 2000 ms after the last tip.
 */
public final class HideTipTask implements Runnable {
	final BaseViewerActivity activity;

	HideTipTask(BaseViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.hideTip();
	}
}
