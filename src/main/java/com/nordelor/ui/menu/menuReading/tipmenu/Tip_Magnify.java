/*
 * Zoom panel for the PDF view: on inflation it skins its lines, icon and two stepping buttons,
 * attaches touch listeners to the buttons, and binds an MProgressBar spanning 100..500 to the
 * current zoom in percent. applyZoom takes a percent, sets the document view's zoom as a fraction,
 * shows it as a tip, refreshes the view and puts the bar at the new value.
 */
package com.nordelor.ui.menu.menuReading.tipmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.ui.skin.ColorPalette;
import com.nordelor.ui.skin.SkinManager;

import org.lanreren.core.DocumentView;

public class Tip_Magnify extends RelativeLayout {
	ImageView zoomInView = null;
	ImageView zoomOutView = null;

	public Tip_Magnify(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	DocumentView documentView = null;
	MProgressBar zoomBar = null;

	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();
		ImageView leftLineImageView = (ImageView) findViewById(R.id.leftLine);
		leftLineImageView.setImageDrawable(SkinManager.getCurrentDrawable(getContext(), "menu_divide_line",
				R.drawable.menu_divide_line));
		ImageView rightLineImageView = (ImageView) findViewById(R.id.rightLine);
		rightLineImageView.setImageDrawable(SkinManager.getCurrentDrawable(getContext(), "menu_divide_line",
				R.drawable.menu_divide_line));

		ImageView icon = (ImageView) findViewById(R.id.icon);
		icon.setImageDrawable(SkinManager.getCurrentBitmapDrawable(getContext(), "magnify_icon",
				R.drawable.magnify_icon));	
		TextView textview = (TextView) findViewById(R.id.text);
		textview.setTextColor(ColorPalette.menuReadTextColor);

		// Taken once at inflation; applyZoom calls into it, so PdfContext must already hold a
		// document view when this panel inflates.
		documentView = org.lanreren.pdfdroid.PdfContext.getInstance().getDocumentView();

		// The view with id zoomin gets the value_down image and the decrease listener; zoomout
		// gets the up image and the increase listener.
		zoomInView = (ImageView) findViewById(R.id.zoomin);
		zoomInView.setBackgroundDrawable(SkinManager.getSkinDrawableForCurrent(getContext(), "value_down_un",
				R.drawable.value_down_un));
		MagnifyDecreaseTouchListener decreListener = new MagnifyDecreaseTouchListener(this);
		zoomInView.setOnTouchListener(decreListener);

		zoomOutView = (ImageView) findViewById(R.id.zoomout);
		zoomOutView.setBackgroundDrawable(SkinManager.getSkinDrawableForCurrent(getContext(), "value_up_un",
				R.drawable.value_up_un));
		MagnifyIncreaseTouchListener incrListener = new MagnifyIncreaseTouchListener(this);
		zoomOutView.setOnTouchListener(incrListener);

		zoomBar = (MProgressBar) findViewById(R.id.zoomset);
		// getZoom is a fraction, so zoom 1.5 places the bar at 150 within 100..500.
		zoomBar.setProgressRange(100, 500, (int) (org.lanreren.pdfdroid.PdfContext.getInstance().getZoom() * 100));
		MagnifyProgressListener zoomBarListener = new MagnifyProgressListener(this);
		zoomBar.setListener(zoomBarListener);
	}

	/**
	 * Example: value 250 sets zoom 2.5 and shows the tip 250%.
	 */
	final void applyZoom(int value) {
		documentView.setZoom((value * 1.0f) / 100);

		org.lanreren.pdfdroid.PdfContext.getInstance().getActivity().showTip(value + "%");
		documentView.refresh();
		// Resets the bar to the value just applied, so it stays in step whichever control changed
		// the zoom.
		zoomBar.setProgressRange(100, 500, value);
		zoomBar.invalidate();
	}	
}
