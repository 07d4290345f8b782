/*
 * Horizontal thumbnail strip that sizes its thumbnails from its own height at each layout, holds a
 * weakly referenced thumbnail cache read by ThumbnailAdapter, and owns the handler through which
 * loaded thumbnails reach that cache. Touches are always reported as consumed, and scaleBitmap
 * resizes a bitmap to exact dimensions.
 */
package org.lanreren.core.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

import java.lang.ref.WeakReference;

import org.lanreren.core.DocumentModel;

public class PageThumbnailGallery extends Gallery
{
	DocumentModel document;
	ThumbnailAdapter adapter;

	int thumbWidth;
	int thumbHeight;

	WeakReference thumbnails[] = null;

	private int padding = 0;

	private int height;

	Handler handler = new GalleryHandler(this);

	public PageThumbnailGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Selection callbacks wait until a fling settles.
		setCallbackDuringFling(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);

		height = getHeight();

		// At height 200: padding 10, thumbWidth 180, thumbHeight 135, all with integer division.
		padding = height / 20;
		thumbWidth = height - padding * 2;
		thumbHeight = thumbWidth * 3 / 4;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		super.onTouchEvent(event);
		return true;
	}

	public static Bitmap scaleBitmap(Bitmap bm, int widthNew, int heightNew)
	{
		int width = bm.getWidth();
		int height = bm.getHeight();

		// 缩放图片的尺寸
		float scaleWidth = (float) widthNew / width;
		float scaleHeight = (float) heightNew / height;
		Matrix matrix = new Matrix();
		// Independent scales per axis, so the aspect ratio follows the target: 600x800 to 135x180
		// scales both axes by 0.225.
		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
				false);
		// The source bitmap is recycled after scaling unless it is itself returned, so callers must not reuse it.
		if (newbm != bm && !bm.isRecycled())
		{
			bm.recycle();
			System.gc();
		}

		return newbm;
	}

}
