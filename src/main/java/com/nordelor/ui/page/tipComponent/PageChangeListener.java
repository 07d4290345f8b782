/*
 * Callback interface that reports a page position when pages change and when one is selected.
 */
package com.nordelor.ui.page.tipComponent;

public interface PageChangeListener {

	void onPageChanged(int position);

	void onPageSelected(int position);
	
}
