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

    public int fixedCode(int code) {
        return (int) ((char) 'a');
    }
    
}
