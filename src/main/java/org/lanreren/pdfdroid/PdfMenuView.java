/*
 * LinearLayout declaring fields for menu widgets, page and zoom labels, progress bars and a
 * thumbnail gallery; the constructor only passes context and attrs to LinearLayout, so every field
 * keeps its default of null, zero or false here.
 */
package org.lanreren.pdfdroid;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordelor.ui.menu.menuReading.tipmenu.MProgressBar;
import com.nordelor.ui.menu.menuReading.tipmenu.PageThumbnailGallery;

import org.lanreren.core.DocumentView;

public class PdfMenuView extends LinearLayout {

	/**
	 * Static: one Activity reference shared by all instances.
	 */
	public static Activity activity = null;

	int currentPage = 0;

	boolean visible = false;

	DocumentView documentView = null;

	private TextView titleView = null;

	TextView pageView = null;

	TextView pageCountView = null;

	TextView zoomLabel = null;

	TextView timeView = null;

	MProgressBar readProgress = null;

	View bottomBar = null;

	View topBar = null;

	View thumbnailBar = null;

	MProgressBar loadProgress = null;

	PageThumbnailGallery thumbnailGallery = null;

	public PdfMenuView(Context context, AttributeSet attrs) {

		super(context, attrs);

	}
}
