/*
 * Pairs the Note found by a hit test with an integer index.
 */
package com.nordelor.book.readerui;

public class HitResult {

	
	com.nordelor.book.reader.Note hitRun;
	int hitIndex;

	public HitResult(com.nordelor.book.reader.Note hitRun, int hitIndex) {
		this.hitRun = null;
		this.hitRun = hitRun;
		this.hitIndex = hitIndex;
	}
}
