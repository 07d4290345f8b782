/*
 * List of book groups on the book management page. setGroups wraps the caller's list with an "all
 * books" entry at the front, the default group second and an "add group" entry last, then
 * publishes it as the static groups. Selecting a row either opens the create-group dialog or shows
 * that group's books. Rename, delete and add write through BookDatabase, and findPositionAt maps a
 * touch point to a row using the size cached in onLayout.
 */
package com.nordelor.ui.page.bookManager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.bookdb.BookDatabase;
import com.nordelor.bookdb.Bookmark;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.ui.menu.MenuActions;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示分组信息的列表(分组列表) 用在书籍管理页面
 */
public class GroupListView extends ListView {


    Context context;

    LayoutInflater inflater;
    private GroupAdapter adapter;
    public static ArrayList groups;
    /**
     * This is a row index into groups, not a group id; 0 is the "all books" entry.
     */
    public static int selectedGroup = 0;
    private Page_bookManager bookManagePage;

    public GroupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOnItemClickListener(new GroupItemClickListener(GroupListView.this));
    }

    /**
     * Changes and keeps the passed list, which must be an ArrayList for the cast below.
     */
    public void setGroups(List list,Page_bookManager page) {
        selectedGroup = 0;
        this.bookManagePage = page;
        Context context = MyBookActivity.getInstance();
        list.add(0, new Bookmark((byte) 1, context.getString(R.string.all_list)));
        list.add(1, new Bookmark((byte) 1, context.getString(R.string.default_group), 0));
        list.add(new Bookmark((byte) 1, context.getString(R.string.add_group)));
        groups = (ArrayList) list;
        adapter = new GroupAdapter(this, context);
        setAdapter(adapter);
        MyBookActivity.getInstance().registerForContextMenu(this);
    }
    /**
     * Position 0 maps to showGroup(-1) and position 1, the default group, maps to showGroup(0).
     * Checked books are cleared because their indexes belong to the list being replaced.
     * Reselecting the current row does nothing.
     */
    public void onGroupSelected(int position) {
        if(position == groups.size() - 1) {
            MenuActions.getInstance().showCreateGroupDialog(position, "");
        } else if(selectedGroup != position) {
            ManageBookList.checkedPositions.clear();
            bookManagePage.refreshIfPending();
            bookManagePage.showGroup(position-1);
            selectedGroup = position;
            refreshView();
        }
    }

    public void refreshView() {
        adapter.notifyDataSetChanged();
        postInvalidate();
    }

    public void renameGroup(int index, String newGroupName) {
        Bookmark bookmark = (Bookmark)groups.get(index);
        bookmark.name = newGroupName;
        BookDatabase.getInstance().renameBookcase(bookmark.bookId, newGroupName);
        refreshView();
    }

    public void deleteGroup(int index) {
        Bookmark bookmark = (Bookmark)groups.get(index);
        BookDatabase.getInstance().deleteBookcase(bookmark.bookId);
        groups.remove(index);
    }

    public void addGroup(String groupName) {
        Bookmark bookmark = new Bookmark((byte) 1, groupName);
        // An id of -1 means the insert failed, and the list stays unchanged. A new group goes just
        // before the trailing "add group" entry; for example, with 4 entries it lands at index 3.
        int id = BookDatabase.getInstance().addBookcase(bookmark);
        if(id != -1) {
            bookmark.bookId = id;
            groups.add(groups.size() - 1, bookmark);
        }
        refreshView();
    }

    private int width, height;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Cached for the bounds check in findPositionAt.
        width = getWidth();
        height = getHeight();
    }

    /**
     * Returns -1 for points outside the list. Example: rowHeight 100, first row top 0, first visible 0
     * and y 350 give y 250, so the index is 0 + 2 + 1 = 3.
     */
    public int findPositionAt(int x, int y) {
        int result = -1;
        int index = getFirstVisiblePosition();
        // child 0 is the row of the first visible position
        View view = getChildAt(0);
        if(view == null || view.getHeight() == 0) {
            return -1;
        }
        int rowHeight = view.getHeight();
        // How far the first visible row is scrolled above the top; listHeight is the part of that
        // row still shown.
        int headerHeight = -view.getTop();
        int listHeight = rowHeight - headerHeight;
        if(rowHeight != 0) {
            if(x > width * 2 || x < 0 || y > height || y < 0) {
                return -1;
            }
            if(y < listHeight) {
                result = index;
            } else {
                // Rows after the first are counted from the bottom of the partly shown first row.
                y -= listHeight;
                index += y / rowHeight + 1;
                if(index < getCount() - 1) {//分组不能拖动进"新建分组";
                    result = index;
                }
            }
        }
        return result;
    }

}
