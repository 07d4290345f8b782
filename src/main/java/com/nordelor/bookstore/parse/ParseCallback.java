/*
 * Result and status channel from a parser; OpdsParser sends status 1 or 2.
 */
package com.nordelor.bookstore.parse;

public interface ParseCallback {
    public void onSuccess(Object result);
    public void onStatus(byte status);
}
