/*
 * Background import of the bundled books: it copies them out of the assets, stores one Book per
 * entry in BookDatabase, records the import in shared preferences and then sends message 255 to
 * the activity's handler.
 */
package com.nordelor.cbbook;

import android.content.SharedPreferences;

import com.nordelor.bookdb.Book;
import com.nordelor.bookdb.BookDatabase;

import java.util.ArrayList;
import java.util.List;

class ImportBooksThread extends Thread {
	ImportBooksThread(MyBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		BookAssetLoader loader = new BookAssetLoader(
				activity.getApplicationContext());
		List<AssetEntry> entries = loader.listBooks();

		List<Book> books = new ArrayList<Book>();
		// entries is null only when the loader had no context; then nothing is inserted, but the
		// preference flags below are still written.
		if (entries != null) {
			for (AssetEntry entry : entries) {
				String title = entry.title;
				// A null or empty title is shown on the shelf as "?".
				if (title == null || title.equals("")) {
					title = "?";
				}
				if (entry.filePath == null) {
					// Where openFileOutput wrote the copy, e.g. title "abc" gives
					// "/data/data/<package>/files/abc".
					entry.filePath = activity.getFilesDir() + "/" + entry.title;
				}
				
				// The shelf shows the title without its file extension: "超级学生.txt" gives "超级学生".
				int dot = title.lastIndexOf('.');
				// With dot > 0 a name whose only dot comes first stays whole, so ".txt" stays
				// ".txt", while "a.b.txt" becomes "a.b".
				if (dot > 0)
					title = title.substring(0, dot);
				Book book = new Book(title, entry.filePath, 2, 0, null, 0);
				//把这个书架类型设为默认的
				book.bookcaseId = 0;
				books.add(book);
			}
			//将所有的书籍储存到数据库中去
			BookDatabase.getInstance().insertBooks(books);
		}

		SharedPreferences sp = activity.getSharedPreferences(
				"config_file", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("book_update_key", 1);
		editor.putBoolean("is_imported", true);
		// commit writes before returning, so the flags are stored before message 255 is sent.
		editor.commit();

		activity.handler.sendEmptyMessage(255);

	}

	final MyBookActivity activity;
}
