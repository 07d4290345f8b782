/*
 * Downloads one book's text over HTTP to book.getDstPath and passes the finished file to
 * service.enqueueBook; an existing file at that path is enqueued without a new download. Progress
 * goes out as downloadPercentAction broadcasts about every 5% of the declared length. A non-200
 * reply or an exception removes the book from downloadingBooks and broadcasts percent -1; an
 * exception also deletes the file at the destination. The finally block closes the connection and
 * any streams still open.
 */
package com.nordelor.ireader;

import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

class DownloadThread extends Thread {
		final IReaderDownLoadService service;
		private MFBook book;

		public DownloadThread(IReaderDownLoadService service, MFBook book) {
			this.service = service;
			this.book = book;
		}

		public void run() {
			super.run();
			HttpURLConnection con = null;
			InputStream in = null;
			FileOutputStream fos = null;
			File file = null;
			try {
				// If openConnection2 returns null, the next call throws and the general catch
				// below reports the failure.
				con = HttpConnector.openConnection2(service.getApplicationContext(), book.getBook_txt_Path());
				con.setConnectTimeout(1000 * 10);
				// Identity encoding keeps the body uncompressed, so the bytes read line up with
				// getContentLength when computing the percentage.
				con.setRequestProperty("Accept-Encoding", "identity");
				con.setReadTimeout(1000 * 10);
				con.connect();
				if (con.getResponseCode() == 200) {
					String name = book.getDstPath(service.getApplicationContext());
					file = new File(name);
					if (!file.exists()) {
						in = con.getInputStream();
						fos = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int len = 0;
						int offset = 0;
						int total = 0;
						// When the length is unknown (-1), the ratio below is negative, so no
						// progress broadcast is sent.
						int contentLength = con.getContentLength();
						while (true) {
							len = in.read(buf);
							// At end of stream the streams are closed and set to null before
							// enqueueing, so the finally block does not close them a second time.
							if (len == -1) {
								fos.flush();
								fos.close();
								fos = null;
								in.close();
								in = null;
								service.enqueueBook(name, book);
								break;
							} else if (len != 0) {
								fos.write(buf, 0, len);
								// offset counts bytes since the last report and total counts all
								// bytes. With a length of 100000, the first report fires after
								// five 1024-byte reads (5120 bytes); at 51200 bytes the percent
								// sent is (int)(51200.1/100000*100) = 51.
								offset += len;
								total += len;
								// report progress about every 5% of the content
								if ((offset + 0.1f) / contentLength > 0.05f) {
									offset = 0;
									Intent intent = new Intent(IReaderDownLoadService.downloadPercentAction);
									intent.putExtra("book_name_key", book.getBookName());
									intent.putExtra("download_percent_key", (int) ((total + 0.1f) / contentLength * 100));
									service.getApplication().sendBroadcast(intent);
								}
							}
						}
					} else {
						service.enqueueBook(name, book);
					}
				} else {
					// No file has been created on this path, so only the map entry is dropped
					// before reporting failure.
					IReaderDownLoadService.downloadingBooks.remove(book.getBookName());
					notifyDownloadFailed();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				if (file != null) {
					file.delete();
				}
				IReaderDownLoadService.downloadingBooks.remove(book.getBookName());
				notifyDownloadFailed();
			} catch (Exception e) {
				e.printStackTrace();
				if (file != null) {
					file.delete();
				}
				IReaderDownLoadService.downloadingBooks.remove(book.getBookName());
				notifyDownloadFailed();
			} finally {
				if (con != null) {
					con.disconnect();
				}
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * A percent of -1 is the failure signal that DownloadReceiver checks for.
		 */
		private void notifyDownloadFailed() {
			Intent intent = new Intent(IReaderDownLoadService.downloadPercentAction);
			intent.putExtra("book_name_key", book.getBookName());
			intent.putExtra("download_percent_key", -1);
			service.getApplication().sendBroadcast(intent);
		}
		
}
