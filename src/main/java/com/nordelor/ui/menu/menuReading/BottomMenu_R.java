/*
 * Shows one row of reading-menu buttons built by MenuConfig for a mode. setMenu must run before
 * refresh, since it creates the adapter that refresh notifies, and it also clears the selection.
 * The touch listener reads the width recorded in onLayout and writes selectedIndex.
 */
package com.nordelor.ui.menu.menuReading;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.ui.skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class BottomMenu_R extends GridView {
	private BottomMenuAdapter bottomMenuAdapter;
	private int height;
	/**
	 * Recorded in onLayout and divided by the item count to find the touched column.
	 */
	int width;
	public List items = new ArrayList();
	/**
	 * A value of -1 means no item is highlighted.
	 */
	int selectedIndex = -1;
	public ReadingMenu listener;
	Context context;

	public BottomMenu_R(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setBackgroundDrawable(SkinManager.getCurrentDrawable(context,
				"bottommenu_bg", R.drawable.bottommenu_bg));
		this.setOnTouchListener(new BottomMenuTouchListener(this));
		setBackgroundDrawable(SkinManager.getCurrentDrawable(context,
				"bottommenu_bg", R.drawable.bottommenu_bg));
	}

	public void setMenu(int mode, ReadingMenu listener) {
		this.listener = listener;
		selectedIndex = -1;
		items = MenuConfig.buildItems(context, mode);
		// One column per item keeps every button on a single row.
		this.setNumColumns(items.size());
		this.setTranscriptMode(-1);
		bottomMenuAdapter = new BottomMenuAdapter(this);
		this.setAdapter(bottomMenuAdapter);
	}

	public void refresh() {
		bottomMenuAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		width = getWidth();
		height = getHeight();
	}

}
