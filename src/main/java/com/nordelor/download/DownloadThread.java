/*
 * Fetches the file in successive HTTP Range requests and writes each chunk at its byte offset.
 * After each read it updates the owning task's position and downloaded count. It stops when
 * paused, when the offset reaches the total, or on an error. It leaves finished and failed set for
 * the task's polling loop to read.
 */
package com.nordelor.download;

import com.nordelor.network.NetworkState;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public class DownloadThread extends Thread {
	private File file; 
	private URL url;
	private int offset;
	/**
	 * Volatile because the task's polling thread reads it.
	 */
	private volatile boolean finished = false;
	/** Set with finished when the network is gone or a request fails; the task then gives up. */
	private volatile boolean failed = false;
	
	public DownloadTask task;
	public boolean running = true;
	/**
	 * Set by pause() so that reaching the end of the loop is not reported as completion.
	 */
	private boolean paused = false;

	public DownloadThread(DownloadTask threadable, URL url, File file, int offset) {
		super("DownloadThread");
		this.url = url;
		this.file = file;
		this.task = threadable;
		this.offset = offset;
	}
	
	public void pause() {
		paused = true;
		running = false;
	}
	
	@Override 
	public void run() {
		RandomAccessFile threadFile = null;
		InputStream input = null;
		try {
			HttpURLConnection connection = null;
			paused = false;
			// "rwd" writes file content through to storage on each write.
			threadFile = new RandomAccessFile(this.file, "rwd");
			
			// running is checked only between chunks, so a pause takes effect after the current
			// range is read.
			while (running && offset < task.getTotal()) {
				
				if (1 == NetworkState.type) {
					Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
					connection = (HttpURLConnection) url.openConnection(proxy);
				} else if (NetworkState.type == -1) {
					threadFile.close();
					failed = true;
					finished = true;
					return;
				} else {
					connection = (HttpURLConnection) url.openConnection();
				}
				
				connection.setConnectTimeout(10*1000);
				connection.setRequestMethod("GET");
				
				int start = offset;
				// Ranges are inclusive: offset 0 with total 25000 asks for 0-10240, then
				// 10241-20481, then 20482-24999 after capping at total-1.
				int end = start + 1024 * 10;
				if (end > (task.getTotal() - 1)) {
					end = task.getTotal() - 1;
				}
				
				connection.setRequestProperty("Range", "bytes=" + start + '-' + end);
				input = connection.getInputStream();
				byte[] b = new byte[1024];
				int len = -1;
				// Each chunk is written at its own offset, matching the presized file.
				threadFile.seek(start);
				
				while((len = input.read(b,0,1024)) != -1) {
					threadFile.write(b, 0, len);
					offset += len;
					task.setPosition(offset);
					task.addDownloaded(len);
				}

				input.close();
			}
			
			threadFile.close();
			finished = true;
			
			// Completion is reported only when all bytes arrived without a pause; otherwise the
			// reached position is reported for resuming.
			if (!paused && offset >= task.getTotal()) {
				task.notifyFinish(task.getName(), task.getExtension());
			} else {
				task.notifyPosition();
			}
			
		} catch (Exception e) {
			// Closes the stream and file and flags failure so the polling loop ends and download()
			// throws.
			e.printStackTrace();
			try { if (input != null) input.close(); } catch (Exception ignored) {}
			try { if (threadFile != null) threadFile.close(); } catch (Exception ignored) {}
			failed = true;
			finished = true;
		}
	}
	
	public boolean isFailed() {
		return failed;
	}
	
	public boolean isFinished() {
		return finished;
	}
	
	public long getOffset() {
		return offset;
	}

}
