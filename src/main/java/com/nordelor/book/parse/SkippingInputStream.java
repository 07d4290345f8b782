/*
 * Wraps a stream so that skip keeps calling the underlying skip until the requested count is
 * reached or a call skips nothing, and returns the total skipped.
 */
package com.nordelor.book.parse;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SkippingInputStream extends FilterInputStream
{
  public SkippingInputStream(InputStream input)
  {
    super(input);
  }

  @Override
  public long skip(long count)
    throws IOException
  {
    long l = 0L;
    while (true)
    {
      if (l >= count)
        return l;
      long i = this.in.skip(count - l);
      if (i == 0L)
        break;
      l += i;
    }
    return l;
  }
}
