/*
 * Loads cover bitmaps by URL through three tiers: a soft-reference memory map, a file under the
 * app's external directory, then an HTTP download. Every tier keys the image by toCacheKey of the
 * URL. The disk path matches the one StorageUtil.saveBitmap writes, so a downloaded image is found
 * on disk later. One instance is shared through getInstance.
 */
package com.nordelor.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nordelor.book.parse.BookFileUtil;
import com.nordelor.util2.DisplayConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BitmapCache {

	private static BitmapCache instance = null;

	/**
	 * Holds a SoftReference to each Bitmap under its cache key, so the collector may clear entries
	 * under memory pressure; a cleared entry counts as a miss.
	 */
	private HashMap memoryCache;
	/**
	 * Maps a bitmap's toString to its cache key; it is filled wherever memoryCache is filled.
	 */
	private HashMap keyByBitmap;
	private BitmapFactory.Options decodeOptions;

	private BitmapCache() {
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		decodeOptions.inPurgeable = true;
		decodeOptions.inInputShareable = true;
	}

	/**
	 * Synchronized so concurrent first calls create a single instance; the context passed in is
	 * not stored.
	 */
	public static synchronized BitmapCache getInstance(Context context) {
		if (instance == null) {
			instance = new BitmapCache(context);
		}

		return instance;
	}

	private BitmapCache(Context context) {
		memoryCache = new HashMap(50);
		keyByBitmap = new HashMap(50);
	}

	/**
	 * Returns null for a null URL; otherwise it tries memory, then disk, then network, and returns
	 * null when all three fail.
	 */
	public Bitmap loadBitmap(String mediumUrl, boolean ifExact) {
		if (mediumUrl == null)
			return null;
		String cacheKey = toCacheKey(mediumUrl);
		Bitmap bitmap = getCachedBitmap(cacheKey);

		if (bitmap == null) {
			bitmap = loadFromDisk(cacheKey, ifExact);
			if (bitmap == null) {
				bitmap = downloadBitmap(mediumUrl, ifExact);
			}
		}
		return bitmap;
	}

	private Bitmap getCachedBitmap(String key) {
		if (key == null)
			return null;
		SoftReference result = (SoftReference) memoryCache.get(key);
		if (result != null) {
			Bitmap bmp = (Bitmap) result.get();
			if (bmp != null) {
				return bmp;
			}
		}
		return null;
	}

	/**
	 * Builds externalDir + appDir + "/" + key, the same path saveBitmap uses.
	 */
	private File getCacheFile(String imgUrl) {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(StorageUtil.externalDir);
		stringBuffer.append(StorageUtil.appDir).append("/").append(imgUrl);
		String fileName = stringBuffer.toString();
		File file = null;
		try {
			file = new File(fileName);
		} catch (Exception e) {
		}
		return file;
	}

	private Bitmap downloadBitmap(String url, boolean ifExact) {
		Bitmap bitmap = null;
		if (url != null) {
			try {
				URL larger = new URL(url);
				bitmap = fetchBitmap(larger, ifExact);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	private Bitmap fetchBitmap(URL url, boolean ifExact) {
		HttpURLConnection conn = null;
		InputStream is = null;
		String cacheKey = null;
		Bitmap bitmap = null;
		try {
			if (url != null) {
				cacheKey = toCacheKey(url.toString());

				conn = (HttpURLConnection) url.openConnection();
				// Decodes straight from the connection with 10-second timeouts; errors, including
				// OutOfMemoryError, are printed, and the method returns whatever bitmap it had,
				// usually null.
				conn.setConnectTimeout(10 * 1000); // 10秒
				conn.setReadTimeout(10 * 1000);
				conn.connect();
				is = conn.getInputStream();

				bitmap = BitmapFactory.decodeStream(is);
				if (bitmap != null) {
					// Keeps an existing memory entry, and writes the PNG only when no file exists
					// for the key, so repeated downloads of one URL do not rewrite it.
					if (!memoryCache.containsKey(cacheKey)) { // 将图片进行缓存
						memoryCache.put(cacheKey, new SoftReference(bitmap));
						keyByBitmap.put(bitmap.toString(), cacheKey);
					}

					if (!StorageUtil.fileExists(StorageUtil.externalDir
							+ StorageUtil.appDir + "/" + cacheKey)) {
						StorageUtil.saveBitmap(bitmap, cacheKey,
								Bitmap.CompressFormat.PNG);
					}
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError error) {
			error.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	public Bitmap loadFromDisk(String cacheKey, boolean ifExact) {

		Bitmap bitmap = null;
		File file = getCacheFile(cacheKey);
		if (file.exists()) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			FileInputStream is = null;
			// ifExact decodes at full size; otherwise the image is downsampled toward a 150dp
			// longest side.
			if (ifExact) {
				opts.inJustDecodeBounds = false;
				try {
					is = new FileInputStream(file);
					bitmap = BitmapFactory.decodeStream(is, null, opts);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError error) {
					error.printStackTrace();
					System.gc();
				} finally {
					BookFileUtil.closeQuietly(is);
				}
			} else {
				try {
					// The first pass reads only the image size and consumes the stream, so the
					// stream is closed and reopened for the real decode.
					opts.inJustDecodeBounds = true;
					is = new FileInputStream(file);
					bitmap = BitmapFactory.decodeStream(is, null, opts);
					int imageHeight = opts.outHeight;
					int imageWidth = opts.outWidth;
					float maxSide = Math.max(imageWidth, imageHeight);

					// 최대 변 길이로 샘플 크기 계산
					if (maxSide > DisplayConfig.dpToPx(150.0F)) {
						// Example: if 150dp is 300px and the longer side is 1200px, the ratio is 4
						// and its square root 2, so inSampleSize is 2; a ratio of 10 gives
						// ceil(3.16) = 4.
						int sampleSzie = (int) Math.ceil(Math.sqrt(maxSide
								/ DisplayConfig.dpToPx(150.0F)));
						opts.inSampleSize = sampleSzie;
					} else {
						opts.inSampleSize = 1;
					}
					opts.inJustDecodeBounds = false;
					BookFileUtil.closeQuietly(is);
					is = new FileInputStream(file);
					bitmap = BitmapFactory.decodeStream(is, null, opts);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					BookFileUtil.closeQuietly(is);
				}
			}
			// 保存入cache
			if (bitmap != null) {
				// A disk hit is always put in memory, replacing any existing entry for the key.
				memoryCache.put(cacheKey, new SoftReference(bitmap));
				keyByBitmap.put(bitmap.toString(), cacheKey);
			}
		}
		return bitmap;

	}

	/**
	 * 문자열의 모든 특수 기호를 제거하여 캐시 키로 변환합니다. ".jpg"가 없으면 붙입니다.
	 * 
	 * @param url 이미지 주소
	 * @return 캐시 키
	 */
	public static String toCacheKey(String url) {
		Pattern reg = Pattern
				.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");
		Matcher m = reg.matcher(url);
		String regKey = m.replaceAll("").trim();
		if (!regKey.contains(".jpg")) {
			return regKey + ".jpg";
		} else {
			return regKey;
		}
	}
}
