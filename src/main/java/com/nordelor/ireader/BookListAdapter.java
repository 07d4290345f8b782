/*
 * Fills a ListView with book rows that show the name, a download status, the intro and a cover.
 * Rows are recycled through a ViewHolder kept in each row's tag. The status depends on two things:
 * whether StorageUtil finds the book file, and whether IReaderDownLoadService.downloadingBooks has
 * an entry under the book name. Covers not yet loaded are fetched by BookCoverTask jobs queued on
 * a ViewLoadingRunner, which shutdown stops; MFBookSearchActivity calls shutdown in onDestroy.
 */
package com.nordelor.ireader;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.task.BookCoverTask;
import com.nordelor.task.StorageUtil;
import com.nordelor.task.ViewLoadingRunner;

import java.util.List;

public class BookListAdapter extends BaseAdapter {
	private Context context;
	private List books;
	private ViewLoadingRunner taskQueue;

	public BookListAdapter(Context ctx) {
		this.context = ctx;
		this.taskQueue = new ViewLoadingRunner(this.context
				.getApplicationContext());
	}

	/**
	 * The list is kept by reference, not copied, so the caller's later changes show once
	 * notifyDataSetChanged triggers a redraw.
	 */
	public void setBooks(List objList) {
		this.books = objList;
	}

	public int getCount() {
		return books != null ? books.size() : 0;
	}

	public Object getItem(int position) {
		return books != null ? books.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * With no list set, nothing is bound and convertView is returned unchanged, even if it is
	 * null.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (books != null) {
			ViewHolder holder = null;
			// Only a fresh row inflates the layout and looks up its four views; a recycled row
			// takes the holder back from its tag.
			if (convertView == null) {
				LayoutInflater inflator = LayoutInflater.from(context);
				convertView = inflator.inflate(R.layout.fm_book_list_item, null);
				holder = new ViewHolder();

				holder.cover = (ImageView) convertView
						.findViewById(R.id.iv_cover);
				holder.title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.status = (TextView) convertView
						.findViewById(R.id.tv_download_status);
				holder.intro = (TextView) convertView
						.findViewById(R.id.tv_short_intro);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MFBook book = (MFBook) this.books.get(position);
			String title = book.getBookName();
			// Cuts at the first ".txt" and drops everything after it, so "Story.txt" shows as
			// "Story".
			if (title != null && title.contains(".txt")) {
				title = title.substring(0, title.indexOf(".txt"));
			}
			holder.title.setText(title);
			// With a local file, the row reads downloading if the book is still in
			// downloadingBooks and downloaded otherwise, both in blue. Without a file, it reads
			// downloading in blue or not downloaded in grey.
			if (StorageUtil.hasBookFile(book, context)) {
				Object value = IReaderDownLoadService.downloadingBooks.get(book
						.getBookName());
				if (value != null) {
					holder.status.setText("正在下载");
				} else {
					holder.status.setText("已下载");
				}
				holder.status.setTextColor(Color.BLUE);
			} else {
				Object value = IReaderDownLoadService.downloadingBooks.get(book
						.getBookName());
				if (value != null) {
					holder.status.setText("正在下载");
					holder.status.setTextColor(Color.BLUE);
				} else {
					holder.status.setTextColor(0xff555555);
					holder.status.setText("未下载");
				}
			}
			holder.intro.setText(book.getBookContent());
			if (!book.isLoad()) {
				// The row position goes into the cover view's tag and also into the task, and a
				// new task is queued each time an unloaded book's row is bound.
				holder.cover.setTag(Integer.valueOf(position));
				BookCoverTask task = new BookCoverTask(holder.cover, book,
						position);
				taskQueue.enqueue(task);
			} else {
				// For a book already marked loaded, the background resource is set to 0, which
				// clears it.
				holder.cover.setBackgroundResource(0);
			}
		}
		return convertView;
	}

	public void shutdown() {
		if (taskQueue != null) {
			taskQueue.stop();
		}
	}

}
