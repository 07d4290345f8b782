/*
 * Clear button for the search box: it clears the text if any was typed, and otherwise hides the
 * keyboard and cancels loading in the reader controller.
 */
package com.nordelor.ui.page.searchbook;

import android.view.View;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.reader.ReaderController;

class ClearInputClickListener implements View.OnClickListener {
  final Page_Search searchPage;
  ClearInputClickListener(Page_Search pPage){
		this.searchPage = pPage;
	}

	//清除编辑框
  	@Override
    public void onClick(View v) {
  	  // Text equal to the hint string counts as empty too. Clearing with setText notifies the text
  	  // watcher registered on the box.
  	  if(searchPage.searchEdit.getText().toString().equals(searchPage.getContext().getString(R.string.input_key))||
  	        searchPage.searchEdit.getText().toString().equals("")){
  		//隐藏键盘
	    searchPage.hideKeyboard();
	    ReaderController.getInstance().cancelLoad();
          }else{
            searchPage.searchEdit.setText("");
          }
    }

}
