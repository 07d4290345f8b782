/*
 * Root layout of the main screen, which routes UI requests through its Handler: showTip, showToast
 * and postText pack their data into Messages with codes 2, 3 and 7 for the handler to act on. It
 * also owns a progress dialog that the back key and outside touches cannot close, a single
 * ConfirmDialog slot and a centered Toast. It intercepts touches so that they close open menus.
 */
package com.nordelor.cbbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nordelor.ui.page.BookManager;
import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.reader.ReaderController;
import com.nordelor.ui.menu.BottomMenuBar;
import com.nordelor.ui.menu.menuReading.ReadingMenu;
import com.nordelor.ui.menu.systemSet.SystemSetPage;
import com.nordelor.ui.page.bookcase.Page_bookcase;
import com.nordelor.ui.page.dir_bm.CatalogPage;
import com.nordelor.ui.page.dir_bm.MListAdapter;
import com.nordelor.ui.page.searchbook.Page_Search;
import com.nordelor.ui.page.tipComponent.ConfirmDialog;
import com.nordelor.ui.page.tipComponent.ProgressTaskDialog;
import com.nordelor.ui.skin.SkinActivity;

/**
 * 主屏幕类
 */
public class MainScreen extends LinearLayout
{
	public Page_bookcase bookcasePage;
	public Page_Search searchPage;
	public SystemSetPage systemSetPage;
	public CatalogPage catalogPage;
	
	public Context context;
	public AttributeSet attributes;
	public SkinActivity skinActivity;
	public MainScreen self;
	public MListAdapter listAdapter;

	public MainScreen(Context context, AttributeSet attributes) {
		super(context, attributes);
		this.context = context;
		this.attributes = attributes;
		self = this;

		toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		
		tipDialog = new ProgressTaskDialog(getContext());
		//不能点击外部取消
		tipDialog.setCanceledOnTouchOutside(false);
		//后退键不能取消
		tipDialog.setCancelable(false);

		tipDialog.putListener(1, ReaderController.getInstance());
	}
//发送Handler消息
	public void postMessage(int what)
	{
		handler.sendEmptyMessage(what);
	}

	/**
	 * Field initializers run before the constructor body, so the handler already exists before any
	 * method here can post to it.
	 */
	public Handler handler = new MainScreenHandler(this);
	Toast toast;
	public ConfirmDialog tipPage;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e)
	{
		// Returning true steals the gesture from the child views, so a touch that closes a menu
		// does not also act on the page beneath; ReadingMenu is checked first, and only one menu
		// closes per touch.
		boolean i = false;
		//显示阅读界面菜单
		if(ReadingMenu.getInstance().isShowing())
		{
			ReadingMenu.getInstance().dismiss();
			i = true;
		}
		//显示书城菜单
		else if(BottomMenuBar.getInstance(MyBookActivity.instance).isShowing())
		{
			BottomMenuBar.getInstance(MyBookActivity.instance).dismiss();
			i = true;
		}
		return i;
	}
