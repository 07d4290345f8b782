/*
 * Holds one book's metadata as plain string, int and flag fields with getters and setters, and is
 * Serializable so it can be stored or passed whole; MFBook extends it and parcels these same
 * fields. The name getter normalizes the name to contain .txt, and the storage path is built from
 * that normalized name.
 */
package com.nordelor.ireader;

import com.nordelor.task.StorageUtil;

import java.io.Serializable;

public class IReaderBook implements Serializable {
	/**
	 * Every field starts as an empty string, 0 or false, so a fresh instance never returns null
	 * from its getters unless a setter stores null.
	 */
	protected String bookAddTime = "";
	protected String bookAuthor = "";
	protected int bookBeginPosition = 0;
	protected int bookId = 0;
	protected String  bookName= "";
	protected String  bookOpenTime= "";
	protected String  bookProgress= "";
	protected String  bookSize= "";
	protected int  bookEndPosition= 0;
	protected String  book_pic_Path= "";
	protected String  book_txt_Path= "";
	protected String  bookContent="";
	protected String  bookType="";
	protected boolean finished=false;
	
	
	
	@Override
	public String toString() {
		// Leaves out times, positions, progress and the text path, so two books that differ only
		// there print the same.
		return "bookName:"+bookName+" book_pic_Path:"+book_pic_Path+
		" bookAuthor:"+bookAuthor+" booktype:"+bookType+" bookId:"+bookId+
		" bookSize:"+bookSize+" isFinished:"+finished+" bookcontent:"+bookContent;
	}
	public String getBookAddTime() {
		return bookAddTime;
	}
	public String getBookAuthor() {
		return bookAuthor;
	}
	public int getBookBeginPosition() {
		return bookBeginPosition;
	}
	public String getBookContent() {
		return bookContent;
	}
	public int getBookId() {
		return bookId;
	}
	/**
	 * Builds the external-storage location under the app's txts folder from the normalized,
	 * trimmed name; for a stored name of abc the path ends in /txts/abc.txt.
	 */
	public String getSdcardPathName(){
		return StorageUtil.externalDir+StorageUtil.appDir+"/txts/"+getBookName().trim();
	}
	public String getBookName() {
		// Appends .txt when the name has it nowhere and writes that back to the field, so later
		// calls and parceling see the suffixed value; a name like a.txt.bak is left as is.
		if(!bookName.contains(".txt")){
			bookName=bookName+".txt";
		}
		return bookName;
	}
	public String getBookOpenTime() {
		return bookOpenTime;
	}
	public String getBookProgress() {
		return bookProgress;
	}
	public String getBookSize() {
		return bookSize;
	}
	public String getBookType() {
		return bookType;
	}
	public String getBook_pic_Path() {
		return book_pic_Path;
	}
	public String getBook_txt_Path() {
		return book_txt_Path;
	}
	public boolean isFinished() {
		return finished;
	}
	public void setBookAddTime(String bookAddTime) {
		this.bookAddTime = bookAddTime;
	}
	public void setBookAuthor(String bookAuthor) {
		this.bookAuthor = bookAuthor;
	}
	public void setBookBeginPosition(int bookBeginPosition) {
		this.bookBeginPosition = bookBeginPosition;
	}
	public void setBookContent(String bookContent) {
		this.bookContent = bookContent;
	}
	public void setBookId(int bookId) {
		this.bookId = bookId;
	}
	public void setBookName(String bookName) {
		this.bookName = bookName;
	}
	public void setBookOpenTime(String bookOpenTime) {
		this.bookOpenTime = bookOpenTime;
	}
	public void setBookProgress(String bookProgress) {
		this.bookProgress = bookProgress;
	}
	public void setBookSize(String bookSize) {
		this.bookSize = bookSize;
	}
	public void setBookType(String bookType) {
		this.bookType = bookType;
	}
	public void setBook_pic_Path(String book_pic_Path) {
		this.book_pic_Path = book_pic_Path;
	}
	public void setBook_txt_Path(String book_txt_Path) {
		this.book_txt_Path = book_txt_Path;
	}
	public void setFinished(boolean finished) {
		this.finished = finished;
	}
	
	
}
