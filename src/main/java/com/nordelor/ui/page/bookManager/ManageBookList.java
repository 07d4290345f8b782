/*
 * Checkable list of books for the management page. setData keeps the caller's list as sourceItems
 * and copies it into the static allItems, which is what the rows show and what filterBooks narrows
 * by title. checkedPositions holds indexes into allItems; filterBooks and moveCheckedToGroup clear
 * it. Moves, renames and cover changes are written through BookDatabase. Cover bitmaps for the
 * visible range are tracked by rebuildVisibleItems, which runs from onLayout after a pending
 * refresh and after a cover change.
 */
package com.nordelor.ui.page.bookManager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.nordelor.book.env.ReaderSettings;
import com.nordelor.bookdb.Book;
import com.nordelor.bookdb.BookDatabase;
import com.nordelor.bookdb.BookItem;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.ui.controller.CoverListener;
import com.nordelor.ui.page.bookcase.BookSectionIndexer;
import com.nordelor.ui.page.bookcase.PinYinNav;
import com.nordelor.ui.page.bookcase.gridpage.CoverLoadThread2;
import com.nordelor.util.pinyin.PinyinHelper;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 遍历得到 待管理的书籍
 *
 */
public class ManageBookList extends ListView {


    Context context;

    Page_bookManager bookManagePage;
    /**
     * These are static, so every instance shares the displayed list and the checked indexes.
     */
    public static ArrayList allItems = new ArrayList();
    public ArrayList sourceItems = new ArrayList();
    public ManageBookAdapter adapter;
    public boolean pendingRefresh;
    boolean recycleImages;
    public static ArrayList checkedPositions=new ArrayList();        //记录选中项的index

    public ManageBookList(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context=context;
        setItemsCanFocus(false);
        setChoiceMode(CHOICE_MODE_MULTIPLE);
        pageController = MyBookActivity.mainScreen.bookcasePage;
        setOnItemClickListener(new ManageBookItemClickListener(ManageBookList.this));
        setOnItemLongClickListener(new ManageBookItemLongClickListener(ManageBookList.this));
        setOnScrollListener(new ManageBookScrollListener(ManageBookList.this));
    }

    public void setData(ArrayList books, Page_bookManager bookManagePage) {
        this.bookManagePage= bookManagePage;              //获取父级页面
        sourceItems = books;                            //获取待处理集合
        allItems.clear();
        allItems.addAll(sourceItems);
        pendingRefresh = true;

        if (adapter == null) {
            adapter = new ManageBookAdapter(this, context);
            setAdapter(adapter);
            MyBookActivity.getInstance().registerForContextMenu(this);
        }
    }

    public CoverListener pageController = null;

    /**
     * The visible window that updateBookStatus reads when it rebuilds covers: a start index and a
     * row count.
     */
    int anchorPosition = 0;
    int visibleCount = 0;

    private ArrayList visibleItems = new ArrayList();

    /**
     * Deletes the books from the database and removes them from the bookcase page; no group id is
     * changed here.
     */
    public void moveBooks(ArrayList books) {
        BookDatabase.getInstance().deleteBooks(books);
        MyBookActivity.mainScreen.bookcasePage.removeBooks(books,null);
    }

    /**
     * Each checked index must still be valid in allItems. The books get the new bookcaseId in
     * memory and in a single database update, and then the checks are cleared.
     */
    public void moveCheckedToGroup(int toGroupId) {
        ArrayList<Book> books = new ArrayList<Book>();
        for(int i = 0; i < checkedPositions.size(); i++) {
            Book book = (Book)allItems.get((Integer)checkedPositions.get(i));
            book.bookcaseId = toGroupId;
            books.add(book);
        }
        BookDatabase.getInstance().updateBookcaseIds(books);
        checkedPositions.clear();
    }

    /**
     * Books come back in the order they were checked, not in list order.
     */
    public ArrayList getCheckedItems() {
        ArrayList result = new ArrayList();
        for(int i = 0; i < checkedPositions.size(); i++) {
            Book book = (Book)allItems.get((Integer)checkedPositions.get(i));
            result.add(book);
        }
        return result;
    }

    public ArrayList getBooks() {
        ArrayList bookItems = new ArrayList();
        for(int i = 0; i < allItems.size(); i++) {
            BookItem obj = (BookItem)allItems.get(i);
            if(obj.kind == 0) {
                Book book = (Book)obj;
                bookItems.add(book);
            }
        }
        return bookItems;
    }

    /**
     * remove(new Integer(index)) removes the value index, not the element at that position.
     */
    void toggleCheck(View view, int index) {
        CheckBox checkBox = ManageBookList.getCheckBox(view.getTag());
        if(checkBox.isChecked()) {
            checkBox.setChecked(false);
            checkedPositions.remove(new Integer(index));
        } else {
            checkBox.setChecked(true);
            checkedPositions.add(index);
        }
    }

