/*
 * XORs bytes with each key byte in turn and Base64-encodes the result; encryptString turns UTF-8
 * text into that Base64 string and returns null on any exception.
 */
package com.nordelor.util2;

public class XorCipher {
    /**
     * 使用某种字节和字节数组中的每个字节进行异或运算
     */
    public static byte[] xorBytes(byte[] bs, byte secret) {
        byte[] result = new byte[bs.length];
        for (int i = 0; i < bs.length; i++) {
            result[i] = (byte) (bs[i] ^ secret);
        }
        return result;
    }

     /**
     * 使用key字节数组和字节数组中的每个字节进行异或运算
     */
    public static byte[] xorWithKey(byte[] srcBytes, byte[] key) {
        byte[] bs = srcBytes;
        // Each pass XORs the whole array with one key byte, so the result equals XOR with all key
        // bytes combined: key {1,2} acts like 3. An empty key returns srcBytes itself, not a copy.
        for (int i = 0; i < key.length; i++) {
            bs = xorBytes(bs, key[i]);
        }
        return bs;
     }

    /**
     * 加密字符串，输出base64编码后的字符串
     * @param sourceStr 原始字符串
     * @param sourceKey 原始key字符串
     * @return 加密后的base64字符串,失败时为null
     */
    public static String encryptString(String sourceStr, String sourceKey) {
        String encrypted = null;
        try {
            byte[] bSrc = sourceStr.getBytes("utf-8");
            byte[] bKey = sourceKey.getBytes("utf-8");
            byte[] xorresult = xorWithKey(bSrc, bKey);
            encrypted = Base64Encoder.encode(xorresult);
        } catch (Exception e) {
       }
        return encrypted;
     }


}
