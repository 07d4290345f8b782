/*
 * Thread that scans the browser's scanRoot for books, setting it to rootPath plus "sdcard" when it
 * is null, and keeps browser.scanning true for the length of the scan.
 */
package com.nordelor.cbbook;

import java.io.File;

/**
 * 扫描sdcard
 */
class ScanSdcardThread extends Thread {
	final DirBrowser browser;

	private final int[] indexes;

	ScanSdcardThread(DirBrowser browser,int[] indexes) {
		this.browser=browser;
		this.indexes = indexes;
	}

	public void run() {
		try {
			browser.scanning = true;

			if (null == browser.scanRoot) {
				browser.scanRoot = DirBrowser.rootPath+"sdcard";
			}

			File file = new File(browser.scanRoot);

			// If the scan throws, the exception is only printed and scanning stays true.
			browser.scanFolderForBooks(file, indexes);
			browser.scanning = false;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
