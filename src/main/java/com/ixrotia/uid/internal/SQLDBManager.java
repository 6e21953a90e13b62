package com.ixrotia.uid.internal;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.uid.UIDNotFoundException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

/**
 * A SQL-based persistence manager for the UID Manager.
 * It uses a connection from a connection pool to save the
 * information on a DBMS. There are no restrictions as
 * to which drivers to use, since the only I/O calls are
 * JDBC calls.
 */
public class SQLDBManager implements DBManager {

	/** Initialize the Logger component. */
	private static final LogWrapper LOG = new LogWrapper((SQLDBManager.sQLDBManagerClass == null) ? (SQLDBManager.sQLDBManagerClass = loadClass("com.ixrotia.uid.internal.SQLDBManager")) : SQLDBManager.sQLDBManagerClass, "com.ixrotia.uid.internal");

    /**
     * Each public operation takes its own connection from this pool. It hands the connection back
     * through returnConnection, or closes it directly in the batch save and the lookup methods.
     */
    private ConnectionPool pool;

    /**
     * Creates an instance of SQLDBManager using the provided Connection Pool.
     *
     * @param pool The connection pool to draw connections from.
     */
    public SQLDBManager(ConnectionPool pool) {
        this.pool = pool;
    }


    /**
     *
     * @param item A uniquely identifiable object
     * @return An attempt is made to register the given UID. If the UID
     * already existed previously, this method returns <code>true</code>
     * to indicate that the UID has been re-registered. Otherwise,
     * this method returns <code>false</code>, to indicate that the UID
     * has been successfully registered for the first time.
     * @throws com.ixrotia.uid.internal.UIDPersistenceException
     */
    public boolean save(UniquelyIdentifiable item) throws UIDPersistenceException {
        // A plain save registers a non-system, visible entry.
        return save(item.getUID(), item.getUIDType(), false, true);
    }

    public boolean save(UniquelyIdentifiable item, boolean isSystem, boolean isVisible) throws UIDPersistenceException {
        return save(item.getUID(), item.getUIDType(), isSystem, isVisible);
    }

    /**
     * Similar to {@link #save(UniquelyIdentifiable)} except it's not necessary
     * to pass a non-<code>null</code> <code>UniquelyIdentifiable</code>. Instead,
     * the UID and UID type values can be passed right along. Implementors are
     * encouraged to implement {@link #save(UniquelyIdentifiable)} in terms of this
     * method so as to minimize code on the DB-specific implementations.
     *
     * @param uid    The UID to store
     * @param uidType The UID type to store
     *
     * @return An attempt is made to register the given UID. If the UID
     * already existed previously, this method returns <code>true</code>
     * to indicate that the UID has been re-registered. Otherwise, this
     * method returns <code>false</code>, to indicate that the UID has been
     * successfully registered for the first time.
     * @throws com.ixrotia.uid.internal.UIDPersistenceException
     */
    public boolean save(String uid, String uidType) throws UIDPersistenceException {
        // Defaults match save(UniquelyIdentifiable): isSystem false, isVisible true.
        return save(uid, uidType, false, true);
    }

