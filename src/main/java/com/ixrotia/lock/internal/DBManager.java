/*
 * Keeps locks as rows of a Locks table, one per locked resource, storing the resource UID, owner
 * UID and lock time. acquire inserts a row and treats an integrity-constraint violation as
 * "already locked", then looks up the existing holder; getLock reads a row back, release deletes
 * it, and cleanUpDeadLocks releases locks whose resource or owner UID no longer resolves. Each
 * operation borrows its own connection from the default pool and hands it back in its finally
 * block, flagged bad when an SQL error hit that connection.
 */
package com.ixrotia.lock.internal;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.lock.Lock;
import com.ixrotia.lock.LockException;
import com.ixrotia.lock.LockManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistry;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * DB implementation to acquire, remove, and update locks
 */
class DBManager
{
    /**
     * Taken from the default pool at construction and shared by every operation; no connection is
     * held between calls.
     */
    private ConnectionPool pool;
    /**
     * Handed to every LockImpl so that releasing a lock goes back through the manager, and used by
     * cleanUpDeadLocks to release stale rows.
     */
    private LockManagerImpl lockManager;


    DBManager(LockManagerImpl lockManager) {
        this.pool = ConnectionPoolManager.getDefaultPool();
        this.lockManager = lockManager;
    }

    
    /**
     * Returns a new lock when the insert succeeds, the existing lock when the same owner already
     * holds the resource, and null when another owner holds it. Other failures throw
     * LockException.
     */
    Lock acquire(UniquelyIdentifiable resource, UniquelyIdentifiable owner) throws LockException {
        long lockedTime;
        Connection conn = getConnection();
        PreparedStatement insertStmt = null;
        PreparedStatement selectStmt = null;
        boolean errorOccurred = false;

        try {
            insertStmt = conn.prepareStatement("INSERT INTO Locks (resource_uid, owner_uid, locked_date) VALUES (?,?,?)");
            // The time is read once, so the stored row and the returned LockImpl carry the same
            // date.
            lockedTime = System.currentTimeMillis();
            insertStmt.setString(1,resource.getUID());
            insertStmt.setString(2,owner.getUID());
            insertStmt.setTimestamp(3,new Timestamp(lockedTime));

            //execute the query
            insertStmt.executeUpdate();
            //if no exception occured then the lock is acquired successfully
            return new LockImpl(this.lockManager, resource.getUID(),owner.getUID(), new Date(lockedTime));
        } catch (SQLException se) {
            Exception ex = se;
            // A constraint violation means a row for this resource already exists, so the insert
            // failure is expected rather than an error.
            if (DBManagerUtils.isIntegrityConstraintViolation(se.getSQLState())) {
                try {
                    // The lookup goes through the LockManager singleton on a second connection,
                    // while this method's connection is still checked out.
                    Lock lock = LockManager.getInstance().getLock(resource.getUID());
                    if (lock != null && (lock.getOwnerUID()).equals(owner.getUID())) {
                        return lock;    //return the lock even if owner and resource already exist                
                    }
                    return null;            // return null if lock is locked by someone else
                } catch (LockException le) {
                    // A failed lookup becomes the cause of the thrown exception, but errorOccurred
                    // stays false, so this connection goes back to the pool as good.
                    ex = le;
                }
            } else {
                // Any other SQL failure marks the connection bad so the pool does not reuse it.
                errorOccurred = true;
            }
            throw new LockException("SQLException was encountered while trying to acquire lock on the resource UID ["+resource.getUID()+"].",ex);
        } finally {
            DBManagerUtils.closeStatement(insertStmt);
            returnConnection(conn, errorOccurred);
        }
    }
    

