/*
 * Lists the files of an assets folder as AssetEntry objects, either on the calling thread or on a
 * LoadThread that hands the list to a LoadCallback. One shared instance keeps the Context from the
 * first getInstance call.
 */
package com.nordelor.cbbook;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BookAssetManager
{
	private static BookAssetManager inst;
	private Context context;
	
  private BookAssetManager(Context context) {
	  this.context = context;
  }
 
  /**
   * Later calls return the existing instance and ignore their context; synchronized keeps two
   * threads from each creating one.
   */
  public static synchronized BookAssetManager getInstance(Context context)
  {
    if (inst == null)
    {
      inst = new BookAssetManager(context);
    }
    return inst;
  }
  /**
   * 
   * @param folder   ebooks
   * @param async  false
   * @param callback null
   */
  public List loadBooks(String folder, boolean async, LoadCallback callback){
	  List<AssetEntry> list = null;
	    // In async mode the method returns null at once and does nothing unless both callback and
	    // context exist; the list then arrives through the callback on the new thread.
	    if (async){
	    	if (callback != null && context != null) {
	    		new LoadThread(this, "load_thread", callback, folder).start();
		    }
	    }
	    else if(context!=null){
	    list = listAssets(folder);
	    }
	    
	    return list;
	  
  }

  /**
   * Package-level bridge so LoadThread can reach the private listAssets.
   */
  static List<AssetEntry> listAssets(BookAssetManager manager, String folder)
  {
    return manager.listAssets(folder);
  }

/**
 * 通过asset文件管理器将asset文件下的文件路径加载出来
 * @param folder
 * @return
 */
  private List<AssetEntry> listAssets(String folder)
  {
    // Never returns null: a null context, an IOException or a null listing all give an empty list.
    List<AssetEntry> entries = new ArrayList<AssetEntry>();
    if(context!=null){
    	try
      {	
    	  //返回assets文件夹下的文件
    	  String[] names = this.context.getAssets().list(folder);
        if (names != null)
        {
        	int count = names.length;

          for (int j = 0; j < count; j++)
          {
            AssetEntry entry = new AssetEntry();
            //返回文件名字
            entry.title = BookTitleTable.lookupTitle(names[j]);
            // For example folder "ebooks" and name "a.txt" give "ebooks/a.txt"; filePath stays
            // null here.
            entry.assetPath = (folder +"/"+names[j]);
            entries.add(entry);
          }
        }
      }
      catch (IOException e)
      {	 
        e.printStackTrace();
      }
    }
    return entries;
  }
  
}
