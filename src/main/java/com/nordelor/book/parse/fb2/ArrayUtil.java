/*
 * Static helpers that resize arrays: each copyPrefix overload makes a new array of the given size
 * and copies the first count elements of src, leaving the rest zero or null.
 */
package com.nordelor.book.parse.fb2;

public abstract class ArrayUtil{
    public static byte[] copyPrefix(byte[] src, int count, int size){
        byte[] result = new byte[size];
        if (count > 0){
            // Example: src length 4, count 3, size 8 gives three copied values then five defaults;
            // a count of 0 or less copies nothing, and a count above size or src.length throws
            // from System.arraycopy.
            System.arraycopy(src, 0, result, 0, count);
        }
        return result;
    }

    public static char[] copyPrefix(char[] src, int count, int size){
        char[] result = new char[size];
        if (count > 0){
            System.arraycopy(src, 0, result, 0, count);
        }
        return result;
    }

    public static String[] copyPrefix(String[] src, int count, int size){
        String[] result = new String[size];
        if (count > 0){
            System.arraycopy(src, 0, result, 0, count);
        }
        return result;
    }
}
