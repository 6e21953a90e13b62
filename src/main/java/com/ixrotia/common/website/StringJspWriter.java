/*
 * Collects JSP output in an in-memory StringBuffer instead of sending it to a response, so
 * toString returns everything written so far. Each print appends the value's text, and each
 * println appends it followed by newLine. Flushing sends nothing anywhere, clear and clearBuffer
 * discard the text, and close drops the buffer, so the writer must not be used after close.
 */
package com.ixrotia.common.website;

import com.garderen.portal.log.LogWrapper;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class StringJspWriter extends JspWriter
{

    /**
     * The StringBuffer gets bufferSize only as its initial capacity and grows past it; a negative
     * size is rejected by StringBuffer, so JspWriter.UNBOUNDED_BUFFER cannot be passed here.
     */
    public StringJspWriter(int bufferSize, boolean autoFlush)
    {
        super(bufferSize, autoFlush);
        buffer = new StringBuffer(bufferSize);
    }

    /**
     * Both clear variants swap in a fresh empty buffer; flush never sends data, so no text has
     * been written out that clearing could conflict with.
     */
    public void clear() throws IOException
    {
        buffer = new StringBuffer();
    }

    public void clearBuffer() throws IOException
    {
        buffer = new StringBuffer();
    }

    /**
     * Releases the text; any later print, write or toString would find no buffer.
     */
    public void close() throws IOException
    {
        buffer = null;
    }

    /**
     * Text stays in the buffer until read through toString.
     */
    public void flush() throws IOException
    {
    }

    /**
     * Measured against the declared size, so it can go negative: bufferSize 8192 with 8200
     * characters buffered gives -8.
     */
    public int getRemaining()
    {
        return getBufferSize() - buffer.length();
    }

    /**
     * Always a single "\n", whatever the platform line separator is.
     */
    public void newLine() throws IOException
    {
        buffer.append("\n");
    }

    public void print(char value) throws IOException
    {
        buffer.append(value);
    }

    public void print(double value) throws IOException
    {
        buffer.append(value);
    }

    public void print(float value) throws IOException
    {
        buffer.append(value);
    }

    public void print(int value) throws IOException
    {
        buffer.append(value);
    }

    public void print(long value) throws IOException
    {
        buffer.append(value);
    }

    /**
     * StringBuffer.append writes "null" for a null object or string.
     */
    public void print(Object value) throws IOException
    {
        buffer.append(value);
    }

    public void print(String value) throws IOException
    {
        buffer.append(value);
    }

    public void print(boolean value) throws IOException
    {
        buffer.append(value);
    }

    /**
     * Appends the characters themselves, not the array's toString.
     */
    public void print(char value[]) throws IOException
    {
        buffer.append(value);
    }

    public void println() throws IOException
    {
        newLine();
    }

    public void println(char value) throws IOException
    {
        buffer.append(value);
        newLine();
    }

    public void println(double value) throws IOException
    {
        buffer.append(value);
        newLine();
    }

    public void println(float value) throws IOException
    {
        buffer.append(value);
        newLine();
    }

    public void println(int value) throws IOException
    {
        buffer.append(value);
        newLine();
    }

    public void println(long value) throws IOException
    {
        buffer.append(value);
        newLine();
    }

    public void println(Object value) throws IOException
    {
        buffer.append(value);
        newLine();
    }

    public void println(String value) throws IOException
    {
        buffer.append(value);
        newLine();
    }

    public void println(boolean value) throws IOException
    {
        buffer.append(value);
        newLine();
    }

    public void println(char value[]) throws IOException
    {
        buffer.append(value);
        newLine();
    }

    /**
     * Appends len characters starting at off; the inherited Writer.write overloads for String and
     * int funnel into this method.
     */
    public void write(char cbuf[], int off, int len) throws IOException
    {
        buffer.append(cbuf, off, len);
    }

    /**
     * Returns a copy of the current text and leaves the buffer intact, so further output keeps
     * accumulating.
     */
    public String toString()
    {
        return new String(buffer);
    }

    private StringBuffer buffer;
    private static final LogWrapper LOG;

    static 
    {
        LOG = new LogWrapper(StringJspWriter.class, "com.ixrotia.common.website");
    }
}
