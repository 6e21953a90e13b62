/*
 * Holds written characters in a growable in-memory array. The target receives them only on flush
 * or close, and getContents returns them instead; both empty the buffer.
 */
package com.ixrotia.common.jsinterpret;

import com.garderen.portal.log.LogWrapper;

import java.io.IOException;
import java.io.Writer;

public class FlushableCharBuffer extends Writer
{
  static Class flushableCharBufferClass;
  private static final LogWrapper LOG = new LogWrapper(flushableCharBufferClass == null ? (flushableCharBufferClass = classForName("com.ixrotia.common.jsinterpret.FlushableCharBuffer")) : flushableCharBufferClass, "com.ixrotia.common.jsinterpret");
  private static final int BLOCK = 256;
  private Writer target;
  private char[] cbuf = new char[256];
  private int writePoint = 0;

  public FlushableCharBuffer(Writer target)
  {
    this.target = target;
  }

  public void write(int ch) {
    // A full array grows by BLOCK (256), e.g. from 256 to 512 on the 257th character.
    if (this.writePoint == this.cbuf.length) {
      char[] newcbuf = new char[this.writePoint + 256];
      System.arraycopy(this.cbuf, 0, newcbuf, 0, this.writePoint);
      this.cbuf = newcbuf;
    }
    this.cbuf[(this.writePoint++)] = ((char)ch);
  }

  /**
   * Each character goes through write(int), so growth is handled in one place.
   */
  public void write(char[] cs, int start, int len) {
    int i = 0; for (int j = start; i < len; j++) {
      write(cs[j]);
      i++;
    }
  }

  public void write(char[] cs) {
    write(cs, 0, cs.length);
  }

  /**
   * Passes pending characters to the target and clears them, but does not flush the target itself.
   */
  public void flush() throws IOException {
    if (this.writePoint > 0) {
      this.target.write(this.cbuf, 0, this.writePoint);
      clear();
    }
  }

  public void clear() {
    this.writePoint = 0;
  }

  /**
   * Returns "" when empty; otherwise hands back and discards the buffered text.
   */
  public String getContents() {
    if (this.writePoint > 0) {
      String retVal = new String(this.cbuf, 0, this.writePoint);
      clear();
      return retVal;
    }

    return "";
  }

  /**
   * Only flushes; the target stays open and this buffer stays usable.
   */
  public void close()
    throws IOException
  {
    flush();
  }

  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
