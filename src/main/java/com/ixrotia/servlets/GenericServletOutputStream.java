/*
 * Adapts a plain OutputStream to the ServletOutputStream type by passing each write, flush and
 * close straight to it, with no buffering of its own.
 */
package com.ixrotia.servlets;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletOutputStream;

/**
 * A ServletOutputStream that writes to any OutputStream.
 */
public class GenericServletOutputStream extends ServletOutputStream
{
    private final OutputStream out;

    public GenericServletOutputStream(OutputStream out)
    {
        this.out = out;
    }

    public void write(int b) throws IOException
    {
        out.write(b);
    }

    /**
     * Overridden so bulk writes reach the wrapped stream in one call rather than byte by byte.
     */
    public void write(byte[] b, int off, int len) throws IOException
    {
        out.write(b, off, len);
    }

    public void flush() throws IOException
    {
        out.flush();
    }

    public void close() throws IOException
    {
        out.close();
    }
}
