package org.lanreren.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.lanreren.core.event.ZoomListener;
import org.lanreren.core.state.CountState;
import org.lanreren.core.state.PageState;
import org.lanreren.core.state.ZoomState;
import org.lanreren.core.touch.PinchZoomHandler;
import org.lanreren.core.touch.TouchListener;
import org.lanreren.pdfdroid.codec.PdfDocument;

/**
 * Shows one page at a time, as wide as the view at zoom 1. A drag pans a zoomed page, a
 * sideways fling at the page's edge turns the page, a pinch zooms (1..5) and a tap opens the
 * reading menu. Pages are decoded through the DocumentModel: the current one and its two
 * neighbours are kept in the page cache.
 */
public class DocumentView extends View implements ZoomListener {
	// Largest bitmap decoded for one page, in pixels; a deeper zoom draws it enlarged.
	private static final float MAX_PIXELS = 4000000F;

	private final ZoomState zoomState;
	private final CountState countState;
	private final PageState pageState;
	private final TouchListener touchListener;
	private final GestureDetector gestureDetector;
	private final Scroller scroller;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Map<Integer, PageCacheEntry> pageCache = new HashMap<Integer, PageCacheEntry>();
	// Scale of the decode asked for each page and not yet delivered.
	private final Map<Integer, Float> requested = new HashMap<Integer, Float>();

	private DocumentModel documentModel;
	private int currentPage;
	private int pendingCount;
	private float offsetX;
	private float offsetY;

	public DocumentView(Context context, ZoomState zoomState, CountState countState,
			PageState pageState) {
		super(context);
		this.zoomState = zoomState;
		this.countState = countState;
		this.pageState = pageState;
		touchListener = new PinchZoomHandler(zoomState);
		gestureDetector = new GestureDetector(context, new GestureListener());
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
		setBackgroundColor(Color.GRAY);
		setFocusable(true);
	}

	public void setDocumentModel(DocumentModel documentModel) {
		this.documentModel = documentModel;
	}

	private PdfDocument document() {
		return documentModel == null ? null : documentModel.getDocument();
	}

