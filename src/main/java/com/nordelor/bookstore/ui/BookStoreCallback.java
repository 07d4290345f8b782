/*
 * Callback pair: raw bytes delivered for a URL, and a result object with a byte code.
 */
package com.nordelor.bookstore.ui;

public interface BookStoreCallback {
    public void onData(String url, byte[] data);

    public void onResult(Object result, byte resultCode);
}
