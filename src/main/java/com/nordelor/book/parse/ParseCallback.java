/*
 * Callback for parse start, a loaded contents list, and failure.
 */
package com.nordelor.book.parse;

import java.util.List;

public interface ParseCallback {
	public void onStart();

	public void onLoaded(List contents);

	public void onError();
}
