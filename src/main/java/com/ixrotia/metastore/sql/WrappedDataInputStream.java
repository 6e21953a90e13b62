/*
 * Wraps a JDBC binary column stream so that the result set, statement and connection it came from
 * are closed together with it. Each read, skip, reset and available call delegates to the wrapped
 * stream. When one of them fails, it first closes the database resources and then rethrows, so a
 * broken stream does not keep a connection open. closeResources is the single release point shared
 * by close, the failure paths and finalize.
 */
package com.ixrotia.metastore.sql;

import com.garderen.portal.log.LogWrapper;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

//wrapper to cleanup resources
public class WrappedDataInputStream
    extends FilterInputStream
{

	private final static LogWrapper LOG = new LogWrapper(WrappedDataInputStream.class, "com.ixrotia.metastore.sql");

    private Connection con;
    private Statement stmt;
    private ResultSet rs;
    /**
     * Set once the resources are released, which makes closeResources harmless to call more than
     * once from different paths.
     */
    private boolean closed = false;

    public WrappedDataInputStream(Connection con, Statement stmt, ResultSet rs, InputStream in)  {
        super(in);
        this.con = con;
        this.stmt = stmt;
        this.rs = rs;
    }

    public int available() throws IOException {
        int i = 0;
        try {
            i = super.available();
        } catch (IOException e) {
            closeResources();
            throw e;
        } catch (Exception e) {
            // Unchecked exceptions from the underlying stream are turned into an IOException that
            // carries only the message, so callers see the declared exception type.
            closeResources();
            throw new IOException(e.getMessage());
        }
        return i;
    }

    public void close() throws IOException {
        try {
            // The finally block releases the database resources even when closing the wrapped
            // stream throws.
            super.close();
        } finally {
            closeResources();
        }
    }

    public int read() throws IOException {
        int i = 0;
        try {
            // Reaching the end of the stream (-1) releases nothing; only close, an error or
            // finalize does.
            i = super.read();
        } catch (IOException e) {
            closeResources();
            throw e;
        } catch (Exception e) {
            closeResources();
            throw new IOException(e.getMessage());
        }
        return i;
    }

    public int read(byte[] b) throws IOException {
        int i = 0;
        try {
            i = super.read(b);
        } catch (IOException e) {
            closeResources();
            throw e;
        } catch (Exception e) {
            closeResources();
            throw new IOException(e.getMessage());
        }
        return i;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int i = 0;
        try {
            i = super.read(b, off, len);
        } catch (IOException e) {
            closeResources();
            throw e;
        } catch (Exception e) {
            closeResources();
            throw new IOException(e.getMessage());
        }
        return i;
    }

    public void mark(int markPosition) {
        try {
             super.mark(markPosition);
        } catch (Exception e) {
			// mark cannot throw a checked exception, so a failure is only logged, and then the
			// database resources are closed.
			LOG.error(e);
            closeResources();
        }
    }

    public boolean markSupported() {
        return super.markSupported();
    }

    public void reset() throws IOException {
        try {
             super.reset();
        } catch (IOException e) {
            closeResources();
            throw e;
        } catch (Exception e) {
            closeResources();
            throw new IOException(e.getMessage());
        }
    }

    public long skip(long n) throws IOException {
        long i = 0;
        try {
             i = super.skip(n);
        } catch (IOException e) {
            closeResources();
            throw e;
        } catch (Exception e) {
            closeResources();
            throw new IOException(e.getMessage());
        }
        return i;
    }

    public void finalize() throws Throwable
    {
        // Acts as a backstop for streams the caller never closes; it runs only if the garbage
        // collector finalizes the object.
        closeResources();
    }

    private void closeResources()
    {
        if (closed) return;
        // Closes in reverse order of creation and ignores SQLException from each step, so the
        // later closes are still attempted.
        try { if (rs != null) rs.close(); } catch (SQLException ex) {}
        try { if (stmt != null) stmt.close(); } catch (SQLException ex) {}
        try { if (con != null) con.close(); } catch (SQLException ex) {}
      	closed = true;
    }

}
