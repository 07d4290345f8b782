package com.nordelor.book.parse;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SkippingInputStream extends FilterInputStream
{
  public SkippingInputStream(InputStream paramInputStream)
  {
    super(paramInputStream);
  }

  @Override
  public long skip(long paramLong)
    throws IOException
  {
    long l = 0L;
    while (true)
    {
      if (l >= paramLong)
        return l;
      long i = this.in.skip(paramLong - l);
      if (i == 0L)
        break;
      l += i;
    }
    return l;
  }
}
