/*
 * Callbacks through which a download reports completion, progress and resume position.
 */
package com.nordelor.download;

public interface DownloadListener {
	void onFinish(String name, String extension);
	void onDownloaded(int downloaded);
	void onPosition(int position);
}
