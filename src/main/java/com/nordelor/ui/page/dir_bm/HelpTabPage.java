/*
 * Help screen with three buttons across the top that switch between the description, Q&A and about
 * pages. onFinishInflate skins the title bar, background, content area and buttons, looks up the
 * three pages, and wires the buttons. selectPage shows one page, hides the other two with GONE,
 * and gives the chosen button its _y background and the others their _n backgrounds. The left and
 * middle buttons use SwitchToFirstTab and SwitchToSecondTab, and the right button uses
 * HelpTabClickListener.
 */
package com.nordelor.ui.page.dir_bm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.ui.skin.ColorPalette;
import com.nordelor.ui.skin.SkinManager;

public final class HelpTabPage extends FrameLayout {
	private RelativeLayout buttonsLayout;
	private Button leftButton;
	private Button midButton;
	private Button rightButton;
	private ImageView leftBg;
	private ImageView midBg;
	private ImageView rightBg;

	private View descriptionPage;
	private View qaPage;
	private View aboutPage;
	
	public HelpTabPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		// No page is selected here: all three backgrounds start with their _n drawables, and page
		// visibility stays as the layout sets it until selectPage is called.
		super.onFinishInflate();
		
		//title layout
		buttonsLayout = (RelativeLayout)this.findViewById(R.id.btnslayout);
		// Each SkinManager call takes a skin key and a fallback drawable id.
		buttonsLayout.setBackgroundDrawable(SkinManager.getCurrentDrawable(this.getContext(), "title", R.drawable.title));
		
		//content layout
		this.setBackgroundDrawable(SkinManager.getSkinDrawableOf(this.getContext(), 
				"mybg_systemset", R.drawable.mybg_systemset));
		
		LinearLayout contentLayout = (LinearLayout)this.findViewById(R.id.help_content_layout);
		contentLayout.setBackgroundDrawable(SkinManager.getCurrentDrawable(this.getContext(), 
				"setitem_bg", R.drawable.setitem_bg));
		
		//left button
		leftButton = (Button)this.findViewById(R.id.leftBtn);
		leftButton.setTextColor(ColorPalette.helpTabPageTabBtnTextColor);
		
		//middle button
		midButton = (Button)this.findViewById(R.id.midBtn);
		midButton.setTextColor(ColorPalette.helpTabPageTabBtnTextColor);
		
		//right button
		rightButton = (Button)this.findViewById(R.id.rightBtn);
		rightButton.setTextColor(ColorPalette.helpTabPageTabBtnTextColor);
		
		//left button bg
		leftBg = (ImageView)this.findViewById(R.id.leftBtnBg);
		leftBg.setImageDrawable(SkinManager.getCurrentDrawable(this.getContext(), 
				"button_left_n", R.drawable.button_left_n));
		
		//middle button bg
		midBg = (ImageView)this.findViewById(R.id.midBtnBg);
		midBg.setImageDrawable(SkinManager.getCurrentDrawable(this.getContext(), 
				"button_center_n", R.drawable.button_center_n));
		
		//right button bg
		rightBg = (ImageView)this.findViewById(R.id.rightBtnBg);
		rightBg.setImageDrawable(SkinManager.getCurrentDrawable(this.getContext(), 
				"button_right_n", R.drawable.button_right_n));
		
		//pages
		descriptionPage = this.findViewById(R.id.descriptionPage);
		qaPage = this.findViewById(R.id.qaPage);
		aboutPage = this.findViewById(R.id.aboutPage);
		
		// Must run after the three buttons are looked up, since it sets listeners on them.
		bindButtons();
	}
	
	/**
	 * Each listener keeps a reference to this page to call back into it.
	 */
	private void bindButtons(){
		leftButton.setOnClickListener(new SwitchToFirstTab(this));
		midButton.setOnClickListener(new SwitchToSecondTab(this));
		rightButton.setOnClickListener(new HelpTabClickListener(this));
	}
	
	/**
	 * 0, 1 and 2 select the description, Q&A and about pages; any other value changes nothing.
	 * GONE takes the hidden pages out of the layout, so the visible one fills the content area.
	 */
	public void selectPage(int index){
		switch (index){
		case 0:
			leftBg.setImageDrawable(SkinManager.getCurrentDrawable(this.getContext(), 
					"button_left_y", R.drawable.button_left_y));
			midBg.setImageDrawable(SkinManager.getCurrentDrawable(this.getContext(), 
					"button_center_n", R.drawable.button_center_n));
			rightBg.setImageDrawable(SkinManager.getCurrentDrawable(this.getContext(), 
					"button_right_n", R.drawable.button_right_n));
			
			descriptionPage.setVisibility(View.VISIBLE);
			qaPage.setVisibility(View.GONE);
			aboutPage.setVisibility(View.GONE);
			
			break;
		// Example: selectPage(1) sets the left and right backgrounds to _n, the middle one to
		// button_center_y, and shows only the Q&A page.
		case 1:
			leftBg.setImageDrawable(SkinManager.getCurrentDrawable(this.getContext(), 
					"button_left_n", R.drawable.button_left_n));
			midBg.setImageDrawable(SkinManager.getCurrentDrawable(this.getContext(), 
					"button_center_y", R.drawable.button_center_y));
			rightBg.setImageDrawable(SkinManager.getCurrentDrawable(this.getContext(), 
					"button_right_n", R.drawable.button_right_n));
			
			descriptionPage.setVisibility(View.GONE);
			qaPage.setVisibility(View.VISIBLE);
			aboutPage.setVisibility(View.GONE);
			break;
		case 2:
			leftBg.setImageDrawable(SkinManager.getCurrentDrawable(this.getContext(), 
					"button_left_n", R.drawable.button_left_n));
			midBg.setImageDrawable(SkinManager.getCurrentDrawable(this.getContext(), 
					"button_center_n", R.drawable.button_center_n));
			rightBg.setImageDrawable(SkinManager.getCurrentDrawable(this.getContext(), 
					"button_right_y", R.drawable.button_right_y));
			
			descriptionPage.setVisibility(View.GONE);
			qaPage.setVisibility(View.GONE);
			aboutPage.setVisibility(View.VISIBLE);
			break;
		}
	}
}
