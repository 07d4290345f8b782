/*
 * Builds the bookstore's Android views. createView picks a view by the runtime type of the page
 * object: an ATOMFeed becomes a scrollable feed list, an Entry becomes a book introduction page,
 * and anything else gives null. createHomePageView builds the home list with an add-bookstore
 * button pinned beneath it. Every view uses the Bookstore instance as its context. The BaseSource
 * passed in is handed to the adapters and pages, which use it for clicks and cover download
 * requests.
 */
package com.nordelor.bookstore.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.bookstore.Bookstore;
import com.nordelor.bookstore.bookstack.BaseSource;
import com.nordelor.bookstore.opds.data.ATOMFeed;
import com.nordelor.bookstore.opds.data.Author;
import com.nordelor.bookstore.opds.data.Entry;
import com.nordelor.ui.skin.SkinManager;

public class BookStoreViewFactory {
	/**
	 * A null page fails both instanceof checks, so it returns null just like an unknown type does,
	 * and callers must handle a null view.
	 */
	public static View createView(Object page,BaseSource downloadListener) {
		View view = null;
		if(page instanceof ATOMFeed){
			view = (View) createFeedListView((ATOMFeed) page,downloadListener);
		}else if(page instanceof Entry){
			view = createIntroductionView((Entry)page,downloadListener);
		}
		return view;
	}
	
	/**
	 * The list sits in a RelativeLayout with a 45dp bottom margin, and the button is 45dp tall and
	 * aligned to the parent's bottom. The button therefore fills the strip the margin leaves free.
	 * The adapter handles both click kinds and also receives the button.
	 */
	public static View createHomePageView(BaseSource downloadListener) {
         BookStoreHomePageListView lv = new BookStoreHomePageListView(Bookstore.getInstance());
         // -1 is MATCH_PARENT for both width and height.
         lv.setLayoutParams(new LinearLayout.LayoutParams(-1,-1));
         lv.setCacheColorHint(Color.parseColor("#00999999"));
         // The later call wins, so the cache color hint ends up as 0.
         lv.setCacheColorHint(0);
         BookStoreAdapter adapter = new BookStoreAdapter(Bookstore.getInstance(), lv,downloadListener);
         lv.setBookAdapter(adapter);
         lv.setDivider(SkinManager.getCurrentBitmapDrawable(Bookstore.getInstance(), "booklist_divider", R.drawable.booklist_divider));
         lv.setVerticalScrollBarEnabled(false);
         lv.setOnItemLongClickListener(adapter);
         lv.setOnItemClickListener(adapter);
         
         ExpRelativeLayout parent = new ExpRelativeLayout(Bookstore.getInstance(),lv);
         parent.setBackgroundDrawable(SkinManager.getSkinDrawableOf(Bookstore.getInstance(), "listbg", R.drawable.listbg));
         RelativeLayout.LayoutParams rlLayout;
         RelativeLayout container = new RelativeLayout(Bookstore.getInstance());
         rlLayout = new RelativeLayout.LayoutParams(-1, -1);
         // 45 is scaled by ReaderSettings.density to turn dp into pixels. For example, at density
         // 2.0 the margin is 90 px, which matches the button height set below.
         rlLayout.setMargins(0, 0, 0, (int) (45 * ReaderSettings.density));
         container.setId(1);
         container.setLayoutParams(rlLayout);
         container.addView(lv);
         
         Button addBookStoreBtn = new Button(Bookstore.getInstance());
         addBookStoreBtn.setBackgroundDrawable(
        		 SkinManager.getSkinDrawableForCurrent(Bookstore.getInstance(), "mbutton_more_skin", R.drawable.mbutton_more_skin));
         addBookStoreBtn.setText(Bookstore.getInstance().getResources().getString(R.string.bookstore_homepage_dialog_addbookstore));
         addBookStoreBtn.setTextSize(16);
         adapter.setAddButton(addBookStoreBtn);
         addBookStoreBtn.setTextColor(0xff4c4c4c);
         // This uses the same 45 * density height as the container's bottom margin, so the button
         // covers the reserved strip without overlapping list rows.
         rlLayout = new RelativeLayout.LayoutParams(-1, (int) (45 * ReaderSettings.density));
         rlLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
         addBookStoreBtn.setLayoutParams(rlLayout);
         parent.addView(container);
         parent.addView(addBookStoreBtn);
         return parent;
	}
	
