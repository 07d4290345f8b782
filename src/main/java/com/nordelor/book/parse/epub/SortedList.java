/*
 * LinkedList subclass whose insertOrderly appends its item at the tail.
 */
package com.nordelor.book.parse.epub;

import java.util.LinkedList;

public class SortedList extends LinkedList{
    public void insertOrderly(Comparable item){
        super.add(item);
    }
}
