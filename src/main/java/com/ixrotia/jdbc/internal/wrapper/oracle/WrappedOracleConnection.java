/*
 * Wraps a JDBC connection so that prepareStatement also prepares a second locator statement when
 * the SQL's BinaryLocatorSQL is enabled. The BinaryLocatorSQL is cached per SQL string in the
 * pool's store, or in the shared default store without a pool. On a cache miss it is built from a
 * StatementContext.
 */
package com.ixrotia.jdbc.internal.wrapper.oracle;

import com.garderen.portal.connectionpool.internal.wrapper.PreparedStatementWrapper;
import com.garderen.portal.connectionpool.internal.wrapper.WrappedConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class WrappedOracleConnection extends WrappedConnection {

    public WrappedOracleConnection(OraclePoolingDataSource impl, Connection conn) {
        super(impl, conn);
    }

    public PreparedStatement prepareStatement(String sqlString) throws SQLException {
        PreparedStatement preparedStatement = innerConnection.prepareStatement(sqlString);

        BinaryLocatorSQL locator = getOrCreateBinaryLocatorSQL(sqlString);
        if (locator.enabled()) {
            PreparedStatement locatorStatement;
            try {
                // If the locator statement fails to prepare, the already-prepared statement is
                // closed; a failure to close is attached to the original exception, which is
                // rethrown.
                locatorStatement = innerConnection.prepareStatement(locator.getLocatorString());
            } catch (SQLException e) {
                try {
                    preparedStatement.close();
                } catch (SQLException closeException) {
                    e.addSuppressed(closeException);
                }
                throw e;
            }
            return new OraclePreparedStatementWrapper(this, preparedStatement, sqlString, locatorStatement, locator);
        }

        return new PreparedStatementWrapper(this, preparedStatement, sqlString);
    }
    
    private BinaryLocatorSQL getOrCreateBinaryLocatorSQL(String preparedStmtString) {
        // Without a pool, use the default binarylocatorstore
        BinaryLocatorStore store = pool == null ? AggregatedBinaryLocatorStore.getInstance().getBinaryLocatorStore() : 
            ((OraclePoolingDataSource)pool).getBinaryLocatorStore();
        // Parsing happens only on a cache miss; later calls with the same string reuse the stored
        // result.
        BinaryLocatorSQL locatorSQL = store.getBinaryLocatorSQL(preparedStmtString);
        if(locatorSQL == null) {
            StatementContext stmtContext = new StatementContext(preparedStmtString, store, this);
            locatorSQL = new BinaryLocatorSQL(stmtContext);
            
            //add it to the binary store
            store.setBinaryLocatorSQL(preparedStmtString, locatorSQL);
        }
        return locatorSQL;
    }    
}
