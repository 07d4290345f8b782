/*
 * Maps integer list ids to request URLs, filled once by the static block. Keys 1–5 and 7–9 send a
 * CID equal to the key, and keys 11–14 select four lists with no CID. Keys 6, 10 and any other key
 * make SparseArray.get return null, so callers must handle a missing URL.
 */
package com.nordelor.ireader;

import android.util.SparseArray;

public class ListUrls {
	
	public final static SparseArray urls = new SparseArray();
	
	static{
		
		urls.put(3, "http://www.novels.example/list.aspx?method=GetTypeList&CID=3");
		urls.put(1, "http://www.novels.example/list.aspx?method=GetTypeList&CID=1");
		urls.put(2, "http://www.novels.example/list.aspx?method=GetTypeList&CID=2");
		urls.put(4, "http://www.novels.example/list.aspx?method=GetTypeList&CID=4");
		urls.put(5, "http://www.novels.example/list.aspx?method=GetTypeList&CID=5");
		urls.put(7, "http://www.novels.example/list.aspx?method=GetTypeList&CID=7");
		urls.put(8, "http://www.novels.example/list.aspx?method=GetTypeList&CID=8");
		urls.put(9, "http://www.novels.example/list.aspx?method=GetTypeList&CID=9");
		
		urls.put(11, "http://www.novels.example/list.aspx?method=GetTopList");
		urls.put(12, "http://www.novels.example/list.aspx?method=GetHitsList");
		urls.put(13, "http://www.novels.example/list.aspx?method=GetNewList");
		urls.put(14, "http://www.novels.example/list.aspx?method=GetIndexList");
		
	}

	 
}
