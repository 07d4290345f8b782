/*
 * Book list for the search page. setBookData stores the books in the shared static bookItems and
 * marks a refresh. On the next onLayout, rebuildPendingItems runs for the visible range: it keeps
 * covers of books still on screen, queues cover loads on CoverLoadThread2 for new ones and drops
 * covers of books that scrolled away. Item clicks, long clicks and scrolls go to helper listener
 * objects built with this view, and checked rows are kept as indexes in the static
 * checkedPositions.
 */
package com.nordelor.ui.page.bookManager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.bookdb.Book;
import com.nordelor.bookdb.BookItem;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.ui.controller.CoverListener;
import com.nordelor.ui.page.bookcase.BookSectionIndexer;
import com.nordelor.ui.page.bookcase.PinYinNav;
import com.nordelor.ui.page.bookcase.gridpage.CoverLoadThread2;
import com.nordelor.ui.page.searchbook.Page_Search;
import com.nordelor.ui.skin.SkinManager;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Book list view used by the search page.
 */
public class BookListView extends ListView {

    Context context;

    public static ArrayList bookItems=null;//所有list里显示的项的集合

    public BookListAdapter adapter;
    public boolean pendingRefresh;
    boolean recycleImages;
    /**
     * Holds boxed row indexes into bookItems; because it is static, every instance shares it.
     */
    public static ArrayList checkedPositions=new ArrayList();

    public BookListView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context=context;
        setItemsCanFocus(false);
        setChoiceMode(CHOICE_MODE_MULTIPLE);
        pageController = MyBookActivity.mainScreen.bookcasePage;
        setOnItemClickListener(new BookItemClickListener(BookListView.this));
        setOnItemLongClickListener(new BookItemLongClickListener(BookListView.this));
        setOnScrollListener(new BookScrollListener(BookListView.this));
    }

    /**
     * The skin background and divider are set again on every call, but the adapter and
     * context-menu registration are set up only on the first. pendingRefresh makes the next layout
     * reload covers for the new data.
     */
    public void setBookData(ArrayList books, Page_Search searchPage) {
        this.searchPage= searchPage;
        bookItems = books;
        setBackgroundDrawable(SkinManager.getCurrentDrawable(getContext(),"listbg", R.drawable.listbg));
        setDivider(SkinManager.getCurrentBitmapDrawable(getContext(),"booklist_divider", R.drawable.booklist_divider));
        pendingRefresh = true;

        if (adapter == null) {
            adapter = new BookListAdapter(this, context);
            setAdapter(adapter);

            MyBookActivity.getInstance().registerForContextMenu(this);

        }
    }

    public CoverListener pageController = null;

    private ArrayList pendingItems = new ArrayList();



    private Page_Search searchPage;

    /**
     * remove(new Integer(index)) removes the value index, not the element at that position, so
     * index 3 removes the entry 3 wherever it sits in the list.
     */
    void toggleCheck(View view, int index) {
        CheckBox checkBox = BookListView.getCheckBox(view.getTag());
        if(checkBox.isChecked()) {
            checkBox.setChecked(false);
            checkedPositions.remove(new Integer(index));
        } else {
            checkBox.setChecked(true);
            checkedPositions.add(index);

        }
    }

    /**
     * first is inclusive and last exclusive, and both must be valid indexes into bookItems.
     * Entries are walked from the bottom up. A book already in pendingItems with the same bookId
     * is carried over with its cover, and any other book is queued for a cover load.
     */
    void rebuildPendingItems(int first, int last) {
        ArrayList newItems = new ArrayList();
        for(int i = last - 1; i >= first; i--) {
            BookItem obj = (BookItem)bookItems.get(i);
            // kind 0 marks a book entry
            if(obj.kind == 0) {
                Book book = (Book)obj;
                // Books whose groupId is 2 get no cover handling.
                if(book.groupId == 2) {
                    continue;
                }
                boolean bindToOldCover = false;
                for(int j = 0;  j < pendingItems.size(); j++) {
                    Book b2 = (Book)pendingItems.get(j);
                    if(book.bookId == b2.bookId) {
                        bindToOldCover = true;
                        newItems.add(b2);
                        pendingItems.remove(j);
                        break;
                    }
                }
                if(!bindToOldCover) {
                    newItems.add(book);
                    CoverLoadThread2.addTask(book);
                }
            }
        }
        // Whatever is still in pendingItems has left the range: its cover is released, and it is
        // recycled first only when recycleImages is set.
        for(int i = 0;  i < pendingItems.size(); i++) {
            Book book = (Book)pendingItems.get(i);
            if(book.cover != null) {
                if(recycleImages) {
                    book.cover.recycle();
                }
                book.cover = null;
            }
        }
        pendingItems.clear();
        pendingItems.addAll(newItems);
        newItems.clear();
        // The loader is woken once, after all tasks for this pass are queued.
        CoverLoadThread2.wakeUp();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if(pendingRefresh) {
            recycleImages = false;
            // Adds one because the last visible position is inclusive, while rebuildPendingItems
            // takes an exclusive end.
            rebuildPendingItems(getFirstVisiblePosition(),getLastVisiblePosition() + 1);
            pendingRefresh = false;
        }
    }

    public void refreshView() {
        adapter.notifyDataSetChanged();
        postInvalidate();
    }
    /**
     * 获取书籍书名
     */
    public String getBookName(int position){
        Book abook=(Book)bookItems.get(position);
        return abook.bookName;
    }
    /**
     * 清空列表的所有数据
     */
    public void clearItems(){
        bookItems.clear();
        refreshAdapter();
    }

    public void refreshAdapter() {
        if(adapter!= null)
            adapter.notifyDataSetChanged();
    }
    //从侧边字母条转来.跳转到对应首字母的位置
    public void scrollToLetter(int index){

        // The letter table is chosen by language. An index past the end of that table leaves
        // selectLetter empty, and then nothing happens.
        String selectLetter="";
        switch(ReaderSettings.languageType){ //根据语言设置,相对应的字符表
            case 1:
                if(index<PinYinNav.hangulJamo.length)
                    selectLetter = PinYinNav.hangulJamo[index];
                break;
            case 2:
                if(index<PinYinNav.cyrillicLetters.length)
                    selectLetter = PinYinNav.cyrillicLetters[index];
                break;
            case 3:
                if(index<PinYinNav.polishLetters.length)
                    selectLetter = PinYinNav.polishLetters[index];
                break;
            default:
                if(index<PinYinNav.latinLetters.length)
                    selectLetter = PinYinNav.latinLetters[index];
                break;
        }
        if(!selectLetter.equals("")){
            // 弹出首字母提示
            MyBookActivity.getInstance().showTip(selectLetter.substring(0, 1));
            if (BookSectionIndexer.sectionIndex.get(selectLetter) != null) {
                int position = (Integer) BookSectionIndexer.sectionIndex.get(selectLetter);
                // The jump moves the visible window, so the next layout must rebuild the cover
                // list.
                pendingRefresh = true;
                setSelection(position);
            }
        }
    }

    public static CheckBox getCheckBox(Object tag) {

        return ((BookListHolder)tag).checkBox;
    }

    /**
     * Returns data as a percent cut, not rounded, to one digit after the point; for example, 0.125
     * gives "12.5". A float string in E notation such as "1.0E-4" is first made plain by
     * BigDecimal, which ends up as "0.0".
     */
    public String formatPercent(float data) {
        String s = String.valueOf(data*100f);
        if (s.indexOf('E') >= 0)
            s = new BigDecimal(s).toPlainString();
        s = s.substring(0, s.indexOf(".") + 2);
        return s;
    }
}
