package com.nordelor.book.reader;

/**
 * One highlighted span inside one PageItem line. start and end are character offsets relative to
 * the line's beginPosition, the end inclusive. id -1 is the live selection, color -1 the default
 * highlight colour, and a non-empty text gets a margin icon.
 */
public class Note {
	public int id;
	public int start;
	public int end;
	public int color;
	public String text;

	public Note(int start, int end, int color, String text, int id) {
		this.start = start;
		this.end = end;
		this.color = color;
		this.text = text;
		this.id = id;
	}
}
