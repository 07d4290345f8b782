/*
 * Copies every book in the assets folder "ebooks" into the app's private files directory.
 * listBooks asks the BookAssetManager singleton for the entries synchronously, then calls
 * copyAsset once per entry, naming each copy after the entry's title.
 */
package com.nordelor.cbbook;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 从asset目录下拷贝文档到手机
 */
public class BookAssetLoader {

	private Context context;
	
	public BookAssetLoader(Context context) {
		this.context = context;
	}

	/**
	 * Returns null when context is null; otherwise it returns the entries after all their copies
	 * have been attempted.
	 */
	public List listBooks() {
		List<AssetEntry> assetEntries = null;
		if (context != null) {
			BookAssetManager mgr = BookAssetManager.getInstance(context);
			assetEntries = mgr.loadBooks("ebooks", false, null);
			for (AssetEntry entry : assetEntries) {
				copyAsset(context, entry.assetPath, entry.title);
			}
		}
		return assetEntries;
	}
	
	public static void copyAsset(Context context, String assetPath, String dstName)
	{
		if (context == null || assetPath == null || assetPath.equals("")) return;
		
		InputStream input = null;
		BufferedOutputStream output = null;
		File f = new File(dstName);
		
		if (f.exists()) {
			f.delete();
		}
		//拷贝文件
		try 
		{
			input = context.getAssets().open(assetPath);
			// Mode 0 is private mode, so a file of the same name in the files directory is
			// replaced.
			output = new BufferedOutputStream(context.openFileOutput(dstName, 0));

			byte[] buf = new byte[1024];
			int len;
			while ((len = input.read(buf)) != -1) 
			{
				output.write(buf, 0, len);
			}
		} 
		catch (IOException e) 
		{
			// Errors are only printed and the method returns normally, so a failed copy can leave
			// a partial file behind.
			e.printStackTrace();
		}
		finally 
		{
			//关闭输出箭
			if (output != null) 
			{
				// Each stream is closed in its own try, so a failed output close still lets the
				// input close.
				try 
				{
					output.flush();
					output.close();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
			//关闭输入箭
			if (input != null) 
			{
				try 
				{
					input.close();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}
	}
}
