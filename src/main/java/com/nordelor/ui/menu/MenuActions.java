/*
 * Carries out main-menu choices and the answers to name-input dialogs. onItemSelected maps an
 * R.drawable id to an action. Back and more hand position 0 or 1 to the BottomMenuBar handler, and
 * every other listed id runs its action and then dismisses the bar. The dialog methods pass this
 * object to InputDialog with code 4, 5 or 6, and onMenuSelected branches on that code. The one
 * shared instance carries pendingIndex from a rename dialog to its answer, so opening a second
 * rename before the first is answered overwrites the id.
 */
package com.nordelor.ui.menu;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.bookstore.Bookstore;
import com.nordelor.cbbook.DirBrowser;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.update.AppState;
import com.nordelor.ui.page.tipComponent.InputDialog;
import com.nordelor.util2.DeviceUtils;

import java.io.File;

/**
 * 主菜单选项执行
 */
public class MenuActions implements MenuSelectListener {
	/**
	 * Created on the first getInstance call and returned to every caller after that.
	 */
	private static MenuActions instance;
	/**
	 * Group or book id stored by showRenameDialog or showRenameFileDialog and read back by the
	 * code 4 and code 6 branches of onMenuSelected.
	 */
	private int pendingIndex;

	public static MenuActions getInstance() {
		if (instance == null) {
			instance = new MenuActions();
		}
		return instance;
	}

	public void onItemSelected(int itemId) {
		switch (itemId) {
		case R.drawable.popmenu_back:
			// Back and more leave dismissing to the bar's own handler and pass it position 0 or 1.
			BottomMenuBar.getInstance(MyBookActivity.getInstance())
					.onItemSelected(MyBookActivity.mainScreen, 0);
			break;
		case R.drawable.popmenu_more:
			BottomMenuBar.getInstance(MyBookActivity.getInstance())
					.onItemSelected(MyBookActivity.mainScreen, 1);
			break;
		case R.drawable.popmenu_import:
			Intent dirbrowser = new Intent(MyBookActivity.getInstance(),
					DirBrowser.class);
			MyBookActivity.getInstance().startActivity(dirbrowser);
			BottomMenuBar.getInstance(MyBookActivity.getInstance()).dismiss();
			break;
		case R.drawable.popmenu_download:
			Intent dlintent = new Intent(MyBookActivity.getInstance(), Bookstore.class);
			dlintent.putExtra("pagetag", "dlmanager");
			MyBookActivity.getInstance().startActivity(dlintent);
			BottomMenuBar.getInstance(MyBookActivity.getInstance()).dismiss();
			break;
		case R.drawable.popmenu_share:
			shareApp();
			BottomMenuBar.getInstance(MyBookActivity.getInstance()).dismiss();
			break;
		case R.drawable.popmenu_feedback:
			// With a null attachment, an empty body and appendDevice true, sendFeedbackEmail uses
			// the plain app-name subject and sets no EXTRA_TEXT, because the body stays empty.
			sendFeedbackEmail(MyBookActivity.appContext, null, "", true);
			BottomMenuBar.getInstance(MyBookActivity.getInstance()).dismiss();
			break;
		case R.drawable.popmenu_systemset:
			// Settings, skin and help are opened by posting a message code to mainScreen rather
			// than by starting an activity.
			MyBookActivity.mainScreen.postMessage(50);
			BottomMenuBar.getInstance(MyBookActivity.getInstance()).dismiss();

			break;
		case R.drawable.popmenu_skin:
			MyBookActivity.mainScreen.postMessage(51);
			BottomMenuBar.getInstance(MyBookActivity.getInstance()).dismiss();

			break;
		case R.drawable.popmenu_help:
			MyBookActivity.mainScreen.postMessage(49);
			BottomMenuBar.getInstance(MyBookActivity.getInstance()).dismiss();

			break;
		case R.drawable.popmenu_update:
			AppState.getInstance().checkVersion();
			BottomMenuBar.getInstance(MyBookActivity.getInstance()).dismiss();
			break;
		case R.drawable.popmenu_exit:
			MyBookActivity.getInstance().exitApp();
			BottomMenuBar.getInstance(MyBookActivity.getInstance()).dismiss();
			break;
		default:
			break;
		}
	}

	private void shareApp() {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		String shareTitle = MyBookActivity.appContext.getResources()
				.getString(R.string.share_title);
		String shareContext = MyBookActivity.appContext.getResources().getString(
				R.string.share_context);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareContext);

