/*
 * Callbacks for the outcome of a book search: results, cancellation or failure.
 */
package com.nordelor.ireader;

import java.util.List;

public interface SearchResultListener {
	
	public void onSearchResults(List objList);

	public void onSearchCancelled();
	
	public void onSearchFailed();
}
