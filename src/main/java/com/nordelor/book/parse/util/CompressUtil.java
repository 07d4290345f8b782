/*
 * Byte helpers for book data: inflate decompresses a zlib stream in 1024-byte steps, and the other
 * two methods turn little-endian UTF-16 bytes into UTF-8.
 */
package com.nordelor.book.parse.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Inflater;

public class CompressUtil {
	public static byte[] inflate(byte[] buf) {
		byte[] ret = new byte[0];
		try {
			Inflater decompresser = new Inflater();
			decompresser.reset();
			decompresser.setInput(buf);

			ByteArrayOutputStream baos = new ByteArrayOutputStream(buf.length);
			try {
				byte[] b = new byte[1024];
				while (!decompresser.finished()) {
					int i = decompresser.inflate(b);
					baos.write(b, 0, i);
					// A zero-byte step means the inflater wants more input or a dictionary; all
					// input was already given, so this stops an endless loop and keeps the bytes
					// produced so far.
					if (i == 0){
						break;
					}
				}
				ret = baos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
				// On a data error the input comes back unchanged; if setup itself fails, the empty
				// array from the start is returned instead.
				ret = buf;
			} finally {
				try {
					baos.close();
				} catch (IOException e){
					e.printStackTrace();
				}
			}

			decompresser.end();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 一个字符占两个字节(低字节在前) 转utf-8 每个占三个字节
	 */
	public static byte[] encodeUtf8Pair(byte a, byte b) {
		byte[] out = new byte[3];
		int[] likeChar = { a & 0x00ff, b & 0x00ff }; // 提出首个汉字的2个字节的byte
		// Example: a=0x2D, b=0x4E, the code unit 0x4E2D, gives E4, then 0x80|0x38 = B8, then
		// 0x80|0x2D = AD.
		out[0] = (byte) (0xe0 | ((likeChar[1] & 0x00f0) >> 4));
		out[1] = (byte) (0x80
				| ((likeChar[1] & 0x000f) << 2) + ((likeChar[0] & 0x00c0) >> 6));
		out[2] = (byte) (0x80 | (likeChar[0] & 0x003f));
		return out;
	}

	public static byte[] toUtf8(byte[] buf) {
		// Little-endian UTF-16 to UTF-8: ASCII takes one byte, U+0080-U+07FF two, the rest
		// three (surrogate pairs four). An odd trailing byte is dropped.
		try {
			return new String(buf, 0, buf.length & ~1, "UTF-16LE").getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			// Both charsets are required on every Java platform, so this is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
