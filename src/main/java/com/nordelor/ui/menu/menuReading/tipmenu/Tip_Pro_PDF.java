/*
 * Position panel for a PDF: it shows the current page, the page count and a reading percent, with
 * a page thumbnail gallery below. bind must run first, because it looks up the text views and
 * stores the menu that refreshPageInfo reads later. Both methods hand the gallery the document
 * model and PdfContext's thumbnail references, and each call gives the gallery a new adapter.
 */
package com.nordelor.ui.menu.menuReading.tipmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.ui.menu.menuReading.ReadingMenu;
import com.nordelor.ui.skin.ColorPalette;

import org.lanreren.core.DocumentView;

public class Tip_Pro_PDF extends RelativeLayout {
	DocumentView documentView = null;
	TextView currentPageText = null;
	TextView totalPagesText = null;
	TextView labelText = null;
	TextView percentText = null;
	View previewsView;
	PageThumbnailGallery thumbnailGallery = null;
	ReadingMenu readingMenu;

	public Tip_Pro_PDF(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void bind(ReadingMenu menu) {
		this.readingMenu = menu;
		previewsView = (View)findViewById(R.id.previews);	
		currentPageText = (TextView)findViewById(R.id.tv1);
		currentPageText.setTextColor(ColorPalette.menuReadBlmarkTextColor);
		totalPagesText =  (TextView)findViewById(R.id.tv2);
		totalPagesText.setTextColor(ColorPalette.menuReadBlmarkTextColor);
		labelText = (TextView)findViewById(R.id.tv3);
		labelText.setTextColor(ColorPalette.menuReadBlmarkTextColor);
		percentText = (TextView)findViewById(R.id.tv4);
		percentText.setTextColor(ColorPalette.menuReadBlmarkTextColor);
		
		// currentPage is zero-based, so index 0 shows as 1.
		currentPageText.setText("" + (readingMenu.currentPage + 1));
		totalPagesText.setText("/ " + org.lanreren.pdfdroid.PdfContext.getInstance().getPageCount());
		// The progress fraction is truncated to a whole percent: 0.456 shows 45%.
		percentText.setText((int)(org.lanreren.pdfdroid.PdfContext.getInstance().getProgress() * 100 )+ "%");	
		
		org.lanreren.core.DocumentModel model = org.lanreren.pdfdroid.PdfContext.getInstance().getDocumentModel();
		documentView = org.lanreren.pdfdroid.PdfContext.getInstance().getDocumentView();
		thumbnailGallery = (PageThumbnailGallery)this.findViewById(R.id.gallery);
		// setDocument builds a new adapter and selects the document view's current page.
		thumbnailGallery.setDocument(documentView, model, org.lanreren.pdfdroid.PdfContext.getInstance().thumbnails);
		// Clicks on thumbnails go to ProItemClickListener, which is given this panel.
		thumbnailGallery.setOnItemClickListener(new ProItemClickListener(this));
	}
	
	public void refreshPageInfo() {
		currentPageText.setText("" + (readingMenu.currentPage + 1));
		totalPagesText.setText("/ " + org.lanreren.pdfdroid.PdfContext.getInstance().getPageCount());
		percentText.setText((int)(org.lanreren.pdfdroid.PdfContext.getInstance().getProgress() * 100 )+ "%");
		org.lanreren.core.DocumentModel model = org.lanreren.pdfdroid.PdfContext.getInstance().getDocumentModel();
		// Reuses the document view stored by bind, while the model is fetched fresh from
		// PdfContext each time.
		thumbnailGallery.setDocument(documentView, model, org.lanreren.pdfdroid.PdfContext.getInstance().thumbnails);
	}
}
