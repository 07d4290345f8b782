/*
 * Bridges a java.util.Timer to the view's Handler, so that each timer tick becomes one fling step
 * run by ScrollMessageHandler on the handler's thread.
 */
package com.nordelor.book.readerui;

import android.os.Message;

import java.util.TimerTask;

class ScrollTimerTask extends TimerTask {

	/**
	 * 滚动视图
	 */
	final ScrollableBookView scrollView;

	/**
	 * 滚动定时器任务
	 * 
	 * @param scrollableBookView
	 */
	ScrollTimerTask(ScrollableBookView scrollableBookView) {
		this.scrollView = scrollableBookView;
	}

	@Override
	public void run() {
		// Pending messages are removed first, so at most one step waits in the queue and slow
		// handling builds no backlog.
		this.scrollView.handler.removeMessages(this.scrollView.messageId);
		Message message = this.scrollView.handler.obtainMessage();
		message.what = this.scrollView.messageId;
		this.scrollView.handler.sendMessage(message);
	}
}
