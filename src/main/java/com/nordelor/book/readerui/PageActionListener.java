/*
 * BookPage calls onTap when a long-pressed page button is released inside it.
 */
package com.nordelor.book.readerui;

public interface PageActionListener {

	void onFlip();

	void onTap();
}
