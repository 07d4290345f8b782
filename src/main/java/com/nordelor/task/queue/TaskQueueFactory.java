package com.nordelor.task.queue;

/**
 * Creates the work queues of the view loaders.
 */
public class TaskQueueFactory {

	/**
	 * @param capacity the most tasks the queue keeps waiting
	 */
	public TaskQueue create(int capacity) {
		return new TaskQueue(capacity);
	}
}
