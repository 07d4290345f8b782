/*
 * Hosts the skin picker screen: setupViews scans installed skins into SkinManager, hands the list
 * to the grid, and wires the button that searches the app store for more skins. The skin id active
 * at setup is remembered, and refreshSkin compares it with the id the grid left in SkinManager to
 * decide whether colors, pages and the title view must be rebuilt.
 */
package com.nordelor.ui.skin;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.nordelor.ui.page.BookManager;
import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.ui.page.bookcase.gridpage.CoverLoadThread2;

public class SkinActivity extends RelativeLayout{

	/**
	 * Snapshot of SkinManager.currentSkinId taken in setupViews; refreshSkin compares against it
	 * to see whether the user picked a different skin.
	 */
	private int skinId;
	SkinSetPage skinSetPage;
	Button moreSkinButton;

	public SkinActivity(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setupViews() {
		// Must run before skinId is read and before setSkins, because loadSkins rebuilds skinList
		// and may reset currentSkinId to 0 when the saved skin is no longer installed.
		SkinManager.getInstance().loadSkins(MyBookActivity.getInstance());
		skinId = SkinManager.currentSkinId;
		skinSetPage = (SkinSetPage)findViewById(R.id.skinSetPage);
		skinSetPage.setSkins(SkinManager.skinList);
		moreSkinButton = (Button)findViewById(R.id.moreSkin);
		moreSkinButton.setOnClickListener(new MoreSkinClickListener(this));
		MyBookActivity.applyBrightness(MyBookActivity.getInstance(), ReaderSettings.useSystemBrightness == 1);
	}

	public void refreshSkin()
	{
		// Skips all rework when the selection is unchanged, including when the user picked and
		// then re-picked the original skin.
		if(skinId != SkinManager.currentSkinId)
		{
			// Covers queued under the old skin are dropped before colors and pages are rebuilt.
			CoverLoadThread2.clearQueue();
			SkinManager.applyColorTheme(MyBookActivity.getInstance());
			BookManager.getInstance().refreshPages();
			if(MyBookActivity.getInstance() != null)
			{
				MyBookActivity.mainScreen.postMessage(33);
				MyBookActivity.getInstance().titleView.refreshView();
			}
		}
	}

	public static boolean openMarket(String apkName, Context context)
	{
		boolean result=false;
		if(context!=null)
		{
			int start = apkName.lastIndexOf("/");
			int end = apkName.indexOf(".apk");
			if(start>=0 && end>=0){
				String market = "market://search?q="+apkName.substring(start+1, end);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(market));	
				// Restricts the intent to the store app's package instead of letting the system
				// offer a chooser.
				intent.setPackage("com.android.vending");
				// Needed because the context passed in may not be an Activity, and starting an
				// activity from a non-Activity context requires a new task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try
				{
					context.startActivity(intent);
				}
				catch(ActivityNotFoundException anfe)
				{
					// no market app installed; still counted as handled
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					return result;
				}
				result=true;
			}
		}
		return result;
	}

}
