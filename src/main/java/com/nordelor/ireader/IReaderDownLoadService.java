/*
 * Runs book downloads in the background. Each start request carries an MFBook whose name is
 * recorded in the shared downloadingBooks map before a DownloadThread is queued on a cached thread
 * pool. enqueueBook then removes the name from that map, inserts a shelf record into BookDatabase,
 * saves the cover cache key in preferences and posts a message to the handler.
 */
package com.nordelor.ireader;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.nordelor.bookdb.Book;
import com.nordelor.bookdb.BookDatabase;
import com.nordelor.task.BitmapCache;
import com.nordelor.util2.DisplayConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class IReaderDownLoadService extends Service {
    
	/**
	 * Static and keyed by getBookName(), which always contains .txt, so the detail screen finds
	 * the entry with its own parceled copy of the same book while the download runs.
	 */
	public static final ConcurrentHashMap downloadingBooks = new ConcurrentHashMap();
	/**
	 * Broadcast action names, prefixed with the package name, that the detail screen's receiver
	 * filters on.
	 */
	public static String downloadFinishAction = DisplayConfig.packageName+".downloadfinish";
	public static String downloadPercentAction = DisplayConfig.packageName+".downloadpercet";
	
	private Executor executor;
	private Handler handler;
	
	public IReaderDownLoadService(){
		handler = new DownloadHandler(this);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// A cached pool starts a thread per concurrent request and reuses idle ones, so several
		// books can download at once.
		executor=Executors.newCachedThreadPool();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, which a restarted service can receive, or an intent without a book is
		// ignored.
		if(intent==null){
			return		super.onStartCommand(intent, flags, startId);
		}
		
		MFBook book = intent.getParcelableExtra("clicl_book_key");
		if(book==null)			return super.onStartCommand(intent, flags, startId);
		 
		
		downloadingBooks.put(book.getBookName(), book.getBookName());
		executor.execute(new DownloadThread(this, book));
		return super.onStartCommand(intent, flags, startId);
	}
	
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	final void enqueueBook(String dstPath,MFBook book){
		
		// Removed first, so the detail screen stops reporting the book as downloading.
		downloadingBooks.remove(book.getBookName());
		
		List<Book> bookInfos = new ArrayList<Book>();
		
		String bookName = book.getBookName();
		if(!bookName.contains(".txt")){
			bookName = bookName+".txt";
		}
		
		Book bInfo = new Book(bookName,dstPath,
				2,0, null, 0);
		bInfo.bookcaseId = 0;
		bInfo.chapterCount = -1;
		bookInfos.add(bInfo);
		BookDatabase mdb = BookDatabase.getInstance();
		mdb.insertBooks(bookInfos);
		
		
		SharedPreferences sp_desc = getApplicationContext().getSharedPreferences("cover_name_key", 0);
		// The cover cache key is saved under the shelf name (the one the grid looks up) only when
		// it is non-empty. commit writes synchronously.
		String cacheKey=BitmapCache.toCacheKey(book.getBook_pic_Path());
		// Guarded so that an empty key never overwrites one already stored under this name.
		if(cacheKey!=null&&!cacheKey.equals(""))
			sp_desc.edit().putString(bookName, cacheKey).commit();
		
		if(handler != null){
			Message msg = handler.obtainMessage();
			msg.what = 0;
			msg.obj = book;
			handler.sendMessage(msg);
		}
}
	
}
