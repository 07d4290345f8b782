package com.nordelor.update;

/**
 * Worker thread of the update queue: runs one HttpRequestTask.
 */
public class RequestThread extends Thread
{
    public RequestThread(Runnable request)
    {
        super(request, "RequestThread");
    }
}
