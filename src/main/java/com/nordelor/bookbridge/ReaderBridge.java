/*
 * Implements ReaderHost so that the reader module can reach the app through one object. Each
 * callback forwards to BookDatabase for reading position, bookmarks and labels, to the static
 * MyBookActivity.instance and mainScreen for strings, toasts and dialogs, or to page views held by
 * BookManager. Small integer ids from the reader become resources through the parallel arrays
 * messageIds, menuTextIds, iconIds and iconNames, so an id is valid only within the array it
 * indexes. Only updateTextItem and setPosition check mainScreen for null; the other methods that
 * use mainScreen or instance dereference it directly, so they need the activity to be running.
 */
package com.nordelor.bookbridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

import com.nordelor.ui.page.BookManager;
import com.nordelor.ui.page.PageHolder;
import com.nordelor.bookdb.BookDatabase;
import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.book.parse.data.ItemGroup;
import com.nordelor.book.parse.data.TextGroup;
import com.nordelor.book.reader.ReaderHost;
import com.nordelor.book.readerui.FlipBookView;
import com.nordelor.book.readerui.HandBookView;
import com.nordelor.book.readerui.PageLabel;
import com.nordelor.book.readerui.PageListener;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.ui.menu.TapMenu;
import com.nordelor.ui.page.dir_bm.DirBmTabPage;
import com.nordelor.ui.page.dir_bm.RemarkPage;
import com.nordelor.ui.page.tipComponent.RemarksDialog;
import com.nordelor.ui.page.tipComponent.SearchMenu;
import com.nordelor.ui.skin.SkinManager;

import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * 用于解耦2个模块间的关联
 *
 */
public class ReaderBridge implements ReaderHost {

	// 提示信息文本定义
	int[] messageIds = {
			R.string.file_notexist, 			//0
			R.string.file_invalidFormat, 		//1
			R.string.first_page, 				//2
			R.string.last_page, 				//3
			R.string.has_bookmark, 				//4
			R.string.sdcard_unmounted, 			//5
			R.string.retypesetting,				//6			
			R.string.bm_image,					//7
			R.string.copy_succeed,				//8
	};
	
	// 主菜单描述文本定义
	int[] menuTextIds = {		
			R.string.fix_code, 					//0
			R.string.sel_action,				//1
	};
	
	// 图标ID定义
	int[] iconIds = {
			R.drawable.bookmark, //0
			R.drawable.fixcode_bn,	//1
			R.drawable.fixcode_bn_sel,	//2
			R.drawable.label_dot,	//3
			R.drawable.label_g,
			R.drawable.label_y,
			R.drawable.label_b,
			R.drawable.magnifier,

	};
	
	// 习惯命名图标名
	String[] iconNames = {				
			"bookmark", //0
			"fixcode_bn", //1
			"fixcode_bn_sel", //2
			"label_dot", //3
			"label_g", //4
			"label_y", //5
			"label_b", //6
			"magnifier" //7
	};
	
	/**
	 * No state is built here; everything comes from the fixed arrays and from objects fetched
	 * through static accessors on each call.
	 */
	public ReaderBridge() {
		
	}
	
	///////////////////////////////////////////////////////
	// updateNote功能
	///////////////////////////////////////////////////////
	@Override
	public void updateTextItem(int tid, int cid, int pid, String text,
			float p, int color) {
		// 更新当前阅读位置
		BookDatabase.getInstance().updateReadingPosition(tid, text, cid, pid, p, color);
		
		// 更新tab页的阅读记录状态
		if(null != MyBookActivity.mainScreen) {
			// Either the main screen or its bookcase page may be absent. The database update above
			// runs regardless.
			if(null != MyBookActivity.mainScreen.bookcasePage) {
				// java.sql.Date extends java.util.Date and keeps the full millisecond value, so
				// the HH:mm:ss part of the pattern prints the real time of day rather than
				// midnight.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String udTime = sdf.format(new Date(System.currentTimeMillis()));
				// The bookcase tab receives the same tid, position, text and colour that were
				// written to the database, plus the formatted update time.
				MyBookActivity.mainScreen.bookcasePage.updateBookInfo(tid, cid, pid, text, p, udTime, color);
			}
		}
	}
	
