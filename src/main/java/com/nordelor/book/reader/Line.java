/*
 * Holds one row of items between start and end positions; index starts at -1.
 */
package com.nordelor.book.reader;

import java.util.LinkedList;
import java.util.List;

class Line {
	int index = -1;
	int start;
	int end;
	
	List items = new LinkedList();
}
