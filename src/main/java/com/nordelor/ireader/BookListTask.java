/*
 * Fetches a book list over HTTP on a worker thread and turns the JSON reply into MFBook objects
 * for a SearchResultListener. doInBackground returns the response body as a string. onPostExecute
 * then runs on the UI thread: it reads the DataList array and passes the whole list to
 * onSearchResults. It calls onSearchFailed when parsing throws, which happens for every non-200,
 * I/O or other failure, since those paths return text that is not JSON.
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

public class BookListTask extends AsyncTask {
	
	private SearchResultListener listener;
	private String url;
	
	public BookListTask(SearchResultListener listener, String url){
		this.listener = listener;
		this.url = url;
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse response = httpClient.execute(httpGet);
			// Only a 200 status returns the body; any other status returns a fixed message that
			// new JSONObject later rejects, so the listener gets onSearchFailed.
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
			// Runs on every path, because each task builds its own DefaultHttpClient and must
			// release its connections.
			httpClient.getConnectionManager().shutdown();
		}
		
			return "";
		
	}
	
	/**
	 * A missing or non-numeric field gives 0 instead of aborting the whole list.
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
	 * A missing field becomes the literal "error" rather than null, so the setters and cleanHtml
	 * always get a string from here.
	 */
	private String getStringField(JSONObject obj, String fieldName) {
		try {
			return obj.getString(fieldName);
		} catch (Exception e) {
			e.printStackTrace();  
		}
		return "error";
	}
	
	@Override
    protected void onPostExecute(Object content){
        super.onPostExecute(content);
        if(content!=null){
           
            try{
            	JSONObject respond=new JSONObject(content.toString());
                
            	JSONArray jList = respond.getJSONArray("DataList");
            	List<MFBook> list = new ArrayList<MFBook>(); 
            	for (int i = 0; i < jList.length(); i++) {
        			// An element that is not a JSON object throws ClassCastException here, and the
        			// whole list then ends in onSearchFailed.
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
        			// Only IsIndex equal to 1 marks the book finished; 0, 2 or the default 0 from
        			// a missing field leave it unfinished.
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
              
               
            }catch(Exception e){
                e.printStackTrace();
                if(listener!=null){
                	listener.onSearchFailed();
                }
            }
         }

    }
	
	/**
	 * Example: "a&nbsp;b<br/>c</br>d<br>e" becomes "a b c\nde".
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
	        // The listener is told through onSearchCancelled before the request starts.
	        if(listener!=null){
	    		listener.onSearchCancelled();
	    	}      
	    }

}
