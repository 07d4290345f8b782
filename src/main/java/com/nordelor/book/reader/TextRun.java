/*
 * A measured piece of line text with its width and horizontal position x.
 */
package com.nordelor.book.reader;

public class TextRun{
	public String text = null;
	public float x = 0;
	public float width = 0;
	public TextRun(String text, float width) {
		this.text = text;
		this.width = width;
	}
}
