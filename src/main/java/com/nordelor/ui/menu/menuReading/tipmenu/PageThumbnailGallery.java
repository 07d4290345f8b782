package com.nordelor.ui.menu.menuReading.tipmenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

import java.lang.ref.WeakReference;

import org.lanreren.core.DocumentView;

/**
 * Page-thumbnail gallery. With fling callbacks off, selection is reported only when a fling
 * settles.
 */
public class PageThumbnailGallery extends Gallery {
	private int galleryHeight;
	org.lanreren.core.DocumentModel documentModel;
	WeakReference[] pageRefs = null;
	ThumbnailAdapter adapter;
	Context context = null;
	private int padding = 0;
	int thumbWidth;
	int thumbHeight;
	Handler handler = new ThumbnailHandler(this);

	public PageThumbnailGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.setCallbackDuringFling(false);
	}

	public void setDocument(DocumentView documentView, org.lanreren.core.DocumentModel dm, WeakReference[] pageRefs) {
		this.documentModel = dm;
		this.pageRefs = pageRefs;
		adapter = new ThumbnailAdapter(this);
		setAdapter(adapter);
		int index = documentView.getCurrentPage();
		setSelection(index);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		galleryHeight = getHeight();	
		int oldWidth = thumbWidth;
		// Example: height 200 gives padding 10, width 180 and height 135 (a 4:3 box).
		padding = galleryHeight/20;
		thumbWidth = galleryHeight - padding * 2;
		thumbHeight = thumbWidth * 3 / 4;
		if (adapter != null && thumbWidth != oldWidth) {
			// Makes the adapter rebuild its items with the new thumbnail sizes; only on a size
			// change, since the rebuild lays the gallery out again.
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always consumes the touch, so parents never get the gesture.
		super.onTouchEvent(event);
		return true;
	}
	
	/**
	 * Scales each axis on its own, so aspect ratio is not kept. The input bitmap is recycled unless
	 * it is itself returned, so only the returned one may be used afterwards.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int dstWidth, int dstHeight) {
		int srcWidth = bitmap.getWidth();
		int srcHeight = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale((float)dstWidth / srcWidth, (float)dstHeight / srcHeight);
		Bitmap scaleBitmap = Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix, false);
		if (scaleBitmap != bitmap && !bitmap.isRecycled()) {
			bitmap.recycle();
			System.gc();
		}
		return scaleBitmap;
	}
}
