/*
 * Shows finished downloads as rows with the file name, a size label and a delete button. initData
 * gives every item its size label, and getView binds rows through a reused ViewHolder. A delete
 * click opens a confirmation dialog whose buttons are handled by DeleteConfirmListener and
 * CancelDeleteListener. A finished download reported through onFileAdded is appended to the list
 * on the UI thread by ListItemAdder.
 */
package com.nordelor.bookstore.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.bookstore.Bookstore;

import java.text.DecimalFormat;

public class DownloadedListAdapter extends DownloadListAdapter {
    public DownloadedListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row carries its ViewHolder as tag. Only a new row is inflated, and its delete
        // button is then wired to this adapter's onClick.
        if (view != null && view.getTag() != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = this.inflater.inflate(R.layout.downloaded_list, (ViewGroup) null);
            holder = new ViewHolder();
            holder.statusIcon = (ImageView) view.findViewById(R.id.stateImg);
            holder.fileNameText = (TextView) view.findViewById(R.id.dledFileName);
            holder.fileSizeText = (TextView) view.findViewById(R.id.dledFileSize);
            holder.deleteButton = (Button) view.findViewById(R.id.delete);
            holder.deleteButton.setOnClickListener(this);
            view.setTag(holder);
        }

        DownloadItem item = (DownloadItem) this.getItem(position);
        if (item != null) {
            if (holder.statusIcon != null) {
                holder.statusIcon.setImageBitmap(null);
            }

            if (holder.fileNameText != null) {
                String name = item.getFileName();
                holder.fileNameText.setText(name);
            }

            if (holder.fileSizeText != null) {
                holder.fileSizeText.setText(item.getOtherInfo());
            }

            if (holder.deleteButton != null) {
                Resources resources = Bookstore.getInstance().getResources();
                holder.deleteButton.setText(resources.getString(R.string.bookstore_homepage_dialog_delete));
                // The row position is stored on the button so that onClick can find the item.
                holder.deleteButton.setTag(Integer.valueOf(position));
            }
        }

        return view;
    }

    @Override
    protected int getState() {
        // Constant 1 reported to the base adapter for this list.
        return 1;
    }

    @Override
    protected void initData() {
        int size = this.items.size();

        for (int index = 0; index < size; ++index) {
            DownloadItem item = (DownloadItem) this.items.get(index);
            // Status 2 is the value resolveStatus gives a finished record.
            item.setState(2);
            // startPos is divided by 1024 as a long before the float conversion, so kilobytes is a
            // whole number. Example: 3145728 bytes gives 3072 K, shown as "3.00MB", and 512000
            // bytes gives "500K".
            float kilobytes = item.getStartPos() / 1024L;
            String sizeText;
            if (kilobytes > 1024.0F) {
                sizeText = new DecimalFormat("#######0.00").format(kilobytes / 1024.0F);
                sizeText = sizeText + "MB";
            } else {
                sizeText = new DecimalFormat("########").format(kilobytes);
                sizeText = sizeText + "K";
            }

            item.setOtherInfo(sizeText);
        }

    }

    @Override
    public void onError(String url) {
    }

    @Override
    public void onFileAdded(String path, String info, long size, String url) {
        if (this.items != null) {
            DownloadItem item = this.getItemByUrl(url);
            if (item != null) {
                // The item is added through runOnUiThread, so the list change and the refresh run
                // on the UI thread even when a download thread reports the finish.
                Bookstore.getInstance().runOnUiThread(new ListItemAdder(this, item));
            }
        }

    }

    @Override
    public void onClick(View view) {
        // Only the delete button is handled; its tag holds the row position set in getView.
        if (R.id.delete == view.getId()) {
            DownloadItem item = (DownloadItem) this.getItem((Integer) view.getTag());
            if (item != null) {
                ViewGroup group = (ViewGroup) ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.download_dialog_checkbox, (ViewGroup) null);
                group.setTag((Integer) view.getTag());
                CheckBox box = (CheckBox) group.findViewById(R.id.checkBox);
                // The dialog holds a checkbox whose state DeleteConfirmListener reads when the
                // deletion is confirmed.
                new AlertDialog.Builder(Bookstore.getInstance()).setView(group)
                        .setMessage(this.resources.getString(R.string.bookstore_download_sure_to_delete) + "\"" + item.getFileName() + "\"?")
                        .setPositiveButton(this.resources.getString(R.string.bookstore_homepage_dialog_ok), new DeleteConfirmListener(this, item, box))
                        .setNegativeButton(this.resources.getString(R.string.bookstore_homepage_dialog_cancel), new CancelDeleteListener(this))
                        .create().show();
            }
        }

    }
}
