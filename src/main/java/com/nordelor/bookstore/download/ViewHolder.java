/*
 * Caches the views of one download row and is stored as the row's tag, so getView skips
 * findViewById.
 */
package com.nordelor.bookstore.download;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ViewHolder {
	ImageView statusIcon;
	TextView fileNameText;
	TextView fileSizeText;
	ProgressBar progressBar;
	Button deleteButton;
	int itemId;
}
