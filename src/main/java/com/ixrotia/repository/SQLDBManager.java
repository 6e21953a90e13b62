/*
 * Stores repositories and the references between them in SQL tables through a connection pool, and
 * writes later in-memory property changes back to those rows. The batch create and delete methods
 * each run a whole collection in one transaction: auto-commit is turned off, every row goes
 * through one prepared statement, and the commit, the restore of auto-commit and the return of the
 * connection happen in the finally block, while an SQL failure rolls back and hands the connection
 * back as bad. Each repository created or loaded here gets this object as its vetoable-change
 * listener and the repository manager as its property-change listener. A later change is therefore
 * written at once with an UPDATE, and it is vetoed if the write fails or touches other than
 * exactly one row.
 */
package com.ixrotia.repository;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

/**
 * This DBManager implementation is for SQL databases. Repositories are stored
 * in the <code>Repositories</code> table (columns <code>uniqueid</code> and
 * <code>title</code>), repository element references in the
 * <code>RepositoryElemRef</code> table (columns <code>repository_element</code>,
 * <code>source_repository</code> and <code>target_repository</code>).
 */
class SQLDBManager implements DBManager {
    /**
     * The Class handed to LogWrapper is looked up through classForName and cached in
     * sqlDBManagerClass. That static field is declared further down and is still null while this
     * initializer runs, so the lookup happens here.
     */
    private final static LogWrapper LOG =
        new LogWrapper(SQLDBManager.sqlDBManagerClass == null ? (SQLDBManager.sqlDBManagerClass =
                                                        classForName(
                                                                "com.ixrotia.repository.SQLDBManager")) :
                       SQLDBManager.sqlDBManagerClass,
                       "com.ixrotia.repository");

    /**
     * {@link java.lang.System} property name that specifies the {@link ConnectionPool}'s database name
     * to use for persisting a {@link Repository Repository's} data.
     */
    final static String CONNECTIONPOOL_PROPERTY =
        "repositories.connectionpool";

    /** Default {@link ConnectionPool} database name (per {@linkplain #CONNECTIONPOOL_PROPERTY schema property}). */
    final static String DEFAULT_CONNECTIONPOOL = "default";

    /**
     * This manager is registered as the property-change listener on every repository this class
     * creates or loads. After the no-arg constructor it stays null until setRepositoryManager is
     * called.
     */
    private RepositoryManager manager;
    /**
     * The pool is chosen once in the constructor. Every method borrows a connection from it and
     * hands it back either as good or, after an SQL failure, as bad.
     */
    private ConnectionPool connectionPool = null;

    /**
     * Constructs a new SQLDBManager instance.
     */
    public SQLDBManager() {
        // Delegates with a null manager, so setRepositoryManager must run before repositories are
        // created or loaded if their property changes should reach a manager.
        this(null);
    }

    /**
     * Resolves the pool from the system property, with "default" as the fallback value.
     */
    public SQLDBManager(RepositoryManager manager) {
        this.manager = manager;

        // Determine the ConnectionPool to use, and retrieve it!
        String pool = System.getProperty(CONNECTIONPOOL_PROPERTY, DEFAULT_CONNECTIONPOOL);
        // The match ignores case, and an empty value also selects the default pool. For example,
        // "DEFAULT" or "" gives getDefaultPool(), while "reports" gives getPool("reports").
        if (pool.equalsIgnoreCase(DEFAULT_CONNECTIONPOOL) || pool.length() == 0) {
            this.connectionPool = ConnectionPoolManager.getDefaultPool();
        } else {
            this.connectionPool = ConnectionPoolManager.getPool(pool);
        }
    }

    /**
     * Read afresh on each create, load and delete, so it is the manager current at that moment
     * that gets registered or removed.
     */
    public RepositoryManager getRepositoryManager() {
        return this.manager;
    }

    /**
     * Repositories that are already wired keep the listener object they were given. Only
     * repositories created or loaded after this call see the new manager, and a later delete
     * removes the new manager, not the old one.
     */
    public void setRepositoryManager(RepositoryManager manager) {
        this.manager = manager;
    }

