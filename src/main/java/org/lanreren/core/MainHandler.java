package org.lanreren.core;

import android.os.Handler;
import android.os.Message;

/**
 * The activity's UI-thread handler: a TICK from ScheduleTimerTask redraws the page view.
 */
class MainHandler extends Handler {
	static final int TICK = 0;

	final BaseViewerActivity activity;

	MainHandler(BaseViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == TICK) {
			DocumentView view = activity.getDocumentView();
			if (view != null) {
				view.invalidate();
			}
		}
	}
}
