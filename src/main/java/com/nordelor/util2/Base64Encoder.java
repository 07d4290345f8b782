/*
 * Encodes bytes as Base64 text: encodeBytes walks the input three bytes at a time, encodeBlock
 * packs each group into a 24-bit value and writes four characters from encodeTable, and one or two
 * leftover bytes get '=' padding. encode always asks for line breaks. The byte buffer becomes a
 * String through ISO-8859-1, which maps each byte to the character with the same value.
 */
package com.nordelor.util2;

/**
 * BASE64编码工具类
 */
public class Base64Encoder {
	private static final byte[] encodeTable = { (byte) 'A', (byte) 'B',(byte) 'C', (byte) 'D', 
		(byte) 'E', (byte) 'F', (byte) 'G', (byte) 'H', (byte) 'I',
		(byte) 'J', (byte) 'K', (byte) 'L', (byte) 'M', (byte) 'N',
		(byte) 'O', (byte) 'P', (byte) 'Q', (byte) 'R', (byte) 'S',
		(byte) 'T', (byte) 'U', (byte) 'V', (byte) 'W', (byte) 'X',
		(byte) 'Y', (byte) 'Z', (byte) 'a', (byte) 'b', (byte) 'c',
		(byte) 'd', (byte) 'e', (byte) 'f', (byte) 'g', (byte) 'h',
		(byte) 'i', (byte) 'j', (byte) 'k', (byte) 'l', (byte) 'm',
		(byte) 'n', (byte) 'o', (byte) 'p', (byte) 'q', (byte) 'r',
		(byte) 's', (byte) 't', (byte) 'u', (byte) 'v', (byte) 'w',
		(byte) 'x', (byte) 'y', (byte) 'z', (byte) '0', (byte) '1',
		(byte) '2', (byte) '3', (byte) '4', (byte) '5', (byte) '6',
		(byte) '7', (byte) '8', (byte) '9', (byte) '+', (byte) '/' };
	
	  private final static byte[] decodeTable = {
		  -9, -9, -9, -9, -9, -9, -9, -9, -9, -5, -5, -9, -9, -5,
		  -9, -9, -9, -9, -9, -9, -9, -9, -9, -9, -9, -9, -9, -9, -9, -9, -9, -9,
		  -5, -9, -9, -9, -9, -9, -9, -9, -9, -9, -9,
		  62, -9, -9, -9, 63,
		  52, 53, 54, 55, 56, 57, 58, 59, 60, 61,
		  -9, -9, -9, -1, -9, -9, -9,
		  0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 
		  -9, -9, -9, -9, -9, -9,
		  26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51,
		  -9, -9, -9, -9 };
	 
	/**
	 * 对三个字节进行编码 其实就是6bit转8bit
	 * 
	 * @param raw
	 * @param offset
	 *            offset偏移,三个一组，也可以随意几个为一组
	 * @param dataSize
	 *            当前多少个字节,用于只剩下少于三个字节时,输出'='号
	 * @param encoded
	 * @param encoded_offset
	 * @return encoded
	 */
	private static byte[] encodeBlock(byte[] raw, int offset, int dataSize,
			byte[] encoded, int encoded_offset) {
		// Shifting each byte up by 24 and back down with >>> drops its sign bits and places it in
		// bits 23-16, 15-8 or 7-0. Example: 'M','a','n' (0x4D,0x61,0x6E) give 0x4D616E, whose
		// 6-bit groups 19, 22, 5 and 46 map to "TWFu".
		int inBuff = (dataSize > 0 ? (((int) raw[offset]) << 24) >>> 8 : 0)
				| (dataSize > 1 ? (((int) raw[offset + 1]) << 24) >>> 16 : 0)
				| (dataSize > 2 ? (((int) raw[offset + 2]) << 24) >>> 24 : 0);
		switch (dataSize) {
		case 3:
			// inBuff holds only 24 bits, so >>> 18 is already below 64 and needs no mask.
			encoded[encoded_offset] = encodeTable[inBuff >>> 18];
			encoded[encoded_offset + 1] = encodeTable[(inBuff >>> 12) & 0x3f];
			encoded[encoded_offset + 2] = encodeTable[(inBuff >>> 6) & 0x3f];
			encoded[encoded_offset + 3] = encodeTable[(inBuff & 0x3f)];
			return encoded;
		case 2:
			encoded[encoded_offset] = encodeTable[inBuff >>> 18];
			encoded[encoded_offset + 1] = encodeTable[(inBuff >>> 12) & 0x3f];
			encoded[encoded_offset + 2] = encodeTable[(inBuff >>> 6) & 0x3f];
    	    encoded[encoded_offset + 3] = 61;

			return encoded;
		// One byte fills just 12 bits across two characters, so the last two positions become '='
		// padding.
		case 1:
			encoded[encoded_offset] = encodeTable[inBuff >>> 18];
			encoded[encoded_offset + 1] = encodeTable[(inBuff >>> 12) & 0x3f];
			encoded[encoded_offset + 2] = 61;
			encoded[encoded_offset + 3] = 61;
			return encoded;
		default:
			return encoded;
		}
	}
	
	public static String encode(byte[] raw) throws Exception {
		return encodeInternal(raw, true);
	}
	
	private static String encodeInternal(byte[] raw, boolean lineBreak) throws Exception {
		return encodeBytes(raw, 0, raw.length, lineBreak);
	}

	/**
	 * 将字节数组转换成B64
	 * 
	 * @param source
	 * @param off
	 * @param len
	 * @param lineBreak
	 *            是否每76个字符插入换行
	 * @return B64字符串
	 */
	public static String encodeBytes(byte[] source, int off, int len, boolean lineBreak)
			throws Exception {
		// len * 4 / 3 covers the full groups, a partial tail gets a whole four-character block,
		// and the last term leaves room for the newlines.
		int len43 = len * 4 / 3;
		

		byte[] outBuff = new byte[(len43) + ((len % 3) > 0 ? 4 : 0)
				+ (lineBreak ? len43 / 76 : 0)];
		int inPos = 0;
		int outPos = 0;
		int len2 = len - 2;
		int lineLength = 0;
		
		// The bound len - 2 stops the loop once fewer than three bytes remain, so inPos + 2 never
		// passes len.
		for (; inPos < len2; inPos += 3, outPos += 4) {
			encodeBlock(source, inPos + off, 3, outBuff, outPos);
			lineLength += 4;
			// After every 19 blocks, that is 76 characters, a newline follows the block just
			// written.
			if (lineBreak && lineLength == 76) {
				outBuff[outPos + 4] = '\n';
				outPos++;
				lineLength = 0;
			}

		}

		if (inPos < len) {
			encodeBlock(source, inPos + off, len - inPos, outBuff, outPos);
			outPos += 4;
		}

		// Only the first outPos bytes are used, so spare room at the buffer's end is dropped.
		return new String(outBuff, 0, outPos, "iso-8859-1");
	}

	
	
}
