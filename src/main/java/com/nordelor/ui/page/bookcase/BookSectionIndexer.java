/*
 * Turns a list of books into a sectioned list for the bookcase. groupByLetter moves books into the
 * order of the alphabet table chosen by ReaderSettings.languageType. buildSections then inserts a
 * Note header wherever the section key of a remark's first character changes. storeSectionIndex
 * records, for every table letter, the list position of a header in the shared static sectionIndex
 * map, and toSectionKey folds anything outside the current alphabet into "#". Every book needs a
 * non-empty remark, since each step reads its first character.
 */
package com.nordelor.ui.page.bookcase;

import com.nordelor.bookdb.Book;
import com.nordelor.bookdb.Note;
import com.nordelor.book.env.ReaderSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BookSectionIndexer {
    /**
     * Rebuilt on each storeSectionIndex call; keys are letters of the current alphabet table,
     * values are positions in the list buildSections last returned.
     */
    public static Map sectionIndex = new HashMap();

    /**
     * Empties sourceList, because groupByLetter moves its books out. An empty input returns before
     * storeSectionIndex runs, so sectionIndex keeps its previous contents.
     */
    public static ArrayList buildSections(ArrayList sourceList) {
        ArrayList bookList = groupByLetter(sourceList, ReaderSettings.languageType);
        ArrayList sections = new ArrayList();
        String curSection = "";
        String section = "";
        Map map = new HashMap();
        int pos = 0;
        if (bookList == null || bookList.size() == 0) {
            return sections;
        }
        for (int i = 0; i < bookList.size(); i++) {
            Book book = (Book) bookList.get(i);
            section = toSectionKey(book.remark.substring(0, 1));
            if (!section.equals(curSection)) {
                // A Note of type 2 carrying the key is the header row placed just before the first
                // book of each new section.
                Note tNote = new Note((byte) 2, section);
                sections.add(tNote);
                sections.add(book);
                // i counts books and pos counts headers already added, so i + pos is this header's
                // index in sections. Example: books A1, A2, B1 give [A, A1, A2, B, B1]; B's header
                // comes at i 2 with pos 1, index 3. A key that returns after another section
                // overwrites its earlier position.
                map.put(section, i + pos);
                pos++;
            } else {
                sections.add(book);
            }
            curSection = section;
        }
        storeSectionIndex(map);
        return sections;
    }

    /**
     * The alphabet follows ReaderSettings.languageType. Matches are moved out of sourceList in
     * alphabet order. Books whose initial is in no table are appended last in their existing
     * order.
     */
    public static ArrayList groupByLetter(ArrayList sourceList, int letterMode) {
        ArrayList resultList = new ArrayList();
        boolean complete = true;
        switch (ReaderSettings.languageType) {
            default:
                for (int ipos = 0; ipos < PinYinNav.latinLetters.length; ipos++) {
                    String letter = PinYinNav.latinLetters[ipos];
                    complete = true;
                    for (int jpos = 0; jpos < sourceList.size(); ++jpos) {
                        if (letter.equals(((Book) sourceList.get(jpos)).remark.substring(0, 1))) {
                            complete = false;
                            resultList.add((Book) sourceList.remove(jpos));
                            // Stepping back after the removal keeps jpos on the book that slid
                            // into the removed slot.
                            --jpos;
                        } else if (!complete) {
                            // Once a book has been taken for this letter, the first non-match ends
                            // the scan, so only the first unbroken run of that initial moves;
                            // later books with the same initial stay behind and land in the
                            // leftover tail.
                            break;
                        }
                    }
                }
                // Clearing sourceList leaves every book only in resultList.
                resultList.addAll(sourceList);
                sourceList.clear();
                break;
            case 1:
                // Same move-and-stop scan over hangulJamo; cases 2 and 3 repeat it with
                // cyrillicLetters and polishLetters.
                for (int ipos = 0; ipos < PinYinNav.hangulJamo.length; ipos++) {
                    String letter = PinYinNav.hangulJamo[ipos];
                    boolean finished = true;
                    for (int jpos = 0; jpos < sourceList.size(); ++jpos) {
                        if (letter.equals(((Book) sourceList.get(jpos)).remark.substring(0, 1))) {
                            finished = false;
                            resultList.add((Book) sourceList.remove(jpos));
                            --jpos;
                        } else if (!finished) {
                            break;
                        }
                    }
                }
                resultList.addAll(sourceList);
                sourceList.clear();
                break;
            case 2:
                for (int ipos = 0; ipos < PinYinNav.cyrillicLetters.length; ipos++) {
                    String letter = PinYinNav.cyrillicLetters[ipos];
                    boolean finished = true;
                    for (int jpos = 0; jpos < sourceList.size(); ++jpos) {
                        if (letter.equals(((Book) sourceList.get(jpos)).remark.substring(0, 1))) {
                            finished = false;
                            resultList.add((Book) sourceList.remove(jpos));
                            --jpos;
                        } else if (!finished) {
                            break;
                        }
                    }
                }
                resultList.addAll(sourceList);
                sourceList.clear();
                break;
            case 3:
                for (int ipos = 0; ipos < PinYinNav.polishLetters.length; ipos++) {
                    String letter = PinYinNav.polishLetters[ipos];
                    boolean finished = true;
                    for (int jpos = 0; jpos < sourceList.size(); ++jpos) {
                        if (letter.equals(((Book) sourceList.get(jpos)).remark.substring(0, 1))) {
                            finished = false;
                            resultList.add((Book) sourceList.remove(jpos));
                            --jpos;
                        } else if (!finished) {
                            break;
                        }
                    }
                }
                resultList.addAll(sourceList);
                sourceList.clear();
                break;
        }

        return resultList;
    }

    /**
     * Walks the alphabet in table order and carries index forward, so a letter with no header
     * takes the last header before it, or 0 if none comes earlier. Example: map {B: 0, D: 4} gives
     * A and B 0, C through # 4. Map keys that are not table letters are ignored.
     */
    public static void storeSectionIndex(Map map) {
        int index = 0;
        // Cleared first so letters from a previously used alphabet do not linger.
        sectionIndex.clear();
        switch (ReaderSettings.languageType) {
            default:
                for (int i = 0; i < PinYinNav.latinLetters.length; i++) {
                    String str = PinYinNav.latinLetters[i];
                    if (map.get(str) != null) {
                        index = (Integer) map.get(str);
                    }
                    sectionIndex.put(str, index);
                }
                break;
            case 1:
                for (int i = 0; i < PinYinNav.hangulJamo.length; i++) {
                    String str = PinYinNav.hangulJamo[i];
                    if (map.get(str) != null) {
                        index = (Integer) map.get(str);
                    }
                    sectionIndex.put(str, index);
                }
                break;
            case 2:
                for (int i = 0; i < PinYinNav.cyrillicLetters.length; i++) {
                    String str = PinYinNav.cyrillicLetters[i];
                    if (map.get(str) != null) {
                        index = (Integer) map.get(str);
                    }
                    sectionIndex.put(str, index);
                }
                break;
            case 3:
                for (int i = 0; i < PinYinNav.polishLetters.length; i++) {
                    String str = PinYinNav.polishLetters[i];
                    if (map.get(str) != null) {
                        index = (Integer) map.get(str);
                    }
                    sectionIndex.put(str, index);
                }
                break;
        }
    }

    /**
     * Only upper-case forms count; a lower-case first character yields "#". letter must be
     * non-empty.
     */
    public static String toSectionKey(String letter) {
        String section = "";
        char single = letter.charAt(0);
        switch (ReaderSettings.languageType) {
            default:
                if (single >= 'A' && single <= 'Z') {
                    section = String.valueOf((char) single);
                } else {
                    section = "#";
                }
                break;
            case 1:
                // 12593 to 12622 is U+3131 to U+314E, the first to last entry of hangulJamo; codes
                // in that span missing from the table still get their own key, which
                // storeSectionIndex never reads.
                if (single >= 12593 && single <= 12622) {
                    section = String.valueOf((char) single);
                } else {
                    section = "#";
                }
                break;
            case 3:
                // Beyond A to Z, the listed codes (U+0104, U+0106, U+0118, U+0141, U+0143, U+00D3,
                // U+015A, U+0179, U+017B) are exactly the non-ASCII entries of polishLetters.
                if (single >= 'A' && single <= 'Z' || (single >= 211 && single <= 379 &&
                        (single == 260 || single == 262 || single == 280 || single == 321 ||
                                single == 323 || single == 211 || single == 346 || single == 377 || single == 379))) {
                    section = String.valueOf((char) single);
                } else {
                    section = "#";
                }
                break;
            case 2:
                // 1040 to 1071 (U+0410 to U+042F) plus 1025 (U+0401) are exactly the letter
                // entries of cyrillicLetters.
                if ((single >= 1040 && single <= 1045)
                        || (single >= 1046 && single <= 1071)
                        || single == 1025) {
                    section = String.valueOf((char) single);
                } else {
                    section = "#";
                }
                break;
        }
        return section;
    }

}
