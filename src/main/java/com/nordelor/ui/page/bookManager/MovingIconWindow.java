/*
 * Floating popup that shows a skinned icon with a count bubble, moved to follow the pointer while
 * books are dragged. One instance is cached per activity: getInstance rebuilds it whenever a
 * different activity asks, and on newer platforms a lifecycle callback drops the cache when that
 * activity is destroyed. Callers show it once, call updatePosition as the pointer moves, then
 * dismiss it.
 */
package com.nordelor.ui.page.bookManager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.ui.skin.SkinManager;

public class MovingIconWindow {
	
	public  PopupWindow  popupWindow;
	TextView fileNumView;

	/**
	 * Fixed popup size in pixels, also used to offset the popup from the touch point.
	 */
	private int popupWidth = 120;
	private int popupHeight = 120;
	
	private static MovingIconWindow instance=null; 
	private static Activity activity=null;
	
	public MovingIconWindow(Context context){
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.item_moving_icon , null,false);
		contentView.setBackgroundDrawable(SkinManager.getCurrentBitmapDrawable(context,"moving_icon",R.drawable.moving_icon));
		popupWindow = new PopupWindow(contentView);
		fileNumView = (TextView)contentView.findViewById(R.id.fileNum);
		fileNumView.setBackgroundDrawable(SkinManager.getCurrentBitmapDrawable(context,"bubble_num",R.drawable.bubble_num));
	    popupWindow.setOutsideTouchable(true);
	    popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
	}
	
	public static MovingIconWindow getInstance(Activity activity){
		// The activity argument is dereferenced here, so a null argument throws.
		if(instance==null||!activity.equals(MovingIconWindow.activity)){
			instance=new MovingIconWindow(activity);
			MovingIconWindow.activity=activity;
			// Activity lifecycle callbacks exist only from API level 14, so older platforms keep
			// the cached instance until another activity requests one.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) clearOnDestroy(activity);
		}
		return instance;
	}

	private static void clearOnDestroy(final Activity owner){
		owner.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks(){
			public void onActivityDestroyed(Activity a){
				// The callback is application-wide, so it fires for every activity and must ignore
				// all but its owner.
				if(a!=owner) return;
				owner.getApplication().unregisterActivityLifecycleCallbacks(this);
				// Clears the cache only if a newer activity has not already replaced it.
				if(MovingIconWindow.activity==owner){ instance=null; MovingIconWindow.activity=null; }
			}
			public void onActivityCreated(Activity a, Bundle b){}
			public void onActivityStarted(Activity a){}
			public void onActivityResumed(Activity a){}
			public void onActivityPaused(Activity a){}
			public void onActivityStopped(Activity a){}
			public void onActivitySaveInstanceState(Activity a, Bundle b){}
		});
	}
	
	public boolean isShowing(){
		return popupWindow.isShowing();
	}
	
	public void dismiss(){
		popupWindow.dismiss();
	}
	
	/**
	 * Shows the icon with the number of books being dragged, left of the point (x, y) inside
	 * parent's window, as updatePosition places it.
	 */
	public void show(View parent, int count, int x, int y){
		fileNumView.setText(String.valueOf(count));
		popupWindow.setWidth(popupWidth);
		popupWindow.setHeight(popupHeight);
		// Example: x 300 and y 200 put the 120 by 120 window's top-left at (180, 140), so its
		// right edge sits on the point and it is centred vertically.
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x - popupWidth, y - popupHeight / 2);
	}

	public void updatePosition(int x, int y){
		// Uses the same offset as show, so the icon keeps its place beside the pointer; this only
		// has an effect while the popup is showing.
		popupWindow.update(x-popupWidth, y-popupHeight/2, popupWidth, popupHeight);
	}
}
