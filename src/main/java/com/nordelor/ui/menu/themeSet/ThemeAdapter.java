/*
 * Supplies one grid cell for each theme in the day or night list that ThemeGridView holds. Each
 * cell shows a scaled thumbnail, a 1-based number, and a mark on the theme whose number matches
 * the one stored in ReaderSettings. It also shows a second mark on themes with themeId 2, and a
 * ThemeProgressView fed from the theme's paddingLeft. ThemeGridView.refresh makes the grid rebind
 * its cells, which is how a new selection or download progress appears.
 */
package com.nordelor.ui.menu.themeSet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.book.parse.SkippingInputStream;
import com.nordelor.book.readerui.ReaderTheme;
import com.nordelor.ui.skin.ColorPalette;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class ThemeAdapter extends BaseAdapter
{
  final ThemeGridView gridView;
  private LayoutInflater inflater;

  public ThemeAdapter(ThemeGridView gridView, Context context)
  {
	  this.gridView = gridView; 
  	  this.inflater = LayoutInflater.from(context);
  }

  @Override
  public int getCount()
  {
    // themes is set in ThemeGridView.loadThemes just before this adapter is created there, so it
    // is already assigned when the grid asks for the count.
    return this.gridView.themes.size();
  }

  @Override
  public Object getItem(int position)
  {
    return position;
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    if (gridView.themes == null)
      convertView = null;
    else
    {
      // A recycled cell is reused when the grid supplies one; item_themeset is inflated only for
      // new cells.
      if (convertView == null)
        convertView = this.inflater.inflate(R.layout.item_themeset, null);
      ImageView imageView = (ImageView)convertView.findViewById(R.id.themeImage);
      TextView nameView = (TextView)convertView.findViewById(R.id.themeName);
      nameView.setTextColor(ColorPalette.themeSetThemeNameTextColor);
      ImageView markView = (ImageView)convertView.findViewById(R.id.themeMark);
      ImageView downMarkView = (ImageView)convertView.findViewById(R.id.themeDownMark);
      ReaderTheme theme;
      if (this.gridView.dayMode)
      {
        theme = (ReaderTheme)ThemeRepository.getInstance().dayThemes.get(position);
        // lineSpacing holds the theme's number, so the mark goes on the cell whose number equals
        // the day theme number in ReaderSettings.
        if (ReaderSettings.dayThemeId == theme.lineSpacing)
          markView.setVisibility(View.VISIBLE);
        else
          markView.setVisibility(View.GONE);
        if (theme.themeId == 2)
          downMarkView.setVisibility(View.VISIBLE);
        else
          downMarkView.setVisibility(View.GONE);
      }
      else
      {
        theme = (ReaderTheme)ThemeRepository.getInstance().nightThemes.get(position);
        if (ReaderSettings.nightThemeId == theme.lineSpacing)
          markView.setVisibility(View.VISIBLE);
        else
          markView.setVisibility(View.GONE);
        if (theme.themeId == 2)
          downMarkView.setVisibility(View.VISIBLE);
        else
          downMarkView.setVisibility(View.GONE);
      }
      try
      {
    	  //zip主题的缩略图从icon目录读取，其余从assets读取
	      if ((theme.themeId != 2) && (theme.paddingTop != 0 || theme.lineSpacing >= 5)
	    		  && (theme.paddingTop != 1 || theme.lineSpacing >= 4) && (theme.themeId != 2)) 
	      {
	    	  // Reached for themes other than themeId 2 that are not low-numbered. Day themes
	    	  // (paddingTop 0) need lineSpacing 5 or more, and night themes (paddingTop 1) need 4
	    	  // or more. For example, a day theme numbered 3 fails the day test and takes the
	    	  // assets branch below instead.
	    	  File iconFile = new File(ThemeGridView.themeDir+File.separator+"icon"+File.separator+ theme.customText);
	    	  FileInputStream iconStream = new FileInputStream(iconFile);
	    	  Bitmap bitmap;
	    	  try
	    	  {
	    		  bitmap = BitmapFactory.decodeStream(new SkippingInputStream(iconStream));
	    	  }
	    	  finally
	    	  {
	    		  iconStream.close();
	    	  }
	          
	          // scaleMatrix is shared by every cell of the grid, so it is reset before each
	          // thumbnail is scaled.
	          gridView.scaleMatrix.reset();
	          
	          // Target width is the screen width less 32 density-scaled pixels, split in three.
	          // With screenWidth 720 and density 2 this is (720 - 64) / 3 ≈ 218.7 px, so a 200 px
	          // wide bitmap is scaled by about 1.09 on both axes and keeps its aspect ratio.
	          float scale = (ReaderSettings.screenWidth - 32.0F * ReaderSettings.density) / 3.0F;
	          
	          gridView.scaleMatrix.postScale(scale / bitmap.getWidth(), scale / bitmap.getWidth());
	          imageView.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), 
	        		  bitmap.getHeight(), gridView.scaleMatrix, true));
	      }else 
	      {
	        // The asset is named by customText, taken from the grid's list; loadThemes made that
	        // the same list that dayMode selected above.
	        InputStream assetStream = gridView.getContext().getResources().getAssets().open(((ReaderTheme)gridView.themes.get(position)).customText);
	        Bitmap bitmap;
	        try
	        {
	          bitmap = BitmapFactory.decodeStream(assetStream);
	        }
	        finally
	        {
	          assetStream.close();
	        }
	         gridView.scaleMatrix.reset();
	         float scale = (ReaderSettings.screenWidth - 32.0F * ReaderSettings.density) / 3.0F;
	         gridView.scaleMatrix.postScale(scale / bitmap.getWidth(), scale / bitmap.getWidth());
	         imageView.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), 
	                   this.gridView.scaleMatrix, true));
	      }
      }
      catch (IOException e)
      {
    	  // A thumbnail that cannot be read leaves this cell without an image, while the rest of
    	  // the cell is still filled in.
    	  e.printStackTrace();
    	  imageView.setImageBitmap(null);
      }
      ThemeProgressView progressView = ((ThemeProgressView)convertView.findViewById(R.id.theme_pro));
      // paddingLeft holds the download percentage that ThemeImportCallback writes; at 0 the view
      // draws nothing.
      progressView.setProgress(theme.paddingLeft);
      progressView.setVisibility(View.VISIBLE);
      nameView.setText("("+(position + 1)+")");
    }
    return convertView;
  }
}
