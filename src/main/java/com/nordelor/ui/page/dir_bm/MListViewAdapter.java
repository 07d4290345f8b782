/*
 * Builds the rows of one list that shows catalog chapters, bookmarks or remarks, chosen by the
 * shared MListAdapter's dataType of 0, 1 or 2. Counts, items and views are all read from the
 * matching list on that adapter, so changing dataType changes what the same ListView shows. Remark
 * rows also attach touch and long-click listeners that carry the row position. Those listeners
 * drive the press highlight, navigation, the remarks dialog and the delete menu in this package.
 */
package com.nordelor.ui.page.dir_bm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.parse.data.ContentItem;
import com.nordelor.book.parse.data.TextItem;
import com.nordelor.ui.skin.ColorPalette;
import com.nordelor.ui.skin.SkinManager;
import com.nordelor.util2.DeviceUtils;

class MListViewAdapter extends BaseAdapter {
    final MListAdapter adapter;
    private LayoutInflater inflater;

    public MListViewAdapter(MListAdapter adapter, Context context) {
        super();
      this.adapter = adapter;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
      // Any dataType other than 0, 1 or 2 yields an empty list.
      switch (adapter.dataType) {
      case 0:
        return adapter.stringItems.size();
      case 1:
        return adapter.bookmarkItems.size();
      case 2:
        return adapter.remarkItems.size();
      }
      return 0;
    }

    @Override
    public Object getItem(int position) {
      // Mirrors getCount: the same dataType picks the list, and an unknown type returns null.
      switch (adapter.dataType) {
      case 0:
        return adapter.stringItems.get(position);
      case 1:
        return adapter.bookmarkItems.get(position);
      case 2:
        return adapter.remarkItems.get(position);
      }
      return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        
      switch(adapter.dataType){
      case 0:
        // A layout is inflated only when the list has no row to recycle. Everything below is set
        // again on each call because a recycled row may still hold another position's text and
        // colour.
        if (convertView == null) {
          convertView = inflater.inflate(R.layout.catalog_list, null);
        }
        // 读取图文字资源
        convertView.setBackgroundDrawable(SkinManager.getSkinDrawableForCurrent(adapter.getContext(), "mlist_dir_bm_bg",R.drawable.mlist_dir_bm_bg));
      
        // 找图标资源，并设置
        ImageView imageV = (ImageView) (convertView.findViewById(R.id.catalogImg));
        imageV.setImageDrawable(SkinManager.getCurrentBitmapDrawable(adapter.getContext(),"chapter_icon",R.drawable.chapter_icon));
      
        TextView textV = ((TextView) convertView.findViewById(R.id.chapter_name));
        // The row at CatalogPage.currentIndex gets the current-chapter colour. For example, with
        // currentIndex 3 only position 3 uses catalogListChapterNameCurTextColor, and every other
        // row is set back to the normal colour.
        if(CatalogPage.currentIndex==position){
          textV.setTextColor(ColorPalette.catalogListChapterNameCurTextColor);
        }else{
          textV.setTextColor(ColorPalette.catalogListChapterNameTextColor);
        }
        // 设置目录表字资源
        textV.setText((CharSequence) adapter.stringItems.get(position));
        break;
      case 1:
        if (convertView == null) {
          convertView = inflater.inflate(R.layout.bookmark_list, null);
        }
        // 读取图文字资源
        convertView.setBackgroundDrawable(SkinManager.getSkinDrawableForCurrent(adapter.getContext(), "mlist_dir_bm_bg",R.drawable.mlist_dir_bm_bg));
 
            // 找图标资源，并设置
        ImageView imageV1 = (ImageView) (convertView.findViewById(R.id.catalogImg));
        imageV1.setImageDrawable(SkinManager.getCurrentBitmapDrawable(adapter.getContext(), "chapter_icon",R.drawable.chapter_icon));
 
            TextView bookmarkName = (TextView) convertView.findViewById(R.id.bookmark_Name);
            bookmarkName.setTextColor(ColorPalette.bookmarkListNameTextColor);
            bookmarkName.setText(((TextItem) adapter.bookmarkItems.get(position)).name);
 
            TextView bookmarkProg = (TextView) convertView.findViewById(R.id.bookmark_Prog);
            bookmarkProg.setTextColor(ColorPalette.bookmarkListProgTextColor);
          // Progress is formatted through DeviceUtils.formatPercent, and the bookmark_Time view
          // shows the item's url string.
          bookmarkProg.setText(DeviceUtils.formatPercent(((TextItem) adapter.bookmarkItems.get(position)).progress));
 
            TextView bookmarkTime = (TextView) convertView.findViewById(R.id.bookmark_Time);
            bookmarkTime.setTextColor(ColorPalette.bookmarkListTimeTextColor);
          bookmarkTime.setText(((TextItem) adapter.bookmarkItems.get(position)).url);
      break;
      case 2:
          // Unlike the other two types, the remark background is set only when a row is first
          // inflated.
          if (convertView == null) {
            convertView = inflater.inflate(R.layout.remark_list, null);
                // 读取图文字资源
            convertView.setBackgroundDrawable(SkinManager.getSkinDrawableForCurrent(adapter.getContext(), "mlist_dir_bm_bg",R.drawable.mlist_dir_bm_bg));
          }
            RelativeLayout textLayout = (RelativeLayout)convertView.findViewById(R.id.layout01);
            RelativeLayout labelLayout = (RelativeLayout)convertView.findViewById(R.id.layout02);
            Button textV1 = ((Button)convertView.findViewById(R.id.remark_text));
            
            textV1.setTextColor(ColorPalette.remarkListTextTextColor);
            textV1.setText(((ContentItem) adapter.remarkItems.get(position)).name);
            
            // Listeners are replaced on every bind because each one captures position, which
            // changes when a row is recycled. Mode 0 gives the remark text a press highlight and a
            // jump to its place in the book.
            textV1.setOnTouchListener(new RemarkTouchListener(this,adapter,position,0,textLayout));
            // A long click stores this position as the adapter's selectedIndex and opens the
            // delete, clear and cancel menu.
            textV1.setOnLongClickListener(new RemarkLongClickListener(this,adapter,position));
            
            String lableText = ((ContentItem) adapter.remarkItems.get(position)).extra;
            Button labelV = ((Button)convertView.findViewById(R.id.rd_label));
            labelV.setTextColor(ColorPalette.remarkListLabelTextColor);
            // A null or empty label hides its whole layout. Otherwise the layout is made visible
            // again, because a recycled row may have been hidden for an earlier remark. Mode 1
            // opens the remarks dialog on release and has no press colour.
            if(lableText==null || lableText.equals("")){
              labelLayout.setVisibility(View.GONE);
            }else{
              labelV.setText(lableText);
              labelV.setOnTouchListener(new LabelTouchListener(this,adapter,position,1,labelLayout));
              labelLayout.setVisibility(View.VISIBLE);
            }

            TextView timeV = ((TextView) convertView.findViewById(R.id.time));
            timeV.setTextColor(ColorPalette.remarkListTimeTextColor);
            // The time text comes from the remark's url field.
            timeV.setText(((ContentItem) adapter.remarkItems.get(position)).url);
            
            TextView dot = ((TextView) convertView.findViewById(R.id.dot));
            dot.setTextColor(ColorPalette.remarkListTextTextColor);
        }
      
        return convertView;
    }
}
