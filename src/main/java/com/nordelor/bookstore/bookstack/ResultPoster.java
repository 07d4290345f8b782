/*
 * Runnable that hands the parsed list back to its loader as event 1, suited to runOnUiThread.
 */
package com.nordelor.bookstore.bookstack;

class ResultPoster implements Runnable {
	private final Object result;
	final BookstackLoader loader;
	ResultPoster(BookstackLoader loader, Object obj) {
		this.loader = loader;
		result = obj;
	}

	@Override
	public void run() {
		loader.dispatchEvent(result, (byte) 1);
	}

}
