/*
 * Turns one or more ATOMFeed pages into list rows. buildItems makes each Entry into a
 * BookStoreItem with joined author names, a placeholder cover and a thumbnail URL, and it records
 * whether the feed has a next page. The constructor adds a "more" footer TextView, and appendFeed
 * and replaceFeed grow or swap the items and then resize that footer. Taps go out through the
 * BaseSource or SourceManager: the footer loads the next page, book entries open their page, and
 * other entries open a subsection or link.
 */
package com.nordelor.bookstore.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.bookstore.Bookstore;
import com.nordelor.bookstore.bookstack.BaseSource;
import com.nordelor.bookstore.bookstack.SourceManager;
import com.nordelor.bookstore.opds.data.ATOMFeed;
import com.nordelor.bookstore.opds.data.Entry;
import com.nordelor.bookstore.opds.data.Author;
import com.nordelor.bookstore.opds.data.Link;

import java.util.ArrayList;

public class FeedListAdapter extends BaseAdapter implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * This is the number of leading items whose covers are requested when the adapter is built.
	 */
	public static int previewLimit = 6;
	/**
	 * This is read once when the class is initialised, so a later change to listViewHeight does
	 * not reach it.
	 */
	public static int footerHeight = BookStoreResources.listViewHeight;
	ATOMFeed feed;
	/**
	 * Holds BookStoreItem objects in display order. The footer takes position items.size().
	 */
	ArrayList items;
	View listView = null;
	protected LayoutInflater inflater = (LayoutInflater) Bookstore.getInstance()
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	public boolean hasMorePages = false;
	BaseSource actionHandler;
	public TextView moreView= new TextView(Bookstore.getInstance());

	public FeedListAdapter(Context context, ATOMFeed feed,
			BaseSource actionHandler, ListView lv) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.feed = feed;
		this.actionHandler = actionHandler;
		// buildItems sets hasMorePages as a side effect, so it must run before the footer check
		// below. The feed must be non-null here.
		this.items = buildItems(feed);
		listView = lv;

		Resources r = Bookstore.getInstance().getResources();
		moreView.setText(r.getString(R.string.bookstore_homepage_listview_item_more));
		moreView.setBackgroundColor(Color.parseColor("#c3c9cd"));
		moreView.setTextColor(0xff4c4c4c);
		moreView.setTextSize(BookStoreResources.bookNameTextSize);
		moreView.setGravity(Gravity.CENTER);
		moreView.setBackgroundResource(R.drawable.bookstore_listview_item_selector);
		lv.addFooterView(moreView);
		// Covers are requested only for the first min(size, previewLimit) items. For example, 10
		// items give 6 requests and 4 items give 4.
		int count = items.size();
		if(count >= previewLimit){
			count = previewLimit;
		}
		// Start loading the covers of the first items right away
		for (int i = 0; i < count; i++) {
			if (((BookStoreItem) items.get(i)).url != null&&actionHandler.isStorageReady()) {
				actionHandler.startDownload(((BookStoreItem) items.get(i)).url, "",
						(byte) 2);
			}
		}
		// The footer is collapsed to height 0 instead of being removed, so it keeps the last list
		// position.
		if(hasMorePages){
			moreView.setHeight(footerHeight);
			moreView.setVisibility(View.VISIBLE);
		}else{
			moreView.setHeight(0);
		}
	}

	/**
	 * buildItems refreshes hasMorePages for the new page before the footer is resized. A null feed
	 * adds nothing and leaves hasMorePages as it was, but it still replaces the stored feed.
	 */
	public void appendFeed(ATOMFeed feed){
		if(feed != null){
			this.items.addAll(buildItems(feed));
		}
		this.feed = feed;
		if(hasMorePages){
			moreView.setHeight(footerHeight);
		}else{
			moreView.setHeight(0);
		}
		notifyDataSetChanged();
	}
	/**
	 * A null feed leaves the items, the feed and the footer unchanged, yet observers are still
	 * notified.
	 */
	public void replaceFeed(ATOMFeed feed){
		if(feed != null){
			this.items.clear();
			this.items.addAll(buildItems(feed));
			this.feed = feed;
			if(hasMorePages){
				moreView.setHeight(footerHeight);
			}else{
				moreView.setHeight(0);
			}
		}
		notifyDataSetChanged();
	}
	
	public int getCount() {
		// Returns -1 only while items is null. The constructor always assigns the list that
		// buildItems returns.
		return this.items != null ? this.items.size() : -1;
	}

	public Object getItem(int position) {
		// Positions at or past the end, such as the footer's, give null.
		return this.items != null && this.items.size() > position ? items.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View listview = null;
		BookViewHolder viewHolder = null;
		BookStoreItem item = (BookStoreItem) getItem(position);
		// This reads items directly instead of going through getItem, so position must be within
		// the list.
		Entry entry = ((BookStoreItem) items.get(position)).catalogData;
		// A row is inflated fresh when there is no recycled view, or when the recycled view
		// carries no holder tag.
		if (convertView == null || convertView.getTag() == null) {
			listview = inflater.inflate(
					R.layout.bookstore_entry_layout, null);
	listview.findViewById(R.id.list).setVisibility(View.VISIBLE);
		viewHolder = new BookViewHolder();
		viewHolder.thumbnails = new ImageView[5];
			viewHolder.cover = (ImageView) listview.findViewById(R.id.bookcover);
			viewHolder.name = (TextView) listview.findViewById(R.id.bookname);
			viewHolder.author=(TextView)listview.findViewById(R.id.bookauthor);
			listview.setTag(viewHolder);
		} else {
			listview = convertView;
			viewHolder = (BookViewHolder) listview.getTag();
		}

		if (item != null) {
			if (viewHolder.cover != null) {
				viewHolder.cover.setImageBitmap(item.cover);
			}
			if (item.brief != null) {
				viewHolder.name.setText(item.brief);
			}
			// The author line is hidden for entries that have no acquisition link; book rows show
			// their authors.
			if(!entry.hasAcquisitionLink()){
				viewHolder.author.setVisibility(View.GONE);
			}else{
				viewHolder.author.setVisibility(View.VISIBLE);
				if(item.icon!=null){
					Resources r = Bookstore.getInstance().getResources();
					// The label string is followed directly by the names that buildItems joined
					// with "/", such as "A/B".
					viewHolder.author.setText(r.getString(R.string.bookstore_homepage_author)+item.icon);
				}
			}
		}
		return listview;
	}

	public void onClick(View view) {

	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}


	/**
	 * Position items.size() is the footer, and any larger position is ignored. Entry positions
	 * open either the entry's page or a source.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position <= items.size()) {
			// The position just past the items is the "more" footer
			if (position == items.size()) {
				if (hasMorePages) {
					// The next page's URL is passed together with its type, which is turned into a
					// string by the "" concatenation. This uses byte code 1, while cover requests
					// use 2.
					actionHandler.startDownload(
							feed.getNextPageUrl().href, ""
									+ feed.getNextPageUrl().type,
									(byte) 1);
				}
			} else {
				Entry fd = ((BookStoreItem) items.get(position)).catalogData;
				// Entries with an acquisition link open their page through the BaseSource.
				if (fd.hasAcquisitionLink()) {
					actionHandler.onPage(fd);
				} else {
					if (fd.getSubsectionLink() != null) {
						// A type-2 subsection link opens its own href. A type-1 subsection link
						// opens the first type-1 link that has an href. Any other type does
						// nothing.
						if (fd.getSubsectionLink().type == 2) {
							SourceManager.getInstance().openSource(fd.getSubsectionLink().href,
									"", (byte) 1, fd.title);
						} else if (fd.getSubsectionLink().type == 1) {
								if(fd != null&&fd.links!=null){
									for (int i = 0; i < fd.links.size(); i++) {
										Link link = (Link) fd.links.get(i);
										if (link.type == 1 && link.href!=null) {
											SourceManager.getInstance().openSource(link.href, "",
													(byte) 2, fd.title);
											break;
										}
									}
								}
						}
					}else{
						// Opens only the first link of type 1 that has an href, as above.
						if(fd != null&&fd.links!=null){
							for (int i = 0; i < fd.links.size(); i++) {
								Link link = (Link) fd.links.get(i);
								if (link.type == 1 && link.href!=null) {
									SourceManager.getInstance().openSource(link.href, "",
											(byte) 2, fd.title);
									break;
								}
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Returns false so the long press is not consumed.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id){
		return false;
	}
	/**
	 * The feed must be non-null, and each entry's authors list must be non-null. Names are joined
	 * with "/": ["A","B","C"] gives "A/B/C", a single "A" gives "A", and no authors give "".
	 */
	public ArrayList buildItems(ATOMFeed feed) {
		ArrayList tmp = new ArrayList();
		// Each call overwrites hasMorePages, so the most recently built feed decides the footer.
		hasMorePages = feed.hasNextPaging();
		for (int i = 0; i < feed.entrys.size(); i++) {
			Entry fd = (Entry) feed.entrys.get(i);
			BookStoreItem bookInfo = new BookStoreItem();
			String icon = "";
			for(int j=0;j<fd.authors.size();j++){
				icon += ((Author) fd.authors.get(j)).name;
				if(j!=fd.authors.size()-1){
					icon += "/";
				}
			}
			bookInfo.catalogData = fd;
			bookInfo.icon = icon;
			bookInfo.brief = fd.title;
			// getView shows brief, which holds the entry title. This title field holds the entry
			// id.
			bookInfo.title = fd.id;
			bookInfo.summary = fd.summary;
			if (fd.published != null) {
				bookInfo.extra = fd.published;
			} else if (fd.updated != null) {
				bookInfo.extra = fd.updated;
			} else {
				bookInfo.extra = null;
			}
			if(fd.hasAcquisitionLink()){
				bookInfo.cover = BookStoreResources.cover0;
			}else{
				bookInfo.cover = BookStoreResources.emptyCover;
			}
			// url stays null when there is no thumbnail, so the constructor requests nothing for
			// that item.
			if (fd.getThumbnailLink() != null) {
				bookInfo.url = fd.getThumbnailLink().href;
			}

			tmp.add(bookInfo);
		}
		return tmp;
	}
	
}
