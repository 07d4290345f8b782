/*
 * Pairs an entry count with an untyped linked list of entries.
 */
package com.nordelor.book.parse.data;

import java.util.LinkedList;
import java.util.List;

public class ChapterIndex{
    public int count;
    public List items = new LinkedList();
}
