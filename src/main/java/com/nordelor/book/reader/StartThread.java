/*
 * Loads a request off the UI thread. It refreshes the bookmark and note lists if they belong to
 * another book, clears the current pages, then locates the start position. The request is applied
 * only when that succeeds and no cancel arrived, and `endUpdate` runs either way.
 */
package com.nordelor.book.reader;

class StartThread extends Thread {

	final ReaderController controller;
	public boolean cancelled = false;
	ReaderRequest request = null;
	public StartThread(final ReaderController controller, ReaderRequest request) {
		super("GStartThread");
		this.controller = controller;
		this.request = request;
	}

	@Override
	public void run() {
		if (controller.bookmarks == null || controller.bookmarks.id != request.bookId) {
			controller.bookmarks = controller.store.getChapter(request.bookId);
		}
		
		if (controller.noteList == null || controller.noteList.id != request.bookId) {
			controller.noteList = controller.store.getParagraph(request.bookId);
		}

		controller.stopMode();
		// free unused memory before loading
		System.gc();
                
		// `cancelled` is checked only after `loadPage` returns, so a cancelled load still parses
		// but is never applied.
		if (ReaderController.loadPage(request) && !cancelled) {
			controller.applyRequest(request);
			controller.endUpdate();
		} else {
			controller.endUpdate();
		}
	}
}
