/*
 * Serializable chapter description: id, nesting level and title from the constructor, public
 * character and segment counts, and an image list that addImg creates on first use and getImgName
 * searches from the front.
 */
package com.nordelor.book.parse.fb2;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

public class FB2ChapterInfo implements Serializable{
    public int mId = -1;
    public String mTitle = null;
    public int mLevel = -1;
    public int mCharCount = 0;

    public int mSegmentsCount = -1;

    public LinkedList mImgs = null;

    public FB2ChapterInfo(int id, int level, String title){
        this.mId = id;
        this.mLevel = level;
        this.mTitle = title;
    }

    public String getImgName(int id){
        if (this.mImgs != null){
            Iterator it = mImgs.iterator();
            while(it.hasNext()){
                FB2ChapterInfo$ImgInfo info = (FB2ChapterInfo$ImgInfo)it.next();
                if (info.mImgId == id){
                    // addImg does not reject duplicate ids, so the earliest added entry wins; with
                    // no list or no match the result is null.
                    return info.mImgName;
                }
            }
        }
        return null;
    }

    public boolean addImg(int id, String p){
        if (this.mImgs == null){
          this.mImgs = new LinkedList();
        }
        // LinkedList.add always returns true.
        return this.mImgs.add(new FB2ChapterInfo$ImgInfo(this, id, p));
    }
}
