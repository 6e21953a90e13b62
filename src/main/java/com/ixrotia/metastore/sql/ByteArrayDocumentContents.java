/*
 * Lazily fetches a document's contents from the DocumentContents table and caches them in memory
 * as a byte array. getData and getBinaryStream call loadData only while nothing is cached, so the
 * first successful load serves every later call. loadData reads at most the size given at
 * construction. It wraps I/O, timeout and SQL failures in CannotLoadDocumentContentsException.
 */
package com.ixrotia.metastore.sql;

import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.metastore.internal.CannotLoadDocumentContentsException;
import com.garderen.portal.log.LogWrapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Implementation of DocumentContents that stores the contents as a byte array
 */
public class ByteArrayDocumentContents extends SQLDocumentContents {
    private static final LogWrapper LOG = new LogWrapper(ByteArrayDocumentContents.class, "com.ixrotia.metastore.sql");
    /**
     * Cached contents. They stay null when the size is zero, no row or stream is found, or loading
     * failed, so the load is attempted again on each later call.
     */
    private byte data[] = null;

    /**
     * Instantiates a ByteArrayDocumentContents object
     *
     * @param document_uid
     *        UID of document to point to in database
     * @param type
     *        Type of contents
     * @param size
     *        Size of contents
     * @param pool
     *        ConnectionPool to use
     */
    public ByteArrayDocumentContents(String document_uid, String type, int size, ConnectionPool pool) {
        super(document_uid, type, size, pool);
    }

    public byte[] getData() throws CannotLoadDocumentContentsException {
        if (data == null) {
            loadData();
        }
        return data;
    }

    /**
     * Returns a new stream over the cached array on every call, or null when no contents could be
     * loaded, as with a zero size.
     */
    public InputStream getBinaryStream() throws CannotLoadDocumentContentsException {
        if (data == null) {
            loadData();
        }
        InputStream is = null;
        if (data != null) {
            is = new ByteArrayInputStream(data);
        }
        return is;
    }

    private void loadData() throws CannotLoadDocumentContentsException {
        int size = getSize();
        // A zero size skips the database entirely and leaves data null.
        if (size == 0)
            return;

        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            con = connectionPool.getConnection();
            stmt = con.prepareStatement("SELECT contents FROM DocumentContents WHERE document_uid=?");
            stmt.setString(1, getDocumentUID());
    
            rs = stmt.executeQuery();
    
            if (rs.next()) {
                InputStream in = rs.getBinaryStream(1);
                if (in != null) {
                    byte tempData[] = new byte[size];
    
                    int bytesRead = 0, totalBytesRead = 0;
                    try {
                        // A single read may return fewer bytes than asked, so the loop continues
                        // until size bytes arrive or the stream ends. With size 10, reads of 6
                        // then 4 fill the buffer, while 6 then end-of-stream leaves the last 4
                        // bytes zero.
                        while ((totalBytesRead < size) && (bytesRead != -1)) {
                            bytesRead = in.read(tempData, totalBytesRead, size - totalBytesRead);
                            if (bytesRead != -1)
                                totalBytesRead += bytesRead ;
                        }
    
                        // now just store the data locally
                        data = tempData;
                    } catch ( IOException ex ) {
                        throw new CannotLoadDocumentContentsException( "Cannot connect to DB: " + ex.getMessage(), ex );
                    } finally {
                        try {in.close();} catch (Exception e) {}
                    }
                }
            }
        } catch (TimeoutException ex) {
            throw new CannotLoadDocumentContentsException( "Cannot connect to DB: " + ex.getMessage(), ex );
        } catch (SQLException ex) {
            throw new CannotLoadDocumentContentsException( "Problem with DB: " + ex.getMessage(), ex );
        } finally {
            // Resources close in reverse order of opening, and each close failure is ignored so
            // the others still close.
            if (rs != null) try {rs.close();} catch (SQLException ex) {}
            if (stmt != null) try {stmt.close();} catch (SQLException ex) {}
            if (con != null) try {con.close();} catch (SQLException ex) {}
        }
    }
}
