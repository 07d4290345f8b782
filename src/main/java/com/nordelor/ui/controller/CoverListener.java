package com.nordelor.ui.controller;

/**
 * Told when the cover of a book has been extracted from its file and stored.
 */
public interface CoverListener {
	void onBookRemoved(int bookId);
}