	/**
	 * The root of the inflated layout must be a TypeListView, or the cast throws
	 * ClassCastException. The FeedListAdapter constructor adds the "more" footer to this list and
	 * requests the first covers.
	 */
	private static View createFeedListView(ATOMFeed feed,BaseSource downloadListener) {
		TypeListView feedList = (TypeListView) ((LayoutInflater) Bookstore
				.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.bookstore_listview_layout, null);
		// -1 is MATCH_PARENT width and -2 is WRAP_CONTENT height.
		feedList.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		feedList.setBackgroundColor(Color.parseColor("#c3c9cd"));
		feedList.setCacheColorHint(Color.parseColor("#00000000"));
		FeedListAdapter adapter = new FeedListAdapter(
				Bookstore.getInstance(), feed,downloadListener,feedList);
		feedList.setOnItemClickListener(adapter);
		feedList.setOnItemLongClickListener(adapter);
		feedList.setVerticalScrollBarEnabled(false);
		feedList.setDivider(BookStoreResources.itemLine);
		feedList.setDividerHeight(2);
		// The list receives its own scroll events, because the adapter's scroll callbacks are
		// empty.
		feedList.setOnScrollListener(feedList);
		feedList.setFeedAdapter(adapter);
		return feedList;
	}
	
	/**
	 * Returns null for a null entry. Otherwise it fills the inflated introduction layout from the
	 * entry's fields and makes the page the handler for touches and clicks. downloadListener must
	 * be non-null, because it is dereferenced for the thumbnail request.
	 */
	private static View createIntroductionView(Entry fd,BaseSource downloadListener) {
		IntroductionPage parent = null;
		if(fd == null){
			return null;
		}
        parent = new IntroductionPage(Bookstore.getInstance());
		// The cast requires the layout's root to be an IntroductionPage.
		parent = (IntroductionPage) ((LayoutInflater) Bookstore
				.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.bookstore_introduction_page_layout, null);
		parent.setOnTouchListener(parent);
		ImageView ivcover = (ImageView)parent.findViewById(R.id.bookimg);
		TextView tvName = (TextView)parent.findViewById(R.id.bookname);
		TextView tvAuthor = (TextView)parent.findViewById(R.id.bookauthor);
		TextView tvSize = (TextView)parent.findViewById(R.id.booksize);
		Button btnDownload = (Button)parent.findViewById(R.id.download);
		TextView refbook =(TextView) parent.findViewById(R.id.somelinkrefbook);
		TextView refauth = (TextView) parent.findViewById(R.id.somelinkrefauthor);
		Resources r = Bookstore.getInstance().getResources();
		refbook.setText(Html.fromHtml("<u>"+r.getString(R.string.bookstore_homepage_aboutauthorbook)+"</u>"));
		refauth.setText(Html.fromHtml("<u>"+r.getString(R.string.bookstore_homepage_aboutbook)+"</u>"));
		// The entry, downloader, button and cover view are all handed to the page before
		// updateDownloadButton runs.
		parent.setEntry(fd);
		parent.setDownloader(downloadListener);
		parent.setDownloadButton(btnDownload);
		parent.setCoverView(ivcover);
		// The cover starts out as BookStoreResources.cover1. The thumbnail request uses the same
		// byte code 2 that FeedListAdapter uses for cover requests.
		ivcover.setImageBitmap(BookStoreResources.cover1);
		parent. updateDownloadButton();
		// A download is requested only when the thumbnail link and its href exist and storage is
		// ready. Without a thumbnail link, storage is never checked.
		if (fd.getThumbnailLink() != null&&fd.getThumbnailLink().href != null&&downloadListener.isStorageReady()) {
			downloadListener.startDownload(fd.getThumbnailLink().href,"" ,
					(byte) 2);
		}
		if(fd.title!=null){
			tvName.setText(fd.title);
		}
		String authorString = "";
		if(fd.authors != null){
			// Names are joined with no separator, so authors "A" and "B" give "AB". buildItems in
			// FeedListAdapter puts "/" between names instead.
			for(int i=0;i<fd.authors.size();i++){
				authorString += ((Author) fd.authors.get(i)).name;
			}
		}
		// With no authors, or a null author list, the layout's own text stays in place.
		if(!authorString.equals("")){
		  tvAuthor.setText(r.getString(R.string.bookstore_homepage_author)+"："+authorString);
		}
		if(fd.publisher != null){
		// The publisher field is shown after the size label and a full-width colon.
		tvSize.setText(r.getString(R.string.bookstore_homepage_size)+"："+fd.publisher);
		}
		btnDownload.setOnClickListener(parent);
		TextView summary = (TextView) parent.findViewById(R.id.summary);
		// The summary falls back from published to updated, then to a fixed resource string.
		if (fd.published != null) {
			summary.setText(fd.published);
		} else if (fd.updated != null) {
			summary.setText(fd.updated);
		} else {
			summary.setText(r.getString(R.string.bookstore_introduction_nojianjie));
		}
		// This lookup finds the same view as refauth, so the plain text set here replaces the
		// underlined text set earlier. The page handles its clicks.
		TextView authorLink = (TextView) parent.findViewById(R.id.somelinkrefauthor);
		authorLink.setText(r.getString(R.string.bookstore_xml_introduction_refbookaboutauthor));
		authorLink.setOnClickListener(parent);
		TextView bookLink = (TextView) parent.findViewById(R.id.somelinkrefbook);
		bookLink.setText(r.getString(R.string.bookstore_xml_introduction_refbook));
		bookLink.setOnClickListener(parent);
		return parent;
	}

	

}