    /**
     * last is exclusive and is clamped to the size of allItems; a negative first, or a range that
     * ends before it starts, returns without changes. If a match by bookId is a different object,
     * as when setData has loaded fresh Book instances, its cover is handed to the new object, and
     * a load is queued if that cover is still null.
     */
    public void rebuildVisibleItems(int first, int last) {
        int last2 = Math.min(last, allItems.size());
        if(first < 0 || last2 < first || last2 > allItems.size()) {
            return;
        }
        ArrayList newItems = new ArrayList();
        for(int i = last2 - 1; i >= first; i--) {
            BookItem bookItem = (BookItem)allItems.get(i);
            // only kind 0 entries are books
            if(bookItem.kind != 0) {
                continue;
            }
            Book book = (Book)bookItem;
            if(book.groupId == 2) {
                continue;
            }
            boolean bindToOldCover = false;
            for(int j = 0;  j < visibleItems.size(); j++) {
                Book b2 = (Book)visibleItems.get(j);
                if(book.bookId == b2.bookId) {
                    bindToOldCover = true;
                    if(b2 != book) {
                        book.cover = b2.cover;
                        if(book.cover == null) {
                            CoverLoadThread2.addTask(book);
                        }
                    }
                    newItems.add(book);
                    visibleItems.remove(j);
                    break;
                }
            }
            if(!bindToOldCover) {
                newItems.add(book);
                CoverLoadThread2.addTask(book);
            }
        }
        // Books still in visibleItems have left the range: their covers are dropped, and recycled
        // first only when recycleImages is set.
        for(int i = 0;  i < visibleItems.size(); i++) {
            Book book = (Book)visibleItems.get(i);
            if(book.cover != null) {
                if(recycleImages) {
                    book.cover.recycle();
                }
                book.cover = null;
            }
        }
        visibleItems.clear();
        visibleItems.addAll(newItems);
        newItems.clear();
        CoverLoadThread2.wakeUp();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if(pendingRefresh) {
            recycleImages = false;
            // Adds one to turn the inclusive last visible position into an exclusive end.
            rebuildVisibleItems(getFirstVisiblePosition(),
                    getLastVisiblePosition() + 1);
            pendingRefresh = false;
        }
    }

    public void refreshView() {
        adapter.notifyDataSetChanged();
        postInvalidate();
    }

    /**
     * remark is recomputed as the title's initials through PinyinHelper and saved with the new
     * name; entries that are not books are ignored.
     */
    public void renameBook(int index, String newBookName) {
        BookItem obj = (BookItem)allItems.get(index);
        if(obj.kind == 0) {
            Book book = (Book)allItems.get(index);
            book.bookName = newBookName;
            book.remark = PinyinHelper.getInstance().getInitial(newBookName);
            BookDatabase.getInstance().updateBookName(book.bookName, book.remark, book.bookId);
        }
    }

    public void updateBookStatus(int selectedPosition, int actionType) {
        BookItem obj = (BookItem)allItems.get(selectedPosition);
        if(obj.kind == 0) {
            Book book = (Book)allItems.get(selectedPosition);
            // Action 0 drops the cover and takes a new chapterCount from Book.randomIndex, and
            // action 1 stores -1. Either value is saved as the cover index.
            if(actionType == 0) {
                book.cover = null;
                book.chapterCount = Book.randomIndex();
            } else if(actionType == 1) {
                book.chapterCount = -1;
            }
            BookDatabase.getInstance().updateCoverIndex(book.bookId, book.chapterCount);
            // Clearing visibleItems first makes every book in the window count as new, so each one
            // gets a cover load task instead of keeping its old bitmap.
            visibleItems.clear();
            rebuildVisibleItems(anchorPosition,
                    anchorPosition + visibleCount + 1);
            MyBookActivity.mainScreen.postMessage(8);
        }
    }
    /**
     * 清空列表的所有数据
     */
    public void clearItems(){
        allItems.clear();
        refreshAdapter();
    }

    public void refreshAdapter() {
        if(adapter!= null)
            adapter.notifyDataSetChanged();
    }

    //从侧边字母条转来.跳转到对应首字母的位置
    public void scrollToLetter(int index){

        // An index past the end of the chosen table leaves selectLetter empty, and the method does
        // nothing.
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
                // The jump changes the visible range, so the next layout rebuilds covers.
                pendingRefresh = true;
                setSelection(position);
            }
        }
    }
    /**
     * 过滤  查询到的书籍
     */
    public void filterBooks(String keyword){
        checkedPositions.clear();//清空对勾
        // A null or empty keyword restores every entry from sourceItems. Otherwise, only books
        // whose title contains the keyword, with matching case, are kept, and entries of other
        // kinds are dropped.
        if(keyword!=null&&!keyword.equals("")){
            allItems.clear();
            for (int i = 0; i < sourceItems.size(); i++) {
                BookItem obj = (BookItem) sourceItems.get(i);
                if (obj.kind == 0) {
                    if(((Book)obj).bookName.contains(keyword))
                        allItems.add(obj);
                }
            }
            adapter.notifyDataSetChanged();
        }else{
            allItems.clear();
            allItems.addAll(sourceItems);
            adapter.notifyDataSetChanged();
        }
    }

    public static CheckBox getCheckBox(Object tag) {

        return ((ManageBookHolder)tag).checkBox;
    }

    /**
     * Uses the same cut-off formatting as BookListView: 0.5 gives "50.0".
     */
    public String formatPercent(float data) {
        String s = String.valueOf(data*100f);
        if (s.indexOf('E') >= 0)
            s = new BigDecimal(s).toPlainString();
        s = s.substring(0, s.indexOf(".") + 2);
        return s;
    }
}
