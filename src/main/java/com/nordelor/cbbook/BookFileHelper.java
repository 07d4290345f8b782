/*
 * Adds a local file as a book in the shared database, opens a file by handing its path and a file
 * URI to MyBookActivity, and sends a per-path update either to the open bookcase page or to the
 * database. Both the refresh in addLocalBook and the branch in updateBookFlag depend on
 * MyBookActivity's static instance and mainScreen fields.
 */
package com.nordelor.cbbook;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nordelor.book.parse.BookParser;
import com.nordelor.bookdb.Book;
import com.nordelor.bookdb.BookDatabase;
import com.nordelor.ui.controller.CoverCache;
import com.nordelor.util.pinyin.PinyinHelper;

import java.io.File;
import java.util.ArrayList;

public class BookFileHelper
{

    /**
     * 添加本地书籍并更新数据库
     * 
     * @param path
     */
    public static void addLocalBook(String path)
    {
        // Cover loading is halted before the database write and the bookcase refresh that follow.
        CoverCache.getInstance().stopLoading();
        ArrayList<Book> books = new ArrayList<Book>();
        File file = new File(path);
        String name = file.getName();
        int format = BookParser.getFormatFromName(name);
        // For "abc.txt" the stored name is "abc"; a name with no dot is kept whole.
        int dot = name.lastIndexOf('.');
        Book book = new Book(dot >= 0 ? name.substring(0, dot) : name, file.getPath(), format, 0, null, 0);
        book.progress = 0;
        // remark holds the pinyin initial of the first title character; an empty title, as for a
        // file named ".txt" (dot at 0, so substring(0, 0)), gets "" instead.
        if (book.bookName.length() >= 1)
        {
            book.remark =
                    PinyinHelper.getInstance().computeInitial(book.bookName.substring(0, 1));
        }
        else
        {
            book.remark = "";
        }
        books.add(book);
        try
        {
            // A failed save is only printed, and the refresh below still runs.
            BookDatabase.getInstance().saveBooks(books);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (MyBookActivity.instance != null && MyBookActivity.mainScreen != null
            && MyBookActivity.mainScreen.bookcasePage != null)
        {
            // Posted to the UI thread because the refresh touches views; BookcaseRefresher
            // dereferences the same three fields checked here without checking them again.
            MyBookActivity.instance.runOnUiThread(new BookcaseRefresher());
        }
    }

    /**
     * 打开书籍
     * 
     * @param filePath
     * @param context2
     */
    public static void openBook(String filePath, Context context2)
    {
        // The static path is set before startActivity, so it is already in place when the activity
        // is launched.
        MyBookActivity.pendingFilePath = filePath;
        Uri uri = Uri.fromFile(new File(filePath));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setClass(context2, MyBookActivity.class);
        context2.startActivity(intent);
    }

    /**
     * 书架页面已打开时交给书架处理,否则直接操作数据库
     * 
     * @param path
     * @param haveNew
     */
    public static void updateBookFlag(String path, boolean haveNew)
    {
        // With no live bookcase page, the record for the path is deleted from the database rather
        // than passed to openBookByPath.
        if (MyBookActivity.instance != null && MyBookActivity.mainScreen != null
            && MyBookActivity.mainScreen.bookcasePage != null)
        {
            MyBookActivity.mainScreen.bookcasePage.openBookByPath(path, haveNew);
        }
        else
        {
            BookDatabase.getInstance().deleteBookByPath(path);
        }
    }
}
