/*
 * Holds one queued HTTP request: its URL, an optional body whose presence makes it a POST, its
 * type code and the listener to notify.
 */
package com.nordelor.update;

public class RequestTask
{
    TaskListener listener;
    int attemptCount;
    int errorCount;
    byte[] body;
    boolean completed;
    int priority;
    String url;
    // 1 is sent for the daily report, 2 for the version check
    public byte requestType;

    public RequestTask(String url, byte requestType, byte[] body, TaskListener listener)
    {
        // Priority 1, not completed, with zero attempts and errors.
        this.url = null;
        this.body = null;
        priority = 1;
        completed = false;
        attemptCount = 0;
        errorCount = 0;
        this.url = url;
        this.body = body;
        this.listener = listener;
        this.requestType = requestType;
    }
}
