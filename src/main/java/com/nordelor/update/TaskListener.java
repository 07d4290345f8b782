/*
 * Callbacks for when a queued HTTP request succeeds or fails.
 */
package com.nordelor.update;

public interface TaskListener
{
    void onTaskFinished(HttpRequestTask httprequesttask);
    void onNetworkStatus(HttpRequestTask httprequesttask, int networkStatus);
}
