package com.ixrotia.common.internal;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.util.zip.ZipOutputStream;

/**
 * A class which can wrap a ZipOutputStream and prevent it from being closed.
 */
public class ZipOutputStreamProtector extends FilterOutputStream {

    /**
     * Wraps the given stream but does not allow it to be closed.
     * 
     * @param s The stream to wrap.
     */
    public ZipOutputStreamProtector(ZipOutputStream s) {
        super(s);
    }

    @Override
    public void close() throws IOException {
        flush();
    }

}
