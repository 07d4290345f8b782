/*
 * Supplies the browser's list rows from BookInfo items, using each item's getSize value as a kind
 * code that picks the icon and which text lines and checkbox show. Rows are recycled through
 * ViewHolder tags. Checked rows live in checkedPositions, which CheckClickListener edits directly.
 * Both that listener and notifyDataSetChanged keep the browser's import button label in step with
 * the checked count.
 */
package com.nordelor.ui.importdir;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordelor.bookdb.BookInfo;
import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.cbbook.DirBrowser;
import com.nordelor.ui.skin.ColorPalette;
import com.nordelor.ui.skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the import directory list; each item is a BookInfo, and checkedPositions holds
 * row positions as Integer objects.
 */
public class FileListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * The list passed in by the caller is kept and mutated as is, so the caller and this adapter
	 * share it.
	 */
	private List items;
	DirBrowser browser = null;

	/**
	 * Entries are row indexes into items, so inserting or reordering items leaves them pointing at
	 * whatever row now holds that index.
	 */
	List<Integer> checkedPositions = new ArrayList<Integer>();// 记录选择的position

	public FileListAdapter(DirBrowser dircBrowser, int showanimation,
			List documents) {
		this.browser = dircBrowser;
		items = documents;
		inflater = dircBrowser.getLayoutInflater();
	}

	/**
	 * No refresh happens here; call notifyDataSetChanged afterwards so the list and the import
	 * button label update.
	 */
	public void addItem(BookInfo it) {
		items.add(it);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated, skinned and wired to a holder only once, then reused through its
		// tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dirlist_item, null);
			convertView.setBackgroundDrawable(SkinManager
					.getSkinDrawableForCurrent(browser, "mlist_filebrowser",
							R.drawable.mlist_filebrowser));
			holder = new ViewHolder(this);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.ImageView01);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.TextView01);
			holder.nameView.setTextColor(ColorPalette.dirListTextView01TextColor);
			holder.sizeView = (TextView) convertView
					.findViewById(R.id.TextView02);
			holder.sizeView.setTextColor(ColorPalette.dirListTextView02TextColor);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.TextView03);
			holder.timeView.setTextColor(ColorPalette.dirListTextView03TextColor);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.file_ckeckbox);

			// Placeholder icon; the switch below overwrites it on every bind.
			holder.icon.setImageDrawable(browser.folderIcon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String name = (((BookInfo) items.get(position)).getTitle());
		// The size field acts as a kind code: -1 gets the folder icon, status and URL, and a click
		// listener on its checkbox; 0 gets the go-back icon; 1 to 5 get the epub, txt, umd, pdf
		// and fb2 icons plus the URL; any other value gets the folder icon.
		int text = (((BookInfo) items.get(position)).getSize());
		holder.nameView.setText(name);
		switch (text) {
		case -1:
			holder.icon.setImageDrawable(browser.folderIcon);
			holder.sizeView.setText("("
					+ ((BookInfo) items.get(position)).getStatus() + ")");
			holder.timeView
					.setText(((BookInfo) items.get(position)).getUrl());
			holder.checkBox.setOnClickListener(new CheckClickListener(this, position));
			break;
		case 0:
			holder.icon.setImageDrawable(browser.gobackIcon);
			break;
		case 1:
			holder.icon.setImageDrawable(browser.epubIcon);
			holder.timeView
					.setText(((BookInfo) items.get(position)).getUrl());
			break;
		case 2:
			holder.icon.setImageDrawable(browser.txtIcon);
			holder.timeView
					.setText(((BookInfo) items.get(position)).getUrl());
			break;
		case 3:
			holder.icon.setImageDrawable(browser.umdIcon);
			holder.timeView
					.setText(((BookInfo) items.get(position)).getUrl());
			break;
		case 4:
			holder.icon.setImageDrawable(browser.pdfIcon);
			holder.timeView
					.setText(((BookInfo) items.get(position)).getUrl());
			break;
		case 5:
			holder.icon.setImageDrawable(browser.fb2Icon);
			holder.timeView
					.setText(((BookInfo) items.get(position)).getUrl());
			break;
		default:
			holder.icon.setImageDrawable(browser.folderIcon);
		}
		// The static selectMode flag changes only -1 rows, whose checkbox becomes visible and
		// clickable; 0 rows hide all extras and other codes show a non-clickable checkbox in both
		// modes.
		if (DirBrowser.selectMode) {
			switch (text) {
			case -1:
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.checkBox.setClickable(true);
				holder.sizeView.setVisibility(View.VISIBLE);
				holder.timeView.setVisibility(View.VISIBLE);
				break;
			case 0:
				holder.checkBox.setVisibility(View.GONE);
				holder.sizeView.setVisibility(View.GONE);
				holder.timeView.setVisibility(View.GONE);
				break;
			default:
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.checkBox.setClickable(false);
				holder.sizeView.setVisibility(View.GONE);
				holder.timeView.setVisibility(View.VISIBLE);
			}
		} else {
			switch (text) {
			case -1:
				holder.checkBox.setVisibility(View.GONE);
				holder.sizeView.setVisibility(View.VISIBLE);
				holder.timeView.setVisibility(View.VISIBLE);
				break;
			case 0:
				holder.checkBox.setVisibility(View.GONE);
				holder.sizeView.setVisibility(View.GONE);
				holder.timeView.setVisibility(View.GONE);
				break;
			default:
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.checkBox.setClickable(false);
				holder.sizeView.setVisibility(View.GONE);
				holder.timeView.setVisibility(View.VISIBLE);
			}
		}

		// The int is autoboxed to Integer, so it matches the entries CheckClickListener stores.
		if (checkedPositions.contains(position)) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		// The skinned checkbox drawable is reapplied on every bind, not only when the row is
		// created.
		holder.checkBox.setButtonDrawable(SkinManager
				.getSkinDrawableForCurrent(browser, "checkbox_selector",
						R.drawable.checkbox_selector));
		return convertView;
	}

	/**
	 * obj must be a row's tag, that is a ViewHolder; any other object throws ClassCastException.
	 */
	public static CheckBox checkBoxOf(Object obj) {
		return ((ViewHolder) obj).checkBox;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the live list itself, so callers' changes affect which rows show as checked.
	 */
	public List<Integer> getCheckedPositions() {
		return this.checkedPositions;
	}

	/**
	 * The button is relabelled before the list refreshes; for example, two checked rows give the
	 * import_book text followed by "(2)".
	 */
	@Override
	public void notifyDataSetChanged() {
		if (checkedPositions.size() > 0) {
			browser.importButton.setText(browser.getString(R.string.import_book)
					+ "(" + checkedPositions.size() + ")");
		} else {
			browser.importButton.setText(R.string.import_book);
		}
		super.notifyDataSetChanged();
	}
}
