/*
 * Lists the books of one type, fetched page by page from the URL that ListUrls.urls gives for the
 * type code. A BookListTask is started with that URL and this activity as listener, and
 * onSearchResults or onSearchFailed update the screen. The first batch creates the adapter and a
 * footer that asks for more; later batches are appended. The loading flag keeps refresh and
 * load-more from running two requests at once.
 */
package com.nordelor.ireader;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.util2.ActivityLauncher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MFBookListActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener,  SearchResultListener {
	private TextView titleView;
    private String listUrl;
    private String typeName;
    private ProgressBar loadingBar;
    private ListView bookListView;
    private BookListAdapter adapter;
    private List books = new ArrayList();
    private ImageView refreshButton;
    
    private BookListTask loadTask;
    
    private TextView moreTextView;
    private boolean loading;
    private int page = 1;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fm_book_list);
        
        // A missing type falls back to BOOK_TYPE_XUANHUAN, and an unmapped or empty URL falls back
        // to a fixed default list address.
        int bookType = getIntent().getIntExtra("book_type_int_key",MFBook.BOOK_TYPE_XUANHUAN);
        
        listUrl=(String) ListUrls.urls.get(bookType);
        if(listUrl==null||listUrl.equals("")){
        	listUrl="http://www.book199.com/list.aspx?method=GetTypeList&CID=5";
        }
        
        titleView=((TextView) findViewById(R.id.tv_title_action_bar)) ;
        
        typeName = getIntent().getStringExtra("book_type_text_key");
        if(typeName==null||typeName.equals("")){
			   typeName="书目列表";
		   }
        titleView.setText(typeName);
        findViewById(R.id.iv_left_action_bar).setOnClickListener(this);
        bookListView=(ListView)findViewById(R.id.book_list);
        loadingBar=(ProgressBar)findViewById(R.id.pb_loading);
        refreshButton=(ImageView)findViewById(R.id.refresh);
        refreshButton.setOnClickListener(this);
        // Until the first results arrive only the spinner is visible; refresh appears only after a
        // first-load failure.
        refreshButton.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
        
        
        bookListView.setOnItemClickListener(this);
        bookListView.setVisibility(View.GONE);
        loadTask=new BookListTask(this, listUrl);
        loadTask.execute();
        
        findViewById(R.id.iv_right_action_bar).setOnClickListener(this);
        
        settings =this.getSharedPreferences("Setting", Context.MODE_PRIVATE);
		toastShownCount= settings.getInt("show_toast_count_key",0);
       
    }
	private SharedPreferences settings;
	
	private int toastShownCount=0;

	

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left_action_bar:
			finish();
			break;
		case R.id.iv_right_action_bar:
				showCacheToast();
			break;
		case R.id.refresh:
			// Refresh is only visible when no adapter exists, so it re-requests the first page
			// without a page parameter.
			if(!loading){
				   loading=true;
	               refreshButton.setVisibility(View.GONE);
	               bookListView.setVisibility(View.GONE);
	               loadingBar.setVisibility(View.VISIBLE);
	               loadTask=new BookListTask(this, listUrl);
    	  	       loadTask.execute();
	         }
			break;
		case R.id.addLayout:
			if(!loading){
				   loading=true;
				   // page already points past the last loaded page: after the first batch it is 2,
				   // so this asks for listUrl plus &page=2.
				   loadTask=new BookListTask(this, listUrl+"&page="+page);
	  	           loadTask.execute();
	  	           Toast.makeText(this, "正在加载更多...", Toast.LENGTH_SHORT).show();
	  	           moreTextView.setText("正在加载中...");
	          }
			
		    break;
		}
	}
	private void showCacheToast(){
		Toast.makeText(this, "采用缓存技术，封面图片仅加载一次",Toast.LENGTH_SHORT).show();
	}
	
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The footer sits at index books.size(), so with 20 books a tap at position 20 fails this
		// check and is left to the footer's own click listener.
		if (books != null && books.size() > position) {
			MFBook book = (MFBook) books.get(position);
			Bundle bundle=new Bundle();
			bundle.putParcelable("clicl_book_key", book);
			
			bundle.putString("book_type_text_key", typeName);
			ActivityLauncher.launch(MFBookListActivity.this,MFBookDetailActivity.class,bundle);
		}
	}
	
	
	@Override
	public void onSearchCancelled() {
		
	}
	@Override
	public void onSearchFailed() {
		// With no adapter the first load failed, so the refresh button is shown; otherwise only
		// the footer text is reset and the loaded books stay.
		if(adapter==null){
		  refreshButton.setVisibility(View.VISIBLE);
		  bookListView.setVisibility(View.GONE);
		  loadingBar.setVisibility(View.GONE);
		}else{
		  moreTextView.setText("点击加载更多");
		}
		loading=false;
		Toast.makeText(this, "网络异常，请检查您的网络连接!", Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onSearchResults(List newBooks) {
	    // Each batch is sorted by itself before being added, so later pages follow earlier ones
	    // rather than merging into one order.
	    Collections.sort((List) newBooks, new BookListNameComparator(this));
	    if (this.adapter == null) {
	      this.books = Collections.synchronizedList((List)newBooks);
	      this.adapter = new BookListAdapter(this);
	      this.adapter.setBooks((List)this.books);
	      
	      View itemView=getLayoutInflater().inflate(R.layout.fm_book_list_add,null);
	      itemView.setOnClickListener(this);
	      moreTextView=(TextView)itemView.findViewById(R.id.more_textView);
	      // The footer is added before setAdapter, which older platform versions require for
	      // footers to show.
	      bookListView.addFooterView(itemView);
	      bookListView.setAdapter(this.adapter);
	      
	      // The count is stored in preferences, so the toast appears once across launches, not
	      // once per screen.
	      if(toastShownCount<1){
	    	  toastShownCount++;
	    	  settings.edit().putInt("show_toast_count_key", toastShownCount).commit();
	    	 
				showCacheToast();
			 }
	    }
	    else {
	    	this.books.addAll(newBooks);
	    	this.adapter.notifyDataSetChanged();
	    }
	    refreshButton.setVisibility(View.GONE);
		loadingBar.setVisibility(View.GONE);
	    bookListView.setVisibility(View.VISIBLE);
	    
	    moreTextView.setText("点击加载更多");
	    
	    // Advanced only on success, so a failed load-more retries the same page.
	    page++;
	    loading=false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		titleView=null;
        bookListView.setAdapter(null);
	    if(adapter!=null){
	       adapter.shutdown();
	       adapter.setBooks(null);
	    }
	    // Cancelling with interruption asks a request still in flight to stop once the screen is
	    // gone.
	    if(loadTask!=null)loadTask.cancel(true);
	}
}
