/*
 * Popup strip of text labels laid out side by side. addItem fills a static list shared by all
 * instances, show lays the labels out and opens a new PopupWindow, onDraw paints each title
 * centred in its span with a highlight under the pressed one, and TapGestureListener reports taps.
 * layoutItems stores each label's pixel span in its startPage and endPage fields, which indexAt
 * and onDraw read back. Because items and popup are static, a new TapMenu empties the list and
 * dismissMenu acts on the last shown popup.
 */
package com.nordelor.ui.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.env.DisplayConfig;
import com.nordelor.book.readerui.PageLabel;
import com.nordelor.book.readerui.PageListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TapMenu extends View{
	public int textSize = 24;
	public int menuHeight = 84;
	public int unit = 84;
	private Paint paint;
	private Context context;
	private int width = 0;
	
	private int textBaseline = 0;
	private int pressedIndex = -1;
	private int highlightTop = 0;
	private int highlightBottom = 0;
	static List items;
	private GestureDetector gestureDetector;
	private static PopupWindow popup;
	PageListener listener;
	int position;
	
	public TapMenu(Context ctx, PageListener listener, int usage) {
		super(ctx);
		String h = ctx.getString(R.dimen.label_menu_height);
		// Only the first two characters of the resource string are parsed, so it must begin with
		// two digits; e.g. one starting "60" gives 60.
		menuHeight = Integer.parseInt(h.substring(0, 2));
		h = ctx.getString(R.dimen.label_menu_textsize);
		textSize = Integer.parseInt(h.substring(0, 2));
		this.listener=listener;
		context = ctx;
		paint = new Paint();
		paint.setTextSize(textSize);
		paint.setAntiAlias(true);
		items = new ArrayList();
		this.position = usage;
		gestureDetector = new GestureDetector(new TapGestureListener(this));
	}
	
	public void show(View parent, int y, boolean isBottom) {
		layoutItems();
		
		popup = new PopupWindow(context);
		popup.setContentView(this);
		popup.setWidth(width);
		popup.setHeight(menuHeight);
		this.setPadding(0, 0, 0, 0);
		
		int ascent;
		if (isBottom) {
			popup.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.label_menu));
			ascent = (int) paint.ascent();
			// Text is centred above a bottom strip of menuHeight*20/unit and -ascent turns its top
			// into the baseline; with menuHeight 84 and textSize 24 the text top is (84-24-20)/2 =
			// 20.
			textBaseline = (((menuHeight - textSize) - (menuHeight * 20 / unit)) >> 1) - ascent;
			highlightTop = menuHeight * 5 / unit;
			highlightBottom = menuHeight - menuHeight * 20 / unit;
		} else {
			popup.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.label_menu_top));
			ascent = (int) paint.ascent();
			// Top style: a strip of menuHeight*17/unit at the top with text centred below it; with
			// 84 and 24 the text top is 21 + 17 = 38.
			textBaseline = ((menuHeight - textSize - (menuHeight * 17 / unit)) >> 1)
						+ (menuHeight * 17 / unit) - ascent;
			highlightTop = menuHeight * 17 / unit;
			highlightBottom = menuHeight - menuHeight * 7 / unit;
		}
		if (y == -1)
			popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
		else 
			popup.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
				y);
		popup.setOutsideTouchable(true);
	}
	
	public boolean addItem(PageLabel b) {
		return items.add(b);
	}
	
	public void  layoutItems(){
		int itemGap = 10;
		int margin = 20;
		if (items != null && items.size() > 0) {
			int maxItemWidth = 120;
			int segCount = items.size();
			int maxWidth = DisplayConfig.screenWidth - margin * 2;
			int width = margin;
			for (Iterator it = items.iterator(); it.hasNext();) {
				PageLabel item = (PageLabel) it.next();
				// endPage holds the measured title width until the second pass turns it into the
				// right edge.
				item.endPage = (int) paint.measureText(item.title);
				width += item.endPage;
			}
			if (width + (items.size() - 1) * itemGap <= maxWidth){
				int gap = itemGap;
				// Gaps widen from 10 to 20 px when the labels still fit with them.
				if (width + (items.size() - 1) * margin <= maxWidth)
					gap = margin;
				int startX = itemGap;
				for (Iterator it = items.iterator(); it.hasNext();) {
					PageLabel item = (PageLabel) it.next();
					item.startPage = startX;
					// Spans start at 10 and take gap plus title width: titles 50 and 70 with gap
					// 20 give 10..80 and 80..170, and a popup width of 20+120+40 = 180.
					item.endPage = startX + gap + item.endPage;
					startX = item.endPage;
				}
				this.width = width + items.size() * gap;
			} else {
				// not enough room: every item gets the same width and long titles are cut
				int w = maxWidth / segCount - 2;
				if (w > maxItemWidth)
					w = maxItemWidth;
				int startX = itemGap;
				for (Iterator it = items.iterator(); it.hasNext();) {
					PageLabel item = (PageLabel) it.next();
					String title = item.title;
					int fwidth = 0;
					int cut = title.length();
					for (int i = 0; i < title.length(); i++) {
						fwidth += paint.measureText(title, i, i+1);
						if (fwidth >= w) {
							cut = i;
							break;
						}
					}
					item.title = title.substring(0, cut);
					item.startPage = startX;
					item.endPage = startX + w;
					startX += w;
				}
				this.width = w * segCount + margin;
			}
		}
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		// Every event goes to the detector so single taps are reported; the code below only moves
		// the pressed highlight.
		gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			pressedIndex = indexAt((int) event.getX());
			postInvalidate();
		} else if (action == MotionEvent.ACTION_CANCEL ||
				action == MotionEvent.ACTION_UP) {
			pressedIndex = -1;
			postInvalidate();
		}
		return true;
	}
	
	public static boolean isShowing() {
		if (popup == null)
			return false;
		return popup.isShowing();
	}
	
	public static void dismissMenu() {		
		if (popup != null) {
			items.clear();
			popup.dismiss();
		}
	}
	
	protected void onDraw(Canvas canvas) {
		if (items != null) {
			if (pressedIndex != -1) {
				paint.setColor(0xff1eb9f2);
				PageLabel pressedItem = (PageLabel) items.get(pressedIndex);
				canvas.drawRect(pressedItem.startPage, highlightTop, 
						pressedItem.endPage, highlightBottom, paint);
			}
			paint.setColor(0xffffffff);
			int index = 0;
			for (Iterator it = items.iterator(); it.hasNext(); index ++) {
				PageLabel item = (PageLabel) it.next();
				String title = item.title;
				int fwidth = (int) paint.measureText(title);
				int textleft = 0;
				textleft = item.startPage + ((item.endPage - item.startPage - fwidth) >> 1);
				canvas.drawText(title, textleft, textBaseline, paint);
			}
		}
	}
	
	int indexAt(int x) {
		for (int i = 0; i < items.size(); i++) {
			PageLabel item = (PageLabel) items.get(i);
			if (x > item.startPage && x < item.endPage)
				return i;
		}
		return -1;
	}
}
