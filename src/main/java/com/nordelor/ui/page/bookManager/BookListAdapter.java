/*
 * Feeds the rows of a BookListView from the shared static BookListView.bookItems list, which mixes
 * books (kind 0) and text separator notes (kind 2). getView finds each entry through getBookItem.
 * For a book it reuses or inflates a row whose views sit in a BookListHolder. It then fills in the
 * cover, the file name with an extension, the read percentage and the author, plus a checkbox in
 * Page_bookManager.editMode whose state comes from BookListView.checkedPositions. Text colours
 * come from ColorPalette and images from SkinManager, so the rows follow the current skin.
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
 * 书籍列表适配器
 */
public class BookListAdapter extends BaseAdapter {
	/**
	 * Owning list view; getView uses its context and its formatPercent.
	 */
	final BookListView bookListView;
	/**
	 * Scratch string for the name built during each book bind; it only holds the name of the row
	 * bound last.
	 */
	String displayName;

	final LayoutInflater layoutInflater;

	public BookListAdapter(BookListView bookListView, Context context) {
		this.bookListView = bookListView;
		// The inflater comes from the list view's own context.
		layoutInflater = (LayoutInflater) bookListView.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return BookListView.bookItems != null ? BookListView.bookItems.size()
				: -1;
	}

	@Override
	public Object getItem(int position) {
		return getBookItem(position);
	}

	public BookItem getBookItem(int position) {
		// Returns null when the list is missing or position is at or past its end; getView turns
		// that into a null row.
		return BookListView.bookItems != null
				&& position < BookListView.bookItems.size() ? (BookItem) BookListView.bookItems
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
			// Kind 0 builds a book row and kind 2 a separator; any other kind returns convertView
			// as it came in.
			switch (item.kind) {
			case 0:
				Book book = (Book) item;
				BookListHolder holder;
				if (convertView == null) {
					convertView = layoutInflater.inflate(
							R.layout.item_booklist_manage, null);
					holder = new BookListHolder();
					holder.coverView = (ImageView) convertView
							.findViewById(R.id.cover);
					holder.bookNameView = (TextView) convertView
							.findViewById(R.id.bookName);
					// Text colours are set only when a row is created, so a reused row keeps the
					// colours it got then.
					holder.bookNameView
							.setTextColor(ColorPalette.bookListBookNameTextColor);
					holder.readProgView = (TextView) convertView
							.findViewById(R.id.readProg);
					holder.readProgView
							.setTextColor(ColorPalette.bookListReadProgTextColor);
					holder.bookTimeView = (TextView) convertView
							.findViewById(R.id.bookTime);
					holder.bookTimeView
							.setTextColor(ColorPalette.bookListBookTimeTextColor);
					holder.checkBox = (CheckBox) convertView
							.findViewById(R.id.book_ckeckbox);
					convertView.setTag(holder);
				} else if (convertView.getTag() == null) {
					convertView = layoutInflater.inflate(
							R.layout.item_booklist_manage, null);
					holder = new BookListHolder();
					holder.coverView = (ImageView) convertView
							.findViewById(R.id.cover);
					holder.bookNameView = (TextView) convertView
							.findViewById(R.id.bookName);
					holder.bookNameView
							.setTextColor(ColorPalette.bookListBookNameTextColor);
					holder.readProgView = (TextView) convertView
							.findViewById(R.id.readProg);
					holder.readProgView
							.setTextColor(ColorPalette.bookListReadProgTextColor);
					holder.bookTimeView = (TextView) convertView
							.findViewById(R.id.bookTime);
					holder.bookTimeView
							.setTextColor(ColorPalette.bookListBookTimeTextColor);
					holder.checkBox = (CheckBox) convertView
							.findViewById(R.id.book_ckeckbox);
					convertView.setTag(holder);
				} else {
					holder = (BookListHolder) convertView.getTag();
				}

				// The background is fetched from the current skin on every bind, not just at
				// inflation.
				convertView
						.setBackgroundDrawable(SkinManager.getSkinDrawableForCurrent(bookListView.context,"mlist_booklist_bg",R.drawable.mlist_booklist_bg));
				if (book != null) {
					// chapterCount 0, 1 and 2 pick the matching skinned stock cover. -1 uses the
					// book's own bitmap, or a stock cover chosen by Book.randomIndex when the book
					// has none.
					switch (book.chapterCount) {
					case 1:
						holder.coverView.setImageDrawable(SkinManager
								.getCurrentBitmapDrawable(bookListView.getContext(), "cover1", R.drawable.cover1));
						break;
					case 2:
						holder.coverView.setImageDrawable(SkinManager
								.getCurrentBitmapDrawable(bookListView.getContext(), "cover2", R.drawable.cover2));
						break;
					case 0:
						holder.coverView.setImageDrawable(SkinManager
								.getCurrentBitmapDrawable(bookListView.getContext(), "cover0", R.drawable.cover0));
						break;
					case -1:
						if (book.cover == null) {
							switch (Book.randomIndex()) {
							case 0:
								holder.coverView
										.setImageDrawable(SkinManager.getCurrentBitmapDrawable(bookListView.getContext(), "cover0",
												R.drawable.cover0));
								break;

							case 1:
								holder.coverView
										.setImageDrawable(SkinManager.getCurrentBitmapDrawable(bookListView.getContext(), "cover1",
												R.drawable.cover1));
								break;

							case 2:
								holder.coverView
										.setImageDrawable(SkinManager.getCurrentBitmapDrawable(bookListView.getContext(), "cover2",
												R.drawable.cover2));
								break;
							}
						} else {
							// A recycled bitmap can no longer be drawn, so it is not set.
							if (!book.cover.isRecycled())
								holder.coverView.setImageBitmap(book.cover);
						}
						break;
					}
					displayName = book.bookName;
					// groupId picks the extension shown after the name: 1 adds .epub, 3 .umd, 4
					// .pdf and 5 .fb2, and any other id adds nothing; for example "Dune" with
					// groupId 4 shows "Dune.pdf".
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
					// Shows whatever the list view's formatPercent returns for readTime, followed
					// by a percent sign.
					holder.readProgView.setText(bookListView
							.formatPercent(book.readTime) + "%");
					// The bookTime view is given the author.
					holder.bookTimeView.setText(book.author);
					// Outside edit mode the checkbox is removed from the layout. Inside it, the
					// checked state is set again on every bind from checkedPositions, because the
					// row view may have shown another position before.
					if (Page_bookManager.editMode) {
						holder.checkBox.setVisibility(View.VISIBLE);
						if (BookListView.checkedPositions.contains(position)) {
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
				// A separator is inflated anew on every call and never tagged, so it is never
				// reused as a book row.
				convertView = layoutInflater.inflate(
						R.layout.item_letterspace, null);
				convertView
						.setBackgroundDrawable(SkinManager.getCurrentDrawable(bookListView.getContext(),"space_bg", R.drawable.space_bg));
				// These flags keep the separator from being tapped or selected like a book.
				convertView.setClickable(false);
				convertView.setEnabled(false);
				convertView.setFocusable(false);
				convertView.setSelected(false);
				TextView letterspace = (TextView) convertView
						.findViewById(R.id.letter);
				letterspace
						.setTextColor(ColorPalette.bookListLetterspaceTextColor);
				// A null note text leaves the layout's default text.
				if (note.text != null)
					letterspace.setText(note.text);
				break;
			}
		}
		// Null when the position had no entry.
		return convertView;
	}
}
