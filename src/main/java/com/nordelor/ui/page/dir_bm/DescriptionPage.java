/*
 * Help page that, once inflated, colors its title and text views from ColorPalette, sets its
 * dividers from SkinManager, and builds a features list from a string resource. Each line of the
 * help_features string becomes one horizontal row holding a bullet and the line's text.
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

public final class DescriptionPage extends LinearLayout {
	private ImageView divider1;
	private ImageView divider2;
	
	private TextView titleView;
	private TextView contentView;
	private TextView featuresTitleView;
	
	private LinearLayout featuresContainer = null;

	public DescriptionPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		titleView = (TextView)this.findViewById(R.id.descriptionTitle);
		titleView.setTextColor(ColorPalette.helpTabPageSubTitleTextColor);
		titleView.setBackgroundColor(ColorPalette.descriptionTextBg);
		
		contentView = (TextView)this.findViewById(R.id.descriptionContent);
		contentView.setTextColor(ColorPalette.helpTabPageContentTextColor);
		contentView.setBackgroundColor(ColorPalette.descriptionTextBg);
		
		featuresTitleView = (TextView)this.findViewById(R.id.featuresTitle);
		featuresTitleView.setTextColor(ColorPalette.helpTabPageSubTitleTextColor);
		featuresTitleView.setBackgroundColor(ColorPalette.descriptionTextBg);
		
		divider1 = (ImageView)this.findViewById(R.id.setitem_line_1);
		// Both dividers use the same skin key and fallback drawable.
		divider1.setImageDrawable(SkinManager.getCurrentDrawable(this.getContext(), "setitem_line", R.drawable.setitem_line));
		
		divider2 = (ImageView)this.findViewById(R.id.setitem_line_2);
		divider2.setImageDrawable(SkinManager.getCurrentDrawable(this.getContext(), "setitem_line", R.drawable.setitem_line));
		
		//features
		featuresContainer = (LinearLayout)this.findViewById(R.id.featuresContent);
		final String str = this.getContext().getString(R.string.help_features);
		// An empty resource leaves the features container with no rows.
		if (str == null || str.length() < 1){
			return;
		}
		// Split on newline: "Fast\nOffline" gives two rows. String.split drops trailing empty
		// strings, so a final newline adds no blank row.
		final String[] values = str.split("\n");
		if (values != null){
			int index = 0;
			for (String value : values){
				// The index counts up from 1, but createFeatureRow does not use it.
				final View item = createFeatureRow(value, ++index);
				featuresContainer.addView(item);
			}
		}
	}
	
	/**
	 * Builds one row: a bullet TextView followed by the text TextView, both with the same color
	 * literal and size 13, which setTextSize(float) reads as scaled pixels.
	 */
	private View createFeatureRow(String value, int index){
		LinearLayout layout = new LinearLayout(this.getContext());
		layout.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView t;
		
		t = new TextView(this.getContext());
		t.setText("· ");
		// Same color literal as the text view below, so the bullet matches the text.
		t.setTextColor(-7565939);
		t.setBackgroundColor(Color.TRANSPARENT);
		t.setTextSize(13);
		layout.addView(t);
		
		t = new TextView(this.getContext());
		t.setText(value);
		t.setTextColor(-7565939);
		t.setBackgroundColor(Color.TRANSPARENT);
		t.setTextSize(13);
		layout.addView(t);
		
		return layout;
	}
}
