/*
 * Callbacks for download events: start, overall and per-file byte progress, a file added with its
 * id, length and path, and an error.
 */
package com.nordelor.bookstore.download;

/**
 * Interface used for the download listener
 */
public interface DownloadListener {

	public void onStart();

	public void onProgress(long finished, long total);

	public void onFileProgress(String fileId, long finished, long len);
	
	public void onFileAdded(String filename, String fileId, long length, String filePath);

	public void onError(String filePath);
}
