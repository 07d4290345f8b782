package com.nordelor.bookstore.util;

public class UrlUtils {
    public static String extractHost(String file) {
        if (file == null || file.length() == 0) 
            return file;
        try {
            int pos = file.indexOf("//");
            pos = file.indexOf("/", pos + 2);
            file = file.substring(0, pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }		
}