//保存信息，发送Handler消息，显示提示页面
	public void showTip(String tip_,String leftStr,String rightStr,int leftCode,int rightCode,String evenInfo)
	{
		// These keys must match the ones showTipFromBundle reads; the parameter evenInfo is stored
		// under "eventInfo".
		Bundle b = new Bundle();
		Message m = handler.obtainMessage();
		b.putString("tipStr", tip_);
		b.putString("leftStr",leftStr);
		b.putString("rightStr",rightStr);
		b.putString("eventInfo",evenInfo);
		b.putInt("leftCode",leftCode);
		b.putInt("rightCode",rightCode);
		m.setData(b);
		m.what = 2;
		handler.sendMessage(m);
	}
	
	/**
	 * 显示toast消息
	 * @param msg
	 * @param duration
	 */
	public void showToast(String msg, int duration){
		// Only queues the request, so it can be called from any thread; the toast appears when the
		// handler processes message 3.
		Bundle b = new Bundle();
		Message m = handler.obtainMessage();
		b.putString("message", msg);
		b.putInt("time", duration);
		m.setData(b);
		m.what = 3;
		handler.sendMessage(m);
	}
	/**
	 * 显示toast消息。消息以资源ID的形式显示
	 * @param msgId
	 * @param duration
	 */
	public void showToastRes(int msgId, int duration){
		String msg = getContext().getString(msgId);
		showToast(msg, duration);
	}
	
	ProgressTaskDialog tipDialog;
	/**显示任务类型的弹出提示对话框*/
	public void showTipDialog(int taskType, int textId, int cancelBtnTextId){
		// Both ids are turned into strings here; because the back key and outside touches cannot
		// close this dialog, code that opens it needs dismissTip.
		tipDialog.showProgress(taskType, getContext().getString(textId), getContext().getString(cancelBtnTextId));
	}
	public void dismissTip(){
		tipDialog.dismiss();
	}

	final void reset()
	{
	}
//刷新界面
	public final void refresh()
	{
		// postInvalidate may be called off the UI thread; the activity's mainLayout is redrawn as
		// well.
		postInvalidate();
		MyBookActivity.getInstance().mainLayout.postInvalidate();
	}

	static void showTipFromBundle(MainScreen screen, Bundle bundle)
	{
		screen.showTipFromBundle(bundle);
	}
//显示提示页面
	private void showTipFromBundle(Bundle bundle)
	{
		// Only one ConfirmDialog is kept: an open one is dismissed before the new one is built.
		if(tipPage!= null){
			tipPage.dismissDialog();
			tipPage = null;
		}
		// getContext() must be an Activity or this cast fails; when that activity sits inside a
		// parent activity, the dialog is attached to the parent.
		Context c = ((Activity)getContext()).getParent();
		if (null == c)
		{
			c = getContext();
		}
		tipPage = new ConfirmDialog(c,getContext().getString(R.string.warm_hint),
				bundle.getString("tipStr"), bundle.getString("leftStr"), bundle.getString("rightStr"), 
				bundle.getInt("leftCode"), bundle.getInt("rightCode"),
				bundle.getString("eventInfo"));
		tipPage.showDialog();
		
		refresh();
	}

	static void showAlert(MainScreen screen, String message)
	{
		screen.showAlert(message);
	}
	//显示警告信息
	private void showAlert(String message)
	{
		Context context = getContext();

		// The dialog is not cancelable, so only the confirm button, through
		// MainScreenDismissListener, closes it.
		new AlertDialog.Builder(context)
		.setTitle(context.getString(R.string.warm_hint))
		.setMessage(message)
		.setPositiveButton(context.getString(R.string.enter), new MainScreenDismissListener(this))
		.setCancelable(false)
		.show();
	}
//显示警告信息，初始化阅读器
	public void showFormattedMessage(int resourceId, Object... args){
		// 初始化阅读器
		ReaderController.getInstance().resetBook();
		// Order: reset the book, post 33, then post the text as message 7.
		// Same-handler messages run in order, so 33 is handled before 7.
		postMessage(33);
		
		// The format comes from the activity's resources, e.g. format "%1$s missing" with the
		// argument "a.txt" gives "a.txt missing".
		String msgFormat = MyBookActivity.getInstance().getString(resourceId);
		String message = String.format(msgFormat, args);
		postText(message);
	}
//发送handler消息，显示警告信息
	private void postText(String text)
	{
		// Unlike showTip, the text travels in obj rather than in a Bundle.
		Message message = handler.obtainMessage();
		message.what = 7;
		message.obj = text;
		handler.sendMessage(message);
	}
//刷新书籍
	public void refreshBookcase(){
		//刷新书架
		if(bookcasePage != null){
			// Skipped while bookcasePage is null; it is assigned outside this class.
			bookcasePage.reloadBooks();
		}
	}


}
