/*
 * Font size panel: initViews skins the lines, icon and two stepping buttons, binds an
 * M_ProgressBar without snapping or marks, and attaches the decrease and increase listeners. It
 * ends by calling syncProgress, which claims the shared Tip_Set.mode for font size and moves the
 * bar to ReaderSettings.fontSize.
 */
package com.nordelor.ui.menu.menuReading.tipmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.ui.skin.ColorPalette;
import com.nordelor.ui.skin.SkinManager;

public class Tip_SetFont extends Tip_Set {
	M_ProgressBar progressBar = null;
	private Button leftButton = null;
	private Button rightButton = null;
	
	public Tip_SetFont(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initViews() {
		ImageView leftLineImageView = (ImageView)findViewById(R.id.leftLine);
		leftLineImageView.setImageDrawable(SkinManager.getCurrentDrawable(getContext(), "menu_divide_line", R.drawable.menu_divide_line));
		ImageView rightLineImageView = (ImageView)findViewById(R.id.rightLine);
		rightLineImageView.setImageDrawable(SkinManager.getCurrentDrawable(getContext(), "menu_divide_line", R.drawable.menu_divide_line));		
		
		ImageView icon = (ImageView)findViewById(R.id.icon);
		icon.setImageDrawable(SkinManager.getCurrentBitmapDrawable(getContext(), "font_icon", R.drawable.font_icon));
		TextView textview = (TextView)findViewById(R.id.text);
		textview.setTextColor(ColorPalette.menuReadTextColor);
	
		progressBar = (M_ProgressBar) this.findViewById(R.id.progress);
		// Mode 0 means the bar draws no marks; in Tip_Set.mode 1 its touch handling ignores this
		// mode.
		progressBar.setMode(0);
		
		leftButton = (Button) findViewById(R.id.leftButton);
		leftButton.setBackgroundDrawable(SkinManager.getSkinDrawableForCurrent(getContext(), "value_down_un", R.drawable.value_down_un));
		FontDecreaseTouchListener decreListener = new FontDecreaseTouchListener(this);
		leftButton.setOnTouchListener(decreListener);
		
		rightButton = (Button) findViewById(R.id.rightButton);
		rightButton.setBackgroundDrawable(SkinManager.getSkinDrawableForCurrent(getContext(), "value_up_un", R.drawable.value_up_un));
		FontIncreaseTouchListener incrListener = new FontIncreaseTouchListener(this);
		rightButton.setOnTouchListener(incrListener);
		syncProgress();
	}
	
	public void syncProgress() {
		// Setting this makes every M_ProgressBar treat drags as font size changes until another
		// panel sets it.
		Tip_Set.mode = 1;
		// Inverse of the bar's fontSize = progress * 50 / 10000 + 10. Example: size 35 gives (35 -
		// 10) * 10000 / 50 = 5000.
		progressBar.setProgress((ReaderSettings.fontSize - 10) * 10000 / 50);
	}
	
}
