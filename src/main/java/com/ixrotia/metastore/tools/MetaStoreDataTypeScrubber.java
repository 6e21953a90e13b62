/*
 * Sets the type string in the UIDRegistry table for the folder and document rows of the default
 * metastore's database. updateUIDRegistry first calls needsUpdate, which runs two SELECTs against
 * the "default.db" connection. If either finds a row whose type doesn't match the expected string,
 * two UPDATEs rewrite the types. Both methods build the expected strings from the default
 * metastore's configuration ID. main runs a single pass and logs any SQLException.
 */
package com.ixrotia.metastore.tools;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.common.Log;
import com.ixrotia.metastore.extended.MetaStoreConfigurationTracker;
import com.ixrotia.services.ServiceConfiguration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This File is for the scenario when there was an incorrect UIDTyp in 
 * UIDRegistry for the folders/documents of the portal default metastores. it 
 * resets the values for all the enteries in the UIDRegistry for the default 
 * portal metastore.
 * 
 */
public class MetaStoreDataTypeScrubber
{

    /**
     * When a mismatch is found, each UPDATE rewrites every row linked to Folders or Documents, not
     * just the rows that mismatched. For example, an ID of "X" sets folder rows to
     * "MetaStoreFolder X" and document rows to "MetaStoreDocument X".
     */
    public void updateUIDRegistry() throws SQLException
    {

        if (needsUpdate())
        {
            String defaultMetaStoreID = getDefaultMetaStoreID();
            String defaultFolderUIDType = "MetaStoreFolder " + defaultMetaStoreID;
            String defaultDocumentUIDType = "MetaStoreDocument " + defaultMetaStoreID;

            String updateFolderSQL = "UPDATE UIDRegistry SET uidtype = ?"
                    + " where uniqueid in (select uniqueid from Folders)";
            String updateDocumentSQL = "UPDATE UIDRegistry SET uidtype = ?"
                    + " where uniqueid in (select uniqueid from documents)";
            Connection con = null;
            PreparedStatement folderStmt = null;
            PreparedStatement documentStmt = null;
            try
            {
                // The folder update runs before the document update, and both use this one
                // connection.
                con = DBManagerUtils.getDBConnection("default.db");
                folderStmt = con.prepareStatement(updateFolderSQL);
                folderStmt.setString(1, defaultFolderUIDType);
                folderStmt.executeUpdate();
                documentStmt = con.prepareStatement(updateDocumentSQL);
                documentStmt.setString(1, defaultDocumentUIDType);
                documentStmt.executeUpdate();
            }
            finally
            {

                // Statements are closed in reverse order of creation. Either one may still be null
                // here if an earlier step threw before it was prepared.
                DBManagerUtils.closeStatement(documentStmt);
                DBManagerUtils.closeStatement(folderStmt);
                DBManagerUtils.closeDBConnection(con);
            }
        }
    }

    /**
     * checks if the update for the uidregistry is necessary
     * 
     * @return true if needs update else false
     * 
     * @throws SQLException
     */

    private boolean needsUpdate() throws SQLException
    {
        ResultSet rs = null;
        // The ID is looked up again here, so one updateUIDRegistry call reads the default
        // configuration twice.
        String defaultMetaStoreID = getDefaultMetaStoreID();
        boolean result = false;

        String defaultFolderUIDType = "MetaStoreFolder " + defaultMetaStoreID;
        String defaultDocumentUIDType = "MetaStoreDocument " + defaultMetaStoreID;
        // The expected type is bound as a LIKE pattern. Rows match when the pattern does not match
        // their uidtype.
        String updateFolderSQL = "SELECT * "
                + "from UIDRegistry where "
                + "uidtype not like ?"
                + " and uniqueid in " + "(SELECT uniqueid " + "from Folders)";
        String updateDocumentSQL = "SELECT * "
                + "from UIDRegistry where "
                + "uidtype not like ?"
                + " and uniqueid in " + "(SELECT uniqueid " + "from Documents)";

        Connection con = null;
        PreparedStatement stmt = null;
        try
        {
            con = DBManagerUtils.getDBConnection("default.db");
            try
            {
                stmt = con.prepareStatement(updateFolderSQL);
                stmt.setString(1, defaultFolderUIDType);
                rs = stmt.executeQuery();
                // A single row is enough to set result to true; the loop still reads through any
                // remaining rows.
                while (rs.next())
                {
                    result = true;
                }
            }
            finally
            {
                DBManagerUtils.closeResultSet(rs);
                DBManagerUtils.closeStatement(stmt);
            }
            // The documents query is skipped once folders have shown a mismatch, because one
            // mismatch already decides the answer.
            if (!result)
            {
                try
                {
                    // stmt and rs are reused from the folder query; the finally block above has
                    // already closed them.
                    stmt = con.prepareStatement(updateDocumentSQL);
                    stmt.setString(1, defaultDocumentUIDType);
                    rs = stmt.executeQuery();
                    while (rs.next())
                    {
                        result = true;
                    }
                }
                finally
                {
                    DBManagerUtils.closeResultSet(rs);

                    DBManagerUtils.closeStatement(stmt);

                }
            }
        }
        finally
        {
            DBManagerUtils.closeDBConnection(con);

        }
        return result;
    }

    /**
     * If the tracker returns no default configuration, getID() on null throws a
     * NullPointerException, which propagates to the callers.
     */
    private String getDefaultMetaStoreID()
    {
        MetaStoreConfigurationTracker tracker = MetaStoreConfigurationTracker.getInstance();
        ServiceConfiguration configuration = tracker.getDefaultMetaStoreConfiguration();
        return configuration.getID();
    }

    /**
     * Only SQLException is caught and logged; any other exception escapes main.
     */
    public static void main(String[] args)
    {
        MetaStoreDataTypeScrubber mdts = new MetaStoreDataTypeScrubber();
        try
        {
            mdts.updateUIDRegistry();
        }
        catch (SQLException e)
        {
            Log.message(Log.kError, e, "Exception in updating UIDRegistry.");
        }

    }
}
