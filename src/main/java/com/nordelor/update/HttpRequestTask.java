/*
 * Runs one queued RequestTask on the network and reports the outcome to the task's listener. It
 * picks a route from the active connection type, including a proxy on mobile networks, and sends a
 * POST when the task has a body or a GET otherwise. On a 200 or 206 reply it exposes the reply
 * body as responseStream and calls onTaskFinished. Other failures call onNetworkStatus with 0, or
 * with 1 when there is no usable network. The finally block shuts down the client and tells
 * TaskQueue to move on, so responseStream can only be read inside onTaskFinished.
 */
package com.nordelor.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import com.nordelor.cbbook.MyBookActivity;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;

public class HttpRequestTask implements Runnable
{
    /**
     * Sent as the Content-Type header on both GETs and POSTs.
     */
    private static String contentType;
    /**
     * Shared by all tasks: detectNetworkType overwrites it whenever it finds a mobile proxy.
     */
    public static String proxyHost;
    public HttpPost postRequest;
    public HttpGet getRequest;
    public RequestTask task;
    HttpResponse response;
    /**
     * Wraps the reply content. The finally block then shuts down the connection, so listeners must
     * read it inside onTaskFinished, as AppState.readAll does.
     */
    DataInputStream responseStream;

    static
    {
        contentType = "application/xml";
        proxyHost = "10.0.0.200";
    }

    public HttpRequestTask(RequestTask task)
    {
        response = null;
        postRequest = null;
        getRequest = null;
        this.task = task;
    }

    @Override
    public void run()
    {
        String url = task.url;
        byte[] body = task.body;
        response = null;

        DefaultHttpClient httpClient = null;

        try
        {
            try
            {
                httpClient = new DefaultHttpClient();
                // The result is also left in the static TaskQueue.networkType.
                TaskQueue.networkType = detectNetworkType();

                if (1 == TaskQueue.networkType)
                {
                    // The detected proxy host is always used on port 80, whatever port the system
                    // proxy has.
                    HttpHost proxy = new HttpHost(proxyHost, 80);
                    (httpClient.getParams()).setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                } else if (TaskQueue.networkType == -1)
                {
                    // This is the only place status 1 is passed. Returning here still runs the
                    // finally block, so the queue advances.
                    task.listener.onNetworkStatus(this, 1);
                    return;
                }
                // Both the read timeout and the connect timeout are 15,000 ms.
                httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);

                try
                {
                    if (body != null)
                    {
                        postRequest = new HttpPost(url);
                        postRequest.addHeader(HTTP.CONTENT_TYPE, contentType);
                        ByteArrayEntity entity = new ByteArrayEntity(body);
                        // A non-chunked entity sends the body with a fixed length.
                        entity.setChunked(false);
                        postRequest.setEntity(entity);
                        response = httpClient.execute(postRequest);
                    } else
                    {
                        getRequest = new HttpGet(url);
                        getRequest.addHeader(HTTP.CONTENT_TYPE, contentType);
                        response = httpClient.execute(getRequest);
                    }
                } catch (ClientProtocolException e)
                {
                    e.printStackTrace();
                    httpClient.getConnectionManager().shutdown();
                    task.listener.onNetworkStatus(this, 0);
                    return;
                } catch (SocketTimeoutException e)
                {
                    e.printStackTrace();
                    httpClient.getConnectionManager().shutdown();
                    task.listener.onNetworkStatus(this, 0);
                    return;
                } catch (Exception e)
                {
                    e.printStackTrace();
                    httpClient.getConnectionManager().shutdown();
                    task.listener.onNetworkStatus(this, 0);
                    return;
                }

                int statusCode = -1;

                try
                {
                    statusCode = response.getStatusLine().getStatusCode();
                } catch (Exception e)
                {
                    httpClient.getConnectionManager().shutdown();
                    task.listener.onNetworkStatus(this, 0);
                    return;
                }

                // Only 200 and 206 count as success; any other code is reported as status 0.
                if (statusCode != 200 && statusCode != 206)
                {
                    task.listener.onNetworkStatus(this, 0);
                    return;
                }

                HttpEntity entity = response.getEntity();

                try
                {
                    responseStream = new DataInputStream(entity.getContent());
                    task.listener.onTaskFinished(this);
                    reset();
                } catch (IllegalStateException e)
                {
                    task.listener.onNetworkStatus(this, 0);
                } catch (IOException e)
                {
                    task.listener.onNetworkStatus(this, 0);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                task.listener.onNetworkStatus(this, 0);
            }
        } finally
        {
            // Release the connection and let the queue start the next request
            if (httpClient != null)
            {
                try
                {
                    httpClient.getConnectionManager().shutdown();
                } catch (Exception e1)
                {
                }
            }
            // The current task is marked finished before the next one is started.
            TaskQueue.taskFinished();
            TaskQueue.startNext();
            reset();
        }
    }

    private void reset()
    {
        response = null;
        postRequest = null;
        getRequest = null;
    }

    /**
     * Returns 2 for Wi-Fi, 1 for mobile with a proxy (which also updates proxyHost), 0 for mobile
     * without one, and -1 for no network, a network that is not connecting or connected, or any
     * other network type. MyBookActivity.instance must be set before this is called.
     */
    public static int detectNetworkType()
    {
        int networkType = -1;
        Context context = MyBookActivity.instance.getApplicationContext();
        ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cManager.getActiveNetworkInfo();
        if (info != null && (info.getState() == NetworkInfo.State.CONNECTING ||
                info.getState() == NetworkInfo.State.CONNECTED))
        {
            if (info.getType() == ConnectivityManager.TYPE_WIFI)
            {
                networkType = 2;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE)
            {
                if (Proxy.getDefaultHost() != null || Proxy.getHost(context) != null)
                {
                    // The default proxy host is preferred over the one for this context.
                    proxyHost = Proxy.getDefaultHost() != null ? Proxy.getDefaultHost() : Proxy.getHost(context);
                    networkType = 1;
                } else
                {
                    networkType = 0;
                }
            }
        }

        return networkType;
    }
}
