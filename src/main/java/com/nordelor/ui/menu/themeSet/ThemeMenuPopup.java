/*
 * Builds and shows a small popup over the theme grid whose content depends on a mode: mode 0 shows
 * only a text, mode 1 adds the download button and mode 2 the cancel button. getInstance caches
 * one popup and rebuilds it when the mode or the context changes. show2 then sizes and places it
 * and stores the grid that the two touch listeners act on. The listeners call back into
 * checkSdCard, gridView and dismiss, so show2 must run before any button is released.
 */
package com.nordelor.ui.menu.themeSet;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.ui.menu.systemSet.SystemSetPage;
import com.nordelor.ui.skin.SkinManager;

public class ThemeMenuPopup
{
	/**
	 * Mode of the most recently built popup; the constructor writes it and getInstance compares
	 * against it.
	 */
	public static int themeMode=0;
	//外挂的PopupWindow
    public PopupWindow popupWindow;
    //主菜单
    Button downloadButton, cancelButton;
    TextView menuText;
    /**
     * Overwritten by show2, which sets both to its borderWidth.
     */
    private int popupWidth = 180, popupHeight = 150;
    //主菜单本次的锚视图
    private View anchorView;
    //主应用的环境
    private static Context appContext;
    private static ThemeMenuPopup mnuInstance;	
    ThemeGridView gridView;
    
    public ThemeMenuPopup(Context context,int mode)
    {
    	themeMode = mode;
    	//获取当前location内的页视图，并设置点击事件和动画特效
    	LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View rootView = inflater.inflate(R.layout.item_theme_pop_menu, null, false);
        downloadButton = (Button) rootView.findViewById(R.id.theme_download_button);
        downloadButton.setBackgroundDrawable(SkinManager.getSkinDrawableForCurrent(context, "theme_download_n", R.drawable.theme_download_n));
        downloadButton.setOnTouchListener(new DownloadTouchListener(this));
        
        cancelButton = (Button)rootView.findViewById(R.id.theme_cancel_button);
        cancelButton.setBackgroundDrawable(SkinManager.getSkinDrawableForCurrent(context, "theme_canceldl_n", R.drawable.theme_canceldl_n));
        menuText = (TextView)rootView.findViewById(R.id.theme_menu_text);
        cancelButton.setOnTouchListener(new CancelTouchListener(this));
        
        // Any mode other than 0, 1 or 2 leaves the buttons and text as the layout declares them.
        switch(themeMode)
        {
        case 0:
        	downloadButton.setVisibility(View.GONE);
        	cancelButton.setVisibility(View.GONE);
            menuText.setText(context.getResources().getString(R.string.theme_menu_use));
        	break;
        case 1:
        	downloadButton.setVisibility(View.VISIBLE);
        	cancelButton.setVisibility(View.GONE);
        	menuText.setText(context.getResources().getString(R.string.theme_menu_download));
        	break;
        case 2:
        	downloadButton.setVisibility(View.GONE);
        	cancelButton.setVisibility(View.VISIBLE);
        	menuText.setText(context.getResources().getString(R.string.theme_menu_cancel));
        	break;
        }
        
        
        // No size is given here; show2 sets width and height before showing.
        popupWindow = new PopupWindow(rootView);
        //设置可点击区域外自动消失
        popupWindow.setOutsideTouchable(true);
        //设置窗口动画特效
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
    }
    
    /**
     * Example: a popup was built with mode 0, then getInstance(ctx, 1) is called. The mode
     * differs, so the old popup is dismissed and a new one is built with mode 1, which also resets
     * themeMode.
     */
    public static ThemeMenuPopup getInstance(Context context,int mode) {
    	if(mode!=themeMode){
    		if(mnuInstance!=null)
    		{
    			mnuInstance.dismiss();
    			mnuInstance = null;
    		}
    	}

        // A different context also forces a rebuild, and that context is kept for checkSdCard's
        // toast.
        if (mnuInstance == null || context != appContext) {
        	appContext = context;
        	mnuInstance = new ThemeMenuPopup(appContext,mode);
        }
        return mnuInstance;
    }
    
    public boolean isShowing(){
    	return popupWindow.isShowing();
    }
    
    public void dismiss(){
    	 popupWindow.dismiss();
    }

    /**
     * 在锚视图上按偏移显示菜单
     * @param anchor 菜单的锚视图
     * @param gridView 主题列表
     * @param xoffset 水平偏移
     * @param yoffset 垂直偏移
     * @param borderWidth 菜单的宽度和高度
     * @param borderHeight 未使用
     */
    public void show2(View anchor,ThemeGridView gridView,int xoffset,int yoffset,int borderWidth,int borderHeight) {  
        this.gridView = gridView;
    	this.anchorView = anchor;
       
        // Both sizes become borderWidth, so the popup is square and (borderWidth-popupWidth)/2 is
        // always 0. For example, borderWidth 180, xoffset 10 and yoffset 20 show a 180x180 popup
        // at x 10, y 200.
        this.popupWidth =popupHeight=borderWidth;
    	//设置菜单的宽度
        popupWindow.setWidth(popupWidth);
        //设置菜单的高度
        popupWindow.setHeight(popupHeight);
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, (borderWidth-popupWidth)/2+xoffset, popupHeight+yoffset);
    }

    /**
     * sdcard检测
     * @return sdcard是否已挂载
     */
    final boolean checkSdCard()
    {
    	boolean ok = SystemSetPage.isExternalStorageMounted();
    	if(!ok){
    		Toast.makeText(appContext, R.string.sdcard_unmounted, Toast.LENGTH_SHORT).show();
    	}
    	return ok;
    }
    
}
