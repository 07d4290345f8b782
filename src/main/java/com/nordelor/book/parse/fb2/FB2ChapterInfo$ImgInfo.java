/*
 * Serializable pair of image id and name that also holds the FB2ChapterInfo whose addImg created
 * it, so serializing it writes that chapter too.
 */
package com.nordelor.book.parse.fb2;

import java.io.Serializable;

public class FB2ChapterInfo$ImgInfo implements Serializable{
    final FB2ChapterInfo owner;
    public int mImgId = -1;
    public String mImgName = null;

    public FB2ChapterInfo$ImgInfo(FB2ChapterInfo owner, int id, String p){
        this.owner = owner;
        this.mImgId = id;
        this.mImgName = p;
    }
}