		// Any exception from building or starting the chooser is caught and dropped, and the
		// caller dismisses the bar either way.
		try {
			Intent chooser = Intent.createChooser(sendIntent,
					MyBookActivity.appContext.getResources().getString(
							R.string.receivebox_share));
			// appContext is the application context, which starts activities only in a new task.
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MyBookActivity.appContext.startActivity(chooser);
		} catch (Exception e) {
		}
	}

	/**
	 * Opens an email client addressed to the fixed feedback address. attachmentPath may be null
	 * for no attachment, and appendContext is the body text.
	 */
	public static void sendFeedbackEmail(Context forwardContext,
			String attachmentPath, String appendContext, boolean appendDevice) {
		Intent I = new Intent(Intent.ACTION_SEND);
		// forwardContext may be the application context, as in the menu's feedback call, and that
		// context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
		I.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String emailcontext = appendContext;
		String subject = "";
		String mAddress = "feedback@bookapp.example";
		// When true, the subject comes from appContext and the body is appendContext as given.
		// When false, the subject comes from forwardContext with the crash text, and device info
		// follows two newlines, so that body is never empty.
		if (appendDevice) {
			subject = MyBookActivity.appContext.getString(R.string.app_name)
					+ "_v" + "1.4";
		} else {
			subject = forwardContext.getString(R.string.app_name)
					+ "_v1.4_Fix_"
					+ forwardContext.getString(R.string.crash_subject);
			emailcontext += "\n\n" + DeviceUtils.getDeviceInfo();
		}
		String[] mAddressArr = { mAddress };
		I.putExtra(Intent.EXTRA_EMAIL, mAddressArr);
		I.putExtra(Intent.EXTRA_SUBJECT, subject);

		if (emailcontext != null && !emailcontext.equals("")) {
			I.putExtra(Intent.EXTRA_TEXT, emailcontext);
		}

		if (attachmentPath != null) {
			I.putExtra(Intent.EXTRA_STREAM,
					Uri.fromFile(new File(attachmentPath)));
		}
		I.setType("plain/text");
		// If no app handles the intent, ActivityNotFoundException is caught and nothing is shown.
		try {
			forwardContext.startActivity(I);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * Stores the id to rename, then passes 4, the group-rename case of onMenuSelected.
	 */
	public void showRenameDialog(int groupId, String groupName) {
		pendingIndex = groupId;
		InputDialog.getInstance().show(MyBookActivity.getInstance(),
				MyBookActivity.getInstance().getString(R.string.input_newname),
				groupName, 0, 4, this);
	}

	/**
	 * Passes 5, the create-group case. pendingIndex is left as it is because addGroup takes only
	 * the entered name.
	 */
	public void showCreateGroupDialog(int groupId, String defaultGroupName) {
		InputDialog.getInstance().show(MyBookActivity.getInstance(),
				MyBookActivity.getInstance().getString(R.string.create_group),
				defaultGroupName, 0, 5, this);
	}

	/**
	 * Passes 6, the book-rename case, with the book id kept in pendingIndex.
	 */
	public void showRenameFileDialog(int bookId, String bookName) {
		pendingIndex = bookId;
		InputDialog.getInstance().show(MyBookActivity.getInstance(),
				MyBookActivity.getInstance().getString(R.string.input_newname),
				bookName, 0, 6, this);
	}

	/**
	 * Each case rejects a null or empty name with a toast and otherwise applies it. For example,
	 * after showRenameFileDialog(7, "Old"), an answer of "New" with menuId 6 calls renameBookAt(7,
	 * "New").
	 */
	@Override
	public void onMenuSelected(int menuId, String content) {
		switch (menuId) {
		case 4:
			if (content == null || content.equals("")) {
				Toast.makeText(
						MyBookActivity.appContext,
						MyBookActivity.getInstance().getString(R.string.empty_name),
						Toast.LENGTH_SHORT).show();
			} else {
				int groupId = pendingIndex;
				MyBookActivity.mainScreen.bookcasePage.styleGroup.bookManager.groupListView
						.renameGroup(groupId, content);
			}
			break;
		case 5:
			if (content == null || content.equals("")) {
				Toast.makeText(
						MyBookActivity.appContext,
						MyBookActivity.getInstance().getString(
								R.string.empty_filename), Toast.LENGTH_SHORT)
						.show();
			} else {
				MyBookActivity.mainScreen.bookcasePage.styleGroup.bookManager.groupListView
						.addGroup(content);
			}
			break;
		case 6:
			if (content == null || content.equals("")) {
				Toast.makeText(
						MyBookActivity.appContext,
						MyBookActivity.getInstance().getString(
								R.string.empty_filename), Toast.LENGTH_SHORT)
						.show();
			} else {
				int bookId = pendingIndex;
				MyBookActivity.mainScreen.bookcasePage.renameBookAt(bookId, content);
			}
			break;
		default:
			break;
		}
	}
}
