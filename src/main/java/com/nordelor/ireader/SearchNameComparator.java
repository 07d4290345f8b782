/*
 * Sorts search results by book name with String.compareTo: the order is case-sensitive, follows
 * char values rather than locale rules, and a null name throws.
 */
package com.nordelor.ireader;

import java.util.Comparator;

class SearchNameComparator implements Comparator {
		final MFBookSearchActivity activity;

		SearchNameComparator(MFBookSearchActivity activity) {
			this.activity = activity;
		}

		@Override
		public int compare(Object o1, Object o2) {
			return compareByName((MFBook) o1,(MFBook) o2);
		}

		public int compareByName(MFBook a, MFBook b) {
			return a.getBookName().compareTo(b.getBookName());
		}
		
}
