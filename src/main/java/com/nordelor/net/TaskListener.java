package com.nordelor.net;

import com.nordelor.net.http.RequestTask;

/**
 * 任务执行过程中事件回调接口
 */
public interface TaskListener {
	/**
	 * 任务开始执行回调方法
	 * @param task 当前执行的任务
	 */
    void onStart(RequestTask task);
    /**
     * 任务状态改变通知回调方法
     * @param task 当前执行的任务
     */
    void onStateChanged(RequestTask task,byte state);
    /**
     * 任务执行结束通知回调方法
     * @param task 当前执行的任务
     */
    void onEnd(RequestTask task);
}