    /**
     * Insert first, and fall back to an update only when the insert hits an integrity constraint.
     * The update is keyed on uniqueid alone, so an existing row's uidtype is replaced by the one
     * passed in. Returns true only when that update path ran.
     */
    public boolean save(String uid, String uidType, boolean isSystem, boolean isVisible) throws UIDPersistenceException {

        boolean reregister = false;
        boolean isBadConnection = false;
        Connection con = null;
        PreparedStatement ps = null;

        String insertSQL = "INSERT INTO UIDRegistry (uniqueid, uidtype, is_system, is_visible) VALUES (?, ?, ?, ?)";
        String updateSQL = "UPDATE UIDRegistry SET uidtype = ?, is_system = ?, is_visible = ? WHERE uniqueid = ?";

        // getConnection returns null when the pool times out, and throws when the pool fails.
        con = getConnection();
        // build the insert statement
        try {
            ps = con.prepareStatement(insertSQL);
            ps.setString(1, uid);
            ps.setString(2, uidType);
            ps.setBoolean(3, isSystem);
            ps.setBoolean(4, isVisible);
            try {
                ps.executeUpdate();
                // if an SQLException occurs now, then throw.
            } catch (SQLException sqle) {
                // Only a constraint violation is taken to mean the row already exists. Any other
                // SQL state is rethrown to the outer catch.
                if (DBManagerUtils.isIntegrityConstraintViolation(sqle.getSQLState())) {
                    // The object being cached was registered prior to this method's invocation.
                    // Update the uidtype to ensure that it's correct, yet
                    // don't throw an exception as the UID has already
                    // been registered. Notify the client as the return value to signalling
                    // the re-registration attempt and ensure that the uidtype is correct.
                    // Close the insert statement before preparing the update
                    ps.close();
                    ps = null;
                    ps = con.prepareStatement(updateSQL);
                    // Parameter order follows updateSQL: the three SET columns first, then
                    // uniqueid in the WHERE clause last.
                    ps.setString(1, uidType);
                    ps.setBoolean(2, isSystem);
                    ps.setBoolean(3, isVisible);
                    ps.setString(4, uid);
                    ps.executeUpdate();
                    reregister = true;
                } else {
                    // Goes to the outer catch, which marks the connection bad before wrapping the
                    // error.
                    throw sqle;
                }
            }
        } catch (SQLException sqle) {
            // Any SQL failure, including one from the fallback update, sends the connection back
            // as bad so the pool does not treat it as healthy.
            isBadConnection = true;
            LOG.error(sqle);
            throw new UIDPersistenceException(sqle);
        } finally {
            // A failure to close the statement is swallowed so the connection is still handed
            // back.
            if (ps != null) try {
                ps.close();
            } catch (Exception e) {}
            if (con != null) {
                returnConnection(con, isBadConnection);
            }
        }

        return reregister;
    }

    /**
     * A method to allow for batch-saving.
     *
     * @param batch A collection of <code>UniquelyIdentifiable</code> objects to save.
     */
    public void save(UIDRegistrationBatch batch) throws UIDPersistenceException {
        // Runs the whole batch as one transaction on a single connection, then closes the
        // connection directly rather than returning it through returnConnection.
        Connection con = null;
        boolean oldAutoCommit = true;

        try {
            con = getConnection();
            // The previous auto-commit mode is saved so it can be restored before the connection
            // is closed.
            oldAutoCommit = con.getAutoCommit();
            con.setAutoCommit(false);
            save(con, batch);
            con.commit();
        } catch (SQLException ex) {
            LOG.error(ex);
            throw new UIDPersistenceException(ex);
        } finally {
            if (con != null) {
                try {
                    // Runs even after a failure. Errors from restore or close are swallowed.
                    con.setAutoCommit(oldAutoCommit);
                    con.close();
                } catch (Exception e2) {}
            }
        }
    }


