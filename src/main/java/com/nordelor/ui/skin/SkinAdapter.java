/*
 * Binds the skin picker grid cells to the SkinInfo list held by SkinSetPage, showing each skin's
 * thumbnail, name and a check mark on the entry at SkinManager.selectedIndex. Cells are reused
 * through convertView, and the count follows page.skins directly, so the page's refresh must run
 * after that list changes.
 */
package com.nordelor.ui.skin;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;

class SkinAdapter extends BaseAdapter {
	
	final SkinSetPage page;
	private LayoutInflater inflater;

	public SkinAdapter(SkinSetPage page, Context context) {
		this.page = page;
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return page.skins.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, not the SkinInfo; click handling reads page.skins by
		// position instead.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {			
			view = this.inflater.inflate(R.layout.item_skin_thumbnai, null);
		}
		
		SkinInfo skinInfo = (SkinInfo)page.skins.get(position);
		
		ImageView imageView = (ImageView)view.findViewById(R.id.skinImage);
		Bitmap bmp = skinInfo.getThumbnail();
		// A null thumbnail leaves whatever image the reused cell already shows.
		if (bmp != null) {
			imageView.setImageBitmap(bmp);
		}

		TextView skinName = (TextView)view.findViewById(R.id.skinName);
		skinName.setTextColor(ColorPalette.skinpageSkinNameColor);
		skinName.setText(skinInfo.getName());
		
		ImageView skinMarkImg = (ImageView)view.findViewById(R.id.skinMark);
		// Exactly one cell shows the mark, since visibility is set on both branches and a recycled
		// cell never keeps a stale mark.
		if (SkinManager.selectedIndex == position) {
			skinMarkImg.setVisibility(View.VISIBLE);
		} else {
			skinMarkImg.setVisibility(View.GONE);
		}
		return view;
	}

}
