/*
 * Queues requests and runs at most two at a time, each on the thread an HttpRequestTask starts for
 * it. submit checks the network, drops duplicates and evicts older network requests before
 * queuing; processQueue starts the first request not yet started. onTaskFinished is called from
 * the thread of the task; it may retry the request, and otherwise removes it and starts the next
 * one. The static activity set by attach is needed for the network check, the toast and the
 * dialog, and submit returns early until attach has run.
 */
package com.nordelor.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.widget.Toast;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.net.http.HttpRequestTask;
import com.nordelor.net.http.RequestTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络请求管理单实例对象
 *
 */
public class RequestManager implements DialogInterface.OnCancelListener{

    /**
     * Shared with ProgressTask and getNetworkType; attach sets it and detach clears it.
     */
    static Activity activity = null;
    /**
     * Overwritten by getNetworkType whenever a mobile proxy is found, and read by HttpRequestTask
     * when it sets the proxy.
     */
    public static String proxyHost = "10.0.0.200"; // 代理服务器IP地址

    private static RequestManager instance;
    /**
     * Holds queued and running requests alike; a request leaves when it finishes, when a newer
     * network request evicts it, or on cancelAll.
     */
    private List requestQueue;
    private int activeCount;
    ProgressDialog progressDialog;
    
    private Request currentRequest = null;
    private boolean ready = false;

    private RequestManager()
    {        
        requestQueue = new ArrayList();
    }

    public static RequestManager getInstance()
    {
        if(instance == null)
        {
            instance = new RequestManager();
        }

        return instance;
    }

    /**
     * 激活管理器
     * @param act
     */
    public void attach(Activity act)
    {
    	// detach runs first because it clears activity and the queue; it calls cancelAll on
    	// instance, which exists once getInstance has run.
    	detach();
        activity = act;
        ready = true;
    }    

    /**
     * 提交请求
     * @param request 请求对象
     */
    public synchronized void submit(Request request)
    {
    	if(!ready) {
    		return;
    	}
    	
        // With no network, a network request shows a toast, and any other type is dropped without
        // notice.
        if(-1 == getNetworkType())
        {
        	if(Request.TYPE_NET == request.getType()) {
        		Resources resources = activity.getResources();            	
            	Toast.makeText(activity, resources.getString(R.string.bookstore_netfail_checknetwork), 500).show();
        	}
            return;
        }

        // A request that matches a queued, non-silent one by URL and type is dropped, and the
        // earlier one keeps its place.
        if(isDuplicate(request))
        {
            return;
        }

        if(Request.TYPE_NET == request.getType())
        {
            // A new network request evicts all queued network requests, so only the newest of them
            // waits.
            removeSilentRequests();
        }
        requestQueue.add(request);
        processQueue(true);
    }

    public synchronized void processQueue(boolean flag)
    {
        // Nothing starts while two tasks are active; each finishing task calls back into
        // processQueue to fill its slot.
        if(requestQueue.size() <= 0 || activeCount >= 2)
        {
            return;
        }
        Request request = null;
        int size = requestQueue.size();
        for(int i = 0; i < size; i++)
        {
            if(!((Request)requestQueue.get(i)).isStarted())
            {
                request = (Request)requestQueue.get(i);
                break;
            }
        }

        if(request == null)
        {
            return;
        }
        
        // flag is true only when called from submit, so the dialog appears for a freshly submitted
        // network request and not for one started after another finishes.
        if((flag) && (Request.TYPE_NET == request.getType())
        		&& activity != null) {

        	activity.runOnUiThread(new ProgressTask(this));
        	
        	currentRequest = request;
        }

        // Marked here, not only when its thread runs, so that the next call doesn't pick it again.
        request.setStarted(true);
        startTask(request);
        activeCount++;
    }

    /**
     * 回调接口
     */
    public void onTaskFinished(RequestTask requestTask, byte state)
    {
    	Request request = requestTask.request;
    	// A closed task, meaning one that threw an InterruptedIOException such as a timeout, is
    	// retried when its request carries the cancelled flag.
    	if(RequestTask.STATE_CLOSE == state) {
    		if(request.isCancelled()) {
    			if(!retryRequest(request)){
    				if(request.getListener() != null) {
    					request.getListener().onStateChanged(requestTask, RequestTask.STATE_FAIL);
    				}
    			} else {
    				// After a retry, the request keeps its queue entry and active slot and the
    				// dialog stays open; the next onTaskFinished for it does the cleanup.
    				return;
    			}
    		}
    	} else if(RequestTask.STATE_FAIL == state){
    		if(request.getListener() != null) {
    			request.getListener().onStateChanged(requestTask, RequestTask.STATE_CLOSE);
    		}
    	}
    	
    	// The single shared dialog is dismissed whenever any task finishes.
    	if(progressDialog != null) {
    		progressDialog.dismiss();
    	}
    	
        synchronized(this) {
            removeRequest(request);
            currentRequest = null;
            if(requestQueue.size() > 0)
            {
                processQueue(false);
            }
        }
    }

