/*
 * Horizontal page slider for the grid bookcase that draws "current/total" text on the left, a
 * skinned bar, and a cursor over the current page's slot. Pixel sizes are measured once on the
 * first layout, while the text width and bar width are recomputed on every layout from pageCount.
 * setProgress places the cursor from outside. Dragging maps the touch back to a page and calls
 * listener.showPage with a zero-based index whenever the page changes.
 */
package com.nordelor.ui.page.bookcase;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.ui.skin.ColorPalette;
import com.nordelor.ui.skin.SkinManager;

public class PageNumProgress extends View{
	
	private float width, height;
	private float cursorWidth, halfCursorWidth;
	private float barWidth, barHeight, barTop;
	private float cursorX, cursorY, cursorHeight;
	
	/**
	 * One-based page shown in the text; lastPage is the last value reported to the listener, so
	 * moves within one slot report nothing.
	 */
	private int currentPage;
	private int pageCount = 1;
	private int lastPage = 1;
	
	private Style_Grid listener;
	
	private Bitmap progressBitmap, cursorBitmap;
	private Paint paint;
	
	/**
	 * Width kept free on the left for the page text, ahead of the bar.
	 */
	private float numberWidth = 0f;
	private int textHeight = 0;
	private int digitWidth = 0;


	public PageNumProgress(Context context, AttributeSet attrs , Style_Grid listener) {
		super(context, attrs);			

		barHeight = 0f;
		barWidth = 0f;

		barTop = 0f;
		halfCursorWidth = 0f;

		numberWidth = 0f;

		cursorY = 0f;

		textHeight = 0;
		digitWidth = 0;

		paint = new Paint();
		this.listener = listener;
		progressBitmap = SkinManager.getCurrentBitmapDrawable(context,"pagenum_pro",R.drawable.pagenum_pro).getBitmap();
		cursorBitmap = SkinManager.getCurrentBitmapDrawable(context,"pagenum_cursor",R.drawable.pagenum_cursor).getBitmap();

	}
	
	public void setProgress(int pageCount, int pageNum){
		this.pageCount = pageCount;
		currentPage = pageNum;
		lastPage = pageNum;

		// Puts the cursor in the middle of the page's slot: with barWidth 400 and 4 pages, page 2
		// gives 100 * 2 - 50 = 150 past the bar start. Before the first layout the widths are
		// zero, so onLayout recomputes the position.
		cursorX = numberWidth + halfCursorWidth + barWidth / this.pageCount * currentPage - barWidth / this.pageCount / 2.0f ;
		invalidate();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		// Width stays zero until the first layout, so this measurement runs only once and later
		// size changes keep the first values.
		if(width == 0){
			width = (float)getWidth();
			height = (float)getHeight();
			
			Rect bounds = new Rect();			
			paint.setTextSize(18 * ReaderSettings.density);
			// Only the first four characters are measured, giving a text height used for vertical
			// centring.
			paint.getTextBounds("100/100", 0, 4, bounds);
			textHeight = bounds.height();
			float[] charWidths = new float[1];
			paint.getTextWidths("1", charWidths);
			digitWidth = 0;
			for (int i = 0; i < charWidths.length; i++) {
				digitWidth = (int) (digitWidth + charWidths[i]);
			}

			// Two digit widths per digit of pageCount, for current and total, plus 15
			// density-scaled units of padding: 120 pages with 10-pixel digits at density 1 gives
			// 75.
			numberWidth =  digitWidth * String.valueOf(pageCount).length() * 2 + 15f * ReaderSettings.density;	
			cursorWidth =(float) cursorBitmap.getWidth();
			cursorHeight = (float)cursorBitmap.getHeight();
			cursorY = (height - cursorHeight) / 2;
			halfCursorWidth = cursorWidth / 2.0f;
			barHeight = (float)progressBitmap.getHeight();
			// The cursor's width is kept out of the bar so half a cursor can hang past each end.
			barWidth = width - cursorWidth - numberWidth;
			barTop = ( height - barHeight ) / 2;			
		}

		// Recomputed on every layout because pageCount may have changed.
		numberWidth =  digitWidth * String.valueOf(pageCount).length() * 2 + 15f * ReaderSettings.density;
		barWidth = width - cursorWidth - numberWidth;
		// With one page, or none, the cursor rests at the bar's start.
		if(pageCount > 1)
			cursorX = numberWidth + halfCursorWidth + barWidth / pageCount * currentPage - barWidth / pageCount / 2 ;
		else
			cursorX = halfCursorWidth + numberWidth;
		}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setAntiAlias(true);

		Rect rect = new Rect((int) (numberWidth + halfCursorWidth),
				(int) barTop,
				(int) (numberWidth + halfCursorWidth + barWidth),
				(int) (barTop + barHeight));
		canvas.drawBitmap(progressBitmap, null, rect, paint);
		canvas.drawBitmap(cursorBitmap,cursorX - halfCursorWidth, cursorY, paint);
		paint.setColor(ColorPalette.gridPageNumTextColor);
		paint.setTextSize(18*ReaderSettings.density);
		String pageNumText = currentPage + "/" +pageCount;
		// Text starts at x 0, with its baseline placed so the measured height is centred in the
		// view.
		canvas.drawText(pageNumText, 0, (height + textHeight) / 2, paint);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
					// Clamps the touch into the bar; the upper bound is one pixel short so the
					// computed page never exceeds pageCount.
					if(x < (numberWidth + halfCursorWidth) )
						x = numberWidth + halfCursorWidth;
					else if(x >= (numberWidth + barWidth + halfCursorWidth))
						x = numberWidth + barWidth + halfCursorWidth - 1;

					cursorX = x;
					// Maps the offset into the bar to a one-based page: with barWidth 400 and 4
					// pages, offset 150 gives (int)(1.5 + 1) = 2.
					currentPage = (int)((cursorX - numberWidth - halfCursorWidth) *pageCount / barWidth + 1);
					if(lastPage != currentPage){
						lastPage = currentPage;
						// The listener takes a zero-based page index.
						listener.showPage(lastPage - 1);
					}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:	

					// Release and cancel repeat the drag mapping so the final position is reported
					// as well.
					if(x < (numberWidth + halfCursorWidth) )
						x = numberWidth + halfCursorWidth;
					else if(x >= (numberWidth + barWidth + halfCursorWidth))
						x = numberWidth + barWidth + halfCursorWidth - 1;
					cursorX = x;
					currentPage = (int)((cursorX - numberWidth - halfCursorWidth) *pageCount / barWidth + 1);
					if(lastPage != currentPage){
						lastPage = currentPage;
						listener.showPage(lastPage - 1);
					}	

				break;
		}	
		invalidate();
		// Consumes every touch event and redraws after each one.
		return true;
	}
}