	@Override
	public void setLineSpacing(int tid, float rate) {
		// The rate is stored for book tid through updateZoom; nothing on screen is changed here.
		BookDatabase.getInstance().updateZoom(tid, rate);
	}

	@Override
	public void refresh() {
		// Requires MyBookActivity.mainScreen to be set, because nothing here checks it.
		MyBookActivity.mainScreen.postMessage(37);
		
	}
	
	/**
	 * Opens the loading tip dialog on mainScreen; reset2 is the call that closes it, so the two
	 * are expected in pairs.
	 */
	@Override
	public void clearCache() {
		// 进入加载界面
		MyBookActivity.mainScreen.showTipDialog(1, R.string.warm_hint, R.string.file_loading);
	}

	@Override
	public void reset2() {
		// 关闭加载界面
		MyBookActivity.mainScreen.dismissTip();
	}
	

	@Override
	public Context getContext() {
		// The activity itself: the share chooser and the dialogs are started from it.
		return MyBookActivity.instance;
	}

	/**
	 * id indexes messageIds, so it must be between 0 and 8; dur goes to showToastRes unchanged.
	 */
	@Override
	public void setPadding(int dur, int id) {
		MyBookActivity.mainScreen.showToastRes(messageIds[id], dur);
	}

	// 书签删除操作
	@Override
	public void goToPage(int bmId) {
		// Deletes a single bookmark by its id.
		BookDatabase.getInstance().deleteBookmark(bmId);
	}

	// 阅读记录列表的记录项删除操作
	@Override
	public void removeItem(int tid) {
		// Asks BookDatabase to delete the bookmarks of book tid, not just one.
		BookDatabase.getInstance().deleteBookmarksByBook(tid);
	}

	// 书签相对段落位置更新
	@Override
	public void setSelection(int bmId, int pid) {
		// Stores pid as the segment of bookmark bmId.
		BookDatabase.getInstance().updateBookmarkSegment(bmId, pid);
	}

	@Override
	public void scrollTo(int tid, int pic_load) {
		// 更新阅读状态中图片是否加载
		BookDatabase.getInstance().updateCoverLoadState(tid, pic_load);
	}

	@Override
	public void showPage(int targetBook){
		// Deletes the labels of book targetBook; hideLayer below removes a single label by its id.
		BookDatabase.getInstance().deleteLabelsByBook(targetBook);
	}
	
	@Override
	public void hideLayer(int layer) {
		BookDatabase.getInstance().deleteLabel(layer);
	}

	@Override
	public void setBounds(int layer, int alpha) {
		// The alpha argument is written as the colour value of label layer.
		BookDatabase.getInstance().updateLabelColor(layer, alpha);
	}
	
	/////////////////////////////////////////////////////////////////////
	// 添加高亮信息
	/////////////////////////////////////////////////////////////////////
	@Override
	public void addItem(int targetBook, int page, String text,
			int startSel, int endSel, int annType, float verticalPos, int red, int green, int blue, int transparency,
			String desp){
		// Every argument reaches addLabel unchanged and in the same order, including the three
		// colour channels and the transparency.
		BookDatabase.getInstance().addLabel(targetBook, page, text, startSel, endSel, annType, verticalPos, red, green, blue, transparency, desp);
	}

	@Override
	public void setPosition(int id) {
		// Both the main screen and its bookcase page must exist; otherwise the call does nothing.
		if(null != MyBookActivity.mainScreen && null != MyBookActivity.mainScreen.bookcasePage) {
			MyBookActivity.mainScreen.bookcasePage.onBookRemoved(id);
		}
	}
	
