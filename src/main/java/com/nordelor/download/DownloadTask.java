/*
 * Downloads one URL into a local ".td" file and can resume from a saved byte position. The
 * constructor sends a GET probe to learn the length and the extension, then chooses the target
 * file from the request mode. download() sizes the file, starts a DownloadThread at the position
 * and polls it once a second until it ends. The thread writes the bytes and updates the shared
 * position and downloaded fields. stop() ends the poll and pauses the thread.
 */
package com.nordelor.download;

import android.content.Context;

import com.nordelor.network.NetworkState;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadTask {
	private String url;
	private String name = "";
	private String extension = "";
	/**
	 * Content length from the probe, which bounds the thread's range requests.
	 */
	private int total = 0;
	/**
	 * Bytes present in the target, counting the resumed part.
	 */
	private int downloaded = 0;
	private File targetFile;
	private DownloadThread thread;
	private DownloadListener listener;
	
	/**
	 * Offset of the next byte to fetch; the thread moves it forward as it writes.
	 */
	public int position = 0;
	
	/**
	 * Keeps download()'s polling loop going; stop() clears it.
	 */
	boolean active = true;
	
	public String getName() {
		return name;
	}
	
	public String getExtension() {
		return extension;
	}
	
	public int getTotal() {
		return total;
	}
	
	/**
	 * Synchronized because the download thread adds to this while download() reads it.
	 */
	protected synchronized void addDownloaded(int v) {
		downloaded += v;
	}
	
	protected void setPosition(int position) {
		this.position = position;
	}
	
	public DownloadTask(Context context, DownloadRequest request) {
		try {
			url = request.url;
			URL u = new URL(url);
			HttpURLConnection conn = null;
			
			if (!request.directory.exists()) {
				request.directory.mkdirs();
			}
			
			NetworkState.refresh(context);
			// Type 1 routes through a proxy; type -1 (no network) returns with no target file set.
			if (1 == NetworkState.type) {
				// route through the WAP gateway proxy
				Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
				conn = (HttpURLConnection) u.openConnection(proxy);
			} else if (NetworkState.type == -1) {
				return;
			} else {
				conn = (HttpURLConnection) u.openConnection();
			}
			
			conn.setDoInput(true);
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Referer", url);
			conn.connect();
			
			// Only a 200 is accepted; any other code throws, and the catch below replaces that
			// with its own message.
			if (conn.getResponseCode() == 200) {
				total = conn.getContentLength();
				// The extension keeps its dot, so "book.epub" gives ".epub".
				extension = getFileName(conn).substring(getFileName(conn).lastIndexOf("."));
			} else {
				throw new RuntimeException("server no response ");
			}
			// only the headers of the probe are needed
			conn.disconnect();
			
			position = request.position;
			switch(request.mode) {
			// 正常续传
			case 0:
				name = request.name;
				// Resume only applies with a saved position and a temp path.
				if (position > 0 && request.tempPath != null) {
					if (!request.tempPath.endsWith(".td")) {
						// Moves an existing name+extension (e.g. a.epub) to a.epub.td so it is
						// resumed. With no such file, the position restarts at 0.
						renameExisting(request.directory, request);
					}
				}
				targetFile = new File(request.directory, name + extension + ".td");
				// the rename may have reset the request's position
				position = request.position;
				break;
			
			// 新下载
			case 1:
				name = getFileName(conn);
				request.name = name;
				targetFile = new File(request.directory, name + ".td");
				break;
			}
			
			// Starting at the position makes progress include bytes already saved.
			downloaded = position;
			active = true;
			
		} catch (Exception e) {
			// Every failure in the constructor, the bad-status one included, reaches the caller as
			// this single exception.
			throw new RuntimeException("don't connection this url");
		}
	}
	
	public void stop() {
		active = false;
		if (thread != null) {
			thread.pause();
		}
		// Reports the position reached so the listener can keep it for a later resume.
		notifyPosition();
	}
	
	public void notifyFinish(String name, String extension) {
		listener.onFinish(name, extension);
	}
	
	public void notifyPosition() {
		if (listener != null) {
			listener.onPosition(position);
		}
	}
	
	/**
	 * Points tempPath at the finished file's path plus ".td", removes any old temp, and moves the
	 * finished file there; if the finished file is missing, the request's position goes back to 0.
	 */
	private void renameExisting(File parent, DownloadRequest request) {
		File target = new File(parent, name + extension);
		if (!target.exists()) {
			request.position = 0;
		}
		request.tempPath = target.getAbsolutePath() + ".td";
		File temp = new File(request.tempPath);
		if (temp.exists()) {
			temp.delete();
		}
		target.renameTo(temp);
	}
	
	@SuppressWarnings("resource")
	public long download(DownloadListener listener) throws Exception {
		this.listener = listener;
		try {
			// Creates the file and presizes it to the total so the thread's seek-and-write lands
			// in place; the length is left as is when the total is not positive.
			RandomAccessFile randomFile = new RandomAccessFile(targetFile, "rw");
			if (total > 0) {
				randomFile.setLength(total);
			}
			randomFile.close();
			URL url = new URL(this.url);
			// With all bytes already present, no thread starts, and the loop below runs once and
			// ends.
			if (downloaded < total) {
				thread = new DownloadThread(this, url, targetFile, position);
				thread.setPriority(7);
				thread.start();
			} else {
				thread = null;
			}
			
			// Wakes each second; active stays true only while an unfinished thread remains, and
			// stop() ends the loop after the current sleep.
			while (active) {
				Thread.sleep(1000);
				active = false;
				if (thread != null && !thread.isFinished()) {
					active = true;
					if (thread.getOffset() == -1) {
						thread = new DownloadThread(this, url, targetFile, position);
						thread.setPriority(7);
						thread.start();
					}
				}
				listener.onDownloaded(downloaded);
			}
			// A failed thread is raised here, and the catch turns it into "file download fail".
			if (thread != null && thread.isFailed()) {
				throw new Exception("download thread failed");
			}
			
		} catch (Exception e) {
			throw new Exception("file download fail");
		}
		return downloaded;
	}
	
	private String getFileName(HttpURLConnection conn) {
		// Last URL path segment, e.g. ".../files/book.epub" gives "book.epub"; a URL ending in "/"
		// gives an empty name and falls through to the headers.
		String filename = this.url.substring(this.url.lastIndexOf("/") + 1);
		if ((filename == null) || ("".equals(filename.trim()))) {
			for (int i = 0;; i++) {
				String mine = conn.getHeaderField(i);
				if (mine == null) {
					break;
				}
				// the status line has no header key
				String key = conn.getHeaderFieldKey(i);
				if (key != null && "content-disposition".equals(key.toLowerCase())) {
					// Captures after filename=, skipping an optional quote, up to a quote or
					// semicolon: attachment; filename="b.pdf" gives b.pdf.
					Matcher m = Pattern.compile(".*filename=\"?([^\";]*)", Pattern.CASE_INSENSITIVE).matcher(mine);
					if (m.find()) {
						String value = m.group(1);
						// Drops any directory part before the last slash or backslash.
						value = value.substring(Math.max(value.lastIndexOf('/'), value.lastIndexOf('\\')) + 1);
						if (value.trim().length() > 0 && !".".equals(value) && !"..".equals(value)) {
							return value;
						}
					}
				}
			}
			// Random name used when neither the URL nor the headers give one.
			filename = UUID.randomUUID() + ".tmp";
		}
		return filename;
	}

}