    /**
     * Inserts one Repositories row per element, all in a single transaction, and wires each
     * repository for change tracking. Elements must be Repository instances, or the cast fails. An
     * empty collection opens and commits an empty transaction.
     */
    public void createRepositories(Collection repositories) throws
            CannotCreateRepositoryException {
        Connection con = null;
        PreparedStatement stmt = null;
        boolean oldAutoCommit = true;
        int rowCount = 0;
        try {
            // Connect to the database
            con = this.connectionPool.getConnection();
            // The caller's auto-commit mode is saved so it can be restored before the connection
            // goes back to the pool.
            oldAutoCommit = con.getAutoCommit();
            con.setAutoCommit(false);
            stmt =
                    con.prepareStatement("INSERT INTO Repositories(uniqueid, title) VALUES (?, ?)");
            // One prepared statement is reused for every row; only its two parameters change on
            // each pass.
            for (Iterator i = repositories.iterator(); i.hasNext(); ) {
                Repository repository = (Repository)i.next();
                // The listeners are attached before the row is inserted, so they are already in
                // place on a repository whose insert then fails.
                repository.addPropertyChangeListener(this.getRepositoryManager());
                repository.addVetoableChangeListener(this);
                stmt.setString(1, repository.getUID());
                stmt.setString(2, repository.getTitle());
                // A failing row is logged and aborts the batch: the outer handler rolls back the
                // rows already inserted and reports the failure.
                try {
                    // Each successful insert adds its update count, which the finally block
                    // compares with the collection size.
                    rowCount += stmt.executeUpdate();
                } catch (SQLException ex) {
                    // Log the error and hand it on.
                    LOG.error("[Repository] [Persistence] Cannot create repository " +
                            repository.getUID() + " with title " +
                            repository.getTitle(), ex);
                    throw ex;
                }
            }

        } catch (TimeoutException ex) {
            // A timeout can only come from getConnection here, so con and stmt are still null and
            // the finally block has nothing to close or commit.
            throw new CannotCreateRepositoryException("Cannot connect to DB",
                    ex);
        } catch (SQLException ex) {
            // Undoes the rows inserted so far in this batch. A failing rollback is ignored because
            // the connection is discarded next anyway.
            try {
                con.rollback();
            } catch (SQLException rollbackException) {
                // Ignore exception
            }
            this.connectionPool.returnBadConnection(con);
            // Nulling con is what keeps the finally block from committing a rolled-back
            // transaction or returning the connection a second time.
            con = null;
            throw new CannotCreateRepositoryException("Problem with DB: " +
                    ex.getMessage(), ex);
        } finally {
            // The statement is closed before the commit. If the close fails, the whole batch is
            // rolled back and the connection is discarded, and the method still returns normally
            // unless another exception is already pending.
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    try {
                        con.rollback();
                    } catch (SQLException rollbackException) {
                        // Ignore exception
                    }
                    this.connectionPool.returnBadConnection(con);
                    con = null;
                }
            }
            // The commit is reached only when no earlier step nulled con. Auto-commit is restored
            // before the connection goes back to the pool. A failure here discards the connection
            // and is reported to the caller.
            if (con != null) {
                try {
                    con.commit();
                    con.setAutoCommit(oldAutoCommit);
                    this.connectionPool.returnConnection(con);
                } catch (SQLException ex) {
                    this.connectionPool.returnBadConnection(con);
                    con = null;
                    throw new CannotCreateRepositoryException("Problem with DB: " +
                            ex.getMessage(), ex);
                }
            }
            // A mismatch is only logged at debug level and is not treated as an error. This check
            // also runs after the failure paths above, where rowCount counts only the rows
            // inserted before the failure.
            if (rowCount != repositories.size()) {
                LOG.debug("[Repository] [Persistence] Created " + rowCount +
                        " record(s) when it should have been " +
                        repositories.size());
            }
        }
    }

    /**
     * Reads the title for one uid and returns a wired Repository, or null when no row matches.
     * This is a plain read, so auto-commit is not touched and no commit is issued.
     */
    public Repository loadRepository(String uid) throws
            CannotLoadRepositoryException {
        Repository result = null;

        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Connect to the database
            con = this.connectionPool.getConnection();
            stmt =
                    con.prepareStatement("SELECT title FROM Repositories WHERE uniqueid=?");
            stmt.setString(1, uid);
            rs = stmt.executeQuery();
            // Only the first matching row is used; any further rows with the same uniqueid are
            // ignored.
            if (rs.next()) {
                result = this.instantiateRepository(uid, rs.getString(1));
            }
        } catch (TimeoutException ex) {
            throw new CannotLoadRepositoryException("Cannot connect to DB", ex);
        } catch (SQLException ex) {
            // On a query failure the connection is marked bad, and con is nulled so the finally
            // block does not return it again.
            this.connectionPool.returnBadConnection(con);
            con = null;
            throw new CannotLoadRepositoryException("Problem with DB: " +
                    ex.getMessage(), ex);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException ex) {
                    // Ignore exception
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    // Ignore exception
                }
            }
            // The connection is returned only on the success path, after the result set and
            // statement are closed.
            if (con != null) {
                this.connectionPool.returnConnection(con);
            }
        }

        return result;
    }

    /**
     * Builds a new wired Repository for every row of the table, in the order the database returns
     * them. An empty table yields an empty, modifiable LinkedList.
     */
    public Collection loadAllRepositories() throws
            CannotLoadRepositoryException {
        Collection result = new LinkedList();

        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Connect to the database
            con = this.connectionPool.getConnection();
            stmt =
                    con.prepareStatement("SELECT uniqueid, title FROM Repositories");
            rs = stmt.executeQuery();
            while (rs.next()) {
                String uid = rs.getString(1);
                String title = rs.getString(2);
                result.add(this.instantiateRepository(uid, title));
            }
        } catch (TimeoutException ex) {
            throw new CannotLoadRepositoryException("Cannot connect to DB", ex);
        } catch (SQLException ex) {
            this.connectionPool.returnBadConnection(con);
            con = null;
            throw new CannotLoadRepositoryException("Problem with DB: " +
                    ex.getMessage(), ex);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException ex) {
                    // Ignore exception
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    // Ignore exception
                }
            }
            if (con != null) {
                this.connectionPool.returnConnection(con);
            }
        }
        return result;
    }

    /**
     * Deletes one Repositories row per element in a single transaction. Before each delete, both
     * change listeners are detached from the repository. Rows in RepositoryElemRef are not
     * touched.
     */
    public void deleteRepositories(Collection repositories) throws
            CannotDeleteRepositoryException {
        Connection con = null;
        PreparedStatement stmt = null;
        boolean oldAutoCommit = true;
        try {
            // Connect to the database
            con = this.connectionPool.getConnection();
            oldAutoCommit = con.getAutoCommit();
            con.setAutoCommit(false);
            stmt =
                    con.prepareStatement("DELETE FROM Repositories WHERE uniqueid=?");
            for (Iterator i = repositories.iterator(); i.hasNext(); ) {
                Repository r = (Repository)i.next();
                // The listeners are removed before the delete runs, so they stay removed even when
                // the transaction is later rolled back.
                r.removeVetoableChangeListener(this);
                r.removePropertyChangeListener(this.getRepositoryManager());
                stmt.setString(1, r.getUID());
                int rowCount = stmt.executeUpdate();
                // A missing row (count 0) or a duplicate uniqueid (count above 1) is only logged,
                // and the loop goes on with the next repository.
                if (rowCount != 1) {
                    LOG.debug("[Repository] [Persistence] Deleted " +
                            rowCount +
                            " record(s) when should have been only 1");
                }
            }

        } catch (TimeoutException ex) {
            throw new CannotDeleteRepositoryException("Cannot connect to DB",
                    ex);
        } catch (SQLException ex) {
            try {
                con.rollback();
            } catch (SQLException rollbackException) {
                // Ignore exception
            }
            this.connectionPool.returnBadConnection(con);
            con = null;
            throw new CannotDeleteRepositoryException("Problem with DB: " +
                    ex.getMessage(), ex);
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    try {
                        con.rollback();
                    } catch (SQLException rollbackException) {
                        // Ignore exception
                    }
                    this.connectionPool.returnBadConnection(con);
                    con = null;
                }
            }
            if (con != null) {
                try {
                    con.commit();
                    con.setAutoCommit(oldAutoCommit);
                    this.connectionPool.returnConnection(con);
                } catch (SQLException ex) {
                    this.connectionPool.returnBadConnection(con);
                    con = null;
                    throw new CannotDeleteRepositoryException("Problem with DB: " +
                            ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * Creates the in-memory Repository and registers the current manager and this object. Later
     * property changes are then persisted through vetoableChange and reported to the manager.
     */
    private Repository instantiateRepository(String uid, String title) {
        Repository result = new Repository(uid, title);
        result.addPropertyChangeListener(this.getRepositoryManager());
        result.addVetoableChangeListener(this);
        return result;
    }

    /**
     * Inserts one RepositoryElemRef row per reference in a single transaction. A reference that
     * breaks a constraint is skipped, not counted as a failure. Elements must be
     * RepositoryElementReference instances.
     */
    public void createRepositoryElementReferences(Collection rers) throws
            CannotCreateRepositoryElementReferenceException {
        Connection con = null;
        PreparedStatement stmt = null;
        boolean oldAutoCommit = true;
        try {
            // Connect to the database
            con = this.connectionPool.getConnection();
            oldAutoCommit = con.getAutoCommit();
            con.setAutoCommit(false);
            stmt =
                    con.prepareStatement("INSERT INTO RepositoryElemRef (repository_element, source_repository, target_repository) VALUES (?, ?, ?)");
            for (Iterator i = rers.iterator(); i.hasNext(); ) {
                RepositoryElementReference rer =
                    (RepositoryElementReference)i.next();
                stmt.setString(1, rer.getRepositoryElementUID());
                stmt.setString(2, rer.getSourceUID());
                stmt.setString(3, rer.getTargetUID());
                try {
                    stmt.executeUpdate();
                } catch (SQLException ex) {
                    // An integrity-constraint SQLState is read as "row already exists": it is
                    // logged and the loop goes on. Any other SQLException is rethrown to the outer
                    // handler, which rolls back the whole batch.
                    if (DBManagerUtils.isIntegrityConstraintViolation(ex.getSQLState())) {
                        LOG.debug("[Repository] [Persistence] Repository element reference " +
                                rer.getRepositoryElementUID() + ": " +
                                rer.getSourceUID() + " -> " +
                                rer.getTargetUID() + " already exists");
                    } else
                        throw ex;
                }
            }
        } catch (TimeoutException ex) {
            throw new CannotCreateRepositoryElementReferenceException("Cannot connect to DB",
                    ex);
        } catch (SQLException ex) {
            try {
                con.rollback();
            } catch (SQLException rollbackException) {
                // Ignore exception
            }
            this.connectionPool.returnBadConnection(con);
            con = null;
            throw new CannotCreateRepositoryElementReferenceException("Problem with DB: " +
                    ex.getMessage(), ex);
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    try {
                        con.rollback();
                    } catch (SQLException rollbackException) {
                        // Ignore exception
                    }
                    this.connectionPool.returnBadConnection(con);
                    con = null;
                }
            }
            if (con != null) {
                try {
                    con.commit();
                    con.setAutoCommit(oldAutoCommit);
                    this.connectionPool.returnConnection(con);
                } catch (SQLException ex) {
                    this.connectionPool.returnBadConnection(con);
                    con = null;
                    throw new CannotCreateRepositoryElementReferenceException("Problem with DB: " +
                            ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * Each non-null argument adds one equality condition on its column. For example, reUID "E" and
     * targetUID "T" with a null sourceUID give "... WHERE repository_element=? AND
     * target_repository=?" bound to E and T. With all three null there is no WHERE clause, and
     * every reference is returned.
     */
    public Collection loadRERs(String reUID, String sourceUID,
                               String targetUID) throws
            CannotLoadRepositoryElementReferenceException {
        Collection result = new HashSet();

        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Construct the query
            con = this.connectionPool.getConnection();
            // The TreeMap keeps its keys in one stable, sorted order. Both loops below walk that
            // same key set, so the n-th "?" in the SQL always gets the value for the n-th key.
            Map criteria = new TreeMap();
            if (reUID != null)
                criteria.put("repository_element", reUID);
            if (sourceUID != null)
                criteria.put("source_repository", sourceUID);
            if (targetUID != null)
                criteria.put("target_repository", targetUID);
            StringBuffer sql =
                new StringBuffer("SELECT repository_element, source_repository, target_repository FROM RepositoryElemRef");
            boolean first = true;
            // The first criterion opens the WHERE clause and each later one is joined with AND.
            // Only fixed column names from the three put calls above can reach the SQL text.
            for (Iterator i = criteria.keySet().iterator(); i.hasNext(); ) {
                if (first) {
                    sql.append(" WHERE ");
                    first = false;
                } else {
                    sql.append(" AND ");
                }
                sql.append(i.next()).append("=?");
            }

            stmt = con.prepareStatement(sql.toString());
            int cnt = 1;
            // cnt starts at 1 because JDBC parameter indexes are 1-based, and it moves forward
            // together with the key iterator.
            for (Iterator i = criteria.keySet().iterator(); i.hasNext();
                 cnt++) {
                stmt.setString(cnt, criteria.get(i.next()).toString());
            }

            // Execute the query, and process its results.
            rs = stmt.executeQuery();
            while (rs.next()) {
                String reUIDFromDB = rs.getString(1);
                String sourceUIDFromDB = rs.getString(2);
                String targetUIDFromDB = rs.getString(3);
                // Results are gathered in a HashSet, so rows that give equal
                // RepositoryElementReference objects collapse into one. Unlike loaded
                // repositories, these objects are not given listeners.
                result.add(new RepositoryElementReference(reUIDFromDB,
                        sourceUIDFromDB,
                        targetUIDFromDB));
            }

        } catch (TimeoutException ex) {
            throw new CannotLoadRepositoryElementReferenceException("Cannot connect to DB",
                    ex);
        } catch (SQLException ex) {
            this.connectionPool.returnBadConnection(con);
            con = null;
            throw new CannotLoadRepositoryElementReferenceException("Problem with DB: " +
                    ex.getMessage(), ex);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException ex) {
                    // Ignore exception
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    // Ignore exception
                }
            }
            if (con != null) {
                this.connectionPool.returnConnection(con);
            }
        }
        // The caller gets a read-only view; any attempt to modify it throws
        // UnsupportedOperationException.
        return Collections.unmodifiableCollection(result);
    }

    /**
     * Deletes each reference by matching all three columns in a single transaction. A count other
     * than 1 is only logged, so a reference that was not found does not stop the batch.
     */
    public void deleteRepositoryElementReferences(Collection rers) throws
            CannotDeleteRepositoryElementReferenceException {
        Connection con = null;
        PreparedStatement stmt = null;
        boolean oldAutoCommit = true;
        try {
            // Connect to the database
            con = this.connectionPool.getConnection();
            oldAutoCommit = con.getAutoCommit();
            con.setAutoCommit(false);
            stmt =
                    con.prepareStatement("DELETE FROM RepositoryElemRef WHERE repository_element=? AND source_repository=? AND target_repository=?");
            for (Iterator i = rers.iterator(); i.hasNext(); ) {
                RepositoryElementReference rer =
                    (RepositoryElementReference)i.next();
                stmt.setString(1, rer.getRepositoryElementUID());
                stmt.setString(2, rer.getSourceUID());
                stmt.setString(3, rer.getTargetUID());
                int rowCount = stmt.executeUpdate();
                if (rowCount != 1) {
                    LOG.debug("[Repository] [Persistence] Modified " +
                            rowCount +
                            " record(s) when should have been only 1");
                }
            }

        } catch (TimeoutException ex) {
            throw new CannotDeleteRepositoryElementReferenceException("Cannot connect to DB",
                    ex);
        } catch (SQLException ex) {
            try {
                con.rollback();
            } catch (SQLException rollbackException) {
                // Ignore exception
            }
            this.connectionPool.returnBadConnection(con);
            con = null;
            throw new CannotDeleteRepositoryElementReferenceException("Problem with DB: " +
                    ex.getMessage(), ex);
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    try {
                        con.rollback();
                    } catch (SQLException rollbackException) {
                        // Ignore exception
                    }
                    this.connectionPool.returnBadConnection(con);
                    con = null;
                }
            }
            if (con != null) {
                try {
                    con.commit();
                    con.setAutoCommit(oldAutoCommit);
                    this.connectionPool.returnConnection(con);
                } catch (SQLException ex) {
                    this.connectionPool.returnBadConnection(con);
                    con = null;
                    throw new CannotDeleteRepositoryElementReferenceException("Problem with DB: " +
                            ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * Updates a Repository or RepositoryElementReference in the database to be consistent with
     * the property change (if the change is allowed).
     *
     * @param evt The PropertyChangeEvent describing the property change.
     * @throws PropertyVetoException Vetoes the property change if the update to
     * the database was unsuccessful
     * @see #vetoableChangeOnRepository
     */
    public void vetoableChange(PropertyChangeEvent evt) throws
            PropertyVetoException {
        // Sends the event to the handler for its source type. An event from any other source is
        // accepted without writing to the database.
        if (evt.getSource() instanceof Repository) {
            this.vetoableChangeOnRepository(evt);
        } else if (evt.getSource() instanceof RepositoryElementReference) {
            this.vetoableChangeOnRepositoryElementReference(evt);
        }
    }

    /**
     * Updates a Repository in the database to synchronize with the modification
     * made to the Repository Java object.
     * @see #vetoableChange
     */
    private void vetoableChangeOnRepository(PropertyChangeEvent evt) throws
            PropertyVetoException {
        // The event's property name becomes the column name in the SQL, so it must match a
        // Repositories column. The new value is cast to String, so a non-String value fails with a
        // ClassCastException.
        Repository repository = (Repository)evt.getSource();
        String propertyName = evt.getPropertyName();
        String newValue = (String)evt.getNewValue();
        // For a title change the statement reads "UPDATE Repositories SET title=? WHERE
        // uniqueid=?", bound to the new title and then the repository's uid.
        String sql =
            "UPDATE Repositories SET " + propertyName + "=? WHERE uniqueid=?";
        int rowCount = -1;

        Connection con = null;
        PreparedStatement stmt = null;
        // No transaction is opened here, so the update is kept under whatever auto-commit mode the
        // pooled connection already has.
        try {
            // Connect to the database, update the changed property
            con = this.connectionPool.getConnection();
            stmt = con.prepareStatement(sql);
            stmt.setString(1, newValue);
            stmt.setString(2, repository.getUID());
            rowCount = stmt.executeUpdate();
            // Zero rows (the repository is not stored) and more than one row both veto the change.
            // This exception is not an SQLException, so the finally block still returns the
            // connection as good.
            if (rowCount != 1)
                throw new PropertyVetoException("Problem with DB: modified " +
                        rowCount + " row(s).",
                        evt);
        } catch (TimeoutException ex) {
            throw new PropertyVetoException("Timed out while connecting to DB: " +
                    ex.getMessage(), evt);
        } catch (SQLException ex) {
            this.connectionPool.returnBadConnection(con);
            con = null;
            throw new PropertyVetoException("Problem with DB: " + ex.getMessage(),
                    evt);
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    // Ignore exception
                }
            }
            if (con != null) {
                this.connectionPool.returnConnection(con);
            }
        }
    }

    /**
     * Rewrites one column of a RepositoryElemRef row. The row is located by its values before the
     * change, because the stored row still holds them.
     */
    private void vetoableChangeOnRepositoryElementReference(PropertyChangeEvent evt) throws
            PropertyVetoException {
        RepositoryElementReference rer =
            (RepositoryElementReference)evt.getSource();
        String propertyName = evt.getPropertyName();
        Object newObject = evt.getNewValue();
        // A new value that is UniquelyIdentifiable is stored as its UID; anything else is cast to
        // String.
        String newValue = newObject instanceof UniquelyIdentifiable ?
                ((UniquelyIdentifiable)newObject).getUID() : (String)newObject;

        String repositoryElement;
        // Each of the three checks maps one bean property name to its column. For the changed
        // property, the old value from the event replaces the current getter in the WHERE clause.
        // For repositoryElement, the old value is read as a UniquelyIdentifiable and reduced to
        // its UID.
        if ("repositoryElement".equals(evt.getPropertyName())) {
            propertyName = "repository_element";
            repositoryElement =
                    ((UniquelyIdentifiable)evt.getOldValue()).getUID();
        } else {
            repositoryElement = rer.getRepositoryElementUID();
        }

        String sourceRepository;
        if ("source".equals(evt.getPropertyName())) {
            propertyName = "source_repository";
            sourceRepository = (String)evt.getOldValue();
        } else {
            sourceRepository = rer.getSourceUID();
        }

        String targetRepository;
        if ("target".equals(evt.getPropertyName())) {
            propertyName = "target_repository";
            targetRepository = (String)evt.getOldValue();
        } else {
            targetRepository = rer.getTargetUID();
        }

        Connection con = null;
        PreparedStatement stmt = null;
        try {
            // Example: property "source" changing from S1 to S2 on a reference with element E and
            // target T gives "SET source_repository=? WHERE repository_element=? AND
            // source_repository=? AND target_repository=?", bound to S2, E, S1, T. Any other
            // property name is used as the column name unchanged.
            String sql = "UPDATE RepositoryElemRef SET " + propertyName +
                    "=? WHERE repository_element=? AND source_repository=? AND target_repository=?";
            con = this.connectionPool.getConnection();
            stmt = con.prepareStatement(sql);
            stmt.setString(1, newValue);
            stmt.setString(2, repositoryElement);
            stmt.setString(3, sourceRepository);
            stmt.setString(4, targetRepository);
            int rowCount = stmt.executeUpdate();
            // As for repositories, a count other than exactly 1 vetoes the change, and the
            // connection is still returned as good.
            if (rowCount != 1)
                throw new PropertyVetoException("Problem with DB: modified " +
                        rowCount + " row(s).",
                        evt);
        } catch (TimeoutException ex) {
            throw new PropertyVetoException("Timed out while connecting to DB: " +
                    ex.getMessage(), evt);
        } catch (SQLException ex) {
            this.connectionPool.returnBadConnection(con);
            con = null;
            throw new PropertyVetoException("Problem with DB: " + ex.getMessage(),
                    evt);
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ex) {
                    // Ignore exception
                }
            }
            if (con != null) {
                this.connectionPool.returnConnection(con);
            }
        }
    }

    /**
     * Loads the class with the given name, turning a ClassNotFoundException
     * into a NoClassDefFoundError.
     */
    static Class classForName(String className) {
        // Used only to resolve the Class for the logger. A missing class surfaces as an Error, not
        // as a checked exception, so it can be thrown from the static initializer.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Holds the resolved Class of this type once the LOG initializer has set it.
     */
    static Class sqlDBManagerClass;
}
