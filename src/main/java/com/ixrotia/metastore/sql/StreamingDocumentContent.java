/*
 * Reads a document's contents from the DocumentContents table by document UID, either as an open
 * stream or loaded into a byte array. getBinaryStream hands the connection, statement and result
 * set to a WrappedDataInputStream, which releases them when it is closed. getData reads that
 * stream up to the recorded size and then closes it.
 */
package com.ixrotia.metastore.sql;

import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.metastore.internal.CannotLoadDocumentContentsException;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class StreamingDocumentContent
    extends SQLDocumentContents
{
    public StreamingDocumentContent(String document_uid, String type, int size, ConnectionPool pool) {
        super(document_uid, type, size, pool);
    }

    /**
     * Loads and returns the contents as a byte array.
     *
     * @return the contents or null if no content
     */
    public byte[] getData() throws CannotLoadDocumentContentsException
    {
        int size = getSize();
        // A recorded size of zero returns null without running a query, which is the same result
        // as a missing row.
        if (size == 0) return null;

        InputStream in = null;

        byte[] data = null;

        in = getBinaryStream();
        if(in != null) {
                // The buffer is sized from the recorded size, so nothing past that size is read,
                // and a stream that ends early leaves the tail zero-filled.
                data = new byte[size];
                int bytesRead = 0;
                int totalBytesRead = 0;
                try {
                    // One read may return fewer bytes than asked for; with size 10, reads of 6 and
                    // then 4 fill the buffer and end the loop.
                    while(totalBytesRead < getSize() && bytesRead != -1) {
                        bytesRead = in.read(data, totalBytesRead, size - totalBytesRead);
                        if(bytesRead != -1) {
                            totalBytesRead += bytesRead;
                        }
                    }
                } catch(IOException ex) {
                    throw new CannotLoadDocumentContentsException("Cannot connect to DB: "+ ex.getMessage(), ex);
                } finally {
                    try {
                        // Closing the wrapper also closes its result set, statement and
                        // connection; failures at this point are ignored.
                        in.close();
                    } catch(Exception ex) {
                    }
                }
        }
        return data;
    }

    /**
     * Loads and returns the content as a binary InputStream.
     *
     * @return the contents or null if no content
     */
    public InputStream getBinaryStream()  throws CannotLoadDocumentContentsException
    {
       InputStream result = null;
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
                   // From here the caller owns these resources and must close the returned stream
                   // to release them.
                   result = new WrappedDataInputStream(con, stmt, rs, in);
               }
           }
       } catch (TimeoutException ex) {
            throw new CannotLoadDocumentContentsException("Cannot connect to DB: "+ ex.getMessage(), ex);
       } catch (SQLException ex) {
            throw new CannotLoadDocumentContentsException("Problem with DB: "+ex.getMessage(), ex);
       } finally {
           // Cleanup happens here only when no stream is returned: there was no row, the column
           // was null, or an exception was thrown.
           if (result == null)
           {
               try { if (rs != null) rs.close(); } catch (SQLException ex) {}
               try { if (stmt != null) stmt.close(); } catch (SQLException ex) {}
               try { if (con != null) con.close(); } catch (SQLException ex) {}
           }
       }
       return result;
    }
}