    /**
     * Works inside the caller's connection and transaction. It never commits, but rolls back
     * before throwing. Only uniqueid and uidtype are written; is_system and is_visible are not
     * touched. Each item's success and re-registration flags record the outcome per UID.
     */
    public void save(Connection con, UIDRegistrationBatch objectsToSave) throws UIDPersistenceException {
        PreparedStatement psInsert = null;
        PreparedStatement psUpdate = null;

        String insertSQL = "INSERT INTO UIDRegistry (uniqueid, uidtype) VALUES (?, ?)";
        String updateSQL = "UPDATE UIDRegistry SET uidtype = ? WHERE uniqueid = ?";

        String uid = null;
        String uidType = null;
        UIDRegistrationBatchItem item = null;

        // An empty batch prepares no statements and touches no data.
        if (!objectsToSave.isEmpty()) {
            Iterator i = objectsToSave.iterator();
            try {
                // build the insert statement
                psInsert = con.prepareStatement(insertSQL);
                psUpdate = con.prepareStatement(updateSQL);
                while (i.hasNext()) {
                    item = (UIDRegistrationBatchItem) i.next();
                    uid = item.getUID();
                    uidType = item.getUIDType();

                    // Items with a null UID type are skipped and keep successfulOperation false.
                    if (uidType != null) {
                        psInsert.setString(1, uid);
                        psInsert.setString(2, uidType);

                        try {
                            psInsert.executeUpdate();
                            item.setSuccessfulOperation(true);
                            // if an SQLException occurs now, then throw.
                        } catch (SQLException sqle) {

                            // A duplicate key exists in the database.
                            // The object being cached was registered prior to this method's invocation.
                            // However, the uidtype passed to this method is the correct one, so
                            // update the uidtype to ensure that is it indeed the correct one.
                            // Don't throw an exception as the UID has already
                            // been registered. Mark the item as re-registered.
                            if (DBManagerUtils.isIntegrityConstraintViolation(sqle.getSQLState())) {
                                // Parameter order follows updateSQL: uidtype first, then uniqueid.
                                psUpdate.setString(1, uidType);
                                psUpdate.setString(2, uid);
                                psUpdate.executeUpdate();
                                item.setSuccessfulOperation(true);
                                // Marks the item as already present before this batch, as opposed
                                // to a fresh insert.
                                item.setReregistered(true);
                            } else {
                                throw sqle;
                            }

                        }

                    } else {
                        LOG.debug("An object not implementing the UniquelyIdentifiable interface was found. Ignoring object: \"" + uid + "\"");

                    }
                }
            } catch (SQLException sqle) {
                // The exception is created before the rollback. The original SQLException is what
                // the caller sees even if the rollback fails, and that failure is only logged.
                UIDPersistenceException uide = new UIDPersistenceException(sqle);
                try {
                    con.rollback();
                } catch (SQLException e1) {
                    LOG.error(e1);
                }

                LOG.error(sqle);
                throw uide;
            } finally {
                if (psInsert != null) try {
                    psInsert.close();
                } catch (Exception e2) {}
                if (psUpdate != null) try {
                    psUpdate.close();
                } catch (Exception e3) {}
            }
        }
    }


    /**
     * Removes the specified object from the persistent storage. If a specific UID
     * is associated to more than one UID type, only the object specified by the
     * given UID and UID type shall be removed from the underlying storage.
     *
     * @param item An object representing a Uniquely Identifiable element.
     */
    public boolean delete(UniquelyIdentifiable item) throws UIDPersistenceException {

        // Deletes only the row matching both the item's UID and its UID type.
        return delete(item.getUID(), item.getUIDType());
    }


    /**
     * Removes all registered objects associated to the given UID from the persistent
     * storage.
     *
     * @param uid The UID to remove
     * @return <code>true</code> if this method successfully deletes an object;
     * <code>false</code> otherwise.
     * @throws com.ixrotia.uid.internal.UIDPersistenceException
     */
    public boolean delete(String uid) throws UIDPersistenceException {
        // A null UID type drops the type condition, so every row with this uniqueid is removed.
        return delete(uid, null);
    }


