/*
 * Runs the layout's loadCovers on a background thread, ignoring any exception, then posts an
 * invalidate so the view redraws.
 */
package com.nordelor.ui.page.bookcase.gridpage;

class CoverLoadThread extends Thread {

	final BookcaseLayout layout;

	CoverLoadThread(BookcaseLayout layout)
	{
		super();
		this.layout = layout;
	}

	@Override
	public void run()
	{
		try
		{
			layout.loadCovers();
		}
		catch (Exception e)
		{
		}

		layout.postInvalidate();
	}
}
