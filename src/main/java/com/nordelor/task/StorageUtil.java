/*
 * File helpers rooted at the external storage path plus appDir: checking for a book's text file,
 * writing bitmaps, and creating or testing files. externalDir is read once when the class loads,
 * while appDir is a mutable static that every later path picks up.
 */
package com.nordelor.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.nordelor.ireader.MFBook;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class StorageUtil {

	/**
	 * sd카드 경로 저장 
	 */
	public static final String externalDir = Environment
			.getExternalStorageDirectory().getPath();

	/**
	 * 외부 디스크 MFBOOK 디렉토리
	 */
	public static String appDir = "/MFBOOK";

	/**
	 * 현재 책 판별
	 */
	public static boolean hasBookFile(MFBook mBook, Context context) {

		// 检查文件夹是否存在，不存在则创建目录
		File path = new File(externalDir + appDir + "/txts/");
		// Creates the txts directory on each check; the result of mkdirs is ignored.
		path.mkdirs();

		// 检查文件是否存在,不存在则标记为不可打开
		File file = new File(mBook.getSdcardPathName());
		if (file.exists()) {
			return true;
		} else {
			// Falls back to a file named after the book in the app's private files directory.
			file = new File(context.getFilesDir() + "/" + mBook.getBookName());
			if (file.exists()) {
				return true;
			} else {
				return false;
			}
		}
	}

	public static boolean saveBitmap(Bitmap bitmap, String fileName,
			Bitmap.CompressFormat ext) {
		String filePath = externalDir + appDir + "/";
		// Writes into the directory BitmapCache reads from, so fileName must be the cache key.
		return compressBitmap(bitmap, filePath + fileName, ext);
	}

	public static boolean compressBitmap(Bitmap bitmap, String filePath,
			Bitmap.CompressFormat ext) {

		boolean success = false;
		OutputStream os = null;
		try {
			// The old file is removed and recreated empty first, so a failed compress returns
			// false and leaves an empty file. The quality of 100 has no effect for PNG.
			StorageUtil.createFile(filePath, false);
			os = new FileOutputStream(filePath);
			// 将bitmap压缩到os
			success = bitmap.compress(ext, // 输出流的格式
					100, // 质量 0~100
					os); // 输出流
			os.close();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
				}
			}
		}
		return success;
	}

	/**
	 * 创建新的文件
	 * 
	 * @param fileName
	 *            : 文件的全路径名
	 * @param append
	 *            : true:新文件将被追加到文件结尾, false:新文件将会覆盖旧文件
	 */
	public static File createFile(String fileName, boolean append) {
		File file = new File(fileName);
		// 如果是新建文件， 则删除旧文件
		if (!append) {
			// An existing file is deleted; if it is absent, a sibling with ".png" appended is
			// deleted instead, e.g. a missing "a.jpg" removes "a.jpg.png".
			if (file.exists()) {
				file.delete();
			} else { // check for png
				File other = new File(fileName + ".png");
				if (other != null && other.exists()) {
					other.delete();
				}
			}
		}
		// Missing parent directories are created before the empty file; failures are printed, and
		// the File is returned anyway.
		if (!file.exists()) {
			try {
				File parent = file.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				file.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}
	
	/**
	 * Any exception reads as false.
	 */
	public static boolean fileExists(String filename){
		boolean result = false;
		try{
			File file = new File(filename);
			result = file.exists();
		}catch(Exception e){
			
		}
		return result;
	}

}
