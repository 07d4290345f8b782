package com.nordelor.book.readerui;

/**
 * A selection controller whose title suffix step does nothing.
 */
public class SimplePage extends SelectionController {

	void buildTitleSuffix() {
	}

}
