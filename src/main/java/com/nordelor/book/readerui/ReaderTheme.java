package com.nordelor.book.readerui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.download.DownloadTask;

/**
 * Holds the rendering parameters of a reader theme (colours, typography and
 * the page background image).
 */
public class ReaderTheme
{
    /**
     * Every instance decodes its own copy of R.drawable.bg, so MyBookActivity.getInstance() must
     * already be available.
     */
    public ReaderTheme(int themeId)
    {
        this.themeId = themeId;
		this.background = BitmapFactory.decodeResource(MyBookActivity.getInstance().getResources(), R.drawable.bg);
    }
	
	public boolean useCustomBackground = false;

	/** Theme identifier this instance was built for. */
	public int themeId;

	public String fontName = "";

	public String pageLabel = "";

	/**
	 * Unlike fontName and pageLabel, this starts as null rather than empty.
	 */
	public String customText = null;

	/**
	 * Page background bitmap, decoded from R.drawable.bg in the constructor.
	 */
	public Bitmap background = null;

	public int textColor = 0xFF4E4644;
	public int titleColor = 0xFF4E4644;
	public int shadowColor = 0xC8D1DDE0;
	/** In 0xAARRGGBB. */
	public int backgroundColor = 0x00EDEDED;
	public int menuColor = 0x96242427;

	public int offset = 0;

	public int lineSpacing;

	public int paddingTop;
	
	public int paddingLeft;

	public DownloadTask font;

}
