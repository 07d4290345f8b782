/*
 * Grid of available skins whose item taps go to SkinItemClickListener. setSkins must run before
 * refresh, since it creates the adapter refresh notifies; the list is kept by reference, not
 * copied.
 */
package com.nordelor.ui.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import java.util.ArrayList;

public class SkinSetPage extends GridView {

	ArrayList skins = new ArrayList();
	private SkinAdapter adapter;

    public SkinSetPage(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnItemClickListener(new SkinItemClickListener(this));
    }

	public void refresh() {
		adapter.notifyDataSetChanged();
		invalidate();
	}

	public void setSkins(ArrayList list) {
		this.skins = list;
		adapter = new SkinAdapter(this, getContext());
		setAdapter(adapter);
	}
}
