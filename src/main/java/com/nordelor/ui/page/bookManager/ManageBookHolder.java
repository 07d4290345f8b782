/*
 * Holds the views of one book row in the manage list so ManageBookAdapter can rebind a reused row
 * without looking them up again.
 */
package com.nordelor.ui.page.bookManager;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 书籍管理列表持有者
 */
class ManageBookHolder {
	ImageView coverView;
	// 选中状态状态框
	CheckBox checkBox;
	TextView bookNameView;
	TextView readProgView;
	TextView bookTimeView;
}
