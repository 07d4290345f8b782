/*
 * Backs the bookstore home-page list: it holds BookStoreEntry rows, first loaded from BookDatabase
 * in the constructor, and renders each row as a name and a cover. setStoreList and
 * replaceStoreList place local entries (record type 1) ahead of non-local ones (type 2). The add
 * button opens an input dialog whose listeners call normalizeUrl, containsUrl and addStore. A long
 * press records selectedPosition and opens the action menu handled by ItemActionListener, which
 * leads to updateSelectedStore or deleteSelectedStore; only non-local entries are changed by
 * those. Each mutation writes through to BookDatabase and then calls notifyDataSetChanged.
 */
package com.nordelor.bookstore.ui;

import android.content.Context;
import android.content.res.Resources;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.bookstore.Bookstore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BookStoreAdapter extends BaseAdapter implements View.OnClickListener,
		AdapterView.OnItemClickListener , AdapterView.OnItemLongClickListener {
	/**
	 * Fixed view id given to the add button so onClick can recognise it; being static, the value
	 * is shared by every adapter.
	 */
	static int addButtonId = -10000;
	/**
	 * Static, so each new adapter replaces the context that every instance uses for row containers
	 * and toasts.
	 */
	private static Context appContext;
	/**
	 * Holds BookStoreEntry objects; ItemActionListener reads it directly together with
	 * selectedPosition.
	 */
	public List items;
	Button addButton = null;
	/**
	 * Index of the last long-pressed row, -1 before any long press; read by updateSelectedStore
	 * and deleteSelectedStore.
	 */
	int selectedPosition = -1;
	LayoutInflater inflater;
	private com.nordelor.bookstore.bookstack.BaseSource storeHelper ;
	public BookStoreHomePageListView listView;
	public BookStoreAdapter(Context c, BookStoreHomePageListView listView,
							com.nordelor.bookstore.bookstack.BaseSource storesHelper) {
		// The field has no initializer, so this always creates the list on construction.
		if (items == null) {
			items = new ArrayList();
		}
		appContext = c;
		// Row layouts are inflated from the Bookstore instance, while the wrapping containers in
		// getView use appContext.
		inflater = LayoutInflater.from(Bookstore.getInstance());
		this.listView = listView;
		storeHelper = storesHelper;
		setStoreList(com.nordelor.bookdb.BookDatabase.getInstance()
				.getBookstores());
	}
	public void setStoreList(ArrayList storesList) {
		// A null list leaves the current rows untouched and skips the refresh.
		if (storesList != null) {
			ArrayList onLineList = new ArrayList();
			items.clear();
			for (int i = 0; i < storesList.size(); i++) {
				com.nordelor.bookdb.Settings2 store = (com.nordelor.bookdb.Settings2) storesList
						.get(i);
				// Type 2 records are collected apart and appended after all type 1 records; other
				// types are skipped. Example: records typed 2,1,2,1 end up ordered 1,1,2,2, each
				// group keeping its relative order.
				if (store.type == 2) {
					BookStoreEntry item = new BookStoreEntry(this);
					item.local = false;
					item.id = store.number;
					item.name = store.title;
					// The record's author field carries the store URL and its cover field carries
					// the extra string.
					item.url = store.author;
					item.extra = store.cover;
					item.bitmap = BookStoreResources.defaultItemCover;
					onLineList.add(item);

				} else if (store.type == 1) {
					BookStoreEntry item = new BookStoreEntry(this);
					item.local = true;
					item.id = store.number;
					item.name = store.title;
					item.url = store.author;
					item.extra = store.cover;
					item.bitmap = BookStoreResources.defaultCover;
					// extra may hold JSON with icon and brief; the literal text "null" counts as
					// absent. A parse error or missing key is printed, and since icon is read
					// first, brief is set only when icon was found too.
					if (item.extra != null && item.extra.length() != 0
							&& !item.extra.equals("null")) {
						JSONObject conf = null;
						try {
							conf = new JSONObject(item.extra);
							item.icon = conf.getString("icon");
							item.brief = conf.getString("brief");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					items.add(item);
				}
			}
			if (onLineList != null) {
				for (int i = 0; i < onLineList.size(); i++) {
					items.add((BookStoreEntry) onLineList.get(i));
				}
			}
			this.notifyDataSetChanged();
		}

	}
	/**
	 * Must be called before the add button can open the dialog, because onClick matches on the id
	 * set here.
	 */
	public void setAddButton(Button b) {
		addButton = b;
		addButton.setId(addButtonId);
		addButton.setOnClickListener(this);
	}
	/**
	 * Only the first entry with this exact URL decides the answer; with no match the result is
	 * false.
	 */
	public boolean isLocalStore(String storeurl) {
		boolean is = false;
		for (int i = 0; i < items.size(); i++) {
			BookStoreEntry item = (BookStoreEntry) items.get(i);
			if (item.url.equals(storeurl)) {
				if (item.local) {
					is = true;
				}
				break;
			}
		}
		return is;
	}
	/**
	 * Replaces the local entries with storesList: keeps the current non-local entries, deletes
	 * every type 1 record from the database, stores each new record as type 1, then re-appends the
	 * kept non-local entries after them. storesList must not be null.
	 */
	public void replaceStoreList(ArrayList storesList) {
		ArrayList onLineList = new ArrayList();
		for (int i = 0; i < items.size(); i++) {
			BookStoreEntry item = (BookStoreEntry) items.get(i);
			if (!item.local) {
				onLineList.add(item);
			}
		}
		items.clear();
		com.nordelor.bookdb.BookDatabase.getInstance().deleteBookstoreByType(
				(byte) 1);
		for (int i = 0; i < storesList.size(); i++) {
			BookStoreEntry item = new BookStoreEntry(this);
			item.id = ((com.nordelor.bookdb.Settings2) storesList.get(i)).number;
			item.name = ((com.nordelor.bookdb.Settings2) storesList.get(i)).title;
			item.url = ((com.nordelor.bookdb.Settings2) storesList.get(i)).author;
			item.local = true;
			item.extra = ((com.nordelor.bookdb.Settings2) storesList.get(i)).cover;
			// Unlike setStoreList, brief and icon come from the record's fontPath and font fields,
			// not from JSON in extra.
			item.brief = ((com.nordelor.bookdb.Settings2) storesList.get(i)).fontPath;
			item.bitmap = BookStoreResources.defaultCover;
			item.icon = ((com.nordelor.bookdb.Settings2) storesList.get(i)).font;
			items.add(item);
			// An icon download starts only when the source reports storage ready; the download
			// type passed is 2.
			if (item.icon != null && storeHelper.isStorageReady()) {
				storeHelper.startDownload(item.icon, "", (byte) 2);
			}
			// The stored copy keeps only id, name, URL and extra with type 1; brief and icon are
			// not written.
			com.nordelor.bookdb.BookDatabase.getInstance().addBookstoreItem(
					new com.nordelor.bookdb.Settings2(item.id, item.name, item.url, item.extra,
							(byte) 1));
		}
		if (onLineList != null) {
			for (int i = 0; i < onLineList.size(); i++) {
				items.add((BookStoreEntry) onLineList.get(i));
			}
		}
		this.notifyDataSetChanged();
	}
	/**
	 * New stores are non-local, show the store cover, and take their id from the value
	 * addBookstoreItem returns.
	 */
	public void addStore(String storeName, String storeUrl) {
		BookStoreEntry entry = new BookStoreEntry(this);
		entry.name = storeName;
		entry.url = storeUrl;
		entry.local = false;
		entry.bitmap = BookStoreResources.defaultStoreCover;
		entry.icon = null;
		entry.extra = null;
		if (items != null) {
			items.add(entry);
		} else {
			items = new ArrayList();
			items.add(entry);
		}
		entry.id = com.nordelor.bookdb.BookDatabase.getInstance().addBookstoreItem(
				new com.nordelor.bookdb.Settings2(entry.name, entry.url,
						entry.extra, (byte) 2));
		this.notifyDataSetChanged();
	}
	/**
	 * Exact, case-sensitive match against every entry's url; storeUrl must be non-null since
	 * equals is called on it.
	 */
	public boolean containsUrl(String storeUrl) {
		boolean is = false;
		for (int i = 0; i < items.size(); i++) {
			BookStoreEntry entry = ((BookStoreEntry) items.get(i));
			if (storeUrl.equals(entry.url)) {
				is = true;
				break;
			}
		}
		return is;
	}
	public String normalizeUrl(String url) {
		String thisUrl = url;
		if (!(thisUrl.startsWith("http") || thisUrl.startsWith("HTTP"))) {
			thisUrl = "http://" + thisUrl;
		}
		return thisUrl;
	}
	/**
	 * Only a non-local selected entry is renamed, in memory and in the database; for a local entry
	 * nothing changes but the list is still refreshed.
	 */
	public void updateSelectedStore(String name, String url) {
		if (selectedPosition < items.size()) {
			BookStoreEntry entry = ((BookStoreEntry) items.get(selectedPosition));
			if (!entry.local) {
				entry.name = name;
				entry.url = url;
				com.nordelor.bookdb.BookDatabase.getInstance().updateBookstore(
						entry.id, name, url);
			}
		} else {
			Toast.makeText(appContext, "index out of size ", 0);
		}
		this.notifyDataSetChanged();
	}
	/**
	 * Nothing happens when no row was selected, the index is past the end, or the entry is local.
	 */
	public void deleteSelectedStore() {
		if (selectedPosition != -1 && selectedPosition < items.size()) {
			BookStoreEntry entry = ((BookStoreEntry) items
					.get(selectedPosition));
			if (!entry.local) {
				com.nordelor.bookdb.BookDatabase.getInstance().deleteBookstore(
						((BookStoreEntry) items.get(selectedPosition)).id);
				items.remove(selectedPosition);
				this.notifyDataSetChanged();
				this.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Removes every entry whose URL equals removeUrl, deleting each from the database; i--
	 * re-checks the same index because removal shifts the next entry into it.
	 */
	public void removeStoreByUrl(String removeUrl) {
		for (int i = 0; i < items.size(); i++) {
			BookStoreEntry entry = ((BookStoreEntry) items.get(i));
			if (entry.url.equals(removeUrl)) {
				com.nordelor.bookdb.BookDatabase.getInstance().deleteBookstore(
						entry.id);
				items.remove(i);
				i--;
			} else {
				Toast.makeText(appContext, " NO  ", 0);
			}
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : -1;
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end give null instead of throwing.
		return items != null && items.size() > position ? items.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when earlier rows are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookStoreViewHolder holder;
		// Reuses a recycled row only when it carries a holder from an earlier call; otherwise
		// builds a vertical LinearLayout wrapping the inflated item layout and stores the holder
		// as its tag.
		if (convertView != null && convertView.getTag() != null) {
			holder = (BookStoreViewHolder) convertView.getTag();
		} else {
			holder = new BookStoreViewHolder(this);
			LinearLayout settingItemLayout = new LinearLayout(appContext);
			convertView = settingItemLayout;
			settingItemLayout.setOrientation(LinearLayout.VERTICAL);
			View layout = inflater.inflate(
					R.layout.bookstore_homepage_item_layout, null);
			RelativeLayout bookstoreItemLayout = (RelativeLayout) layout;
			holder.nameView = (TextView) bookstoreItemLayout
					.findViewById(R.id.bookstorename);
			holder.cover = (ImageView) bookstoreItemLayout
					.findViewById(R.id.bookstorecover);
			settingItemLayout.addView(bookstoreItemLayout);
			convertView.setTag(holder);
		}
		holder.nameView.setText(((BookStoreEntry) items.get(position)).name);
		// Entries without a bitmap fall back to the default cover.
		if (((BookStoreEntry) items.get(position)).bitmap != null) {
			holder.cover.setImageBitmap(((BookStoreEntry) items.get(position)).bitmap);
		} else {
			holder.cover.setImageBitmap(BookStoreResources.defaultCover);
		}
		holder.position = position;
		return convertView;
	}

	@Override
	public void onClick(View v) {
		Resources r = Bookstore.getInstance().getResources();
		// Only the add button, identified by addButtonId, opens the dialog; clicks on other views
		// are ignored.
		if (v.getId() == addButtonId) {
			View layout = inflater.inflate(R.layout.bookstore_addstore_dialog,
					null);
			EditText nameEdit = (EditText) layout
					.findViewById(R.id.bookStoreName);
			EditText urlEdit = (EditText) layout.findViewById(R.id.bookStoreUrl);
			nameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
			urlEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
			// The confirm and cancel listeners control dismissal through the dialog's mShowing
			// flag, so a rejected entry keeps this dialog open.
			new android.app.AlertDialog.Builder(Bookstore.getInstance())
					.setTitle(
							r.getString(R.string.bookstore_homepage_dialog_addbookstore))
					.setView(layout)
					.setPositiveButton(
							r.getString(R.string.bookstore_homepage_dialog_ok) ,
							new AddStoreConfirmListener(this, nameEdit, urlEdit))
					.setNegativeButton(
							r.getString(R.string.bookstore_homepage_dialog_cancel),
							new AddStoreCancelListener(this)).show();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view,
			int position, long id) {
		// The long-pressed position is kept for ItemActionListener and the edit and delete
		// listeners behind it; local stores get no menu, yet returning true still consumes the
		// press.
		selectedPosition = position;
		if (!((BookStoreEntry) items.get(selectedPosition)).local) {
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
					Bookstore.getInstance());
			builder.setItems(R.array.action, new ItemActionListener(this));
			builder.create().show();
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// Opens the store's URL under its name through SourceManager; the mode byte passed is 1.
		if (items.get(position) != null) {
			com.nordelor.bookstore.bookstack.SourceManager.getInstance()
					.openSource(
							((BookStoreEntry) items.get(position)).url,
							"",
							(byte) 1,
							((BookStoreEntry) items.get(position)).name);
			
		}
	}

}
