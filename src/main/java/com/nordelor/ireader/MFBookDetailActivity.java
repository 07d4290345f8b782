/*
 * Shows one book's details from an MFBook passed under clicl_book_key and drives its download
 * button through three states: 0 when the book is neither downloading nor stored, 2 while
 * downloading and 1 once on the shelf. The initial state comes from
 * IReaderDownLoadService.downloadingBooks and then from StorageUtil.hasBookFile. A tap in state 0
 * starts the download service with the same book. A receiver for the service's finish and percent
 * broadcasts is registered only between onResume and onPause.
 */
package com.nordelor.ireader;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobads.AdView;
import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.task.StorageUtil;
import com.nordelor.util2.ActivityLauncher;

public class MFBookDetailActivity extends Activity implements View.OnClickListener{
	MFBook book;
	
	Button downloadButton;
	// 1: already on the shelf, 2: downloading
	public int downloadState;
	private DownloadReceiver downloadReceiver;
	
	private LinearLayout adLayout;
	private AdView adView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fm_book_detail);
		book =getIntent().getParcelableExtra("clicl_book_key");
		
		// Without a book nothing below can render, so the screen closes at once.
		if(book==null){
			finish();
			return;
		}
		
		String bookTypeName = getIntent().getStringExtra("book_type_text_key");
		// Falls back to the book's own type string when no label was passed or the label is empty.
		if(bookTypeName==null||bookTypeName.equals("") ){
			((TextView) findViewById(R.id.tv_book_type)).setText("分类："+book.getBookType());
		}else{
			((TextView) findViewById(R.id.tv_book_type)).setText("分类："+bookTypeName);
		}
		
		((TextView) findViewById(R.id.tv_author)).setText("作者："+book.getBookAuthor());
		String bookNamePostFix=book.getBookName();
		if(bookNamePostFix!=null&&bookNamePostFix.contains(".txt")){
			// Cuts at the first .txt, so abc.txt shows abc and a.txt.txt shows a.
			int endIn = bookNamePostFix.indexOf(".txt");
			bookNamePostFix=bookNamePostFix.substring(0,endIn);
		}
		((TextView) findViewById(R.id.tv_title_action_bar)).setText(bookNamePostFix);
		((TextView) findViewById(R.id.tv_book_size)).setText("大小:" + book.getBookSize() + "k");
		
		((TextView) findViewById(R.id.tv_book_finish)).setText("状态：" + "完结");
						
		((TextView) findViewById(R.id.book_detail_info_desc)).setText( book.getBookContent());
		
		
		adLayout = (LinearLayout) findViewById(R.id.adLayout);
		adView=new AdView(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity =  Gravity.CENTER_HORIZONTAL;
		adLayout.addView(adView, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		
		
		downloadButton = (Button) findViewById(R.id.book_download);
		downloadButton.setOnClickListener(this);
		
			// The in-progress check comes first, so a book in the map shows as downloading even
			// when hasBookFile would also be true.
			String bookName = (String) IReaderDownLoadService.downloadingBooks.get(book.getBookName());
			
			if(bookName != null){
				downloadButton.setText("正在下载");
				downloadState=2;
			}else{
				boolean hasBook = StorageUtil.hasBookFile(book, this);
				
				if(hasBook){
					// State 1 makes the next button tap open the shelf instead of downloading.
					downloadState=1;
					markAddedToShelf();
				}
				
			}
			
		
		findViewById(R.id.iv_left_action_bar).setOnClickListener(this);
		
	
		
		try{
			loadDetailInfo();
		}catch (Exception e) {
		}
		
		
	}
	
	
	private void loadDetailInfo(){
		(new CoverLoadThread(this)).start();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter downloadFilter=new IntentFilter(IReaderDownLoadService.downloadFinishAction); 
		downloadFilter.addAction(IReaderDownLoadService.downloadPercentAction);
		downloadReceiver = new DownloadReceiver(this);
		// Registered here and removed in onPause, so broadcasts only reach the screen while it is
		// in the foreground.
		this.registerReceiver(downloadReceiver, downloadFilter);
		
		
	}
	final void markAddedToShelf(){
		// Guarded because the button is only assigned partway through onCreate.
		if(downloadButton!=null)
			downloadButton.setText("已添加到书架");
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The null check and reset keep a second onPause from unregistering twice, which would
		// throw.
		if(downloadReceiver!=null){
			this.unregisterReceiver(downloadReceiver);
			downloadReceiver=null;
			}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(adView!=null){
			adView=null;
			}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.iv_left_action_bar:
			finish();
			break;
		case R.id.book_download:
			if(downloadState==1){
				ActivityLauncher.launch(this,MyBookActivity.class,null);
				finish();
				return;
			}
				if (downloadState == 2) {
					Toast.makeText(MFBookDetailActivity.this, "正在下载："+book.getBookName(),Toast.LENGTH_LONG).show();
				} else {
					// Switching to state 2 before starting the service means repeated taps only
					// show a toast instead of queueing the book again.
					downloadState=2;
					downloadButton.setText("正在下载");
					Toast.makeText(MFBookDetailActivity.this, "开始下载："+book.getBookName(),Toast.LENGTH_LONG).show();
					Intent intent = new Intent(MFBookDetailActivity.this, IReaderDownLoadService.class);
					Bundle bundle = new Bundle();
					// This is the same key that onStartCommand reads the book from.
					bundle.putParcelable("clicl_book_key", book);
					intent.putExtras(bundle);
					startService(intent);
				}
			break;
		}
	}

}
