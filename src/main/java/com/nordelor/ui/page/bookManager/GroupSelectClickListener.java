/*
 * Opens a single-choice dialog listing group names so the checked books can be given a group, or
 * shows a "no selection" toast when nothing is checked. The dialog starts on
 * GroupListView.selectedGroup.
 */
package com.nordelor.ui.page.bookManager;

import android.view.View;
import android.widget.Toast;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.cbbook.MyBookActivity;

import java.util.ArrayList;

/**
 * 分组选择按钮点击监听类,点击之后弹出对话框
 */
class GroupSelectClickListener implements View.OnClickListener {

	final Page_bookManager page;
	
	GroupSelectClickListener(Page_bookManager page) {
		this.page = page;
	}
	
	@Override
	public void onClick(View v) {
		//未选中书籍时，点击分组选择，给出提示
		if(ManageBookList.checkedPositions!=null && ManageBookList.checkedPositions.size()==0){
			Toast.makeText(page.context, MyBookActivity.getInstance().getString(R.string.no_select), Toast.LENGTH_SHORT).show();
			return;
		}
		ArrayList<String> groupNames=new ArrayList<String>();
		//跳过第一组和最后一组
		for(int i=1;i<GroupListView.groups.size()-1;i++){
			groupNames.add(((com.nordelor.bookdb.Bookmark)GroupListView.groups.get(i)).name);
		}
		page.refreshIfPending();
		
		//构造弹窗
		SingleChoiceDialog scd = new SingleChoiceDialog(page.context,MyBookActivity.getInstance().getString(R.string.p_select_group), groupNames,GroupListView.selectedGroup);
		scd.show();
	}
	
}
