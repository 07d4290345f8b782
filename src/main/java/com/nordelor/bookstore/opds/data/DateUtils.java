/*
 * Cuts the date part out of a date-time string by keeping every character before the first T.
 */
package com.nordelor.bookstore.opds.data;

public class DateUtils {

    public static String extractDate(String dateString) {
        String result = null;
        if (dateString != null) {
            int length = dateString.length();
            // only lengths of the accepted date-time forms are parsed
            if (length == 4 || length == 7 || length == 10 || length == 17 || length == 20 || length >= 22) {
                StringBuilder date = new StringBuilder();
                for (int i = 0; i < dateString.length(); i++) {
                    char c = dateString.charAt(i);
                    // Example: a 20-character value of the form YYYY-MM-DDThh:mm:ssZ keeps its
                    // first 10 characters. Input of an accepted length with no T comes back
                    // unchanged, and null or any other length gives null.
                    if (c == 'T') break;
                    if (c != '-' && c != 'T')
                        date.append(c);
                    else if (c == '-')
                        date.append('-');
                }
                result = date.toString();
            }
        }
        return result;
    }
}
