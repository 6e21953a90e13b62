/*
 * Runs before the task queue conversion and removes TaskQueue rows flagged as deleted. It uses the
 * connection pool named by the "task.connectionpool" property, falling back to "default".
 */
package com.ixrotia.conversion;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.common.Props;
import com.ixrotia.sql.SQLConnection;
import com.ixrotia.sql.SQLConnectionManager;
import com.ixrotia.sql.schema.Table;
import com.ixrotia.sql.schema.conversions.Upgradable;
import com.ixrotia.sql.schema.conversions.UpgradeException;
import com.garderen.portal.log.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class TaskQueuePreConversion implements Upgradable {

    public boolean upgrade(String newVersion, String previousVersion) throws UpgradeException {
        String connectionId = Props.getProperty("task.connectionpool", "default");
        Connection dbConnection = null;
        try {
            // The connection is taken from that specific pool so the delete runs against the
            // database that holds the task queue.
            dbConnection = UpgradeUtils.getSpecificConnection(connectionId);        
            SQLConnection sqlConnection = SQLConnectionManager.getSQLConnection(dbConnection);
            Table table = sqlConnection.getTable("TaskQueue");
            if (table.getColumn("deleted") == null) {
             // without a "deleted" column there are no deleted tasks to remove,
             // so nothing is modified on this step.
             return false; 
            }
            try (PreparedStatement stmt = dbConnection.
                    prepareStatement("DELETE FROM TaskQueue WHERE deleted=?")) {
                // Binding the flag with setBoolean leaves the database-specific boolean
                // representation to the JDBC driver.
                stmt.setBoolean(1, true);
                stmt.executeUpdate();
            }
            // True means the delete ran, even if it matched zero rows.
            return true;
        } catch (SQLException e) {
            Log.error(getClass(), "Failure during task queue cleaning.", e);
            // The SQLException is logged in full first; the thrown UpgradeException carries only
            // its text.
            throw new UpgradeException("Failure during task queue cleaning: " + e.toString());
        } finally {
            // Runs on every path, including the early false return and the exception path.
            DBManagerUtils.closeDBConnection(dbConnection);
        }        
    }

    public void setParameter(String key, String value) {
    }

}