    /**
     * Removes the objects associated to the given UID and UID type from the persistent
     * storage.
     *
     * @param uid      The UID to remove
     * @param uidType The UID type to remove
     * @return <code>true</code> if this method successfully deletes an object;
     * <code>false</code> otherwise.
     * @throws com.ixrotia.uid.internal.UIDPersistenceException
     */
    public boolean delete(String uid, String uidType) throws UIDPersistenceException {

        boolean actualDelete = false;
        boolean isBadConnection = false;
        Connection con = null;
        PreparedStatement ps = null;


        // For example, uidType "T" gives "DELETE FROM UIDRegistry WHERE uniqueid = ? AND uidtype =
        // ?", while null gives the first clause alone. The binding below uses the same null test
        // so the placeholder count matches.
        String sqlDelete = "DELETE FROM UIDRegistry WHERE uniqueid = ?" + (uidType != null ? " AND uidtype = ?" : "");

        con = getConnection();

        // build the delete statement
        try {
            ps = con.prepareStatement(sqlDelete);
            ps.setString(1, uid);
            if (uidType != null) {
                ps.setString(2, uidType);
            }
            // Matching no row is not an error; it just returns false.
            actualDelete = ps.executeUpdate() != 0;
        } catch (SQLException sqle) {
            isBadConnection = true;
            throw new UIDPersistenceException(sqle);
        } finally {
            if (ps != null) try {
                ps.close();
            } catch (Exception e1) {}
            if (con != null) {
                returnConnection(con, isBadConnection);
            }
        }

        return actualDelete;
    }


    /**
     * A method to allow for batch-deletes.
     *
     * @param batch A collection of objects to delete from the persistent storage.
     */
    public void delete(UIDRegistrationBatch batch) throws UIDPersistenceException {
        boolean isBadConnection = false;
        Connection con = null;
        PreparedStatement psDeleteByUIDAndType = null;
        PreparedStatement psDeleteByUID = null;
        String sqlDeleteByUIDAndType = "DELETE FROM UIDRegistry WHERE uniqueid = ? AND uidtype = ?";
        String sqlDeleteByUID = "DELETE FROM UIDRegistry WHERE uniqueid = ?";
        UIDRegistrationBatchItem oi = null;

        int rowsAffected = 0;

        // An empty batch does not take a connection at all.
        if (!batch.isEmpty()) {
            // build the delete statements
            con = getConnection();
            // If the pool timed out, the batch is not processed and no exception is thrown. Every
            // item keeps successfulOperation false.
            if (con != null) {
                try {
                    // All deletes in the batch commit or roll back together.
                    con.setAutoCommit(false);

                    psDeleteByUID = con.prepareStatement(sqlDeleteByUID);
                    psDeleteByUIDAndType = con.prepareStatement(sqlDeleteByUIDAndType);

                    boolean actualDelete;
                    Iterator i = batch.iterator();
                    while (i.hasNext()) {
                        // Reset per item so one item's row count never carries into the next.
                        rowsAffected = 0;
                        oi = (UIDRegistrationBatchItem) i.next();

                        // An item with a null UID type deletes every row for its UID, whatever the
                        // type.
                        if (oi.getUIDType() != null) {
                            psDeleteByUIDAndType.setString(1, oi.getUID());
                            psDeleteByUIDAndType.setString(2, oi.getUIDType());
                            rowsAffected = psDeleteByUIDAndType.executeUpdate();
                        } else {
                            psDeleteByUID.setString(1, oi.getUID());
                            rowsAffected = psDeleteByUID.executeUpdate();
                        }
                        actualDelete = rowsAffected != 0;
                        // False when no row matched; this is not treated as a failure.
                        oi.setSuccessfulOperation(actualDelete);

                    }

                    con.commit();
                    // Auto-commit is set back to true here, whatever mode the connection had
                    // before.
                    con.setAutoCommit(true);
                } catch (SQLException sqle) {
                    try {
                        // Undoes every delete in the batch. Items processed before the failure
                        // still carry the success flag set in the loop.
                        con.rollback();
                    } catch (Exception e1) {}
                    isBadConnection = true;
                    throw new UIDPersistenceException(sqle);
                } finally {
                    if (psDeleteByUID != null) try {
                        psDeleteByUID.close();
                    } catch (Exception e2) {}
                    if (psDeleteByUIDAndType != null) try {
                        psDeleteByUIDAndType.close();
                    } catch (Exception e3) {}
                    if (con != null) {
                        returnConnection(con, isBadConnection);
                    }
                }
            }
        }
    }

