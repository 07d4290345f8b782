/*
 * Offers three lookups for a keyword: a web search, a Wikipedia search in the device's language,
 * and a translation into that language. showSearchDialog lists the choices through
 * SearchOptionAdapter, and SearchMenuClickListener calls the matching method. Each method
 * URL-encodes the keyword as UTF-8 and opens the built address with an ACTION_VIEW intent. The
 * dialog is static, so only one can be open across instances.
 */
package com.nordelor.ui.page.tipComponent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;

public class SearchMenu {
	Context context = null;
	String keyword = null;
	static AlertDialog dialog = null;
	private int selectedIndex = 0;
	private Configuration configuration = null;
	
	public SearchMenu(Context context, String nameStr) {
		this.context = context;
		keyword = nameStr;
		configuration = this.context.getResources().getConfiguration();
	}
	
	public void searchGoogle() {
		String url = null;
		try {
			url = "http://www.google.com/m?q=" + java.net.URLEncoder.encode(keyword, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(it); 
	}
	
	public void searchWikipedia() {
		String url = null;
		try {
			// The language code picks the Wikipedia subdomain; for example, language en gives
			// en.wikipedia.org.
			url = "http://" + configuration.locale.getLanguage() + ".wikipedia.org/wiki?search=" + java.net.URLEncoder.encode(keyword, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(it); 
	}
	
	public void translateGoogle() {
		String url = null;
		try {
			// The fragment appends auto and the device language after the encoded text; for
			// example, #auto|fr for French.
			url = "http://translate.google.com/m/translate?text=" + java.net.URLEncoder.encode(keyword, "UTF-8") + "#auto|" + configuration.locale.getLanguage();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(it); 
	}

	public void showSearchDialog() {
		if (SearchMenu.dialog != null && SearchMenu.dialog.isShowing()) {
			return;
		}
		AlertDialog.Builder selectBuilder = new AlertDialog.Builder(this.context);
		selectBuilder.setTitle(this.context.getString(R.string.sel_action));
		selectBuilder.setSingleChoiceItems(new SearchOptionAdapter(this), selectedIndex, new SearchMenuClickListener(this));
		SearchMenu.dialog = selectBuilder.create();
		SearchMenu.dialog.show();
	}
}
