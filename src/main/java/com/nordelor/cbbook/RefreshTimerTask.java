/*
 * Timer task that sends message 0 to the activity's handler, moving the work off the Timer thread.
 */
package com.nordelor.cbbook;

import java.util.TimerTask;

class RefreshTimerTask extends TimerTask {
    RefreshTimerTask(MyBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handler.sendEmptyMessage(0);
    }

    final MyBookActivity activity;
}
