package com.nordelor.bookstore.bookstack;

/**
 * HistoryEntry class.
 */
public class HistoryEntry {
	// //////////////////////////////////////////////////////////////////
	// Data

	/** URL. */
	public String url;

	/** Title. */
	public String title;

	/** Type. */
	public byte type;

	/** Label. */
	public String label;

	// //////////////////////////////////////////////////////////////////
	// Interface

	/**
	 * Constructor.
	 * 
	 * @param url
	 *            String
	 * @param title
	 *            String
	 * @param type
	 *            byte
	 * @param label
	 *            String
	 */
	public HistoryEntry(String url, String title, byte type, String label) {
		// Holds what SourceManager.openSource needs to reopen a page: URL, title, source type, and
		// a label that becomes the source's tag.
		this.url = url;
		this.title = title;
		this.type = type;
		this.label = label;
	}
}
