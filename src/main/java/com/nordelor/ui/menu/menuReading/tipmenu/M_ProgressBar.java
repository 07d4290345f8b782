/*
 * A skinned horizontal slider that draws a track from left-cap, tiled-middle and right-cap
 * bitmaps, a rounded fill up to the cursor, and a cursor bitmap. Position is held twice: as
 * progress on a 0..10000 scale and as cursorOffset in track pixels, and each path converts one
 * into the other. What a touch changes depends on the static Tip_Set.mode (0 brightness or
 * screen-off level, 1 font size, 2 reading position) and on this bar's own mode. Moves only
 * preview a value; release applies it and saves settings. Bitmaps load in the constructor because
 * the one-time layout needs their sizes.
 */
package com.nordelor.ui.menu.menuReading.tipmenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.book.reader.ReaderController;
import com.nordelor.bookdb.BookDatabase;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.ui.menu.menuReading.ReadingMenu;
import com.nordelor.ui.skin.SkinManager;

import org.lanreren.pdfdroid.PdfContext;

public class M_ProgressBar extends View {
	
	private Bitmap leftBackground;//左边背景
	private Bitmap rightBackground;//右边背景
	private Bitmap centerBackground;//中间背景	
	private Bitmap markBitmap;//刻度	
	private Bitmap cursorBitmap;
	private Context context = null;
	
	private int paddingDp = 16;//边距
	
	private float cornerRadius = 0;
	private Bitmap trackBitmap;
	private Paint paint;
	private float cursorStartX = 0;
	public int mode = 0; // 1 -- 分四档并显示刻度
	/**
	 * Static, so every bar shares it; set on release in position mode just before the jump is
	 * requested.
	 */
	public static boolean userDragging = false;
	ReadingMenu readingMenu;
	public M_ProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		paint = new Paint();
		loadBitmaps();
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	public void setReadingMenu(ReadingMenu menu) {
		readingMenu = menu;
	}
	
	private int centerHeight = 0;//Tile 高度
	private int trackWidth = 0;
	private int trackTop = 0;
	private int cursorWidth;
	private int cursorOffset = 0;
	private float cursorY = 0;
	private int rightBackgroundWidth;
	private int leftBackgroundWidth;
	private int centerTileWidth;
	private int tileCount;
	
