/*
 * Main-thread message handler for the directory browser: worker threads post numbered messages,
 * and this switch applies their results to the browser's views and lists. Messages 1 and 5 refresh
 * the path label and the list, 2 reports an import and closes the browser, 3 updates the scan
 * counters, and 4 appends one scanned book. It reads browser fields such as scanning, items and
 * importIndex that the worker threads also set, so each message shows those fields as they stand
 * when it is handled.
 */
package com.nordelor.cbbook;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.bookdb.BookInfo;
import com.nordelor.ui.importdir.FileListAdapter;
import com.nordelor.ui.page.bookcase.Page_bookcase;
import com.nordelor.ui.skin.ColorPalette;
import com.nordelor.ui.page.BookManager;

import java.util.List;

class DirBrowserHandler extends Handler {
	final DirBrowser browser;

	DirBrowserHandler(DirBrowser browser) {
		this.browser = browser;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Redraws the path label and the list after the directory changes, and hides the progress
		// bar only if it is still showing.
		case 1:
			browser.pathText.setText(" " + browser.currentPath);
			browser.adapter.notifyDataSetChanged();

			// 隐藏进度条
			if (browser.progressBar.getVisibility() == View.VISIBLE) {
				browser.progressBar.setVisibility(View.GONE);
			}
			break;
		case 2:
			// 处理导入结果
			browser.pathText.setText(browser.getString(R.string.finish_import));
			String tip = null;
			// importIndex picks the message. Above 1 uses the total_import1 format, exactly 1 uses
			// total_import2, and -1 (set when nothing was collected) uses import_nobook_import.
			// Any other value, such as 0, uses books_exist. For example, importIndex 3 formats
			// total_import1 with 3.
			if (browser.importIndex > 1) {
				tip = String.format(browser.getString(R.string.total_import1),
						browser.importIndex);
			} else if (browser.importIndex == 1) {
				tip = String.format(browser.getString(R.string.total_import2),
						browser.importIndex);
			} else if (browser.importIndex == -1) {
				tip = browser.getString(R.string.import_nobook_import);
			} else {
				tip = browser.getString(R.string.books_exist);
			}
			Toast.makeText(browser, tip, Toast.LENGTH_SHORT).show(); // 直接显示Toast提示信息

			// Page type 2 refreshes in place: viewStyle 0 goes through the style group's book
			// manager and viewStyle 1 re-applies the view style. Type 7 first posts message 36 to
			// the main screen, then does the same refresh if a bookcase page exists.
			int type = BookManager.getInstance().getCurrent().getType();
			if (2 == type) {
				switch (Page_bookcase.viewStyle) {
				case 0:
					MyBookActivity.mainScreen.bookcasePage.styleGroup.bookManager.refreshAfterChange();
					break;
				case 1:
					MyBookActivity.mainScreen.bookcasePage.setViewStyle(
							Page_bookcase.viewStyle, true);
					break;
				}
			} else if (7 == type) {
				MyBookActivity.mainScreen.postMessage(36);
				if (MyBookActivity.mainScreen.bookcasePage != null) {
					switch (Page_bookcase.viewStyle) {
					case 0:
						MyBookActivity.mainScreen.bookcasePage.styleGroup.bookManager.refreshAfterChange();
						break;
					case 1:
						MyBookActivity.mainScreen.bookcasePage.setViewStyle(
								Page_bookcase.viewStyle, true);
						break;
					}
				}
			}

			// The cover cache is rebuilt for every page type before the browser activity is
			// finished.
			MyBookActivity.mainScreen.bookcasePage.initCoverCache();
			browser.finish();
			break;
		case 3:
			// This message arrives repeatedly during a scan. While scanning, it re-shows the toast
			// and the counters. Once scanning is false, it shows the final counts and cancels the
			// toast. It then either disables batch import when no items were found or enters
			// select mode.
			if (browser.scanning) {
				browser.toast.show();
				browser.scanDirText.setText("" + browser.scanDirCount);
				browser.scanFileText.setText("" + browser.scanBookCount);
			} else {
				browser.scanDirText.setText("" + browser.scanDirCount);
				browser.scanFileText.setText("" + browser.scanBookCount);
				browser.toast.cancel();

				if (browser.items.size() == 0) { // 没有找到任何可导入的书
					browser.buttonLayout1.setVisibility(View.VISIBLE);
					browser.buttonLayout2.setVisibility(View.GONE);
					browser.batchImportButton.setClickable(false);
					browser.batchImportButton
							.setTextColor(-723724);
				} else { // 进入到自动全选状态
					browser.enterSelectMode();
				}
			}
			break;
		case 4:
			// A non-null obj adds one scanned book. The first arrival re-enables the batch import
			// button and restores its palette text colour.
			if (msg.obj != null) {
				browser.adapter.addItem((BookInfo) msg.obj);
			}
			if (!browser.batchImportButton.isClickable()) {
				browser.batchImportButton.setClickable(true);
				browser.batchImportButton
						.setTextColor(ColorPalette.pageImportBottomBtnTextColor);
			}
			browser.adapter.notifyDataSetChanged(); // 告知在Adapter已经改变，应该刷新listview了
			break;
		case 5:
			browser.pathText.setText(" " + browser.currentPath);

			// items is cleared and refilled with the List<BookInfo> in msg.obj rather than
			// replaced. Then scanning is marked finished, the list, buttons and parent entry are
			// rebuilt, and the view scrolls to the top.
			browser.items.clear();
			browser.items.addAll((List<BookInfo>) msg.obj);

			FileListAdapter tempAdapter = (FileListAdapter) browser.listView
					.getAdapter();
			tempAdapter.notifyDataSetChanged();

			browser.scanning = false;
			browser.refreshList();
			browser.refreshButtons();
			browser.addParentItem();
			browser.setSelection(0);

			// 隐藏进度条
			if (browser.progressBar.getVisibility() == View.VISIBLE) {
				browser.progressBar.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
		// Every message, handled or not, also reaches the base Handler's handleMessage.
		super.handleMessage(msg);
	}
}
