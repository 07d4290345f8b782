/*
 * Wraps an InputStream that callers must assign before any read; each method reads straight from
 * it and adds to the public position counter, and close closes the stream and sets position back
 * to 0. Multi-byte values are built from single-byte reads and raise EOFException if any byte was
 * missing.
 */
package com.nordelor.book.parse.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 以低字节在前的方式读取数据, 并记录读取位置
 */
public class DataReader{
    public InputStream stream;
    public long position = 0;
    
    public final int read(byte[] buffer) throws IOException{
        this.position += buffer.length;
        // Returns the stream's count, which may be below buffer.length, or -1 at end of stream.
        int i = this.stream.read(buffer, 0, buffer.length);
        return i;
    }
    // offset 未使用, 数据总是写入 buffer 开头
    public final int read(byte[] buffer, int offset, int length) throws IOException{
        this.position += length;
        int i = this.stream.read(buffer, 0, length);
        return i;
    }
    public final byte readByte() throws IOException{
        int i = this.stream.read();
        this.position += 1L;
        if (i < 0) {
            throw new EOFException();
        }
        return (byte)i;
    }
    public final short readShort() throws IOException{
        int i = this.stream.read();
        int j = this.stream.read();
        this.position += 2L;
        // A -1 from either read makes the OR negative.
        if ((j | i) < 0) {
            throw new EOFException();
        }
        // Example: bytes 0x34 then 0x12 give 0x1234.
        return (short)((i << 0) + (j << 8));
    }
    public final char readChar() throws IOException{
        int i = this.stream.read();
        int j = this.stream.read();
        this.position += 2L;
        if ((j | i) < 0) {
            throw new EOFException();
        }
        return (char)((i << 0) + (j << 8));
    }
    public final int readInt() throws IOException{
        int i = this.stream.read();
        int j = this.stream.read();
        int k = this.stream.read();
        int m = this.stream.read();
        this.position += 4L;
        if ((m | k | j | i) < 0) {
            throw new EOFException();
        }
        // Example: 0x78, 0x56, 0x34, 0x12 give 0x12345678; a last byte of 0x80 or more yields a
        // negative int.
        return (i << 0) + (j << 8) + (k << 16) + (m << 24);
    }

    public final int skip(long count) throws IOException{
        int i = 0;
        // InputStream.skip may skip fewer bytes than asked, so this loops until count is reached
        // or skip reports nothing; the return value is the number actually skipped, which is also
        // what position gains.
        while (i < count){
            int j = (int)this.stream.skip(count - i);
            if (j <= 0){
              break;
            } 
            this.position += j;
            i += j;
        }
        return i;
    }

    public final String readString(int length) throws IOException{
        StringBuffer sb = new StringBuffer(length);
        // length is in bytes and each char takes two, so length 7 reads three chars and leaves the
        // last byte unread.
        for(int i=0; i < (length / 2); i++){
            try {
                sb.append(this.readChar());
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
        return sb.toString();
    }
    
    public void close() throws IOException{
        stream.close();
        this.position = 0;
    }
}
