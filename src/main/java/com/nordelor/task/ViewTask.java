/*
 * Binds data to a view under an integer tag; load2 runs on the worker thread, then isStale guards
 * onDisplay on the UI thread.
 */
package com.nordelor.task;

import android.content.Context;
import android.view.View;

public abstract class ViewTask {

	protected final View view;

	protected final Object data;

	protected final int tag;

	/**
	 * Volatile because load2 sets it on the worker thread while enqueue reads it on the UI thread.
	 */
	protected volatile boolean loaded = false;

	abstract void onLoad(Context context);

	abstract void onDisplay(Context context);

	protected ViewTask(View view, Object data, int tag) {
		this.view = view;
		this.data = data;
		this.tag = tag;
	}

	void load2(Context context) {
		if (!loaded) {
			onLoad(context);
			loaded = true;
		}
	}

	/**
	 * Example: view tag 7 with task tag 3 is stale; a null tag is too.
	 */
	boolean isStale() {
		final Integer value = (Integer)view.getTag();
		return value == null || value.intValue() != tag;
	}
}
