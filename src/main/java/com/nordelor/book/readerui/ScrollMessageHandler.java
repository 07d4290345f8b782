/*
 * Runs fling steps on the handler's thread: each message whose what equals the view's messageId
 * triggers one stepFling, and other messages are ignored.
 */
package com.nordelor.book.readerui;

import android.os.Message;

class ScrollMessageHandler extends android.os.Handler {

	final ScrollableBookView scrollView;

	ScrollMessageHandler(ScrollableBookView scrollableBookView) {
		scrollView = scrollableBookView;

	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == scrollView.messageId) {
			scrollView.stepFling();
		}
	}
}
