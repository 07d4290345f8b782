/*
 * Runs ViewTask loads in one background loop and shows each result on the UI thread. enqueue adds
 * a task and starts the loop the first time. doInBackground polls the queue, calls load2 and
 * publishes the task, so displayView can skip it if its view was reused. stop cancels the loop and
 * drops the queue.
 */
package com.nordelor.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.nordelor.task.queue.TaskQueue;
import com.nordelor.task.queue.TaskQueueFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ViewLoadingRunner extends AsyncTask<Void, ViewTask, Void> {

	private Context context;
	private TaskQueue queue;
	/**
	 * On Honeycomb and later, this shared pool lets runners run in parallel instead of on
	 * AsyncTask's default serial executor.
	 */
	private static final Executor executor = Executors.newCachedThreadPool();
	
	public ViewLoadingRunner(Context context) {
		this.context = context;
		this.queue = new TaskQueueFactory().create(6); 
	}
	
	public void enqueue(ViewTask load) {
		if (!load.loaded) {
			queue.offer(load);

			// An AsyncTask executes only once, so later calls just add to the queue of the running
			// loop.
			if (getStatus().equals(Status.PENDING)) {
                if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.HONEYCOMB) {
                    executeOnExecutor(executor, (Void)null);
                }else{
                    execute((Void)null);
                }
			}
            Log.i("ListViewLoadingRunner", "add info:" + load.loaded);
		}
	}

	public void stop() {
		cancel(true);
		context = null;
		if (queue != null) {
			queue.clear();
			queue = null;
		}
	}
	
    @Override
	protected Void doInBackground(Void... params) {
        for (;;) {
            try {
			    // Copied locally because stop may set queue to null from the UI thread.
			    TaskQueue q = queue;
			    if (isCancelled() || q == null) {
				    break;
			    }
			    // The one-second timeout lets the loop notice cancellation with an empty queue;
			    // cancel(true) interrupts the poll, and the next check breaks.
			    ViewTask load = (ViewTask) q.poll(1, TimeUnit.SECONDS);
			    if (isCancelled()) {
				    break;
			    } else {
				    if (load != null) { //加载数据
					    load.load2(context);
					    publishProgress(load); //runs on the UI thread
				    }
			    }
            }catch (InterruptedException ie) {
                ie.printStackTrace();
            }
		}

		return null;
	}

	/**
	 * 检查显示
	 */
    @Override
	protected void onProgressUpdate(ViewTask... values) {
		displayView(values);
	}
	
	protected void displayView(ViewTask... values) {

        ViewTask load = values[0];
        //View已被复用到其他位置时不显示
		if (!load.isStale()) {
            load.onDisplay(context);
		}
	} 
	
	
}
