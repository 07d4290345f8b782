/*
 * Book search screen. Pressing search encodes the current keyword as GB2312, appends it to a fixed
 * query prefix and starts a CheckedBookListTask, with this activity as the SearchResultListener
 * that receives the outcome. Results are sorted by name and shown through a BookListAdapter: the
 * first non-empty result creates the adapter, and later results refill the same list. Tapping a
 * row opens MFBookDetailActivity with the book as a Parcelable. The searching flag blocks a second
 * search while one runs, and a counter in the "Setting" preferences limits the cover caching hint
 * to a single showing.
 */
package com.nordelor.ireader;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.util2.ActivityLauncher;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MFBookSearchActivity extends Activity implements TextWatcher,
		View.OnClickListener, AdapterView.OnItemClickListener, SearchResultListener {

	/**
	 * Starts as an empty ArrayList, is replaced by a synchronized wrapper of the first result, and
	 * from then on is shared with the adapter by reference.
	 */
	private List books = new ArrayList();

	private CheckedBookListTask searchTask;
	private EditText searchEditText;
	private ImageView refreshButton;
	private ListView bookListView;
	private ProgressBar loadingBar;

	private SharedPreferences prefs;

	/**
	 * Mirrors the edit text after every change; it starts empty, so pressing search before typing
	 * only shows the enter-a-keyword prompt.
	 */
	private String keyword = "";
	private String bookType;
	private String searchUrlPrefix;
	/**
	 * Loaded from preferences, so the cover caching hint stays shown once across launches.
	 */
	private int toastShownCount;
	private boolean searching;

	private BookListAdapter adapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fm_book_search);

		searchUrlPrefix = "http://www.novels.example/list.aspx?method=GetSreach&K=";
		searchEditText = (EditText) this.findViewById(R.id.et_search);
		searchEditText.addTextChangedListener(this);
		this.findViewById(R.id.iv_left_action_bar).setOnClickListener(this);

		bookListView = (ListView) this.findViewById(R.id.book_list);
		loadingBar = (ProgressBar) this.findViewById(R.id.pb_loading);
		refreshButton = (ImageView) this.findViewById(R.id.refresh);
		refreshButton.setOnClickListener(this);

		// The list, progress bar and refresh button stay hidden until a search runs.
		refreshButton.setVisibility(View.GONE);
		loadingBar.setVisibility(View.GONE);
		bookListView.setOnItemClickListener(this);
		bookListView.setVisibility(View.GONE);

		this.findViewById(R.id.iv_search_ok).setOnClickListener(this);

		prefs = getSharedPreferences("Setting", MODE_PRIVATE);
		toastShownCount = prefs.getInt("show_toast_count_key", 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left_action_bar:
			finish();
			break;

		case R.id.iv_search_ok:
			if (searching) {
				Toast.makeText(MFBookSearchActivity.this, "正在加载...",
						Toast.LENGTH_SHORT).show();
			} else if (keyword == null || keyword.equals("")) {
				Toast.makeText(MFBookSearchActivity.this, "请输入关键字",
						Toast.LENGTH_SHORT).show();
			} else {
				String key = this.keyword;
				String encodedKey;
				try {
					// ASCII letters pass through unchanged, a space becomes "+", and each Chinese
					// character becomes two %XX bytes.
					encodedKey = URLEncoder.encode(key, "GB2312");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					// If the charset is unavailable, the raw keyword is appended without encoding.
					encodedKey = key;
				}
				String query = searchUrlPrefix + encodedKey;
				searchTask = new CheckedBookListTask(MFBookSearchActivity.this,
						query);
				searchTask.execute();
				// The flag is set only once the task has started, and the screen switches to the
				// progress bar.
				searching = true;
				refreshButton.setVisibility(View.GONE);
				bookListView.setVisibility(View.GONE);
				loadingBar.setVisibility(View.VISIBLE);
				Toast.makeText(MFBookSearchActivity.this, "开始搜索：" + this.keyword,
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	private void showCacheTip() {
		Toast.makeText(MFBookSearchActivity.this, "采用缓存技术，封面图片仅加载一次",
				Toast.LENGTH_SHORT).show();
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The position is checked against the current list size before the list is read.
		if (books != null && books.size() > position) {
			MFBook book = (MFBook) books.get(position);
			Bundle bundle = new Bundle();
			bundle.putParcelable("clicl_book_key", book);
			bundle.putString("book_type_text_key", bookType);
			ActivityLauncher
					.launch(this, MFBookDetailActivity.class, bundle);
		}
	}

	public void onSearchFailed() {
		if (adapter == null) {
			refreshButton.setVisibility(View.GONE);
			bookListView.setVisibility(View.GONE);
			loadingBar.setVisibility(View.GONE);
		}
		loadingBar.setVisibility(View.GONE);
		bookListView.setVisibility(View.VISIBLE);
		// Clearing the flag lets the user start another search.
		searching = false;

		Toast.makeText(this, "网络异常，请检查您的网络连接!", Toast.LENGTH_SHORT).show();
	}

	public void onSearchResults(List objList) {
		this.searching = false;
		// An empty result leaves the previous list as it was and shows it again.
		if (objList.isEmpty()) {
			loadingBar.setVisibility(View.GONE);
			bookListView.setVisibility(View.VISIBLE);
			Toast.makeText(this, "搜索不到相关书籍!", Toast.LENGTH_SHORT).show();
		} else {
			// Results are sorted before they reach the adapter, in both branches below.
			Collections.sort(objList, new SearchNameComparator(this));
			if (adapter == null) {
				// The first result list itself is wrapped and handed to the adapter, so later
				// searches change that same list in place.
				this.books = Collections.synchronizedList(objList);
				adapter = new BookListAdapter(this);
				adapter.setBooks(this.books);
				bookListView.setAdapter(adapter);

				// the cover caching hint is shown only once
				if (toastShownCount < 1) {
					toastShownCount++;
					// The new count is committed right away, so the hint is not shown again on
					// later launches.
					prefs.edit().putInt("show_toast_count_key", toastShownCount)
							.commit();
					showCacheTip();
				}
			} else {
				// clear and addAll keep the list object the adapter already holds, and
				// notifyDataSetChanged redraws the rows.
				this.books.clear();
				this.books.addAll(objList);
				this.adapter.setBooks(books);
				this.adapter.notifyDataSetChanged();
			}

			refreshButton.setVisibility(View.GONE);
			loadingBar.setVisibility(View.GONE);
			bookListView.setVisibility(View.VISIBLE);
		}
	}

	protected void onDestroy() {
		// Teardown detaches the adapter, stops its cover runner, drops its list and cancels any
		// search task still held.
		super.onDestroy();
		searchEditText = null;
		bookListView.setAdapter(null);
		if (adapter != null) {
			adapter.shutdown();
			adapter.setBooks(null);
		}
		if (searchTask != null) {
			searchTask.cancel(true);
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * s is checked for null before the keyword is replaced.
	 */
	public void afterTextChanged(Editable s) {
		if (s != null) {
			this.keyword = s.toString();
		}
	}

	@Override
	public void onSearchCancelled() {
	}

}
