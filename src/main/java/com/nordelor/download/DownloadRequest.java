package com.nordelor.download;

import java.io.File;

public class DownloadRequest {
	
	/**
	 * Mode 0 resumes into name+extension+".td" (e.g. a.epub.td) from position. Mode 1 saves under the server's file name.
	 */
	public int mode = 0; // 模式,0 正常续传， 1 另存
	public int position = 0;
	
	public String name = "";
	public String tempPath = "";
	
	public String url = ""; // 资源地址
	public File directory; // 保存到本地的目录
	
	
	public DownloadRequest(String url, File directory, String name, String tempPath, int position, int mode) {
		this.url = url;
		this.directory = directory;
		this.name = name;
		this.position = position;
		this.tempPath = tempPath;
		this.mode = mode;
	}
	
}
