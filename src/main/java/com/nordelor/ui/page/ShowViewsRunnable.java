/*
 * Makes the container's ad view and close icon visible. Each is null-checked because the close
 * icon exists only after showCloseIcon has run.
 */
package com.nordelor.ui.page;

import android.view.View;

class ShowViewsRunnable implements Runnable {
	final AdListener owner;

	ShowViewsRunnable(AdListener outer)
	{
		owner = outer;
	}

	@Override
	public void run() {
		if(owner.container.adView!=null)
		{
			owner.container.adView.setVisibility(View.VISIBLE);
		}
		if(owner.container.closeIcon!=null)
		{
			owner.container.closeIcon.setVisibility(View.VISIBLE);
		}
	}

}