    protected synchronized void removeRequest(Request request)
    {
        requestQueue.remove(request);
        activeCount--;
        // The clamp absorbs tasks that finish after cancelAll has already reset the count to zero.
        if(activeCount < 0)
        {
            activeCount = 0;
        }
    }
    
    private boolean retryRequest(Request request) {

    	int retryCount = request.getRetryCount() + 1;
    	// With MAX_RETRY_COUNT at 3, a retryCount of 0 becomes 1 and retries, 1 becomes 2 and
    	// retries, and 2 becomes 3 and gives up.
    	if(Request.MAX_RETRY_COUNT > retryCount) {
    		request.setRetryCount(retryCount);
        	// Without a network, the raised count is kept but false is returned.
        	if(-1 != getNetworkType()) {
        		startTask(request);
        		return true;
        	}
    	}
    	
    	return false;
    }

    private void startTask(Request request)
    {
        // The constructor starts the thread itself, so nothing more is needed to run the request.
        new HttpRequestTask(request);
    }

    public synchronized boolean isDuplicate(Request request)
    {
        boolean isDuplicate = false;
        Request req = null;
        int size = requestQueue.size();
        for(int i = 0; i < size; i++)
        {
            req = (Request)requestQueue.get(i);
            if(req.isSameRequest(request)
                    && (!req.isSilent()))
            {
                isDuplicate = true;
                break;
            }
        }

        return isDuplicate;
    }

    public synchronized boolean removeSilentRequests()
    {
        boolean flag = false;
        
        int size = requestQueue.size();
       
        Request req = null;
        for(int i = 0; i < size; i++)
        {
        	req = (Request)requestQueue.get(i);
            // Removing at i shifts later items down, so size and i both drop to revisit slot i;
            // with network requests [A, B], A is removed at 0, B moves to 0 and is removed on the
            // next pass.
            if(Request.TYPE_NET == req.getType())
            {
                ((Request)requestQueue.get(i)).setSilent(true);
                requestQueue.remove(i);
                size--;
                i--;

                flag = true;
            }
        }

        return flag;
    }

    public synchronized void cancelAll()
    {
    	Request request = null;
    	for(int i=0,len=requestQueue.size();i<len;i++) {
    		request = (Request) requestQueue.get(i);
    		// Silencing each request and dropping its listener stops running tasks from calling
    		// back, and activeCount restarts at zero.
    		request.setSilent(true);
    		request.setListener(null);
    	}
        requestQueue.clear();
        activeCount = 0;
    }
    
    public static Request createRequest(String url, String title) {
    	
    	Request request = new Request();   	
    	// The network type and the cancelled flag together make the request eligible for the
    	// dialog, eviction and retries.
    	request.setUrl(url).setTitle(title).setType(Request.TYPE_NET).setCancelled(true);
    	
    	return request;
    }
    
    public static Request createSimpleRequest(String url, String title) {

    	Request request = new Request();
    	// The type stays 0, so none of the network-request handling in submit, processQueue or
    	// onTaskFinished applies.
    	request.setUrl(url).setTitle(title);
    	
    	return request;
    }

    /**
     * 判断网络连接类型
     * @return -1=无连接或无效类型
     *          0=移动网络直连
     *          1=移动网络代理连接
     *          2=wifi连接
     */
    public static int getNetworkType()
    {
        int type = -1;
        // activity must be set, because its system service supplies the connectivity state.
        ConnectivityManager conn = (ConnectivityManager)activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();

        if(info != null)
        {            
            // A network that is still connecting counts as usable, as well as a connected one.
            if(info.getState() == NetworkInfo.State.CONNECTING || 
            		info.getState() == NetworkInfo.State.CONNECTED)
            {
                if(info.getType() == ConnectivityManager.TYPE_WIFI)
                {
                    type = 2;
                } else if(info.getType() == ConnectivityManager.TYPE_MOBILE) {                	
                	// A proxy from either the default settings or the activity's settings makes
                	// this a proxied mobile connection, with the default host preferred.
                	if(null == Proxy.getDefaultHost() && null == Proxy.getHost(activity)) {
                		type = 0;
                	} else {
                		proxyHost = (null != Proxy.getDefaultHost()) ? Proxy.getDefaultHost() : Proxy.getHost(activity);
                		type = 1;
                	}
                	
                } else {
                	type = -1;
                }
            }
        }

        return type;
    }

	public void detach() {
		ready = false;
		activity = null;	
		instance.cancelAll();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the dialog does not stop the task; it only silences the current request and
		// clears its listener, so no result reaches it.
		if(currentRequest != null) {
			currentRequest.setSilent(true);
			currentRequest.setListener(null);
		}
	}
}
