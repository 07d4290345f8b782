/*
 * Lists the charsets the Java runtime offers, ordered for the device's country, in a single-choice
 * dialog whose rows preview the current book's header bytes in each charset. The constructor fixes
 * the order and the starting selection. showDialog rebuilds the previews and drops charsets that
 * fail to decode. It then shows the dialog, using EncodingAdapter for the rows and
 * EncodingClickListener for the choice. The dialog and the selected index are static, so all
 * instances share them.
 */
package com.nordelor.ui.page.tipComponent;

import android.app.AlertDialog;
import android.content.Context;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.reader.ReaderController;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.util2.TextPreviewList;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.SortedMap;

public class EncodingDialog {
	Context context = null;
	LinkedList charsets = null;
	TextPreviewList previewList = null;	
	int charsetCount = 0;
	static AlertDialog dialog = null;
	private static final String chineseCharsets[] = {
		"GBK", "GB2312", "BIG5", "x-ibm-1383_P110-1999"
	};
	private static final String koreanCharsets[] = {
		"EUC-KR"
	};
	private static final String japaneseCharsets[] = {
		"EUC-JP", "ISO-2022-JP", "Shift_JIS"
	};
	/**
	 * Kept between showings; the click listener overwrites it with the tapped row.
	 */
	static int selectedCharsetIndex = 0;
	private EncodingAdapter adapter;
	
	public EncodingDialog(Context context) {
		this.context = context;
		adapter = new EncodingAdapter(this);
		charsets = new LinkedList();
		SortedMap charsetmap = Charset.availableCharsets();
		String country = Locale.getDefault().getCountry();
		String preferredCharsets[] = null;
		if (country.equalsIgnoreCase("CN") || country.equalsIgnoreCase("TW") || country.equalsIgnoreCase("HK"))
			preferredCharsets = chineseCharsets;
		else
			if (country.equalsIgnoreCase("KR"))
				preferredCharsets = koreanCharsets;
			else
				if (country.equalsIgnoreCase("JP"))
					preferredCharsets = japaneseCharsets;
		// charsets preferred for the locale and UTF-8 go to the front of the list
		String charset;
	    // Each match is inserted at index 0, so matches end up ahead of all others in reverse
	    // sorted order. For country CN, with GB2312, GBK and UTF-8 met in that order, the list
	    // starts UTF-8, GBK, GB2312.
	    for(Iterator iterator = charsetmap.keySet().iterator(); iterator.hasNext();) {
			charset = (String)iterator.next();
			if (preferredCharsets != null && containsIgnoreCase(preferredCharsets, charset))
				charsets.add(0, charset);
			else
				if (charset.equalsIgnoreCase("UTF-8"))
					charsets.add(0, charset);
				else
					charsets.add(charset);
		}	
		charsetCount = charsets.size();
		previewList = new TextPreviewList();
		// The selection moves only on an exact name match; with no match or a null result, the
		// earlier static index is kept.
		String curCharset = ReaderController.getInstance().getText();
	    for (int i = 0; i < charsets.size(); i++)
	    	if (curCharset != null && curCharset.equals(charsets.get(i)))
	    		selectedCharsetIndex = i;
	}
	
	private static boolean containsIgnoreCase(String charsets[], String curCharset) {
		boolean result = false;
		for(int i = 0; i < charsets.length; i++)
			if (charsets[i].equalsIgnoreCase(curCharset))
				result = true;
		return result;
	}

	public void showDialog() {
		// A call while the dialog is up returns before the previews are touched, so the visible
		// list keeps its data.
		if (EncodingDialog.dialog != null && EncodingDialog.dialog.isShowing())
			return;
		previewList.clear();
		byte header[] = ReaderController.getInstance().readHeader();
		// Without header bytes or charsets, nothing is shown.
		if (charsets == null || charsetCount <= 0 || header == null || header.length <= 0)
			return;
		String sample = null;
		// The adapter reads charsets and previews by the same index: a charset that cannot decode
		// leaves both lists, and the loop stays on the index that the next charset shifted into.
		for(int i = 0; i < charsetCount; i++) {
			String charset = (String)charsets.get(i);
			sample = null;
			try {
				sample = new String(header, charset);
			} catch(UnsupportedEncodingException e) {
				charsets.remove(i);
				charsetCount--;
				i--;
				e.printStackTrace();
			}
			if (sample != null) {
				sample = sample.trim();
				previewList.add(sample);
			}
		}

		AlertDialog.Builder selectBuilder = new AlertDialog.Builder(context);
		selectBuilder.setTitle(MyBookActivity.getInstance().getString(R.string.fix_code_title));
		selectBuilder.setSingleChoiceItems(adapter, selectedCharsetIndex, new EncodingClickListener(this));
		EncodingDialog.dialog = selectBuilder.create();
		EncodingDialog.dialog.show();
	}
	
	public void saveCharset() {
		ReaderController.getInstance().changeEncoding((String)charsets.get(selectedCharsetIndex));
	}
}
