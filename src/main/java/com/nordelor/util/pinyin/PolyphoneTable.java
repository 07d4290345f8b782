/*
 * Maps a Hangul syllable code to its initial consonant by arithmetic on the Unicode syllable
 * block, returning -1 outside that block or when loaded is false.
 */
package com.nordelor.util.pinyin;

public class PolyphoneTable {
    private static boolean loaded = false;

    static {
        try {
            loaded = true;
        } catch (Exception e) {
            e.printStackTrace();
            loaded = false;
        } catch (Error e) {
            e.printStackTrace();
            loaded = false;
        }
    }

    public PolyphoneTable() {

    }

    public int lookup(int code) {

        if (!loaded) {
            return -1;
        }
        return fixedCode(code);

    }

    /**
     * Initial consonant (compatibility jamo) of a Hangul syllable: 21 vowels x 28 finals = 588
     * syllables per initial, 19 initials in Unicode order.
     */
    public int fixedCode(int code) {
        // 0xB098 is 1176 above 0xAC00, and 1176 / 588 = 2 picks the third initial. The top code,
        // 0xD7A3, gives 11171 / 588 = 18, the last of the 19 entries.
        if (code < 0xac00 || code > 0xd7a3)
            return -1;
        return INITIALS.charAt((code - 0xac00) / 588);
    }

    private static final String INITIALS = "\u3131\u3132\u3134\u3137\u3138\u3139\u3141\u3142\u3143"
            + "\u3145\u3146\u3147\u3148\u3149\u314a\u314b\u314c\u314d\u314e";
    
}