	private int barWidth;
	private int barLeft;
	private int barHeight;
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Geometry is computed only on the first layout, while barWidth is still 0, so later size
		// changes keep the first values. Example: width 400 px at density 2 gives barLeft 32 and
		// trackWidth 336.
		if (barWidth == 0) {			
			barWidth = this.getWidth();
			barHeight = this.getHeight();
			
			barLeft = (int)(paddingDp * ReaderSettings.density);
			trackWidth = barWidth - 2 * barLeft;
			// Counts only whole middle tiles between the caps; createTrackBitmap draws one more to
			// cover the leftover gap.
			tileCount = (trackWidth - rightBackgroundWidth - leftBackgroundWidth) / centerTileWidth;			
			trackTop = (barHeight - centerHeight) / 2;
			
			cornerRadius = centerHeight / 2;
			
			// Half a cursor width left of the track start, so the cursor's middle marks the value
			// at offset 0.
			cursorStartX = barLeft - cursorWidth / 2;
			cursorY = (barHeight - cursorBitmap.getHeight()) / 2.0f;
			// Progress may have been set before layout, when trackWidth was still 0, so the offset
			// is recomputed here.
			updateCursorFromProgress();
		}
	}
	
	private void updateCursorFromProgress() {
		// Scales 0..10000 onto the track and clamps to [0, trackWidth], since barWidth - 2 *
		// barLeft equals trackWidth. Example: progress 5000 on a 336 px track gives 168.
		cursorOffset = progress * trackWidth / 10000;
		if (cursorOffset < 0) {
			cursorOffset = 0;
		} else if (cursorOffset >= barWidth - 2 * barLeft) {
			cursorOffset = barWidth - 2 * barLeft;
		}
	}
	
	public void loadBitmaps() 
	{	
		leftBackground = SkinManager.getCurrentBitmapDrawable(context, "pro_bg_left", R.drawable.pro_bg_left).getBitmap();
		rightBackground = SkinManager.getCurrentBitmapDrawable(context, "pro_bg_right", R.drawable.pro_bg_right).getBitmap();
		centerBackground = SkinManager.getCurrentBitmapDrawable(context, "pro_bg_center", R.drawable.pro_bg_center).getBitmap();
		cursorBitmap = SkinManager.getCurrentBitmapDrawable(context, "pro_cursor", R.drawable.pro_cursor).getBitmap();	
		markBitmap = SkinManager.getCurrentBitmapDrawable(context, "pro_mark", R.drawable.pro_mark).getBitmap();	
		
		centerHeight = centerBackground.getHeight();
		rightBackgroundWidth = rightBackground.getWidth();
		leftBackgroundWidth = leftBackground.getWidth();
		centerTileWidth = centerBackground.getWidth();
		cursorWidth = cursorBitmap.getWidth();
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (trackBitmap == null) {
			trackBitmap = createTrackBitmap();
		}
		canvas.drawBitmap(trackBitmap, barLeft, trackTop, paint);
		// The fill runs from the track start to the cursor, inset a pixel or two so it stays
		// inside the track's edge.
		RectF rf = new RectF(barLeft +1 , trackTop + 1, barLeft + cursorOffset - 2, trackTop + centerHeight - 1);
		paint.setColor(2005423);
		paint.setAlpha(0XFF);
		paint.setAntiAlias(true);
		canvas.drawRoundRect(rf, cornerRadius,cornerRadius, paint);
		
		if (mode == 1) {
			// Marks sit at one and two thirds of the track, the two inner points of the four snap
			// points used on release.
			for (int i = 1; i < 3;i++) {
				canvas.drawBitmap(markBitmap, barLeft + i*trackWidth/3, trackTop + 1, paint);
			}
		}		
		canvas.drawBitmap(cursorBitmap, cursorStartX+cursorOffset, cursorY, paint);
	}
	
	// 设置百分比
	public void setProgress(float percent)
	{
		progress = (int)(percent);
		updateCursorFromProgress();
	}
	
	// 判断progress区域
	public void restoreProgress(int level) {
		// Levels 0..3 map to the four snap points, and any other level leaves progress unchanged.
		// cursorOffset is not recomputed here; the first layout does that from progress.
		switch (level) {
		case 0:
			progress = 0;
			break;
		case 1:
			progress = 3333;
			break;
		case 2:
			progress = 6666;
			break;
		case 3:
			progress = 10000;
			break;	
		}		
	}
	
	public void applyBrightness() {
		// 亮度范围 25~255
		int limi = 255 - 25;
		// Linear map onto 25..255: progress 5000 gives 5000 * 230 / 10000 + 25 = 140.
		int lightValue = progress * limi / 10000 + 25;
		if (lightValue < 25) lightValue = 25;
		else if (lightValue > 255) lightValue = 255;
		// nightMode picks the day or night value; any other nightMode stores nothing.
		switch (ReaderSettings.nightMode) {
		case 0:
			ReaderSettings.dayBrightness = lightValue;
			break;
		case 1:
			ReaderSettings.nightBrightness = lightValue;
			break;
		}
		
		// When useSystemBrightness is 1 the value is only stored, not applied.
		if (ReaderSettings.useSystemBrightness != 1) {
			Tip_SetLight.applyBrightness(lightValue);
		}
	}
	
	/**
	 * Sets the cursor straight from a value in the current Tip_Set.mode's range: 25..255 in mode
	 * 0, 10..60 in mode 1, with no clamping. Example: 140 in mode 0 on a 336 px track gives 115 *
	 * 336 / 230 = 168.
	 */
	public void updateCursor(int currentPage, int totalPage) {
		switch (Tip_Set.mode) {
			case 0:
				cursorOffset = ((currentPage - 25) * trackWidth) / 230;
				break;
			case 1:
				cursorOffset = ((currentPage - 10) * trackWidth) / 50;
				break;
			default:
				break;	
		}	 				
		invalidate();
	}

	private int progress = 0;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int cursorMinX = 0;
		int cursorMaxX = barWidth - 2 * barLeft;
		int currentX = (int)event.getX();
		int moveX = 0;
		
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_DOWN:
				// The track starts barLeft px into the view.
				cursorOffset = currentX - barLeft + moveX;
				if (cursorOffset < cursorMinX) {
					cursorOffset = cursorMinX;
				} else if (cursorOffset >= cursorMaxX) {
					cursorOffset = cursorMaxX;
				}	
				
				// Converts back to 0..10000: offset 168 on a 336 px track gives 5000.
				progress = cursorOffset * 10000 / trackWidth;
				if (progress > 10000) {
					progress = 10000;
				} else if (progress <= 0) {
					progress = 0;
				}	
				
				// While dragging, brightness and position only show a tip. Font size is written to
				// ReaderSettings but reaches ReaderController only on release.
				switch (Tip_Set.mode) {
				case 0:
					if (mode!= 1) {
						int limi = 255 - 25;
						int lightValue = progress * limi / 10000 + 25;
						if (lightValue < 25) lightValue = 25;
						else if (lightValue > 255) lightValue = 255;
						// Shows the percent of the brightness range: lightValue 140 shows (140 -
						// 25) * 100 / 230 = 50%.
						ReadingMenu.getInstance().showTip((lightValue-25)*100/limi+"%", 35);
						if (readingMenu != null)readingMenu.setLight(false);
					}	
					invalidate();
					return true;
				case 1:
					// Maps onto sizes 10..60: progress 5000 gives 35, shown as 35P.
					ReaderSettings.fontSize = (progress * 50) / 10000 +  10;		
					ReadingMenu.getInstance().showTip(ReaderSettings.fontSize+"P", 35);
					invalidate();
					return true;
				case 2:
					// Shows progress as a percent with two decimals: 1234 gives 12.34%, and 1205
					// pads the 5 to give 12.05%.
					String fString = String.valueOf(progress/100);
					String bString = String.valueOf(progress%100);
					if (bString.length() < 2)
						bString = "0" + bString; 
					
					ReadingMenu.getInstance().showTip(fString + "." + bString + "%", 25);
					invalidate();
					return true;							
				}					
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				switch (Tip_Set.mode) {
				case 0:
					if (mode == 1) {
						// Thresholds at 1/6, 1/2 and 5/6 lie midway between the snap points. On a
						// 336 px track they are 56, 168 and 280, so offset 200 snaps to 224 at
						// level 2. An offset exactly on a threshold takes the lower level.
						if (cursorOffset <= trackWidth / 6) {
							cursorOffset = 0;
							ReaderSettings.screenOffMode = 0;
						} else if (cursorOffset <= trackWidth / 2 && cursorOffset >= trackWidth / 6) {
							cursorOffset = trackWidth / 3;
							ReaderSettings.screenOffMode = 1;
						} else if (cursorOffset <= (trackWidth * 5 / 6) && cursorOffset >= trackWidth / 2) {
							cursorOffset = trackWidth * 2 / 3;
							ReaderSettings.screenOffMode = 2;
						} else {
							ReaderSettings.screenOffMode = 3;
							cursorOffset = trackWidth;
						}
						// The level is the screen-off timeout, applied at once to the viewer shown.
						if (ReaderController.getInstance().isFullScreen())
							PdfContext.getInstance().getActivity().applyScreenTimeout();
						else
							MyBookActivity.applyScreenTimeoutSetting(MyBookActivity.getInstance());
					} else {
						applyBrightness();
						if (readingMenu != null)readingMenu.setLight(false);
					}					
					break;
				case 1:
					ReaderSettings.fontSize = (progress * 50) / 10000 +  10;
					ReaderController.getInstance().setFontSize(ReaderSettings.fontSize);
					break;
				case 2:
					userDragging = true;		
					ReaderController.getInstance().goToProgress((float)progress/10000);
					break;			
				}		
				BookDatabase.getInstance().saveAllSettings();
				
		}
		invalidate();
		return true;
	}
	
	/**
	 * Middle tiles start at the left cap's width, tileCount + 1 of them, and the bitmap clips any
	 * overflow. The caps are drawn last so they cover tile overlap at both ends.
	 */
	private Bitmap createTrackBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(trackWidth, centerHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas();
		canvas.setBitmap(bitmap);
		for (int i = 0; i <= tileCount; i++) {
			canvas.drawBitmap(centerBackground, leftBackgroundWidth + centerTileWidth * i, 0, paint);
		}				
		canvas.drawBitmap(leftBackground, 0,0, paint);
		canvas.drawBitmap(rightBackground, trackWidth - rightBackgroundWidth, 0, paint);
		return bitmap;
	}
	
	
}
