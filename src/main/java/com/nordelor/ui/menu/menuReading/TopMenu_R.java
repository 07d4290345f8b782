/*
 * Top bar of the reader with the book title, a left button and a bookmark button. bind must run
 * before refresh, because it finds the child views and stores the mode and listener. refresh then
 * recomputes bookmarked and swaps the button icon. Mode 2 takes its state and title from the PDF
 * context and BookDatabase, and other modes take them from ReaderController.
 */
package com.nordelor.ui.menu.menuReading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.reader.ReaderController;
import com.nordelor.bookdb.BookDatabase;
import com.nordelor.ui.skin.ColorPalette;
import com.nordelor.ui.skin.SkinManager;

public class TopMenu_R extends RelativeLayout {
	private Context context;
	private int height;
	/**
	 * Cached result of updateBookmarkState. When true it picks the delete icon, and when false the
	 * add icon.
	 */
	public boolean bookmarked = false;
	public int mode;

	private Button leftButton, rightButton;

	public TextView titleView;
	ReadingMenu listener;

	public TopMenu_R(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setBackgroundDrawable(SkinManager.getCurrentDrawable(context,
				"topmenu_bg", R.drawable.topmenu_bg));
	}

	public void refresh() {
		updateBookmarkState(mode);
		updateBookmarkButton();
	}

	/**
	 * rightButton is set only in bind, so calling this before bind throws a NullPointerException.
	 */
	final void updateBookmarkButton() {
		if (bookmarked) {
			rightButton.setBackgroundDrawable(SkinManager.getCurrentBitmapDrawable(context,
					"popmenu_del_bm", R.drawable.popmenu_del_bm));
		} else {
			rightButton.setBackgroundDrawable(SkinManager.getCurrentBitmapDrawable(context,
					"popmenu_add_bm", R.drawable.popmenu_add_bm));
		}
	}

	/**
	 * Mode 2 checks listener.currentPage through the org.lanreren.pdfdroid call. Other modes ask
	 * the current ReaderController mode.
	 */
	public void updateBookmarkState(int mode) {
		// mode 2 is the PDF reader
		if (mode == 2) {
			bookmarked = org.lanreren.pdfdroid.PdfContext.getInstance().isBookmarked(listener.currentPage);
		} else {
			// Outside mode 2, the flag is the current reader mode's hasContent result.
			bookmarked = ReaderController.getInstance().getMode().hasContent();
		}

	}

	public void bind(int mode, ReadingMenu listener) {
		this.listener = listener;
		this.mode = mode;
		// The flag is computed before rightButton is found, and updateBookmarkButton near the end
		// of bind applies it.
		updateBookmarkState(this.mode);

		titleView = (TextView) findViewById(R.id.title_text);
		titleView.setTextColor(ColorPalette.menuReadTopTextColor);

		if (this.mode == 2) {
			int documentView = org.lanreren.pdfdroid.PdfContext.getInstance().getBookId();
			titleView.setText(BookDatabase.getInstance().getBookName(
					documentView));
		} else {
			titleView.setText(ReaderController.getInstance().getBookName());
		}

		leftButton = (Button) findViewById(R.id.title_left_b);
		leftButton.setBackgroundDrawable(SkinManager.getCurrentBitmapDrawable(context,
				"popmenu_dir_bm_list", R.drawable.popmenu_dir_bm_list));
		leftButton.setOnTouchListener(new TopMenuModeListener(this));

		rightButton = (Button) findViewById(R.id.title_right_b);
		updateBookmarkButton();
		rightButton.setOnTouchListener(new TopMenuFlagListener(this));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		height = getHeight();
	}

	/**
	 * Consumes every touch so taps on the bar never reach the views underneath.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}



}
