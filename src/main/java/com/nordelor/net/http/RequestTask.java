/*
 * Notifies the listener, calls execute, and reports a result state to
 * RequestManager.onTaskFinished.
 */
package com.nordelor.net.http;

import com.nordelor.net.Request;
import com.nordelor.net.RequestManager;
import com.nordelor.net.TaskListener;

import java.io.DataInputStream;
import java.io.InterruptedIOException;

public abstract class RequestTask implements Runnable{

	public static final byte STATE_SUCCESS = 0;
	public static final byte STATE_FAIL = 1;
	public static final byte STATE_CLOSE = 2;
	
	public Request request;
	public DataInputStream input;
	
	public RequestTask(Request request) {
		this.request = request;
	}

	@Override
	public void run() {
		int state = STATE_FAIL;
		// 标记为已开始，避免队列重复调度同一请求
		request.setStarted(true);
		notifyStart();
		try {
			execute();
			state = STATE_SUCCESS;
		} catch (Exception e) {
			e.printStackTrace();
			// SocketTimeoutException is an InterruptedIOException, so timeouts give STATE_CLOSE
			// and other failures give STATE_FAIL.
			if(e instanceof InterruptedIOException) {
				state = STATE_CLOSE;
			}
			RequestManager.getInstance().onTaskFinished(this, (byte) state);
			// On failure, onEnd is never sent.
			return;
		}		
		
		RequestManager.getInstance().onTaskFinished(this, (byte) state);
		notifyEnd();
	}
	
	protected void notifyStart() {
		TaskListener listener = request.getListener();
		if(listener != null) {
			listener.onStart(this);
		}
	}

	protected void notifyEnd() {
		TaskListener listener = request.getListener();
		if(listener != null) {
			listener.onEnd(this);
		}
	}

	protected abstract void execute() throws Exception;

}
