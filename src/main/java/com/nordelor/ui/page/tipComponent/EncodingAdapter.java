package com.nordelor.ui.page.tipComponent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;

/**
 * Supplies the rows of the encoding choice list: one row per charset of the owning EncodingDialog,
 * each showing the charset name plus a colon and the file header decoded with that charset. Rows
 * are read by index from the owner's charsets and previewList, so both lists must match
 * charsetCount in count and order.
 */
class EncodingAdapter extends BaseAdapter {

	EncodingAdapter(EncodingDialog e) {
		owner = e;
	}

	public int getCount() {
		return owner.charsetCount;
	}

	public Object getItem(int i) {
		return Integer.valueOf(i);
	}

	public long getItemId(int i) {
		return (long) i;
	}

	public View getView(int i, View convertView, ViewGroup viewgroup) {
		LayoutInflater inflater = (LayoutInflater) owner.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; convertView is not reused.
        RelativeLayout encodeItem = (RelativeLayout) inflater.inflate(R.layout.my_encode_spinner, null, false);
        encodeItem.setClipChildren(false);
		TextView encodename = (TextView)encodeItem.findViewById(R.id.encodeName);
		encodename.setTextColor(0xFF444444);
		encodename.setText(new StringBuilder().append((String) owner.charsets.get(i)).append(":").toString());
		
		TextView encodeText = (TextView) encodeItem.findViewById(R.id.encode_text);
		encodeText.setTextColor(0xFF444444);
		encodeText.setText((String) owner.previewList.get(i));
		return encodeItem;
	}

	final EncodingDialog owner;
}
