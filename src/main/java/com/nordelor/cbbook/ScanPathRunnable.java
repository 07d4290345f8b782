/*
 * Runnable that stores a path and an index array and, when run, lists that directory through
 * browser.listDirectory.
 */
package com.nordelor.cbbook;

class ScanPathRunnable implements Runnable {
	final DirBrowser browser;

	private final String path;

	private final int[] indexes;

	ScanPathRunnable(DirBrowser browser, String path, int[] indexes) {
		this.browser=browser;

		this.path = path;
		this.indexes = indexes;
	}

	public void run() {
		browser.listDirectory(path, indexes);
	}
}
