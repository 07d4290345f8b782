/*
 * Performs one HTTP exchange for a Request on its own thread, which the constructor starts.
 * execute builds a client, adds the mobile proxy and the timeouts, then sends a POST when the
 * request has params and a GET otherwise. On status 200 or 206 it leaves the response body open in
 * input. Failures shut the client down and rethrow, so RequestTask.run can map them to a state.
 */
package com.nordelor.net.http;

import com.nordelor.net.Request;
import com.nordelor.net.RequestManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

public class HttpRequestTask extends RequestTask {

	public HttpRequestTask(Request request) {
		super(request);
		
		 // The thread starts only after super has stored request, so run sees it set.
		 new Thread(this).start();
	}

	 @Override
	 protected void execute() throws Exception
	    {
		 DefaultHttpClient httpClient = null;
		 HttpResponse response = null;
		 
        if(null != request)
        {
            String url = request.getUrl();
            List params = request.getParams();
            
            /* 执行网络请求前，需要初始化请求对象客户端 */
            httpClient = new DefaultHttpClient();
            // Type 1 means a mobile connection through a proxy, and the same call refreshes
            // RequestManager.proxyHost just before it is read.
            if(1 == RequestManager.getNetworkType())
            {
            	HttpHost proxy = new HttpHost(RequestManager.proxyHost, 80);
            	httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            }
            
            // 设置超时时长
            HttpParams httpParams = httpClient.getParams(); 
            // Both limits are 15000 ms; a timeout surfaces as an InterruptedIOException, which
            // RequestTask.run reports as STATE_CLOSE.
            httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
            httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);          	
            
            try {
            	if(null != params){
            		// 提交数据
		            HttpPost httpPost = new HttpPost(url);
		            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params);
		            httpPost.setEntity(entity);
		            response = httpClient.execute(httpPost);
            	} else {
            		// 请求资源
            		HttpGet httpget = new HttpGet(url);
            		response = httpClient.execute(httpget);
            	}
            } catch (ClientProtocolException e) {
            	// Each failure path shuts the connection manager down before rethrowing.
            	httpClient.getConnectionManager().shutdown();
            	throw e;
            } catch(SocketTimeoutException e) {
            	httpClient.getConnectionManager().shutdown();
            	throw e;
            }catch (Exception e) {
            	httpClient.getConnectionManager().shutdown();
            	throw e;
            }   
            
         // 服务器正常响应
            int responseCode;
            try {
            	responseCode = response.getStatusLine().getStatusCode();
            } catch (Exception e) {
            	httpClient.getConnectionManager().shutdown();    
            	throw e;
            }

            if(responseCode == 200||responseCode == 206)
            {            	
            	HttpEntity entity = response.getEntity();
            	
            	if(null != entity.getContentType())
            		request.setTitle(entity.getContentType().getValue());
            	request.setContentLength(entity.getContentLength());
            							
	            try {
					// The client is left open on success so that input remains readable.
					input = new DataInputStream(entity.getContent());	
				} catch (IllegalStateException e) {
					httpClient.getConnectionManager().shutdown();
					throw e;
				} catch (IOException e) {
					httpClient.getConnectionManager().shutdown();
					throw e;
				}
            } else {
            	// Any other status returns without an exception, so run reports STATE_SUCCESS with
            	// input left null.
            	httpClient.getConnectionManager().shutdown();
            }
        }
	 }
}
