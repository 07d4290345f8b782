/*
 * Binds one view per thumbnail slot in the gallery: each shows a 1-based page label, a bookmark
 * icon if PdfContext marks the page, enlarged bold text for the current page, and the thumbnail as
 * background when cached. A missing or reclaimed thumbnail triggers an asynchronous request whose
 * callback feeds the gallery handler, which refreshes this adapter so getView runs again.
 */
package org.lanreren.core.views;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.env.ReaderSettings;

import org.lanreren.pdfdroid.PdfContext;

public class ThumbnailAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	PageThumbnailGallery gallery;

	@Override
	public int getCount() {
		// A null cache means no items.
		return gallery.thumbnails == null ? 0 : gallery.thumbnails.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int pos = position + 1;

		if (convertView == null) {
			if (inflater == null) {
				inflater = LayoutInflater.from(parent.getContext());
			}
			convertView = inflater.inflate(R.layout.item_preview, null, false);
			// Gallery.LayoutParams takes width then height, so items are thumbHeight wide and
			// thumbWidth tall, 135 by 180 at gallery height 200.
			convertView.setLayoutParams(new Gallery.LayoutParams(
					gallery.thumbHeight, gallery.thumbWidth));
		}

		TextView textView = (TextView) convertView.findViewById(R.id.pageno);

		ImageView bookmarkImg = (ImageView) convertView
				.findViewById(R.id.bookmark);

		bookmarkImg.setImageDrawable(gallery.getResources().getDrawable(
				R.drawable.bookmark_small));

		if (PdfContext.getInstance().isBookmarked(position)) {
			bookmarkImg.setVisibility(View.VISIBLE);
		} else {
			bookmarkImg.setVisibility(View.GONE);
		}

		TextPaint paint = textView.getPaint();

		if (position == PdfContext.getInstance().getCurrentPage()) {
			// With density 2 the current page label is 36 and the others 24.
			textView.setTextSize(18 * ReaderSettings.density);
			paint.setFakeBoldText(true);
		} else {
			textView.setTextSize(12 * ReaderSettings.density);
			paint.setFakeBoldText(false);
		}

		// A cleared weak reference is treated like an empty slot and requested again.
		if (gallery.thumbnails[position] == null
				|| gallery.thumbnails[position].get() == null) {

			// thumbnail not cached yet: request it asynchronously
			gallery.document.requestPage(ThumbnailAdapter.this, position,
					new ThumbnailLoadCallback(this, position), -1.0F, null, 2);
		} else {

			textView.setBackgroundDrawable(new BitmapDrawable(
					(Bitmap) gallery.thumbnails[position].get()));
		}

		textView.setText("" + pos);

		return convertView;
	}
}
