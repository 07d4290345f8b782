/*
 * Holds a title with its index and its start and end pages; the constructor sets only the index
 * and title.
 */
package com.nordelor.book.readerui;

/** 
 * 
 * 目录项实体
 */
public class PageLabel {
	public int endPage;
	public int index;
	public int startPage;
	public String title;

	public PageLabel(int i, String s) {
		index = i;
		title = s;
	}
}
