/*
 * Supplies a page's progress and label, fills a PageItem for a given type, and checks loading of
 * earlier or later content.
 */
package com.nordelor.book.readerui;

public interface PageDataSource {

	public  float getPageProgress(int pageNum);

	public  String getPageLabel(int previousOffset, int offset);

	public  void applyLine(com.nordelor.book.reader.PageItem line, int type);

	public  void checkLoadPrevious();

	public  void checkLoadNext();

}
