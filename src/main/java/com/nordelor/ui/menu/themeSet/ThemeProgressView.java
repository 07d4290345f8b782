/*
 * Draws a filled bar from the left edge whose length follows a 0 to 100 progress value given to
 * setProgress.
 */
package com.nordelor.ui.menu.themeSet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ThemeProgressView extends View
{
  private Paint paint;
  private int progress;
  private int width;
  private int height;

  public ThemeProgressView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    // Placeholder size and progress, used until onLayout and setProgress replace them.
    width = 100;
    height = 100;
    progress = 50;
    paint = new Paint();
  }

  @Override
protected void onLayout(boolean changed, int left, int top, int right,
		int bottom) {
	width = getWidth();
	height = getHeight(); 
  }

  public void setProgress(int progress)
  {
    this.progress = progress;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
	  super.onDraw(canvas);
	  // progress is a percentage of the theme's download; nothing shows before it starts.
	  if (progress > 0) {
		  paint.setColor(0xFF1E99AF);
		  // For example, a 200 px wide view at progress 40 draws 80 px; values above 100 are
		  // capped and fill the whole width.
		  canvas.drawRect(0, 0, width * Math.min(progress, 100) / 100, height, paint);
	  }
  }
}
