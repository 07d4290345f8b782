/*
 * Drives the bookcase title bar from shared static state. updateButtons restyles the tab buttons,
 * shows either the bookstore button or the edit/done pair to match the current view style and edit
 * mode, and attaches fresh click listeners. The tab listeners call switchTab, which flips the
 * style, restyles the buttons directly and hands the new style to the bookcase page. refreshView
 * reruns updateButtons and redraws.
 */
package com.nordelor.ui.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.ui.page.bookManager.Page_bookManager;
import com.nordelor.ui.page.bookcase.Page_bookcase;
import com.nordelor.ui.skin.SkinManager;
import com.nordelor.util2.DisplayConfig;

/**
 * Bookcase title bar with list/grid tabs, bookstore, edit and done buttons; its state comes from
 * the static Page_bookcase.viewStyle and Page_bookManager.editMode.
 */
public class Title extends FrameLayout {
	public Context context=null;
	
	RelativeLayout titleLayout;
	Button listButton;
	Button gridButton;
	Button searchButton;
	Button editButton;
	Button doneButton;
	
	public Title(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
	}


	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Child views exist only once inflation is finished, so lookups and styling start here.
		updateButtons();
		
        View divider = findViewById(R.id.divider);
        ViewGroup.LayoutParams params = divider.getLayoutParams();
        // The divider's existing params object is changed in place to half the screen width.
        params.width = DisplayConfig.screenWidth/2;
	}


	/**
	 * Views are looked up once and cached. Every call first resets both tabs to unselected and the
	 * other buttons to their skinned backgrounds, then the switch applies the current style.
	 */
	public void updateButtons(){
		if(titleLayout==null)
		{
			titleLayout=((RelativeLayout)findViewById(R.id.titleLayout01));
		}
		titleLayout.setVisibility(View.VISIBLE);
			
		if(listButton == null){
			listButton = (Button)findViewById(R.id.tolistB);
		}
	    listButton.setBackgroundDrawable(SkinManager.getCurrentDrawable(getContext(), "button_right_n", R.drawable.button_right_n));
	    
		if(gridButton == null){
			gridButton = (Button)findViewById(R.id.togridB);
		}
  	    gridButton.setBackgroundDrawable(SkinManager.getCurrentDrawable(getContext(),"button_left_n", R.drawable.button_left_n));

  	    if(searchButton == null){
  	    	searchButton = (Button)findViewById(R.id.searchB);
  	    }
  	    searchButton.setBackgroundDrawable(SkinManager.getSkinDrawableForCurrent(getContext(),"mbutton_to_bookstore", R.drawable.mbutton_to_bookstore));
  	    
 	    if(editButton == null){
 	    	editButton = (Button)findViewById(R.id.editB);
 	    }
 	    editButton.setBackgroundDrawable(SkinManager.getSkinDrawableForCurrent(getContext(),"mbutton_manage_edit", R.drawable.mbutton_manage_edit));

	    if(doneButton == null){
	    	doneButton = (Button)findViewById(R.id.uneditB);
	    }
	    doneButton.setBackgroundDrawable(SkinManager.getSkinDrawableForCurrent(getContext(),"mbutton_manage_edit_ok", R.drawable.mbutton_manage_edit_ok));
	    
  	    searchButton.setVisibility(View.VISIBLE);
	    // Style 0 selects the list tab, hides the bookstore button and shows edit or done
	    // according to editMode. Style 1 selects the grid tab, shows the bookstore button and
	    // hides both edit buttons. Any other value keeps the unselected tabs and the visible
	    // bookstore button, and leaves edit and done as they were.
	    switch (Page_bookcase.viewStyle) {
		case 0:
	  	    listButton.setBackgroundDrawable(SkinManager.getCurrentDrawable(getContext(),"button_right_y", R.drawable.button_right_y));
	  	    gridButton.setBackgroundDrawable(SkinManager.getCurrentDrawable(getContext(),"button_left_n", R.drawable.button_left_n));

		    searchButton.setVisibility(View.GONE);
		    if(Page_bookManager.editMode)
		    {
		    	editButton.setVisibility(View.GONE);
		    	doneButton.setVisibility(View.VISIBLE);
		    }
		    else
		    {
		    	editButton.setVisibility(View.VISIBLE);
		    	doneButton.setVisibility(View.GONE);
		    }
			break;

		case 1:
	  	    listButton.setBackgroundDrawable(SkinManager.getCurrentDrawable(getContext(),"button_right_n", R.drawable.button_right_n));
	  	    gridButton.setBackgroundDrawable(SkinManager.getCurrentDrawable(getContext(),"button_left_y", R.drawable.button_left_y));

	  	    searchButton.setVisibility(View.VISIBLE);
	 	    editButton.setVisibility(View.GONE);
		    doneButton.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		
		// New listener objects are attached on every call, replacing the previous ones.
		listButton.setOnClickListener(new ListTabListener(this));
		gridButton.setOnClickListener(new GridTabListener(this));
		searchButton.setOnClickListener(new BookstoreClickListener(this));
		editButton.setOnClickListener(new ManageTabClickListener(this));
		doneButton.setOnClickListener(new BookTabClickListener(this));
	}


	/**
	 * 标签切换事件。
	 */
	final void switchTab()
	{
		// Increment then wrap, so 0 becomes 1 and 1 becomes 2, which wraps to 0: the two tabs
		// alternate. Edit mode is always cleared, which is why tab 0 here shows edit, never done.
		// The new tab goes in a local: setViewStyle releases the view of the style still in
		// Page_bookcase.viewStyle before it stores the new one.
		int tab = Page_bookcase.viewStyle + 1;
		if (Page_bookManager.editMode)
			Page_bookManager.editMode = false;
		
		// This branch matches updateButtons' style 0 with editMode false; the else branch matches
		// style 1.
		if (tab > 1)
		{
			tab = 0;
		    listButton.setBackgroundDrawable(SkinManager.getCurrentDrawable(getContext(),"button_right_y", R.drawable.button_right_y));
		    gridButton.setBackgroundDrawable(SkinManager.getCurrentDrawable(getContext(),"button_left_n", R.drawable.button_left_n));

		    searchButton.setVisibility(View.GONE);
		    editButton.setVisibility(View.VISIBLE);	
		    doneButton.setVisibility(View.GONE);
		}
		else
		{
	  	    listButton.setBackgroundDrawable(SkinManager.getCurrentDrawable(getContext(),"button_right_n", R.drawable.button_right_n));
	  	    gridButton.setBackgroundDrawable(SkinManager.getCurrentDrawable(getContext(),"button_left_y", R.drawable.button_left_y));
		    
		    searchButton.setVisibility(View.VISIBLE);
		    editButton.setVisibility(View.GONE);	
		    doneButton.setVisibility(View.GONE);
		}

		// The buttons are restyled above instead of through updateButtons, so the listeners
		// attached earlier stay in place.
		MyBookActivity.mainScreen.bookcasePage.setViewStyle(tab, false);
		MyBookActivity.refreshTitle();
	}

	/**
	 * Reapplies the current style and edit mode to the buttons, then requests a redraw.
	 */
	public void refreshView() {
		updateButtons();
		invalidate();
	}
	
}
