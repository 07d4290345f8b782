/*
 * Draws a horizontal progress bar: a translucent rounded track across the whole view and an opaque
 * rounded fill whose width follows a percentage. setProgress stores the value and invalidates,
 * onLayout caches the view size, and onDraw draws using both.
 */
package com.nordelor.ui.page.tipComponent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;


public class DownLoadProView extends  View{
	private Paint paint ;
	private int viewHeight;//高度
	private int viewWidth;//宽度
	private int progress;//下载进度

	public  DownLoadProView(Context context,AttributeSet attrs){
		super(context,attrs);
		paint = new Paint();
	}

	/** progress is a percentage, 0..100. */
	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		viewHeight = getHeight();
		viewWidth = getWidth();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The color is set without an alpha byte, so the following setAlpha supplies the opacity:
		// 119 of 255 for the track.
		paint.setColor(0x5d686f);
		paint.setAlpha(119);
		paint.setAntiAlias(true); 
		
		RectF rect = new RectF(0,0,viewWidth,viewHeight);
		// rounded ends: the corner radius is half the bar's height
		float cornerRadius = viewHeight / 2f;
		canvas.drawRoundRect(rect,cornerRadius,cornerRadius,paint);
		
		paint.setColor(0x1dea6c);
		paint.setAlpha(255);
		paint.setAntiAlias(true);
		rect.top = 0;
		rect.left = 0;
		// Fill width is viewWidth * progress / 100 in integer math; for example, width 300 and
		// progress 45 give 135.
		rect.right = (viewWidth * progress)/100;
		rect.bottom = viewHeight;		
		canvas.drawRoundRect(rect,cornerRadius,cornerRadius,paint);
	}
}
