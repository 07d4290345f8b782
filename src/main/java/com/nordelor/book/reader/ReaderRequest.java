/*
 * Holds one open request: book id, path, type and target position, where -1 marks an unset value
 * and a `progress` of 0 or more takes precedence when the start item is located.
 */
package com.nordelor.book.reader;

import com.nordelor.book.env.ReaderSettings;

public class ReaderRequest {

	String path;

	int fileType;

	public int bookId = -2;

	float progress = -1;
	
	int pageNo = -1;
	int paraIndex = -1;
	int charOffset = -1;

	PageController mode = null;
	/**
	 * Chooses the page controller from `pageTurnMode` and keeps the existing one when its index
	 * already matches; unknown modes leave `mode` unchanged.
	 */
	public void initMode(ReaderController controller) {
		switch (ReaderSettings.pageTurnMode) {
		case 0:
			if (mode == null || mode.index != 1) {
				mode = new PageLayout(controller);
			}
			break;
		case 1:
			if (mode == null || mode.index != 2) {
				mode = new PageListController(controller);
			}
			break;
		case 2:
			if (mode == null || mode.index != 1) {
				mode = new PageLayout(controller);
			}
			break;
		default:
			break;
		}
	}
}
