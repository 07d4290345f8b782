/*
 * Help page that builds a question-and-answer list from the help_qa_content string at inflate
 * time. The text is split into entries at each "Q:" marker, and each entry is split at "A:" into a
 * question, a divider line and an answer, stacked vertically.
 */
package com.nordelor.ui.page.dir_bm;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.ui.skin.ColorPalette;
import com.nordelor.ui.skin.SkinManager;

public final class HelpQAPage extends LinearLayout {
	private LinearLayout contentLayout = null;
	
	public HelpQAPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		contentLayout = (LinearLayout)this.findViewById(R.id.content);
		final String str = this.getContext().getString(R.string.help_qa_content);
		// An empty resource leaves the content layout with no entries.
		if (str == null || str.length() < 1){
			return;
		}
		
		// Text before the first "Q:" becomes its own piece and is dropped unless it contains "A:".
		// Example: "Q:Why?A:Because." splits into "" and "Why?A:Because.", giving one entry.
		final String[] values = str.split("Q:");
		if (values != null){
			for (String value : values){
				View contentView = createQaItem(value);
				if (contentView != null){
					contentLayout.addView(contentView);
				}
			}
		}
	}
	
	/**
	 * Returns null when the piece has no "A:", and the caller then skips it. The markers
	 * themselves are removed by split, and with a second "A:" only the first two parts are shown.
	 */
	private View createQaItem(String value){
		String[] qaStrArray = value.split("A:");
		if (qaStrArray == null || qaStrArray.length < 2){
			return null;
		}
		
		LinearLayout layout = new LinearLayout(this.getContext());
		// Padding values here are raw pixels, not scaled by density; the 38 px top padding
		// separates entries.
		layout.setPadding(0, 38, 0, 0);
		
		layout.setOrientation(LinearLayout.VERTICAL);
		
		TextView t;
		t = new TextView(this.getContext());
		t.setPadding(12, 0, 12, 0);
		t.setText(qaStrArray[0]);
		t.setTextColor(ColorPalette.helpTabPageSubTitleTextColor);
		t.setBackgroundColor(Color.TRANSPARENT);
		t.setTextSize(15);
		layout.addView(t);
		
		ImageView line = new ImageView(this.getContext());
		line.setPadding(0, 10, 0, 15);
		line.setImageDrawable(SkinManager.getCurrentDrawable(this.getContext(), "setitem_line", R.drawable.setitem_line));
		// FIT_XY stretches the divider image to the view's bounds.
		line.setScaleType(ImageView.ScaleType.FIT_XY);
		layout.addView(line);
		
		t = new TextView(this.getContext());
		t.setPadding(12, 0, 12, 0);
		t.setText(qaStrArray[1]);
		t.setTextColor(ColorPalette.helpTabPageContentTextColor);
		t.setBackgroundColor(Color.TRANSPARENT);
		t.setTextSize(13);
		layout.addView(t);
		
		return layout;
	}
}