	/** Shows a page (0-based, kept within the document) from its top left corner. */
	public void setPage(int page) {
		PdfDocument document = document();
		if (document == null) {
			return;
		}
		page = Math.max(0, Math.min(page, document.getPageCount() - 1));
		currentPage = page;
		offsetX = 0;
		offsetY = 0;
		scroller.forceFinished(true);
		dropFarPages();
		pageState.setPage(page);
		requestPages();
		invalidate();
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/** Zoom factor, 1 = page as wide as the view. The page is decoded again on refresh. */
	public void setZoom(float zoom) {
		zoomState.setZoom(zoom);
	}

	/** Ends a zoom change: the page is decoded at the new zoom. */
	public void refresh() {
		zoomState.commitZoom();
		invalidate();
	}

	/** The zoom factor, which the reader saves as the book's position besides the page. */
	public float getScrollPosition() {
		return zoomState.getZoom();
	}

	public Map<Integer, PageCacheEntry> getPageCache() {
		return pageCache;
	}

	/** Stops a running fling, so the page stands still under the menu. */
	public void prepareForMenu() {
		scroller.forceFinished(true);
	}

	void setPendingCount(int count) {
		pendingCount = count;
		invalidate();
	}

	@Override
	public void onZoomChange(float newZoom, float oldZoom) {
		// The centre of the view stays on the same spot of the page.
		offsetX = (offsetX + getWidth() / 2F) * newZoom / oldZoom - getWidth() / 2F;
		offsetY = (offsetY + getHeight() / 2F) * newZoom / oldZoom - getHeight() / 2F;
		clampOffsets();
		invalidate();
	}

	@Override
	public void onZoomCommit() {
		requestPages();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		clampOffsets();
		requestPages();
	}

	// Pixels per PDF point at which a page is drawn now.
	private float displayScale(int page) {
		return getWidth() / document().getPageWidth(page) * zoomState.getZoom();
	}

	// Pixels per PDF point at which a page is decoded: the display scale, within MAX_PIXELS.
	private float renderScale(int page) {
		PdfDocument document = document();
		float points = document.getPageWidth(page) * document.getPageHeight(page);
		return Math.min(displayScale(page), (float) Math.sqrt(MAX_PIXELS / points));
	}

	private float maxOffsetX() {
		return Math.max(0, document().getPageWidth(currentPage) * displayScale(currentPage)
				- getWidth());
	}

	private float maxOffsetY() {
		return Math.max(0, document().getPageHeight(currentPage) * displayScale(currentPage)
				- getHeight());
	}

	private void clampOffsets() {
		if (document() == null || getWidth() == 0) {
			return;
		}
		offsetX = Math.max(0, Math.min(offsetX, maxOffsetX()));
		offsetY = Math.max(0, Math.min(offsetY, maxOffsetY()));
	}

	private void requestPages() {
		requestPage(currentPage);
		requestPage(currentPage + 1);
		requestPage(currentPage - 1);
	}

	private void requestPage(int page) {
		PdfDocument document = document();
		if (document == null || getWidth() == 0 || page < 0 || page >= document.getPageCount()) {
			return;
		}
		float scale = renderScale(page);
		PageCacheEntry entry = pageCache.get(page);
		if (entry != null && entry.bitmap != null && !entry.bitmap.isRecycled()
				&& entry.scale == scale) {
			return;
		}
		Float asked = requested.get(page);
		if (asked != null && asked == scale) {
			return;
		}
		requested.put(page, scale);
		countState.increment();
		documentModel.requestPage(this, page, new PageLoadCallback(page, scale), scale, null, 1);
	}

	void pageLoaded(int page, float scale, Bitmap bitmap) {
		Float asked = requested.get(page);
		if (asked != null && asked == scale) {
			requested.remove(page);
		}
		countState.decrement();
		if (Math.abs(page - currentPage) > 1) {
			bitmap.recycle();
			return;
		}
		PageCacheEntry entry = pageCache.get(page);
		if (entry == null) {
			entry = new PageCacheEntry(page);
			pageCache.put(page, entry);
		}
		if (entry.bitmap != null && !entry.bitmap.isRecycled()) {
			entry.bitmap.recycle();
		}
		entry.bitmap = bitmap;
		entry.scale = scale;
		invalidate();
	}

	private void dropFarPages() {
		for (Iterator<PageCacheEntry> it = pageCache.values().iterator(); it.hasNext();) {
			PageCacheEntry entry = it.next();
			if (Math.abs(entry.page - currentPage) > 1) {
				if (entry.bitmap != null) {
					entry.bitmap.recycle();
				}
				it.remove();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		PdfDocument document = document();
		if (document == null || getWidth() == 0) {
			return;
		}
		float scale = displayScale(currentPage);
		float pageWidth = document.getPageWidth(currentPage) * scale;
		float pageHeight = document.getPageHeight(currentPage) * scale;
		// A page smaller than the view is centred, a larger one is moved by the offsets.
		float left = pageWidth < getWidth() ? (getWidth() - pageWidth) / 2 : -offsetX;
		float top = pageHeight < getHeight() ? (getHeight() - pageHeight) / 2 : -offsetY;
		PageCacheEntry entry = pageCache.get(currentPage);
		if (entry != null && entry.bitmap != null && !entry.bitmap.isRecycled()) {
			canvas.save();
			canvas.translate(left, top);
			canvas.scale(scale / entry.scale, scale / entry.scale);
			canvas.drawBitmap(entry.bitmap, 0, 0, paint);
			canvas.restore();
		} else {
			paint.setColor(Color.WHITE);
			canvas.drawRect(left, top, left + pageWidth, top + pageHeight, paint);
			if (pendingCount > 0) {
				paint.setColor(Color.DKGRAY);
				paint.setTextAlign(Paint.Align.CENTER);
				paint.setTextSize(getResources().getDisplayMetrics().density * 18);
				canvas.drawText(getContext().getString(R.string.pdf_loading), getWidth() / 2F,
						getHeight() / 2F, paint);
			}
			// An entry the activity emptied (on a configuration change) is decoded again.
			requestPage(currentPage);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			offsetX = scroller.getCurrX();
			offsetY = scroller.getCurrY();
			clampOffsets();
			postInvalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (touchListener.onTouchEvent(event)) {
			return true;
		}
		// After a pinch, the finger left on the screen neither pans nor taps.
		if (touchListener.isZooming()) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				touchListener.setZooming(false);
			}
			return true;
		}
		return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			scroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (document() == null) {
				return false;
			}
			offsetX += distanceX;
			offsetY += distanceY;
			clampOffsets();
			invalidate();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (document() == null) {
				return false;
			}
			// A sideways fling turns the page once the page's edge on that side is in view.
			if (Math.abs(velocityX) > 2 * Math.abs(velocityY)) {
				if (velocityX < 0 && offsetX >= maxOffsetX() - 1) {
					setPage(currentPage + 1);
					return true;
				}
				if (velocityX > 0 && offsetX <= 1) {
					setPage(currentPage - 1);
					return true;
				}
			}
			scroller.fling((int) offsetX, (int) offsetY, (int) -velocityX, (int) -velocityY, 0,
					(int) maxOffsetX(), 0, (int) maxOffsetY());
			invalidate();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			BaseViewerActivity.enableReadingMenu();
			return true;
		}
	}

	private class PageLoadCallback implements Event {
		private final int page;
		private final float scale;

		PageLoadCallback(int page, float scale) {
			this.page = page;
			this.scale = scale;
		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap) {
			pageLoaded(page, scale, bitmap);
		}
	}
}
