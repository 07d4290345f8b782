package com.nordelor.book.readerui;

/**
 * A selection controller whose title suffix step does nothing.
 */
public class SimplePage extends SelectionController {

	void buildTitleSuffix() {
	}

	/**
	 * Drops the lines and any selection on them, when the scroll view is torn down.
	 */
	void release() {
		if (lines != null) {
			clearSelection(lines, selection);
		}
		lines = null;
		reset();
	}

}