    /**
     * Reads at most the first matching row; the stored timestamp is turned back into a Date for
     * the LockImpl.
     */
    Lock getLock(String resourceUID) throws LockException {
        //return null if lock doesn't exist
        Connection conn = getConnection();
        PreparedStatement selectStmt = null;
        ResultSet rs = null;
        boolean errorOccurred = false;

        try {
            selectStmt = conn.prepareStatement("SELECT owner_uid, locked_date FROM Locks WHERE resource_uid=?");
            selectStmt.setString(1, resourceUID);
            rs = selectStmt.executeQuery();
            if (!rs.next()) {
                return null;
            }
            String ownerUID = rs.getString(1);
            long lockedTime = rs.getTimestamp(2).getTime();

            return new LockImpl(this.lockManager,resourceUID,ownerUID,new Date(lockedTime));
        } catch (SQLException se) {
            errorOccurred = true;
            throw new LockException("SQLException was encountered while trying to get lock on the resource UID ["+resourceUID+"].",se);
        } finally {
            DBManagerUtils.closeResultSet(rs);
            DBManagerUtils.closeStatement(selectStmt);
            returnConnection(conn, errorOccurred);
        }
    }


    /**
     * Deletes by resource only, with no owner check, and the row count from executeUpdate is
     * ignored, so releasing a resource that is not locked is not an error.
     */
    void release(String resourceUID) throws LockException {
        Connection conn = getConnection();
        PreparedStatement deleteStmt = null;
        boolean errorOccurred = false;

        try {
            deleteStmt= conn.prepareStatement("DELETE FROM Locks WHERE resource_uid=?");
            deleteStmt.setString(1, resourceUID);
            deleteStmt.executeUpdate();
        } catch (SQLException se) {
            errorOccurred = true;
            throw new LockException("SQLException was encountered while trying to release the lock on the resource UID ["+resourceUID+"].",se);
        } finally {
            DBManagerUtils.closeStatement(deleteStmt);
            returnConnection(conn, errorOccurred);
        }
    }


    /**
     * interval is in minutes; each selected row whose UIDs fail to resolve is released one at a
     * time while the result set is still open.
     */
    void cleanUpDeadLocks(int interval) throws LockException {
        Connection conn = getConnection();
        ResultSet rs = null;
        PreparedStatement selectStmt = null;
        boolean errorOccurred = false;

        try {
            /*
               only locks taken within the last interval (in minutes) are checked;
               a lock whose resource or owner can no longer be resolved is released.
             */
            selectStmt = conn.prepareStatement("SELECT owner_uid, resource_uid FROM Locks WHERE " +
                    "locked_date>=?");
            // The 60L makes the arithmetic long so large intervals do not overflow int; for
            // example interval 5 gives 5 * 60 * 1000 = 300000 ms before now.
            selectStmt.setTimestamp(1,new Timestamp(System.currentTimeMillis() -
                        (interval * 60L * 1000)));
            rs = selectStmt.executeQuery();
            while (rs.next()) {
                String resourceUID = null;
                String ownerUID = null;
                try {
                    ownerUID = rs.getString(1);
                    resourceUID = rs.getString(2);
                    UIDRegistry uidRegistry = UIDRegistry.getInstance();
                    // The returned objects are discarded; only a UIDException matters, as the sign
                    // that the resource or owner is gone.
                    uidRegistry.getObjectFromUID(resourceUID);
                    uidRegistry.getObjectFromUID(ownerUID);
                } catch (UIDException ex) {
                    // Released through the lock manager, which opens its own connection; a failure
                    // there propagates out of the loop as LockException.
                    this.lockManager.release(resourceUID);
                }
            }
        } catch (SQLException se) {
            errorOccurred = true;
            throw new LockException("[LockManagerImpl].[DBManager].cleanUpDeadLocks(): " +
                    "Error occurred while trying to cleanup locks that either their resources " +
                    "or owners have been deleted",se);
        } finally {
            DBManagerUtils.closeResultSet(rs);
            DBManagerUtils.closeStatement(selectStmt);
            returnConnection(conn, errorOccurred);
        }
    }


    /**
     * Any failure from the pool, checked or unchecked, is reported as a LockException.
     */
    private Connection getConnection() throws LockException {
        try {
            return this.pool.getConnection();
        } catch (Exception ex) {
            throw new LockException("[LockManager] Could not get a connection from the connectionpool");
        }
    }


    /**
     * badConn decides whether the pool gets the connection back for reuse or as broken.
     */
    private void returnConnection(Connection conn, boolean badConn) {
        if (badConn) {
            this.pool.returnBadConnection(conn);
        } else {
            this.pool.returnConnection(conn);
        }
    }
}
