/*
 * Sets up the reading-progress panel. It skins the two divider lines, the icon and the label, and
 * sets the panel's mode to 2. It then fills the progress bar from the reader controller's progress
 * multiplied by 10000, so a progress of 0.25 shows as 2500.
 */
package com.nordelor.ui.menu.menuReading.tipmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.reader.ReaderController;
import com.nordelor.ui.skin.ColorPalette;
import com.nordelor.ui.skin.SkinManager;

/**
 * Jump to progress panel (overlay)
 */
public class Tip_SetProgress extends Tip_Set {

	private M_ProgressBar progressBar;

	public Tip_SetProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Every view here is found by id, so this must run after the panel's children exist. The
	 * progress is read only once here; nothing else in this class updates the bar afterwards.
	 */
	public void initViews() {
		ImageView leftLineView = (ImageView) this.findViewById(R.id.leftLine);
		leftLineView.setImageDrawable(SkinManager.getCurrentDrawable(getContext(), "menu_divide_line",R.drawable.menu_divide_line));

		ImageView rightLineView = (ImageView) this.findViewById(R.id.rightLine);
		rightLineView.setImageDrawable(SkinManager.getCurrentDrawable(getContext(), "menu_divide_line", R.drawable.menu_divide_line));

		ImageView icon = (ImageView) findViewById(R.id.icon);
		icon.setImageDrawable(SkinManager.getCurrentBitmapDrawable(getContext(), "pro_icon", R.drawable.pro_icon));

		TextView text = (TextView) findViewById(R.id.text);
		text.setTextColor(ColorPalette.menuReadTextColor);

		this.mode = 2;

		this.progressBar = (M_ProgressBar) findViewById(R.id.progress);
		this.progressBar.setMode(0);

		float progress = ReaderController.getInstance().getProgress();
		progressBar.setProgress(progress * 10000);
	}
}
