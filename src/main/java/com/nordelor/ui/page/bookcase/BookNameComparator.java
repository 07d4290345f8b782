/*
 * Raw Comparator that orders Book objects by bookName, ignoring case; a non-Book argument fails
 * the cast and a null bookName on either side throws.
 */
package com.nordelor.ui.page.bookcase;

import com.nordelor.bookdb.Book;

import java.util.Comparator;

class BookNameComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return compareByName((Book) o1, (Book) o2);
    }

    public int compareByName(Book b1, Book b2) {
        String leftBookName = b1.bookName;
        String rightBookName = b2.bookName;
        return leftBookName.compareToIgnoreCase(rightBookName);
    }
}
