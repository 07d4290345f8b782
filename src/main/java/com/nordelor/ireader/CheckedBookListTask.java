/*
 * Requests a book list over HTTP and builds MFBook objects from the reply only when its IsSuccess
 * flag is true. doInBackground fetches the body on a worker thread. On the UI thread,
 * onPostExecute builds one MFBook per DataList entry in array order and passes the list to
 * onSearchResults. A false or missing IsSuccess yields an empty list. Text that cannot be parsed,
 * or a bad entry, yields onSearchFailed.
 */
package com.nordelor.ireader;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CheckedBookListTask extends AsyncTask {
	
	private SearchResultListener listener;
	private String url;
	
	public CheckedBookListTask(SearchResultListener listener, String url){
		this.listener = listener;
		this.url = url;
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse response = httpClient.execute(httpGet);
			// A non-200 status returns a fixed message rather than JSON, so parsing in
			// onPostExecute throws and the listener gets onSearchFailed.
			if (response.getStatusLine().getStatusCode() == 200) { 
				String case_content = EntityUtils.toString(response.getEntity());
				return case_content;
			} else {
				return "加载数据出错！";
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} catch (Exception e){
		} finally {
			// Releases the per-task client's connections whether the request succeeded, failed or
			// threw.
			httpClient.getConnectionManager().shutdown();
			
		}
		
			return "";
		
	}
	
	/**
	 * Missing or non-numeric fields read as 0, so one bad field does not fail the list.
	 */
	private int getIntField(JSONObject obj, String fieldName) {

		try {
			return obj.getInt(fieldName);
		} catch (Exception e) {
			e.printStackTrace(); 
		}
		return 0;
	}

	/**
	 * Missing fields read as the literal "error" and never as null.
	 */
	private String getStringField(JSONObject obj, String fieldName) {
		try {
			return obj.getString(fieldName);
		} catch (Exception e) {
			e.printStackTrace();  
		}
		return "error";
	}
	
	/**
	 * Any lookup failure, including a missing key, reads as false, which onPostExecute treats like
	 * an unsuccessful reply.
	 */
	private boolean getBooleanField(JSONObject obj, String fieldName) {
		try {
			return obj.getBoolean(fieldName);
		} catch (Exception e) {
			e.printStackTrace();  
		}
		return false;
	}
	
	@Override
    protected void onPostExecute(Object content){
        super.onPostExecute(content);
        if(content!=null){
           
            try{
            	JSONObject respond=new JSONObject(content.toString());
                boolean is = getBooleanField(respond, "IsSuccess");
                // Only exceptions reach onSearchFailed. For example, {"IsSuccess":false} calls
                // onSearchResults with an empty list, while a plain-text body calls
                // onSearchFailed.
                if(is){
                	JSONArray jList = respond.getJSONArray("DataList");
                	List<MFBook> list = new ArrayList<MFBook>(); 
                	for (int i = 0; i < jList.length(); i++) {
            			// A non-object element throws ClassCastException, so the whole reply fails
            			// instead of skipping that entry.
            			JSONObject jo = (JSONObject) jList.opt(i);
            			int id = getIntField(jo, "BookID");
            			String author = getStringField(jo, "Author");
            			String bookname = getStringField(jo,"BookName");
            			String pic = getStringField(jo,"BookImg");
            			String type = getStringField(jo, "ClassName");
            			String size = getStringField(jo, "FileSize");
            			int isFinsh = getIntField(jo, "IsIndex");
            			String desc = getStringField(jo, "Content");
            			String txtPath = getStringField(jo, "FilePath");
            			boolean isFin = false;
            			// IsIndex of exactly 1 means finished; any other value, including the
            			// default 0, means unfinished.
            			if(isFinsh==1){
            				isFin = true;
            			}
            			MFBook mfBook = new MFBook();
            			mfBook.setBookId(id);
            			mfBook.setBookName(bookname);
            			mfBook.setBook_pic_Path(pic);   
            			mfBook.setBook_txt_Path(txtPath);
            			mfBook.setBookAuthor(author);
            			mfBook.setBookType(type);
            			mfBook.setFinished(isFin);
            			mfBook.setBookSize(size);
            			mfBook.setBookContent(cleanHtml(desc));
            			list.add(mfBook);
            		}
            	
           
                   
                	if(listener!=null){
                		listener.onSearchResults(list);
                	}
                }
                	else{
                		if(listener!=null){
                    		listener.onSearchResults(new ArrayList<MFBook>());
                    	}
                	}
            	

              
               
            }catch(Exception e){
                e.printStackTrace();
                if(listener!=null){
                	listener.onSearchFailed();
                }
            }
         }

    }
	
	/**
	 * Example: "x<br>y" becomes "xy", "x<br/>y" becomes "x y", and "x</br>y" becomes "x\ny".
	 */
	private String cleanHtml(String html){
		try{
			html = html.replaceAll("&nbsp;", " ");
			html = html.replaceAll("<br>", "");
			html = html.replaceAll("<br/>", " ");
			html = html.replaceAll("</br>", "\n");
		}catch(Exception e){
			
		}
		return html;		
		 
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	        // The listener is told through onSearchCancelled before the background request begins.
	        if(listener!=null){
	    		listener.onSearchCancelled();
	    	}       
	    }

}
