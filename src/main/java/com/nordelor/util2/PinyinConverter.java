package com.nordelor.util2;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of Chinese characters, backed by pinyin4j's dictionary.
 */
public class PinyinConverter {

    private HanyuPinyinOutputFormat format;

    public PinyinConverter() {
        format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * Pinyin (no tone) of the first character of text, its first reading for polyphones; null
     * when it is not a Chinese character or the converter has been released.
     */
    public String convert(String text) {
        if (format == null || text == null || text.length() == 0)
            return null;
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(text.charAt(0), format);
            if (readings != null && readings.length > 0)
                return readings[0];
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Drops the output format; convert answers null afterwards.
     */
    public void release() {
        format = null;
    }
}