	@Override
	public void setProgress(int id) {
		// The reader page is taken from BookManager, and its type is checked again before its view
		// is cast to FrameLayout.
		PageHolder holder = BookManager.getInstance().getHolder(6);
		
		if(holder != null && holder.getType() == 6) {
			// pageTurnMode decides which view class is searched for: 0 means FlipBookView and 2
			// means HandBookView, while any other mode leaves the annotation mode unchanged.
			if(ReaderSettings.pageTurnMode == 0) {
				FrameLayout paged = (FrameLayout) holder.getView();
				// The book view may be child 0 or child 1 of the frame; the first match is used,
				// and if neither matches, nothing happens.
				if(paged.getChildAt(0) instanceof FlipBookView) {
					FlipBookView bookView = (FlipBookView) paged.getChildAt(0);
					bookView.setAnnotationMode(id);
				} else if(paged.getChildAt(1) instanceof FlipBookView) {
					FlipBookView bookView = (FlipBookView) paged.getChildAt(1);
					bookView.setAnnotationMode(id);
				}
			} else if(ReaderSettings.pageTurnMode == 2) {
				FrameLayout paged = (FrameLayout) holder.getView();
				if(paged.getChildAt(0) instanceof HandBookView) {
					HandBookView bookView = (HandBookView) paged.getChildAt(0);
					bookView.applyToAnnotations(id);					
				} else if(paged.getChildAt(1) instanceof HandBookView) {
					HandBookView bookView = (HandBookView) paged.getChildAt(1);
					bookView.applyToAnnotations(id);
				}
			}
		}
	}
		
	////////////////////////////////////////////////////
	// 添加书签信息
	////////////////////////////////////////////////////
	@Override
	public int addTextItem(int targetBookId, int page, int startSelection, String data,
			float verticalPos, int bmColor) {
		// The arguments are reordered for addBookmark, which takes data before page and
		// startSelection; its return value is passed back to the reader.
		return BookDatabase.getInstance().addBookmark(targetBookId, data, page, startSelection, verticalPos, bmColor);
	}

	@Override
	public void sendEvent(int id, Object... items) {
		// id picks the format string from messageIds, and showFormattedMessage fills its
		// placeholders with items.
		MyBookActivity.mainScreen.showFormattedMessage(messageIds[id], items);
	}

	@Override
	public void postEvent(int duration, int id, Object... items) {
		String desp = MyBookActivity.instance.getString(messageIds[id]);
		// String.format fills the placeholders of the resource in order; for a text with one %d
		// and items {5}, the toast shows that text with 5 in its place.
		desp = String.format(desp, items);
		MyBookActivity.mainScreen.showToast(desp, duration);
	}
	
	
	///////////////////////////////////////////////////////////////
	// 获取风格
	///////////////////////////////////////////////////////////////
	@Override
	public Bitmap getBitmap(int id) {
		// Only the length of iconNames is checked, and iconIds has the same eight entries, so ids
		// 0 to 7 work; a new icon must go at the same index in both arrays.
		if(id >= iconNames.length) {
			return null;
		}
		
		// The current skin supplies the drawable by its name, with the resource id passed
		// alongside.
		return SkinManager.getCurrentBitmapDrawable(MyBookActivity.instance, iconNames[id], iconIds[id]).getBitmap();
	}

	@Override
	public String getText(int id) {
		return MyBookActivity.instance.getString(messageIds[id]);
	}

	@Override
	public String getChapterTitle(int id) {
		// menuTextIds has two entries, so only ids 0 and 1 are valid.
		return MyBookActivity.instance.getString(menuTextIds[id]);
	}

	@Override
	public TextGroup getChapter(int tid) {
		// Returns the book record for tid together with its bookmarks; getParagraph below returns
		// it together with its labels.
		return BookDatabase.getInstance().getBookWithBookmarks(tid);
	}

	@Override
	public ItemGroup getParagraph(int tid) {
		return BookDatabase.getInstance().getBookWithLabels(tid);
	}

