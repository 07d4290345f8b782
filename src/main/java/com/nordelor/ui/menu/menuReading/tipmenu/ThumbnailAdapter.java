/*
 * Supplies one thumbnail cell per slot of the gallery's pageRefs array. Each cell shows the
 * 1-based page number and a bookmark marker on bookmarked pages. The current page gets larger bold
 * text. A cached bitmap becomes the cell background. Otherwise the page is requested from the
 * document model with a ThumbnailLoadCallback, which sends the scaled bitmap through the gallery's
 * handler back into pageRefs and triggers a redraw.
 */
package com.nordelor.ui.menu.menuReading.tipmenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.nordelor.ui.skin.SkinManager;

import org.lanreren.pdfdroid.PdfContext;

public class ThumbnailAdapter extends BaseAdapter {
	final PageThumbnailGallery gallery;

	private LayoutInflater inflater;

	public ThumbnailAdapter(final PageThumbnailGallery gallery) {
		this.gallery = gallery;
		this.inflater = (LayoutInflater) gallery.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null pageRefs array means the gallery shows no cells.
		return (gallery.pageRefs == null) ? 0 : gallery.pageRefs.length;
	}

	@Override
	public Object getItem(final int position) {
		// Items and ids are simply the position.
		return position;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		int index = position + 1;
		// A new cell is inflated only when no recycled view is passed in; recycled views keep the
		// layout params they were given here.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_preview, null, false);
			convertView.setLayoutParams(new Gallery.LayoutParams(
					gallery.thumbHeight, gallery.thumbWidth));
		}
		TextView pageNoText = (TextView) convertView.findViewById(R.id.pageno);
		ImageView bookmarkButton = (ImageView) convertView
				.findViewById(R.id.bookmark);
		bookmarkButton
				.setImageDrawable(SkinManager.getCurrentBitmapDrawable(
						gallery.context, "bookmark_small",
						R.drawable.bookmark_small));
		// Visibility is set on both branches because a recycled cell may still carry another
		// page's bookmark state.
		if (PdfContext.getInstance().isBookmarked(position)) {
			bookmarkButton.setVisibility(View.VISIBLE);
		} else {
			bookmarkButton.setVisibility(View.GONE);
		}

		TextPaint paint = pageNoText.getPaint();
		// Text size and bold are reset on every call for the same reason: a recycled cell may have
		// been the current page before.
		if (position == PdfContext.getInstance().getCurrentPage()) {
			pageNoText.setTextSize(18 * ReaderSettings.density);
			paint.setFakeBoldText(true);
		} else {
			pageNoText.setTextSize(12 * ReaderSettings.density);
			paint.setFakeBoldText(false);
		}


		// The weak reference can be cleared by the garbage collector. In that case the page is
		// requested again, and the cell stays white until the bitmap arrives.
		if ((gallery.pageRefs[position] != null)
				&& (gallery.pageRefs[position].get() != null)) {
			pageNoText.setBackgroundDrawable(new BitmapDrawable(
					(Bitmap) gallery.pageRefs[position].get()));
		} else {
			gallery.documentModel.requestPage(this, position,
					new ThumbnailLoadCallback(this, position), -1.0f, null,
					2);
			pageNoText.setBackgroundColor(Color.WHITE);
		}
		pageNoText.setText(index + "");
		return convertView;
	}
}
