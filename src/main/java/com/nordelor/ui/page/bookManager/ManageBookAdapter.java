/*
 * Feeds the book-manager list from the shared static ManageBookList.allItems, where kind 0 entries
 * are Book rows and kind 2 entries are Note separators. Book rows are reused through a
 * ManageBookHolder kept in the view tag. Each is filled with a cover, the file name with an
 * extension, the read percentage from ManageBookList.formatPercent, the author, and an edit-mode
 * checkbox that mirrors ManageBookList.checkedPositions. Stock covers are the preloaded
 * Page_bookManager cover0Drawable to cover2Drawable, and the row background comes from
 * SkinManager.
 */
package com.nordelor.ui.page.bookManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.bookdb.Book;
import com.nordelor.bookdb.BookItem;
import com.nordelor.bookdb.Note;
import com.nordelor.ui.skin.ColorPalette;
import com.nordelor.ui.skin.SkinManager;

/**
 * 书籍管理列表适配器
 */
public class ManageBookAdapter extends BaseAdapter {
	/**
	 * Owning list; getView uses its context and its formatPercent.
	 */
	final ManageBookList bookList;
	/**
	 * Scratch string for the name being bound; only the last bound row's name remains in it.
	 */
	String displayName;

	final LayoutInflater layoutInflater;

	public ManageBookAdapter(ManageBookList bookList, Context context) {
		this.bookList = bookList;
		layoutInflater = (LayoutInflater) bookList.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return ManageBookList.allItems != null ? ManageBookList.allItems.size() : -1;
	}

	@Override
	public Object getItem(int position) {
		return getBookItem(position);
	}

	public BookItem getBookItem(int position) {
		// Null when allItems is missing or position is at or past its size; getView then returns a
		// null view.
		return ManageBookList.allItems != null
				&& position < ManageBookList.allItems.size() ? (BookItem) ManageBookList.allItems
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookItem item = getBookItem(position);
		if (item == null) {
			convertView = null;
		} else {
			// Only kinds 0 and 2 build a row; any other kind returns convertView unchanged.
			switch (item.kind) {
			case 0:
				Book book = (Book) item;
				ManageBookHolder holder;
				if (convertView == null) {
					convertView = layoutInflater.inflate(
							R.layout.item_booklist_manage, null);
					holder = new ManageBookHolder();
					holder.coverView = (ImageView) convertView
							.findViewById(R.id.cover);
					holder.bookNameView = (TextView) convertView
							.findViewById(R.id.bookName);
					holder.readProgView = (TextView) convertView
							.findViewById(R.id.readProg);
					holder.bookTimeView = (TextView) convertView
							.findViewById(R.id.bookTime);
					holder.checkBox = (CheckBox) convertView
							.findViewById(R.id.book_ckeckbox);
					convertView.setTag(holder);
				} else if (convertView.getTag() == null) {
					convertView = layoutInflater.inflate(
							R.layout.item_booklist_manage, null);
					holder = new ManageBookHolder();
					holder.coverView = (ImageView) convertView
							.findViewById(R.id.cover);
					holder.bookNameView = (TextView) convertView
							.findViewById(R.id.bookName);
					holder.readProgView = (TextView) convertView
							.findViewById(R.id.readProg);
					holder.bookTimeView = (TextView) convertView
							.findViewById(R.id.bookTime);
					holder.checkBox = (CheckBox) convertView
							.findViewById(R.id.book_ckeckbox);
					convertView.setTag(holder);
				} else {
					holder = (ManageBookHolder) convertView.getTag();
				}

				// The background is fetched from the current skin on every bind.
				convertView
						.setBackgroundDrawable(SkinManager.getSkinDrawableForCurrent(bookList.context,"mlist_booklist_bg",R.drawable.mlist_booklist_bg));
				if (book != null) {
					// chapterCount 0, 1 or 2 selects the matching stock cover. For -1, a live
					// bitmap of the book is used; a missing or recycled one falls back to a stock
					// cover picked by Book.randomIndex.
					switch (book.chapterCount) {
					case 1:
						holder.coverView
								.setImageDrawable(Page_bookManager.cover1Drawable);
						break;
					case 2:
						holder.coverView
								.setImageDrawable(Page_bookManager.cover2Drawable);
						break;
					case 0:
						holder.coverView
								.setImageDrawable(Page_bookManager.cover0Drawable);
						break;
					case -1:
						if (book.cover != null && !book.cover.isRecycled()) {
							holder.coverView.setImageBitmap(book.cover);
						} else {
							switch (Book.randomIndex()) {
							case 0:
								holder.coverView
										.setImageDrawable(Page_bookManager.cover0Drawable);
								break;

							case 1:
								holder.coverView
										.setImageDrawable(Page_bookManager.cover1Drawable);
								break;

							case 2:
								holder.coverView
										.setImageDrawable(Page_bookManager.cover2Drawable);
								break;
							}
						}
						break;
					}
					displayName = book.bookName;
					// Extension by groupId: 1 adds .epub, 3 .umd, 4 .pdf and 5 .fb2, and any other
					// id adds nothing; e.g. "Notes" with groupId 1 becomes "Notes.epub".
					switch (book.groupId) {
					case 1:
						displayName += ".epub";
						break;
					case 2:
						// online downloads are shelved as "name.txt" already
						if (!displayName.endsWith(".txt"))
							displayName += ".txt";
						break;
					case 3:
						displayName += ".umd";
						break;
					case 4:
						displayName += ".pdf";
						break;
					case 5:
						displayName += ".fb2";
					default:
						break;
					}
					holder.bookNameView.setText(displayName);
					holder.readProgView.setText(bookList
							.formatPercent(book.readTime) + "%");
					// The bookTime view is given the author.
					holder.bookTimeView.setText(book.author);
					// The checkbox shows only in edit mode. Its state is set on every bind from
					// checkedPositions, so a reused row never carries another position's tick.
					if (Page_bookManager.editMode) {
						holder.checkBox.setVisibility(View.VISIBLE);
						if (ManageBookList.checkedPositions
								.contains(position)) {
							holder.checkBox.setChecked(true);
						} else {
							holder.checkBox.setChecked(false);
						}
					} else {
						holder.checkBox.setVisibility(View.GONE);
					}
				}
				break;
			case 2:
				Note note = (Note) item;
				// A separator is inflated fresh on every call and never tagged, so it is not
				// reused.
				convertView = layoutInflater.inflate(
						R.layout.item_letterspace, null);
				convertView
						.setBackgroundDrawable(SkinManager.getCurrentDrawable(bookList.context,"space_bg", R.drawable.space_bg));
				// These flags stop the separator from reacting like a book row.
				convertView.setClickable(false);
				convertView.setEnabled(false);
				convertView.setFocusable(false);
				convertView.setSelected(false);
				TextView letterspace = (TextView) convertView
						.findViewById(R.id.letter);
				letterspace
						.setTextColor(ColorPalette.bookListLetterspaceTextColor);
				if (note.text != null)
					letterspace.setText(note.text);
				break;
			}
		}
		return convertView;
	}
}
