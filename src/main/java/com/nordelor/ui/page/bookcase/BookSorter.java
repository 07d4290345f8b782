/*
 * Reorders bookcase lists for two sort modes: mode 0 inserts each book at a position found by
 * comparing remark initials, and mode 3 orders newest first by the date string held in author.
 * Missing remarks are filled in from the first character of bookName through PinyinHelper along
 * the way, so the Book objects themselves change. comparePinyin is the only ordering rule on the
 * remark path, and one shared instance comes from getInstance.
 */
package com.nordelor.ui.page.bookcase;

import com.nordelor.bookdb.Book;
import com.nordelor.util.pinyin.PinyinHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class BookSorter {
    private static BookSorter instance = null;

    public static BookSorter getInstance() {
        if (instance == null) {
            instance = new BookSorter();
        }
        return instance;
    }

    /**
     * Other modes return the same list object untouched; modes 0 and 3 build a new list and leave
     * the input's order alone.
     */
    public ArrayList sortByMode(int sortMode, ArrayList list) {
        switch (sortMode) {
            case 0:
                list = sortByPinyin(list);
                break;
            case 3:
                list = sortByDate(list);
                break;
            default:
                break;
        }
        return list;
    }

    private ArrayList sortByPinyin(ArrayList list) {
        if (list.size() == 0) {
            return list;
        } else {
            ArrayList arrList = new ArrayList(list.size());
            for (int i = 0; i < list.size(); i++) {
                Book book = (Book) list.get(i);
                // The first book goes into the empty list without a remark check, so reinsertHead
                // later fills its remark and moves it into place.
                insertSorted(arrList, book);
            }
            return reinsertHead(arrList);
        }
    }

    /**
     * Takes the head out and puts it back before the first book whose remark compares equal or
     * later, else at the end. Example: head "m" over [a, k, t] gives [a, k, m, t].
     */
    private ArrayList reinsertHead(ArrayList list) {
        Book book = (Book) list.get(0);
        if (isMissing(book.remark)) {
            book.remark = PinyinHelper.getInstance().computeInitial(book.bookName.substring(0, 1));
        }
        list.remove(0);
        for (int i = 0; i < list.size(); i++) {
            if (comparePinyin(((Book) list.get(i)).remark.toCharArray(), book.remark.toCharArray()) >= 1) {
                list.add(i, book);
                return list;
            }
        }
        list.add(book);
        return list;
    }

    private void insertSorted(ArrayList list, Book book) {
        if (list.size() == 0) {
            list.add(book);
        } else {
            if (isMissing(book.remark)) {
                book.remark = PinyinHelper.getInstance().computeInitial(book.bookName.substring(0, 1));
            }
            int posit = findInsertIndex(list, book.remark);
            list.add(posit, book);
        }
    }

    /**
     * Returns the insert index for a remark. Lists of one or two books are settled by direct
     * comparisons; in a two-book list a remark equal to the second book goes before it.
     */
    private int findInsertIndex(ArrayList list, String remark) {
        boolean articleOrText = true;
        int low = 0, high = list.size(), mid = (low + high) / 2;
        if (isMissing(((Book) list.get(0)).remark)) {
            ((Book) list.get(0)).remark = PinyinHelper.getInstance().computeInitial(((Book) list.get(0)).bookName.substring(0, 1));
        }
        // Example with one book "b": remark "a" yields 0, "b" or "c" yields 1.
        if (high == 1) {
            int singleResult = comparePinyin(((Book) list.get(0)).remark.toCharArray(), remark.toCharArray());
            if (singleResult == 0)
                return 1;
            if (singleResult == 2)
                return 0;
            if (singleResult == 1)
                return 1;
        }
        if (high == 2) {
            int singleResult = comparePinyin(((Book) list.get(0)).remark.toCharArray(), remark.toCharArray());
            if (singleResult == 2)
                return 0;
            if (isMissing(((Book) list.get(1)).remark)) {
                ((Book) list.get(1)).remark = PinyinHelper.getInstance().computeInitial(((Book) list.get(1)).bookName.substring(0, 1));
            }
            singleResult = comparePinyin(((Book) list.get(1)).remark.toCharArray(), remark.toCharArray());
            if (singleResult == 0)
                return 2;
            if (singleResult == 2)
                return 1;
            if (singleResult == 1)
                return 1;
        }
        // Larger lists halve the low..high window: a probe sorting before the remark raises low,
        // one after lowers high, an equal one returns mid + 1, and mid meeting low or high returns
        // mid + 1. Example with four books and a remark between the third and fourth: mid 2 sets
        // low 2, mid 3 sets high 3, mid 2 equals low, so 3.
        while (articleOrText) {
            if (mid == low || mid == high) {
                articleOrText = false;
                // Ending the search this way also releases the shared PinyinHelper.pinyinConverter
                // and sets that field to null.
                if (PinyinHelper.pinyinConverter != null) {
                    PinyinHelper.pinyinConverter.release();
                    PinyinHelper.pinyinConverter = null;
                }
                return mid + 1;
            } else {
                if (isMissing(((Book) list.get(mid)).remark)) {
                    ((Book) list.get(mid)).remark = PinyinHelper.getInstance().computeInitial(((Book) list.get(mid)).bookName.substring(0, 1));
                }
                int singleResult = comparePinyin(((Book) list.get(mid)).remark.toCharArray(), remark.toCharArray());
                if (singleResult == 0) {
                    low = mid;
                    mid = (low + high) / 2;
                } else if (singleResult == 2) {
                    high = mid;
                    mid = (low + high) / 2;
                } else if (singleResult == 1) {
                    return mid + 1;
                }
            }
        }
        return 0;
    }

    // Book turns a null remark into "", so an empty remark is missing too.
    private static boolean isMissing(String remark) {
        return remark == null || remark.length() == 0;
    }

    // Returns 0 if src sorts before str, 2 if after, 1 if the first six characters are equal.
    private int comparePinyin(char[] src, char[] str) {
        // Only an upper-case A to Z in the first slot is shifted by 32 to lower case, so "Bx" ties
        // "bx" but "aB" sorts before "ab". The arrays are fresh copies from toCharArray, so
        // remarks stay unchanged; both must be non-empty since index 0 is read.
        int result = 1;

        if (src[0] > 'A' - 1 && src[0] < 'Z' + 1) {
            src[0] += 32;
        }
        if (str[0] > 'A' - 1 && str[0] < 'Z' + 1) {
            str[0] += 32;
        }
        // Stops when both arrays end at the same index, leaving 1; the shorter array sorts first,
        // so "ab" precedes "abc". Characters past the sixth are never compared.
        for (int i = 0; i < 6 && (i != src.length || i != str.length); i++) {
            if (i == src.length) {
                result = 0;
                break;
            }
            if (i == str.length) {
                result = 2;
                break;
            }
            if (src[i] > str[i]) {
                result = 2;
                break;
            }
            if (src[i] < str[i]) {
                result = 0;
                break;
            }
        }
        return result;
    }

    /**
     * Each book goes before the first placed book with an earlier date, or is appended, giving
     * newest first with equal dates in input order. Example: days 2, 5, 3 build [2], then [5, 2],
     * then [5, 3, 2].
     */
    private ArrayList sortByDate(ArrayList books) {
        ArrayList tmpArray = new ArrayList(books.size());
        for (int i = 0; i < books.size(); i++) {
            Book book = (Book) books.get(i);
            String strTime = book.author;
            boolean isLargestDate = false;
            int insertPos = 0;
            for (int j = 0; j < tmpArray.size(); j++) {
                String str = ((Book) tmpArray.get(j)).author;
                if (compareDates(strTime, str) > 0) {
                    isLargestDate = true;
                    insertPos = j;
                    break;
                }
            }
            if (!isLargestDate) {
                tmpArray.add(book);
            } else {
                tmpArray.add(insertPos, book);
            }
        }
        return tmpArray;
    }

    /**
     * The catch is empty, so a string that fails the pattern leaves its Calendar at the current
     * time from getInstance; if data1 fails, date2 is never parsed and both stay at the current
     * time.
     */
    private int compareDates(String data1, String date2) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        try {
            c1.setTime(df.parse(data1));
            c2.setTime(df.parse(date2));
        } catch (ParseException e) {
        }
        return c1.compareTo(c2);
    }
}
