/*
 * Hosts one reading-settings panel at a time, chosen by mode in show. show clears the previous
 * panel and both cached tip references, then inflates and sets up the panel for modes 0 to 5. Any
 * other mode leaves the layout visible but empty. The light and PDF panels are kept in public
 * fields so that refreshLight and outside code can reach the one on screen.
 */
package com.nordelor.ui.menu.menuReading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.ui.menu.menuReading.tipmenu.Tip_BackLight;
import com.nordelor.ui.menu.menuReading.tipmenu.Tip_Magnify;
import com.nordelor.ui.menu.menuReading.tipmenu.Tip_Pro_PDF;
import com.nordelor.ui.menu.menuReading.tipmenu.Tip_SetFont;
import com.nordelor.ui.menu.menuReading.tipmenu.Tip_SetLight;
import com.nordelor.ui.menu.menuReading.tipmenu.Tip_SetProgress;
import com.nordelor.ui.skin.SkinManager;

public class TipMenu_R extends RelativeLayout {

	private LayoutInflater inflater;

	private int height;

	public Tip_SetLight setLightTip;
	public Tip_Pro_PDF proPdfTip;
	public ReadingMenu listener;

	public TipMenu_R(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		setBackgroundDrawable(SkinManager.getCurrentDrawable(context,
				"pm_child_bg", R.drawable.pm_child_bg));

		setBackgroundColor(getResources().getColor(
				R.color.bottom_menu_t_bg));

	}

	public void show(int mode, ReadingMenu _listener) {
		this.listener = _listener;
		setVisibility(View.VISIBLE);
		// Removing views and clearing the fields first means a panel from an earlier show is never
		// refreshed through them.
		this.removeAllViews();
		resetViews();

		switch (mode) {
		// 进度
		case 0:
			addView(createProgressView());
			break;
		case 1:
			// The PDF panel gets the listener just passed in, which is the same one now stored in
			// this.listener.
			addView(createPdfView(listener));
			break;
		// 亮度
		case 2:
			addView(createLightView());
			break;
		// 放大
		case 3:
			addView(createMagnifyView());
			break;
		// 背光
		case 4:
			addView(createBacklightView());
			break;
		// 字体 字号
		case 5:
			addView(createFontView());
			break;
		}
	}

	private void resetViews() {
		proPdfTip = null;
		setLightTip = null;
	}

	private View createProgressView() {
		Tip_SetProgress progressView = (Tip_SetProgress) inflater.inflate(
				R.layout.item_menu_pro, null, false);
		// Progress and font panels set themselves up through initViews and are not kept in fields.
		progressView.initViews();

		return progressView;
	}

	private View createPdfView(ReadingMenu listener) {
		proPdfTip = (Tip_Pro_PDF) inflater.inflate(R.layout.item_menu_pro_pdf,
				null, false);
		proPdfTip.bind(listener);
		return proPdfTip;
	}

	private View createLightView() {
		setLightTip = (Tip_SetLight) inflater.inflate(R.layout.item_menu_light,
				null, false);
		// bindViews runs before refreshProgress, so the panel has its listener before it is first
		// filled.
		setLightTip.bindViews(listener);
		setLightTip.refreshProgress();
		return setLightTip;
	}

	/**
	 * Does nothing unless the light tip from mode 2 is the one on screen.
	 */
	public void refreshLight() {
		if (setLightTip != null) {
			setLightTip.refreshProgress();
		}
	}

	/**
	 * Hides the panel and its tip until the next show. The tip stays bound, so setLight still
	 * moves its switch.
	 */
	public void hide() {
		setVisibility(View.GONE);
	}

	private View createMagnifyView() {
		// Magnify and backlight panels are added as inflated, with no further setup.
		Tip_Magnify magnify = (Tip_Magnify) inflater.inflate(
				R.layout.item_menu_magnify, null, false);

		return magnify;
	}

	private View createBacklightView() {
		Tip_BackLight backlightView = (Tip_BackLight) inflater.inflate(
				R.layout.item_menu_backlight, null, false);
		return backlightView;
	}

	private View createFontView() {
		Tip_SetFont fontView = (Tip_SetFont) inflater.inflate(
				R.layout.item_menu_fontset, null, false);
		fontView.initViews();
		return fontView;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		height = getHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes each touch that reaches the panel, which keeps it from the views
		// behind.
		return true;
	}

}
