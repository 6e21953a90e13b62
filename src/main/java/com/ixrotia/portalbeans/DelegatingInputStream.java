package com.ixrotia.portalbeans;

import java.io.IOException;
import java.io.InputStream;

/**
 * Simple {@link InputStream} implementation which is backed by another
 * {@link InputStream} to which reading and closing are delegated.
 */
class DelegatingInputStream 
    extends InputStream
{
    /** The underlying {@link InputStream} implementation. */
    private final InputStream inputStream;
    
    /**
     * Creates a new <code>DelegatingInputStream</code> using the
     * specified {@link InputStream}.
     * 
     * @param inputStream the {@link InputStream} to which reading and closing
     *  will be delegated.
     */
    DelegatingInputStream(final InputStream inputStream) 
        throws IOException
    {
        // There is no null check here, so a null stream fails with NullPointerException on the
        // first read or close.
        this.inputStream = inputStream;
    }

    /**
     * Only the single-byte read is overridden. InputStream's bulk read therefore calls this once
     * per byte, and available, skip and mark use InputStream defaults rather than the delegate.
     */
    public int read() 
        throws IOException 
    {
        return inputStream.read();
    }
    
    public void close() 
        throws IOException 
    {
        inputStream.close();
    }
}
