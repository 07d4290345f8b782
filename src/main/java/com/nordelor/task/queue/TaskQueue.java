package com.nordelor.task.queue;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * Blocking work queue for views that load in the background. The newest task is taken first, so
 * the rows on screen load before those scrolled past; when it holds capacity tasks, offering one
 * more drops the oldest.
 */
public class TaskQueue {

	private final LinkedBlockingDeque<Object> deque;
	private final int capacity;

	TaskQueue(int capacity) {
		this.capacity = capacity;
		this.deque = new LinkedBlockingDeque<Object>();
	}

	public synchronized boolean offer(Object task) {
		while (deque.size() >= capacity) {
			deque.pollLast();
		}
		return deque.offerFirst(task);
	}

	public Object poll(long timeout, TimeUnit unit) throws InterruptedException {
		return deque.pollFirst(timeout, unit);
	}

	public void clear() {
		deque.clear();
	}
}
