/*
 * Shows the category menu. Each of twelve category views opens the book list for one MFBook type
 * code, passing that code and the view's own label text, while the action bar buttons close the
 * screen or open search.
 */
package com.nordelor.ireader;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.util2.ActivityLauncher;

public class MFBookCatalogActivity extends Activity implements View.OnClickListener{

	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every id bound below, or findViewById returns null and setting
        // the listener throws.
        setContentView(R.layout.fm_book_type_list);
 
        // One shared listener serves all views; onClick tells them apart by view id.
        findViewById(R.id.text_item_qingchun).setOnClickListener(this);
        findViewById(R.id.text_item_yanqing).setOnClickListener(this);
        findViewById(R.id.text_item_chuanyue).setOnClickListener(this);
        findViewById(R.id.text_item_wuxia).setOnClickListener(this);
        findViewById(R.id.text_item_xuanhuan).setOnClickListener(this);
        findViewById(R.id.text_item_xuanyi).setOnClickListener(this);
        findViewById(R.id.text_item_dushi).setOnClickListener(this);
        findViewById(R.id.text_item_lishi).setOnClickListener(this);
        findViewById(R.id.text_item_toplist).setOnClickListener(this);
        findViewById(R.id.text_item_hitslist).setOnClickListener(this);
        findViewById(R.id.text_item_newlist).setOnClickListener(this);
        findViewById(R.id.text_indexlist).setOnClickListener(this);
        
        
        findViewById(R.id.iv_left_action_bar).setOnClickListener(this);
        findViewById(R.id.iv_right_action_bar).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The bundle is built even for the action bar cases, which launch without it.
		Bundle bundle=new Bundle();
		switch(v.getId()){
	
		// Back closes this screen without launching anything.
		case R.id.iv_left_action_bar:
			finish();
			break;
		case R.id.iv_right_action_bar:
			ActivityLauncher.launch(this,MFBookSearchActivity.class,null);
			break;
	    // Each category case puts the type code under book_type_int_key, which the list screen
	    // maps to a URL, and the tapped label under book_type_text_key, which becomes its title.
	    case R.id.text_item_qingchun:
			bundle.putInt("book_type_int_key",MFBook.BOOK_TYPE_QINGCHUN);
			// The cast assumes each category view is a TextView; concatenating with an empty
			// string turns its CharSequence into a String.
			bundle.putString("book_type_text_key",(String)(""+ ((TextView)v).getText()));
			ActivityLauncher.launch(this, MFBookListActivity.class,bundle);
			break;
		case R.id.text_item_yanqing:
			bundle.putInt("book_type_int_key",MFBook.BOOK_TYPE_YANQING);
			bundle.putString("book_type_text_key",(String)(""+ ((TextView)v).getText()));
			ActivityLauncher.launch(this, MFBookListActivity.class,bundle);
			break;
		case R.id.text_item_chuanyue:
			bundle.putInt("book_type_int_key",MFBook.BOOK_TYPE_CHUANYUE);
			bundle.putString("book_type_text_key",(String)(""+ ((TextView)v).getText()));
			ActivityLauncher.launch(this, MFBookListActivity.class,bundle);
			break;
		case R.id.text_item_wuxia:
			bundle.putInt("book_type_int_key",MFBook.BOOK_TYPE_WUXIA);
			bundle.putString("book_type_text_key",(String)(""+ ((TextView)v).getText()));
			ActivityLauncher.launch(this, MFBookListActivity.class,bundle);
			break;
		case R.id.text_item_xuanhuan:
			bundle.putInt("book_type_int_key",MFBook.BOOK_TYPE_XUANHUAN);
			bundle.putString("book_type_text_key",(String)(""+ ((TextView)v).getText()));
			ActivityLauncher.launch(this, MFBookListActivity.class,bundle);
			break;
		case R.id.text_item_xuanyi:
			bundle.putInt("book_type_int_key",MFBook.BOOK_TYPE_XUANYI);
			bundle.putString("book_type_text_key",(String)(""+ ((TextView)v).getText()));
			ActivityLauncher.launch(this, MFBookListActivity.class,bundle);
			break;
		case R.id.text_item_dushi:
			bundle.putInt("book_type_int_key",MFBook.BOOK_TYPE_DUSHI);
			bundle.putString("book_type_text_key",(String)(""+ ((TextView)v).getText()));
			ActivityLauncher.launch(this, MFBookListActivity.class,bundle);
			break;
		case R.id.text_item_lishi:
			bundle.putInt("book_type_int_key",MFBook.BOOK_TYPE_LISHI);
			bundle.putString("book_type_text_key",(String)(""+ ((TextView)v).getText()));
			ActivityLauncher.launch(this, MFBookListActivity.class,bundle);
			break;
		// The codes from here to the end, 11 to 14, go through the same two keys as codes 1 to 9
		// above.
		case R.id.text_item_toplist:
			bundle.putInt("book_type_int_key",MFBook.BOOK_TYPE_TOPLIST);
			bundle.putString("book_type_text_key",(String)(""+ ((TextView)v).getText()));
			ActivityLauncher.launch(this, MFBookListActivity.class,bundle);
			break;
		case R.id.text_item_hitslist:
			bundle.putInt("book_type_int_key",MFBook.BOOK_TYPE_HITS);
			bundle.putString("book_type_text_key",(String)(""+ ((TextView)v).getText()));
			ActivityLauncher.launch(this, MFBookListActivity.class,bundle);
			break;
		case R.id.text_item_newlist:
			bundle.putInt("book_type_int_key",MFBook.BOOK_TYPE_NEWLIST);
			bundle.putString("book_type_text_key",(String)(""+ ((TextView)v).getText()));
			ActivityLauncher.launch(this, MFBookListActivity.class,bundle);
			break;	
		// This is the last case and the switch has no default, so a view registered in onCreate
		// but not matched here does nothing when tapped.
		case R.id.text_indexlist:
				bundle.putInt("book_type_int_key",MFBook.BOOK_TYPE_INDEXLIST);
				bundle.putString("book_type_text_key",(String)(""+ ((TextView)v).getText()));
				ActivityLauncher.launch(this, MFBookListActivity.class,bundle);
				break;		
		}
		
	}

}
