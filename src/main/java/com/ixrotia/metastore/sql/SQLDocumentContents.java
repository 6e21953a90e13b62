/*
 * Keeps a document's contents row in step with the in-memory type and size held by
 * GenericDocumentContents. Each public write takes a connection from the pool and closes it before
 * returning. setContents replaces the row by a delete and an insert in one transaction, while
 * setType updates the type column in place; both use the private insert and delete helpers, which
 * work on the caller's connection. Pool timeouts and SQL errors come back as the contents
 * exceptions, with the cause attached.
 */
package com.ixrotia.metastore.sql;

import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.metastore.internal.CannotDeleteDocumentContentsException;
import com.ixrotia.metastore.internal.CannotUpdateDocumentContentsException;
import com.ixrotia.metastore.internal.GenericDocumentContents;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Document contents kept in the DocumentContents table, one row per document. Subclasses read the
 * contents; writing, retyping and deleting are done here.
 */
public abstract class SQLDocumentContents extends GenericDocumentContents {
    /**
     * Shared with subclasses, which read the contents through the same pool.
     */
    protected ConnectionPool connectionPool;

    public SQLDocumentContents(String document_uid, String type, int size, ConnectionPool pool) {
        super(document_uid, type, size);
        this.connectionPool = pool;
    }

    /**
     * Stores the new type in the contents row, creating an empty row if the document has none.
     */
    public void setType(String type) throws CannotUpdateDocumentContentsException {
        // The in-memory type changes first, and getType() then supplies the value written, so the
        // row receives whatever the superclass stored.
        super.setType(type);
        Connection con = null;
        PreparedStatement stmt = null;
        try {
            con = connectionPool.getConnection();
            stmt = con.prepareStatement("UPDATE DocumentContents SET document_type=? WHERE document_uid=?");
            stmt.setString(1, getType());
            stmt.setString(2, getDocumentUID());
            // No row was updated, so the document has no contents yet: a row is inserted with the
            // new type, null contents and size 0. The update statement is closed and nulled first,
            // so the finally block does not close it a second time.
            if (stmt.executeUpdate() == 0) {
                stmt.close();
                stmt = null;
                insert(con, getType(), null, 0);
            }
        } catch (TimeoutException ex) {
            throw new CannotUpdateDocumentContentsException("Cannot connect to DB: " + ex.getMessage(), ex);
        } catch (SQLException ex) {
            throw new CannotUpdateDocumentContentsException("Problem with DB: " + ex.getMessage(), ex);
        } finally {
            if (stmt != null) try {stmt.close();} catch (SQLException ex) {}
            if (con != null) try {con.close();} catch (SQLException ex) {}
        }
    }

    /**
     * Replaces the contents row of the document with the given type and size bytes of the stream.
     * A null stream stores no contents.
     */
    protected void setContents(String type, InputStream stream, int size) throws CannotUpdateDocumentContentsException {
        Connection con = null;
        // Remembered so that the connection goes back to the pool with its original auto-commit
        // setting.
        boolean oldAutoCommit = true;
        boolean commit = false;
        try {
            con = connectionPool.getConnection();
            oldAutoCommit = con.getAutoCommit();
            con.setAutoCommit(false);
            // Delete and then insert, in one transaction, so readers see either the old row or the
            // new one. The finally block commits or rolls back according to the commit flag, which
            // is set only after both steps succeed.
            delete(con);
            // Size 0 with a null stream, whatever size was passed, so the row never claims bytes
            // it does not hold.
            insert(con, type, stream, (stream == null) ? 0 : size);
            commit = true;
        } catch (TimeoutException ex) {
            throw new CannotUpdateDocumentContentsException("Cannot connect to DB: " + ex.getMessage(), ex);
        } catch (SQLException ex) {
            throw new CannotUpdateDocumentContentsException("Problem with DB: " + ex.getMessage(), ex);
        } finally {
            if (con != null) {
                try {
                    if (commit) con.commit(); else con.rollback();
                    con.setAutoCommit(oldAutoCommit);
                    con.close();
                } catch (SQLException ex) {}
            }
        }
        // Reached only when no exception was thrown, so the in-memory size and type change only
        // after the row has been written.
        setSize((stream == null) ? 0 : size);
        super.setType(type);
    }

    /**
     * Deletes the contents row. Returns false when the document had none.
     */
    public boolean delete() throws CannotDeleteDocumentContentsException {
        Connection con = null;
        try {
            con = connectionPool.getConnection();
            boolean deleted = delete(con);
            // The size drops to 0 even when no row existed.
            setSize(0);
            return deleted;
        } catch (TimeoutException ex) {
            throw new CannotDeleteDocumentContentsException("Cannot connect to DB: " + ex.getMessage(), ex);
        } catch (SQLException ex) {
            throw new CannotDeleteDocumentContentsException("Problem with DB: " + ex.getMessage(), ex);
        } finally {
            if (con != null) try {con.close();} catch (SQLException ex) {}
        }
    }

    private boolean delete(Connection con) throws SQLException {
        PreparedStatement stmt = con.prepareStatement("DELETE FROM DocumentContents WHERE document_uid=?");
        try {
            stmt.setString(1, getDocumentUID());
            // True when at least one row matched the document uid.
            return stmt.executeUpdate() > 0;
        } finally {
            stmt.close();
        }
    }

    private void insert(Connection con, String type, InputStream stream, int size) throws SQLException {
        PreparedStatement stmt = con.prepareStatement("INSERT INTO DocumentContents(document_uid, document_type, document_size, contents) VALUES (?, ?, ?, ?)");
        try {
            stmt.setString(1, getDocumentUID());
            stmt.setString(2, type);
            stmt.setInt(3, size);
            if (stream == null) {
                // Null contents need an explicit SQL type; LONGVARBINARY matches the binary stream
                // used in the other branch.
                stmt.setNull(4, Types.LONGVARBINARY);
            } else {
                // size tells the driver how many bytes of the stream to store.
                stmt.setBinaryStream(4, stream, size);
            }
            stmt.executeUpdate();
        } finally {
            stmt.close();
        }
    }
}
