package org.lanreren.core;

import java.util.TimerTask;

/**
 * The timer's tick (every 20 ms, on the Timer's thread): handed to the activity's handler, which
 * redraws the pages on the UI thread.
 */
class ScheduleTimerTask extends TimerTask {
	final BaseViewerActivity activity;

	ScheduleTimerTask(BaseViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.handler.sendEmptyMessage(MainHandler.TICK);
	}
}