    /**
     * Sets the system object flag on the object represented by <code>item</code>
     * to <code>isSystem</code>.
     *
     * @param item   A <code>UniquelyIdentifiable</code> object
     * @param isSystem A <code>boolean</code> value indicating whether the object
     * represented by <code>item</code> is a system object.
     */
    public void setSystem(UniquelyIdentifiable item, boolean isSystem) throws UIDPersistenceException {
        // Only the UID is used, so the flag is changed on every row with this UID, whatever its
        // type.
        setSystem(item.getUID(), isSystem);
    }

    /**
     * Sets the system object flag on the object represented by <code>uid</code>
     * to <code>isSystem</code>.
     *
     * @param uid    The UID of the object whose status is to be set.
     * @param isSystem A <code>boolean</code> value indicating whether the object
     * represented by <code>uid</code> is a system object.
     */
    public void setSystem(String uid, boolean isSystem) throws UIDPersistenceException {
        boolean isBadConnection = false;
        Connection con = null;
        PreparedStatement ps = null;

        // Keyed on uniqueid only. An unknown UID updates zero rows and is not reported.
        String sqlUpdate = "UPDATE UIDRegistry SET is_system = ? WHERE uniqueid = ?";

        con = getConnection();

        // build the update statement
        try {
            ps = con.prepareStatement(sqlUpdate);
            ps.setBoolean(1, isSystem);
            ps.setString(2, uid);
            ps.executeUpdate();
        } catch (SQLException sqle) {
            isBadConnection = true;
            throw new UIDPersistenceException(sqle);
        } finally {
            if (ps != null) try {
                ps.close();
            } catch (Exception e1) {}
            if (con != null) {
                returnConnection(con, isBadConnection);
            }
        }

    }

    /**
     * Sets the non-visible flag on the object represented by <code>item</code>
     * to <code>isVisible</code>.
     *
     * @param item   A <code>UniquelyIdentifiable</code> object
     * @param isVisible A <code>boolean</code> value indicating whether the object
     * represented by <code>item</code> is visible.
     */
    public void setVisible(UniquelyIdentifiable item, boolean isVisible) throws UIDPersistenceException {
        setVisible(item.getUID(), isVisible);
    }

    /**
     * Sets the non-visible flag on the object represented by <code>uid</code>
     * to <code>isVisible</code>.
     *
     * @param uid    The UID of the object to set as visible or non-visible.
     * @param isVisible A <code>boolean</code> value indicating whether the object
     * represented by <code>uid</code> is visible.
     */
    public void setVisible(String uid, boolean isVisible) throws UIDPersistenceException {
        boolean isBadConnection = false;
        Connection con = null;
        PreparedStatement ps = null;

        // Keyed on uniqueid only. An unknown UID updates zero rows and is not reported.
        String sqlUpdate = "UPDATE UIDRegistry SET is_visible = ? WHERE uniqueid = ?";

        con = getConnection();

        // build the update statement
        try {

            ps = con.prepareStatement(sqlUpdate);
            ps.setBoolean(1, isVisible);
            ps.setString(2, uid);
            ps.executeUpdate();
        } catch (SQLException sqle) {
            isBadConnection = true;
            throw new UIDPersistenceException(sqle);
        } finally {
            if (ps != null) try {
                ps.close();
            } catch (Exception e1) {}
            if (con != null) {
                returnConnection(con, isBadConnection);
            }
        }
    }

    /**
     * Retrieves the UniquelyIdentifiable object found in the persistent
     * storage for the given UID.
     *
     * @param uid The object's UID
     * @return The UniquelyIdentifiable object
     * @throws UIDNotFoundException
     */
    public UniquelyIdentifiableMemento getUniquelyIdentifiable(String uid)
    throws UIDNotFoundException {
        // With no type filter, the first row the database returns for this UID is used. The query
        // has no ORDER BY, so the database decides which row comes first when a UID has several
        // types.
        return getUniquelyIdentifiable(uid, null);
    }

