/*
 * Frame that hosts a full-width ad view and, on request, a small close icon pinned to its
 * top-right corner. The ad listener receives this container and reaches both views through its
 * fields.
 */
package com.nordelor.ui.page;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mobads.AdView;
import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.util2.DisplayConfig;

class AdContainer extends FrameLayout {
	final PageManager owner;
	AdView adView;
	ImageView closeIcon;
	private boolean iconShown;

	public AdContainer(PageManager outer,Context context) {
		super(context);
		owner = outer;

		initAd();
	}

    @Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
    
	private void initAd() {
		// The ad view is built on the main screen's context, not on the context passed to the
		// constructor.
		adView = new AdView(MyBookActivity.mainScreen.context);
		adView.setId(255);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		addView(adView, params);
		adView.setListener(new AdListener(this));
	}

	final void showCloseIcon() {
		// iconShown keeps repeated calls from adding a second icon to this container.
		if (!iconShown) {
			iconShown = true;

			closeIcon = new ImageView(getContext());
			LayoutParams params = new LayoutParams(DisplayConfig.dpToPx(30.0F), DisplayConfig.dpToPx(30.0F));
			params.gravity = Gravity.RIGHT|Gravity.TOP;
			params.topMargin = DisplayConfig.dpToPx(-3.0F);
			addView(closeIcon,params);
			closeIcon.setBackgroundResource(R.drawable.kill_light);
			closeIcon.setClickable(false);
		}
	}

}