	@Override
	public void drawPage(int type, int state, PageListener listener, View parent, boolean isOrientationLandscape){
		TapMenu menu = new TapMenu(MyBookActivity.instance, listener, type);
		Context context = MyBookActivity.instance;
		
		// Type 0 lists copy, highlight, remarks, share and dictionary; type 1 replaces highlight
		// with colour and adds delete; type 2 lists the three label colours; any other type shows
		// an empty menu.
		if(type == 0) {
			menu.addItem(new PageLabel(0, context.getString(R.string.copy)));
			menu.addItem(new PageLabel(1, context.getString(R.string.highlight)));
			menu.addItem(new PageLabel(3, context.getString(R.string.remarks)));
			menu.addItem(new PageLabel(4, context.getString(R.string.share)));
			menu.addItem(new PageLabel(6, context.getString(R.string.dict)));
		} else if(type == 1) {
			menu.addItem(new PageLabel(2, context.getString(R.string.color)));
			menu.addItem(new PageLabel(0, context.getString(R.string.copy)));
			menu.addItem(new PageLabel(3, context.getString(R.string.remarks)));
			menu.addItem(new PageLabel(4, context.getString(R.string.share)));
			menu.addItem(new PageLabel(6, context.getString(R.string.dict)));
			menu.addItem(new PageLabel(8, context.getString(R.string.del)));
		} else if(type == 2) {
			// In the colour menu, the item ids are the ReaderSettings colour values themselves
			// rather than small action numbers.
			menu.addItem(new PageLabel(ReaderSettings.labelColorGreen, context.getString(R.string.green)));
			menu.addItem(new PageLabel(ReaderSettings.labelColorYellow, context.getString(R.string.yellow)));
			menu.addItem(new PageLabel(ReaderSettings.labelColorBlue, context.getString(R.string.blue)));
		}
		
		// parent, state and the orientation flag are passed to TapMenu.show unchanged.
		menu.show(parent, state, isOrientationLandscape);		
	}

	/////////////////////////////////////////////////////////////////////
	// 关闭pagemenu
	/////////////////////////////////////////////////////////////////////
	@Override
	public void reset() {
		// Closes the menu through the static dismissMenu, so drawPage keeps no reference to the
		// menu it built.
		TapMenu.dismissMenu();
	}
	
	@Override
	public boolean isAnimating() {
		// Reports TapMenu.isShowing, which says whether a tap menu is open and says nothing about
		// page animation.
		return TapMenu.isShowing();
	}

	//////////////////////////////////////////////////////////////////
	// 标注也标题文本
	//////////////////////////////////////////////////////////////////
	@Override
	public void setTitle(int annId, String text) {
		// Replaces the text of label annId in the database.
		BookDatabase.getInstance().updateLabelText(annId, text);
	}

	@Override
	public String getName(int bookId) {
		return BookDatabase.getInstance().getBookName(bookId);
	}

	@Override
	public void showMessage(String text) {
		// A new search dialog is built on every call, seeded with text.
		SearchMenu dialog = new SearchMenu(MyBookActivity.instance, text);
		dialog.showSearchDialog();
	}

	@Override
	public void openLink(String imgUrl, int page, PageListener listener) {
		// imgUrl, page and listener go straight to a new remark dialog, built on every call.
		RemarksDialog dialog = new RemarksDialog(MyBookActivity.instance);
		dialog.showRemarkDialog(imgUrl, page, listener);
	}

	@Override
	public void pause() {
		// The tab page comes from holder 5; its view is cast to RemarkPage and its adapter
		// refreshed only when tab 2 is the current one.
		PageHolder holder = BookManager.getInstance().getHolder(5);
		if(holder != null) {
			DirBmTabPage parent = (DirBmTabPage) holder.getView();
			if(parent.getCurrentTab() == 2) {
				RemarkPage remarkPage = (RemarkPage) parent.getCurrentView();
				remarkPage.getAdapter().refresh();
			}
				
		}
		
	}

	@Override
	public void close() {
		// Looks up and searches the reader page the same way as setProgress, but without the type
		// check, then clears highlights or annotations depending on pageTurnMode.
		PageHolder holder = BookManager.getInstance().getHolder(6);
		if(holder != null) {
			if(ReaderSettings.pageTurnMode == 0) {
				FrameLayout paged = (FrameLayout) holder.getView();
				if(paged.getChildAt(0) instanceof FlipBookView) {
					FlipBookView bookView = (FlipBookView) paged.getChildAt(0);
					bookView.clearHighlights();
				} else if(paged.getChildAt(1) instanceof FlipBookView) {
					FlipBookView bookView = (FlipBookView) paged.getChildAt(1);
					bookView.clearHighlights();
				}
			} else if(ReaderSettings.pageTurnMode == 2) {
				FrameLayout paged = (FrameLayout) holder.getView();
				if(paged.getChildAt(0) instanceof HandBookView) {
					HandBookView bookView = (HandBookView) paged.getChildAt(0);
					bookView.clearAnnotations();					
				} else if(paged.getChildAt(1) instanceof HandBookView) {
					HandBookView bookView = (HandBookView) paged.getChildAt(1);
					bookView.clearAnnotations();	
				}
			}
		}
		
	}

}