    /**
     * Retrieves the UniquelyIdentifiable object found in the persistent
     * storage for the given UID and UID type.
     *
     * @param uid      The object's UID
     * @param uidType The object's UID type
     * @return The correct UniquelyIdentifiable object
     * @throws UIDNotFoundException
     */
    public UniquelyIdentifiableMemento getUniquelyIdentifiable(String uid, String uidType)
    throws UIDNotFoundException
    {
        // A missing row and a SQL failure both surface as UIDNotFoundException. Both carry the
        // requested UID and type, and the SQL failure, the pool's included, also carries its cause.
        UniquelyIdentifiableMemento result = null;
        Connection con = null;
        try {
            con = getConnection();
            result = getUniquelyIdentifiable(con, uid, uidType);
            if (result == null) {
                UIDNotFoundException uide = new UIDNotFoundException();
                uide.setSourceUID(uid);
                uide.setSourceUIDType(uidType);
                throw uide;
            }
        } catch (SQLException | UIDPersistenceException sqle) {
            UIDNotFoundException uide = new UIDNotFoundException(sqle);
            uide.setSourceUID(uid);
            uide.setSourceUIDType(uidType);
            throw uide;
        } finally {
            if (con != null) {
                try {
                    // The connection is closed directly rather than handed back through
                    // returnConnection.
                    con.close();
                } catch (SQLException ex) {}
            }
        }
        return result;
    }

    /**
     * Uses the caller's connection and leaves it open. Returns null when no row matches, and reads
     * only the first matching row.
     */
    public UniquelyIdentifiableMemento getUniquelyIdentifiable(Connection con, String uid, String uidType)
            throws SQLException {
            UniquelyIdentifiableMemento result = null;

            PreparedStatement stmt = null;
            ResultSet rs = null;
            try {
                String sqlSelect = "SELECT uidtype, is_system, is_visible FROM UIDRegistry WHERE uniqueid = ?";
                if (uidType != null) {
                    sqlSelect = sqlSelect + " AND uidtype = ?";
                }

                stmt = con.prepareStatement(sqlSelect);
                stmt.setString(1, uid);

                if (uidType != null) {
                    stmt.setString(2, uidType);
                }

                rs = stmt.executeQuery();

                if (rs.next()) {
                    String uidtype = rs.getString(1);
                    boolean isSystem = rs.getBoolean(2);
                    boolean isVisible = rs.getBoolean(3);
                    result = new UniquelyIdentifiableMemento(uid, uidtype, isSystem, isVisible);

                }
            } finally {
                // close the resultset...
                if (rs != null) try {
                    rs.close();
                } catch (SQLException ex) {}
                if (stmt != null) try {
                    stmt.close();
                } catch (SQLException ex) {}
            }
            return result;
        }


    /**
     * A connection flagged bad is handed to returnBadConnection instead of the normal return path.
     */
    private void returnConnection(Connection con, boolean badConnection) {
        if (badConnection) {
            pool.returnBadConnection(con);
        } else {
            pool.returnConnection(con);
        }
    }

    /**
     * A SQLException from the pool is thrown as a UIDPersistenceException. Returns null on a
     * timeout, which is logged.
     */
    private Connection getConnection() throws UIDPersistenceException {
        Connection connection = null;
        try {
            connection = pool.getConnection();
        } catch (SQLException e) {
            throw new UIDPersistenceException(e);
        } catch (TimeoutException t) {
            LOG.error("Timed out trying to get database connection.", t);
        }
        return connection;
    }

	/**
	 * Resolves a class by name for the logger. A missing class becomes an error, because a static
	 * initializer cannot throw a checked exception.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Auxiliary class used for loggers.
	 */
	static Class sQLDBManagerClass;
}
