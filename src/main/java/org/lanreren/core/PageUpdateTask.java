package org.lanreren.core;

/**
 * Runs on the UI thread when the number of pages being decoded changes; the view shows a loading
 * note over a page that has not arrived while the count is above 0.
 */
class PageUpdateTask implements Runnable {
	final BaseViewerActivity activity;
	private final int count;

	PageUpdateTask(BaseViewerActivity activity, int count) {
		this.activity = activity;
		this.count = count;
	}

	@Override
	public void run() {
		DocumentView view = activity.getDocumentView();
		if (view != null) {
			view.setPendingCount(count);
		}
	}
}
