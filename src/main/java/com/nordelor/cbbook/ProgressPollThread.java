/*
 * Polling thread that posts message 3 to the browser's handler about every 100 ms while
 * browser.scanning is true.
 */
package com.nordelor.cbbook;

class ProgressPollThread extends Thread {
	final DirBrowser browser;

	ProgressPollThread(DirBrowser browser) {
		this.browser = browser;
	}

	public void run() {
		try {
			while (browser.scanning){
				browser.handler.sendEmptyMessage(3);
				try {
					sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			// One more message after the loop lets the handler see scanning as false and run its
			// end-of-scan branch.
			browser.handler.sendEmptyMessage(3);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
