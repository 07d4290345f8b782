package com.nordelor.bookstore.bookstack;

import android.view.View;

import com.nordelor.bookdb.Settings2;
import com.nordelor.bookstore.Bookstore;
import com.nordelor.bookstore.ui.BookStoreViewFactory;
import com.nordelor.bookstore.util.CommonUtils;
import com.nordelor.net.Request;
import com.nordelor.net.http.RequestTask;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookstackLoader extends BaseSource {
	public BookstackLoader(Request entry) {
		super(entry);
		views = new ArrayList<View>(2);
	}

	@Override
	protected byte getType() {
		return 3;
	}

	@Override
	protected void loadContent() {
		// v stays null for any other URL, so nothing is shown or registered, yet loaded is still
		// set to true at the end.
		View v = null;
		if ("local://bookstore".equals(entry.getUrl()))
			v = BookStoreViewFactory.createHomePageView(this);
		if (v != null) {
			views.add(v);
			// The previous source is cleared before this view joins the shared source frame; after
			// that, history is pushed and this loader becomes the current source.
			clearCurrentSource();
			Bookstore.getSourceFrame().addView(v);
			pushHistory();
			SourceManager.getInstance().setCurrentSource(this);
			if ("local://bookstore".equals(entry.getUrl())) {
				onBookstoreShown();
			}
		}
		loaded = true;
	}

	private void onBookstoreShown() {
	}

	@Override
	protected boolean handleResponse(RequestTask rt) {
		JSONObject jo;
		String sresult = null;
		int contentLength;
		byte[] bytes;
		try {
			DataInputStream dis = rt.input;
			// the leading int of the response is not used
			dis.readInt();
			bytes = CommonUtils.readAll(dis);
			sresult = new String(bytes, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// A read error or an empty body returns false, as does a body without a "bookstacks" array
		// below.
		if (sresult == null || sresult.length() == 0) {
			return false;
		}
		JSONArray jraw;
		try {
			jo = new JSONObject(sresult);
			jraw = jo.getJSONArray("bookstacks");
		} catch (JSONException e1) {
			e1.printStackTrace();
			return false;
		}
		contentLength = jraw.length();
		if (contentLength > 0) {
			List<Settings2> items = new ArrayList<Settings2>();
			// Each element maps id to number, name to title, url to author, the info object's JSON
			// text to cover, info.icon to font and info.brief to fontPath; a missing key leaves
			// its field at the default, but an element that is not an object or lacks info is
			// skipped.
			for (int i = 0; i < contentLength; i++) {
				JSONObject joo;
				JSONObject job;
				try {
					joo = jraw.getJSONObject(i);
				} catch (JSONException e1) {
					e1.printStackTrace();
					continue;
				}
				Settings2 item = new Settings2();
				try {
					item.number = (joo.getInt("id"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				try {
					item.title = (joo.getString("name"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				try {
					item.author = (joo.getString("url"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				try {
					job = joo.getJSONObject("info");
				} catch (JSONException e1) {
					e1.printStackTrace();
					continue;
				}
				item.cover = (job.toString());
				try {
					item.font = (job.getString("icon"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				try {
					item.fontPath = (job.getString("brief"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				items.add(item);
			}
			// An empty array posts nothing yet still returns true.
			final ResultPoster ipm = new ResultPoster(this, items);
			Bookstore.getInstance().runOnUiThread(ipm);
		}
		return true;
	}

}
