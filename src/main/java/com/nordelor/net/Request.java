/*
 * Carries one request's URL, type, title and flags between RequestManager and the task that runs
 * it; setters return this so calls can be chained.
 */
package com.nordelor.net;

import java.util.List;

public class Request {

	/**
	 * Requests of this type get the connecting dialog and the no-network toast, and a new one
	 * evicts those already queued; a type left at 0 gets none of this.
	 */
	public static final byte TYPE_NET = 1;
	
	/**
	 * With this limit, a request runs at most three times: the first attempt and two retries.
	 */
	public static final int MAX_RETRY_COUNT = 3;
	
	private String url;
	private List params;
	
	private int priority;
	private int attempts;
	
	/**
	 * A silent request no longer counts as a duplicate in RequestManager.isDuplicate.
	 */
	private boolean silent;
	
	/**
	 * After a closed task, RequestManager retries only requests with this flag set; createRequest
	 * sets it.
	 */
	private boolean cancelled;
	
	private TaskListener listener;
	
	private byte type;
	
	private String title;
	
	private long contentLength;
	
	private int retryCount;
	
	/**
	 * Set by processQueue and by RequestTask.run; processQueue skips any request that has it set.
	 */
	private boolean started;
	
	public Request()
	{
	    this.url = null;
	    this.params = null;
	    this.priority = 1;
	    this.attempts = 0;
	    this.silent = false;
	    this.cancelled = false;
	    this.retryCount = 0;
	    this.started = false;
	}

    public Request setUrl(String url)
    {
        this.url = url;
        return this;
    }

    public String getUrl()
    {
        return url;
    }

    public List getParams()
    {
        return params;
    }
    
    public Request setSilent(boolean silent)
    {
        this.silent = silent;
        return this;
    }

    public boolean isSilent()
    {
        return silent;
    }

    public Request setListener(TaskListener listener)
    {
        this.listener = listener;
        return this;
    }

    public TaskListener getListener()
    {
        return this.listener;
    }
    
    public Request setType(byte type)
    {
        this.type = type;
        return this;
    }

    public byte getType()
    {
        return this.type;
    }

    public Request setTitle(String title)
    {
        this.title = title;
        return this;
    }

    public String getTitle()
    {
        return this.title;
    }
    
    public Request setCancelled(boolean cancelled)
    {
        this.cancelled = cancelled;
        return this;
    }
    
    public boolean isCancelled()
    {
        return cancelled;
    }
    
    public boolean isSameRequest(Request request)
    {
        // Only url and type are compared; title, params and flags are ignored.
        if(url.equals(request.url) && type == request.type)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    public Request setRetryCount(int count)
    {
        this.retryCount = count;
        return this;
    }

    public int getRetryCount()
    {
        return retryCount;
    }
    
    public void setContentLength(long length)
    {
        this.contentLength = length;
    }
    
    public void setStarted(boolean started) {
    	this.started = started;
    } 
    
    public boolean isStarted() {
    	return this.started;
    }
}
