/*
 * Finds the uppercase initial of a text's first character. CJK ideographs go through a
 * PinyinConverter and Hangul syllables through PolyphoneTable; anything else is the character
 * itself uppercased. The converter is created for each lookup and released right after, while the
 * table stays in a static field once built.
 */
package com.nordelor.util.pinyin;

import com.nordelor.util2.PinyinConverter;

public class PinyinHelper {

    public static PinyinConverter pinyinConverter;

    public static PinyinHelper instance;

    public static PolyphoneTable charTable;

    public PinyinHelper() {

    }

    public static PinyinHelper getInstance() {
        if (null == instance)
            instance = new PinyinHelper();
        return instance;
    }

    public String getInitial(String text) {
        String firstLetter = computeInitial(text);
        if (null != pinyinConverter) {
            pinyinConverter.release();
            pinyinConverter = null;
        }
        return firstLetter;
    }

    /**
     * The range checks pick the route; for example, U+AC00 goes to hangulInitial. A null from
     * either lookup falls back to the first character. The text must be non-empty, since
     * substring(0, 1) throws on an empty string.
     */
    public String computeInitial(String text) {
        String firstLetter;
        char firstChar = text.substring(0, 1).charAt(0);
        if (firstChar >= 0x4e00 && firstChar <= 0x9fa5) {// CJK ideographs
            firstLetter = pinyinInitial(text);
        } else if (firstChar >= 0xac00 && firstChar <= 0xd7a3) {// Hangul syllables
            firstLetter = hangulInitial(firstChar);
        } else {//非韩文与中文综合处理
            firstLetter = text.substring(0, 1).toUpperCase();
        }

        if (null != firstLetter) {
            firstLetter = firstLetter.toUpperCase();
        } else {
            firstLetter = text.substring(0, 1).toUpperCase();
        }
        return firstLetter;
    }

    /*
    * gets the initial letter of pinyin of the first character
    */
    private String pinyinInitial(String text) {
        if (null == pinyinConverter) {
            pinyinConverter = new PinyinConverter();
        }
        String initial = pinyinConverter.convert(text.substring(0, 1));
        pinyinConverter.release();
        pinyinConverter = null;
        return initial;
    }

    /**
     * Returns null when the table answers -1, so computeInitial falls back.
     */
    public String hangulInitial(char c) {
        if (null == charTable) {
            charTable = new PolyphoneTable();
        }
        int ini = charTable.lookup(c);
        if (-1 == ini)
            return null;
        return String.valueOf((char) ini);
    }

}
