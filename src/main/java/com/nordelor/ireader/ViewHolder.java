/*
 * Holds a list row's four views so BookListAdapter looks them up only once per inflated row.
 */
package com.nordelor.ireader;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	ImageView cover;
	TextView title;
	TextView status;
	TextView intro;
	
	ViewHolder() {
	}
}
