/*
 * Activity that shows one book's details (name, type, size, progress, last read time and path) in
 * a skinned popup window. All values arrive as strings in the launching Intent's extras, and a
 * press that no view consumes closes it.
 */
package com.nordelor.cbbook;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.ui.skin.SkinManager;

public class MenuBookInfo extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Intent must carry extras, or bundle is null and the setText calls below fail.
		Bundle bundle = getIntent().getExtras();
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popmenu_bookinfo, null);
		TextView tv_bookname = (TextView) layout.findViewById(R.id.bookName);
		TextView tv_bookType = (TextView) layout.findViewById(R.id.type);
		TextView tv_bookSize = (TextView) layout.findViewById(R.id.size);
		TextView tv_bookRedPro = (TextView) layout.findViewById(R.id.progress);
		TextView tv_bookReadTime = (TextView) layout.findViewById(R.id.lastTime);
		TextView tv_bookPath = (TextView) layout.findViewById(R.id.path);
		ImageView imageView = (ImageView) layout.findViewById(R.id.divider);
		imageView.setImageDrawable(SkinManager.getCurrentDrawable(this, "bookinfo_divider", R.drawable.bookinfo_divider));

		//显示文本信息
		tv_bookname.setText(bundle.getString("bookName"));
		tv_bookType.setText(bundle.getString("bookType"));
		tv_bookSize.setText(bundle.getString("bookSize"));
		tv_bookRedPro.setText(bundle.getString("bookReadPro"));
		tv_bookReadTime.setText(bundle.getString("bookReadTime"));
		tv_bookPath.setText(bundle.getString("bookPath"));
		
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// The popup is the display width minus 60 pixels, e.g. 720 gives 660.
		lp.width = getWindowManager().getDefaultDisplay().getWidth()- 60;
		setContentView(layout,lp);
		layout.setFocusable(true);

		layout.setOnTouchListener(new MenuBookInfoTouchListener(this));
		getWindow().setBackgroundDrawable(SkinManager.getCurrentDrawable(this, "bookinfo_bg", R.drawable.bookinfo_bg));

	}
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Activity.onTouchEvent only gets touches that no view handled, and any press among them
		// finishes the popup.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			finish();
			break;

		default:
			break;
		}
		return super.onTouchEvent(event);
	}
}
