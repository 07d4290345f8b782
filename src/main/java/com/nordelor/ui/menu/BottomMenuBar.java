/*
 * Bottom popup menu drawn as a grid of icon-and-label cells, shown one page at a time.
 * onItemSelected fills items for the requested page, gives each a cell rectangle in a grid of
 * maxItems columns and shows or resizes the popup; onDraw paints the stretched background, a
 * highlight under the pressed cell, then each icon with its label below it. onTouchEvent marks the
 * pressed cell by its icon id and, on a release that stays near the press, passes that id to
 * MenuActions.
 */
package com.nordelor.ui.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.env.DisplayConfig;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.ui.skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class BottomMenuBar extends View {
	
	private List items = new ArrayList();
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int maxItems=4;
	private int downX;
	private int downY;
	private Context context;
	private PopupWindow popup;
	private int offset = 0;
	/**
	 * Label size in pixels: 13 scaled by screen density.
	 */
	private float textSize = 13 * ReaderSettings.density;
	private final int maxVisible = 5;
	private Bitmap selectedBitmap = null;
	private Bitmap background = null;
	/**
	 * Icon id of the pressed item, compared with MenuItem2.getIndex, not a list position; -1 means
	 * none.
	 */
	private int selectedIndex = -1;
	
	public static BottomMenuBar instance;

	/** The items in menu order: the icon (its id is the item's index), its skin name and its label. */
	private static final int[] ICONS = { R.drawable.popmenu_import, R.drawable.popmenu_download,
			R.drawable.popmenu_share, R.drawable.popmenu_feedback, R.drawable.popmenu_systemset,
			R.drawable.popmenu_skin, R.drawable.popmenu_help, R.drawable.popmenu_update,
			R.drawable.popmenu_exit };
	private static final String[] ICON_NAMES = { "popmenu_import", "popmenu_download",
			"popmenu_share", "popmenu_feedback", "popmenu_systemset", "popmenu_skin", "popmenu_help",
			"popmenu_update", "popmenu_exit" };
	private static final int[] TITLES = { R.string.popmenu_import, R.string.popmenu_download,
			R.string.popmenu_share, R.string.popmenu_feedback, R.string.popmenu_systemset,
			R.string.popmenu_skin, R.string.popmenu_help, R.string.popmenu_update,
			R.string.popmenu_exit };
	
	public static BottomMenuBar getInstance(Context ctx) {
		if (instance == null) {
			instance = new BottomMenuBar(ctx);
		}
		return instance;
	}
	
	public BottomMenuBar(Context ctx) {
		super(ctx);
		this.context = ctx;
		textPaint.setTextSize(textSize);
		textPaint.setColor(0xff363636);
		selectedBitmap = SkinManager.getCurrentBitmapDrawable(ctx, "main_menu_sel", R.drawable.main_menu_sel).getBitmap();
		background = SkinManager.getCurrentBitmapDrawable(ctx, "main_menu_bg", R.drawable.main_menu_bg).getBitmap();
		popup = new PopupWindow(this.context);
		popup.setContentView(this);
		popup.setBackgroundDrawable(null);
	}
	
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.save();
		canvas.drawBitmap(
				background,
				new Rect(0, 0, background.getWidth(), background.getHeight()),
				canvas.getClipBounds(), 
				bitmapPaint);
		canvas.restore();
		
		if (items.size() == 0) return;
		// ascent is negative, so this is the distance from the text top down to its baseline.
		int textYOffset = - (int) textPaint.ascent();
		for (int i = 1; i <= items.size(); i++) {
			MenuItem2 item = (MenuItem2) items.get(i - 1);
			Rect bounds = item.getBounds();
			int iconWidth = item.getBitmap().getWidth();
			int iconHeight = item.getBitmap().getHeight();
			int left = item.getBounds().left + (bounds.width() - iconWidth) / 2;
			// Icon, a 5 px gap and the text height are centred as one block in the cell, then
			// moved down 3 px; at density 1 (cell 70, text 13) an icon 40 high gives top =
			// bounds.top + 6 + 3.
			int top = (int) (item.getBounds().top + (bounds.height() - textSize - 5 - iconHeight) / 2) + 3;
			String text = item.getText();
			// getText already cut the label to maxVisible (5) characters, so a 9-character label
			// draws as its first 5 characters and "...".
			if (item.getTruncateAt() != -1)
				text += "...";
			float textWidth = textPaint.measureText(text);
			int textLeft = 
				item.getBounds().left 
				+ (int) ((bounds.width() - textWidth) / 2);
			int textTop = top + iconHeight + 5 + textYOffset;
			if (selectedIndex != -1 &&
					item.getIndex() == selectedIndex){
				canvas.drawBitmap(
						selectedBitmap,
						new Rect(0, 0, selectedBitmap.getWidth(), selectedBitmap.getHeight()), 
						bounds, 
						bitmapPaint);
				
			}
			canvas.drawBitmap(item.getBitmap(), left, top, bitmapPaint);
			canvas.drawText(text, textLeft, textTop, textPaint);
		}
	}
	
	/**
	 * Shows page position of the menu (0 first, 1 second) at the bottom of view. A page holds two
	 * rows of maxItems cells; its last cell is "more" on the first page and "back" on the second.
	 */
	public void onItemSelected(View view, int position) {
		items.clear();
		// With maxItems 4 a page takes 7 entries; page 1 starts at ICONS[7], so it shows the last
		// two entries and then back in a single row.
		int perPage = maxItems * 2 - 1;
		offset = position * perPage;
		for (int i = offset; i < ICONS.length && i < offset + perPage; i++)
			addItem(ICONS[i], ICON_NAMES[i], TITLES[i]);
		if (position == 0)
			addItem(R.drawable.popmenu_more, "popmenu_more", R.string.popmenu_more);
		else
			addItem(R.drawable.popmenu_back, "popmenu_back", R.string.popmenu_back);

		// Falls back to the anchor view's width while screenWidth is not yet positive.
		int width = DisplayConfig.screenWidth > 0 ? DisplayConfig.screenWidth : view.getWidth();
		int cellWidth = width / maxItems;
		int cellHeight = (int) (70 * ReaderSettings.density);
		for (int i = 0; i < items.size(); i++) {
			int left = (i % maxItems) * cellWidth;
			// Cells fill row by row: item 5 goes to column 1 of row 1.
			int top = (i / maxItems) * cellHeight;
			((MenuItem2) items.get(i)).setBounds(new Rect(left, top, left + cellWidth, top + cellHeight));
		}
		// Rounds rows up: 8 items give 2 rows, 3 items give 1.
		int height = ((items.size() + maxItems - 1) / maxItems) * cellHeight;
		selectedIndex = -1;
		// Switching pages while open only resizes the popup; otherwise it is sized and shown
		// centred at the bottom of view.
		if (popup.isShowing()) {
			popup.update(width, height);
		} else {
			popup.setWidth(width);
			popup.setHeight(height);
			popup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
		invalidate();
	}

	private void addItem(int iconId, String iconName, int titleId) {
		Bitmap icon = SkinManager.getCurrentBitmapDrawable(context, iconName, iconId).getBitmap();
		items.add(new MenuItem2(icon, context.getString(titleId), iconId, maxVisible));
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			selectedIndex = findItemAt((int) event.getX(), (int) event.getY());
			downX = (int) event.getX();
			downY = (int) event.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// A release more than 10 px from the press counts as a drag: the selection is dropped
			// and nothing runs.
			if (distance(downX, downY, (int) event.getX(), (int) event.getY()) > 10) {
				selectedIndex = -1;
				invalidate();
				break;
			}
			if (selectedIndex != -1)
				MenuActions.getInstance().onItemSelected(selectedIndex);
			selectedIndex = -1;
			invalidate();
			break;
		}
		// The press is always taken, so that the release reaches this view too.
		return true;
	}
	
	public int findItemAt(int x, int y) {
		// Returns the icon id of the first item whose cell contains the point, or -1.
		for (MenuItem2 item : (List<MenuItem2>) items) {
			if (item.getBounds().contains(x, y)) {
				return item.getIndex();
			}
		} 
		return -1;
	}

	public void dismiss() {
		if (popup != null) popup.dismiss();
	}

	public boolean isShowing() {
		if (popup == null)
			return false;
		return popup.isShowing();
	}
	
	public int distance(int x1, int y1, int x2, int y2) {
		// Euclidean distance truncated to int; e.g. (0,0) to (6,8) gives 10, which still counts as
		// a tap.
		return (int) Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
	}
}
