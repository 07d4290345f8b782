/*
 * Bundles an index, a count and any value object in public mutable fields.
 */
package com.nordelor.book.parse.data;

public class TypedValue{
    public int index;
    public int count;
    public Object value;

    public TypedValue(int index, int count, Object value){
        this.index = index;
        this.count = count;
        this.value = value;
    }
}
