package com.ixrotia.conversion;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.sql.schema.Column;
import com.ixrotia.sql.schema.ColumnType;
import com.ixrotia.sql.schema.conversions.Upgradable;
import com.ixrotia.system.SystemManager;
import com.ixrotia.uid.UniqueIDFactory;
import com.garderen.portal.log.LogConfiguration;
import com.garderen.portal.log.LogWrapper;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

/**
 * Upgrade step for the Templates and Styles tables. It acts only when fromVersion starts with "3";
 * any other version returns true without touching the database. A null fromVersion throws
 * NullPointerException out of upgrade instead of returning false.
 */
public class TemplateConversion implements Upgradable
{
    /**
     * The class object is resolved once through classForName and cached in
     * templateConversionClass. A missing class surfaces as NoClassDefFoundError while this class
     * initializes.
     */
    private final static LogWrapper LOG = new LogWrapper( TemplateConversion.templateConversionClass == null ? ( templateConversionClass = classForName("com.ixrotia.conversion.TemplateConversion") ) : TemplateConversion.templateConversionClass
                                                            , "com.ixrotia.conversion");
    /**
     * Maps each old template id to its new UID. populateTemplatesTable4_0 fills it and
     * populateStylesTable4_0 reads it, so the templates pass must run first on the same instance.
     */
    private Hashtable templateIDToUID;

    /**
     * Main upgrade method
     */
    public boolean upgrade(String toVersion, String fromVersion)
    {
        //If we are upgrading from version 3, all the templates and styles are deleted before the tables are upgraded
        if (fromVersion.startsWith("3"))
        {
            // Order matters: rows are deleted before the columns are added, so no existing row is
            // left without friendlyID or templateType. The first exception skips the remaining
            // steps, and steps already run are not reversed here.
            try
            {
                deleteAllTemplates();
                deleteAllStyles();
                upgradeTemplatesTable4_0();
                upgradeStylesTable4_0();
                return true;
            }
            catch (Exception e)
            {
                // Every failure, checked or not, is reduced to a logged false for the caller.
                LOG.error("TemplateConversion.upgrade: upgrade failed", e);
                return false;
            }
        }
        else return true;
    }

    /**
     * Removes every row of Templates through the "template" connection. An SQLException is logged
     * and rethrown so upgrade reports false. Statement and connection are closed on both paths.
     */
    public void deleteAllTemplates() throws Exception
    {
        Connection dbConnection = null;
        Statement stmt = null;
        try
        {
            dbConnection = UpgradeUtils.getSpecificConnection("template");
            stmt = dbConnection.createStatement();
            stmt.executeUpdate(
                "DELETE FROM Templates"
            );

        }
        catch (SQLException e)
        {
            LOG.error("TemplateConversion.deleteAllTemplates failed", e);
            throw e;
        }
        finally
        {
            DBManagerUtils.closeStatement(stmt);
            DBManagerUtils.closeDBConnection(dbConnection);
        }
    } 

    /**
     * Same as deleteAllTemplates, but for the Styles table. It uses the same "template"
     * connection.
     */
    public void deleteAllStyles() throws Exception
    {
        Connection dbConnection = null;
        Statement stmt = null;
        try
        {
            dbConnection = UpgradeUtils.getSpecificConnection("template");
            stmt = dbConnection.createStatement();
            stmt.executeUpdate(
                "DELETE FROM Styles"
            );

        }
        catch (SQLException e)
        {
            LOG.error("TemplateConversion.deleteAllStyles failed", e);
            throw e;
        }
        finally
        {
            DBManagerUtils.closeStatement(stmt);
            DBManagerUtils.closeDBConnection(dbConnection);
        }
    } 


    /**
     * Parameters are accepted and ignored.
     */
    public void setParameter(String name, String value) 
    {
    }

    /*
     * Add the friendlyID and templateType columns to the Templates table
     */
    private void upgradeTemplatesTable4_0() throws Exception
    {
        Connection dbConnection = null;
        boolean updated = false;
        // Each column is added only when it is absent, so running this again after a partial
        // failure does not try to add a column twice.
        try
        {
            //Get a template connection
            dbConnection = UpgradeUtils.getSpecificConnection("template");

            //If the Template table does not contain the friendlyID column, need to add it
            if (!DBManagerUtils.columnExists(dbConnection, "Templates", "friendlyID"))
            {
                //First create the column to be added
                Column column = new Column("friendlyID", ColumnType.VARCHAR, 255, null, false, false);
                //Add the column
                DBManagerUtils.addColumn(dbConnection, "Templates", column);
                LOG.info("TemplateConversion.upgradeTemplatesTable4_0: added friendlyID column" );
            }
            else
            {
                LOG.info("TemplateConversion.upgradeTemplatesTable4_0: friendlyID column existed" );
            }

            //If the Template table does not contain the templateType column, need to add it
            if (!DBManagerUtils.columnExists(dbConnection, "Templates", "templateType"))
            {
                //First create the column to be added
                Column column = new Column("templateType", ColumnType.VARCHAR, 255, null, false, false);
                //Add the column
                DBManagerUtils.addColumn(dbConnection, "Templates", column);
                LOG.info("TemplateConversion.upgradeTemplatesTable4_0: added templateType column" );
            }
            else
            {
                LOG.info("TemplateConversion.upgradeTemplatesTable4_0: templateType column existed" );
            }
        }
        catch (SQLException sqle)
        {
            LOG.error("TemplateConversion.upgradeTemplatesTable4_0: upgrade failed" , sqle);
            throw sqle;
        }
        finally
        {
            // No Statement is opened here, so only the connection needs closing.
            DBManagerUtils.closeDBConnection(dbConnection);
        }
    }

    /**
     * Move the original id value in the Templates table to the friendlyID column
     * and replaces the id value with a UID. Also set the templateType field corresponding
     * to the stored friendlyID
     */
    private void populateTemplatesTable4_0() throws Exception
    {
        Connection dbConnection = null;
        Statement selectStatement = null;
        Statement updateStatement = null;
        ResultSet rs = null;
        int updateCount = 0;
        boolean cursorUpdate = false;
        String uid = null;
        String uidType = null;
        String oldID = null;
        String cursorName = "TemplateCursor";
        // Only rows whose friendlyID is still null are selected, so rows converted by an earlier
        // run are skipped.
        String stmtSource = "SELECT id, friendlyID, templateType FROM Templates WHERE friendlyID IS NULL";

        // The map is replaced on every call, so mappings from an earlier run are dropped.
        templateIDToUID = new Hashtable();

        try
        {
            //Get a connection
            dbConnection = UpgradeUtils.getSpecificConnection("template");

            DatabaseMetaData metadata = dbConnection.getMetaData();
            String productName = metadata.getDatabaseProductName();

            //Decide whether we need to do a positioned update
            try
            {
                // Asks for an updatable result set. If the driver cannot provide one, the rows are
                // changed through a positioned UPDATE on a named cursor instead.
                selectStatement = dbConnection.createStatement( ResultSet.TYPE_FORWARD_ONLY, 
                    ResultSet.CONCUR_UPDATABLE );
                cursorUpdate = false;
            }
            catch (Error error)
            {
                // AbstractMethodError is an Error rather than an Exception, so it needs this
                // separate catch to switch to positioned update.
                if (error instanceof AbstractMethodError)
                {
                    cursorUpdate = true;
                }
            }
            catch (Exception e)
            {
                cursorUpdate = true;
            }

            //If the driver does not implement the updateable result set, we need to use 
            //positioned update.
            if (cursorUpdate)
            {
                //Without an updateable result set, the rows are updated through a
                //positioned update in separate Statements.
                selectStatement = dbConnection.createStatement();
                // The cursor name lets the separate UPDATE ... WHERE CURRENT OF TemplateCursor
                // address the row the result set is currently on.
                selectStatement.setCursorName(cursorName);
            }

            ///Execute the SELECT statement
            rs = selectStatement.executeQuery(stmtSource);

            // In the positioned path, "friendlyID = id" stores the old id because SQL evaluates
            // SET expressions against the row's values before the update. templateType is not set
            // per row on this path; it is filled in after the loop.
            while(rs.next())
            {
                //Check if we need to do a positioned update
                if (cursorUpdate)
                {
                    //Open a new Statement for the update
                    if (updateStatement != null)
                    {
                        updateStatement.close();
                    }
                    updateStatement = dbConnection.createStatement();

                    //Generate a new id (UID)
                    uid = UniqueIDFactory.makeUID();
                    //Retrive the current id
                    oldID = rs.getString("id");

                    //Create the update SQL
                    StringBuffer updateSQL = new StringBuffer()
                        .append("UPDATE Templates SET friendlyID = id, id = '")
                        .append(uid)
                        .append("' WHERE CURRENT OF ")
                        .append(cursorName);

                    //Execute the update
                    updateStatement.executeUpdate(updateSQL.toString());
                }
                else
                {
                    //Retrive the current id
                    oldID = rs.getString("id");
                    //Generate a new id (UID) and update the id column
                    uid = UniqueIDFactory.makeUID();
                    rs.updateString("id", uid);
                    //Set the old id as the friendlyID
                    rs.updateString("friendlyID", oldID);
                    //Set the templateType
                    rs.updateString("templateType", ( oldID.startsWith("index") ? "templatetype_ui_grid_element" : "templatetype_ui_element"));
                    //Update the row in the database
                    rs.updateRow();
                }

                //Increment the number of updated rows
                updateCount++;

                //Put the old ID to UID mapping in the Hashtable to be used 
                //if an update of the styles table is needed
                templateIDToUID.put(oldID, uid);
            }

            //Close the result set
            selectStatement.close();

            //If we are doing a positioned update, we need to set the 
            //templateType field for the "index" and all other templates
            if (cursorUpdate)
            {
                //Close the updateStatement
                if (updateStatement != null)
                {
                    // Only the Statement from the last row is still open here; each earlier row
                    // closed the one before it.
                    updateStatement.close();
                }

                //Open a new Statement
                updateStatement = dbConnection.createStatement();

                //SQL for updating the templateType column
                String updateIndexTemplate = "UPDATE Templates SET templateType = 'templatetype_ui_grid_element' WHERE friendlyID LIKE 'index%'";
                // This runs after the index update, so it touches only rows still null. For
                // example, friendlyID "header" gets templatetype_ui_element, while "index2"
                // already holds templatetype_ui_grid_element.
                String updateAllOtherTemplates = "UPDATE Templates SET templateType = 'templatetype_ui_element' WHERE templateType IS NULL";

                //Execute the updates
                updateStatement.executeUpdate( updateIndexTemplate );
                updateStatement.executeUpdate( updateAllOtherTemplates );

                //Close the Statement
                updateStatement.close();
            }

            //Log the success
            LOG.info("TemplateConversion.populateTemplatesTable4_0: updated " + updateCount
                    + (updateCount > 1 ? " rows" : " row") );
        }
        catch (SQLException sqle)
        {
            LOG.error("TemplateConversion.populateTemplatesTable4_0: upgrade failed" , sqle);
            throw sqle;
        }
        finally
        {
            // Close failures in this block are swallowed so they cannot replace an SQLException
            // already being thrown.
            if (updateStatement != null)
            {
                try { updateStatement.close(); } catch (Exception e) { }
            }
            // selectStatement may already be closed, or still null if no connection was obtained.
            // Either case is absorbed by the empty catch.
            try { selectStatement.close(); } catch (Exception e) { }
            DBManagerUtils.closeDBConnection(dbConnection);
        }
    }

    /*
     * Add the friendlyID column to the Styles table
     */
    private void upgradeStylesTable4_0() throws Exception
    {
        // As with Templates, the column is added only when absent, so a rerun is harmless.
        Connection dbConnection = null;
        boolean updated = false;
        try
        {
            //Get database connection from the template pool
            dbConnection = UpgradeUtils.getSpecificConnection("template");

            //If the Style table does not contain the friendlyID column, need to add it
            if (!DBManagerUtils.columnExists(dbConnection, "Styles", "friendlyID"))
            {
                //First, create the column to be added to the table
                Column column = new Column("friendlyID", ColumnType.VARCHAR, 255, null, false, false);
                //Add the column to the table
                DBManagerUtils.addColumn(dbConnection, "Styles", column);
                LOG.info("TemplateConversion.upgradeStylesTable4_0: added friendlyID column" );
            }
            else
            {
                LOG.info("TemplateConversion.upgradeStylesTable4_0: friendlyID column existed" );
            }            
        }
        catch (SQLException sqle)
        {
            LOG.error("TemplateConversion.upgradeStylesTable4_0: upgrade failed" , sqle);
            throw sqle;
        }
        finally
        {
            DBManagerUtils.closeDBConnection(dbConnection);
        }
    }

    /**
     * Move the original id value in the Styles table to the friendlyID column
     * and replaces the id value with a UID. Also replaces the old templateID values
     * to the corresponding UIDs that was generated for the templates table 
     */
    private void populateStylesTable4_0() throws Exception
    {
        Connection dbConnection = null;
        Statement selectStatement = null;
        Statement updateStatement = null;
        boolean cursorUpdate = false;
        ResultSet rs = null;
        int updateCount = 0;
        String uid = null;
        String friendlyID = null;
        String oldTemplateID = null;
        String cursorName = "TemplateCursor";
        // Only rows without a friendlyID are converted. Each row's templateID is looked up in
        // templateIDToUID, so that map must already be filled by the templates pass on this
        // instance.
        String stmtSource = "SELECT id, templateID, friendlyID FROM Styles WHERE friendlyID IS NULL";
        try
        {
           //Get a connection
            dbConnection = UpgradeUtils.getSpecificConnection("template");
            // Here positioned update is chosen by product name alone. It is used for any database
            // whose name contains "DB2", and an updatable result set is requested for all others.
            DatabaseMetaData metadata = dbConnection.getMetaData();
            String productName = metadata.getDatabaseProductName();

            //Decide whether we need to do a positioned update
            if (productName.indexOf("DB2")!=-1)
            {
                //On DB2 the rows are updated through a positioned update
                //in separate Statements.
                cursorUpdate = true;
            }

            //If we are using positioned update, the statement to open the 
            //result set is different
            if (cursorUpdate)
            {
                selectStatement = dbConnection.createStatement();
                selectStatement.setCursorName(cursorName);
            }
            else
            {
                selectStatement = dbConnection.createStatement(ResultSet.TYPE_FORWARD_ONLY, 
                    ResultSet.CONCUR_UPDATABLE);
            }

            ///Execute the SELECT statement
            rs = selectStatement.executeQuery(stmtSource);

            //Loop through the rows getting the friendlyID and templateID
            //and update accordingly
            while(rs.next())
            {
                //Generate a new id (UID)
                uid = UniqueIDFactory.makeUID();

                //Check if we need to do a positioned update
                if (cursorUpdate)
                {
                    //Open a new Statement for the update
                    if (updateStatement != null)
                    {
                        updateStatement.close();
                    }
                    updateStatement = dbConnection.createStatement();

                    //Create the update SQL
                    StringBuffer updateSQL = new StringBuffer()
                        .append("UPDATE Styles SET friendlyID = id, templateID = '")
                        .append(templateIDToUID.get(rs.getString("templateID")))
                        .append("', id = '")
                        .append(uid)
                        .append("' WHERE CURRENT OF ")
                        .append(cursorName);

                    //Execute the update
                    updateStatement.executeUpdate(updateSQL.toString());
                }
                else
                {
                    //Retrive the current id
                    friendlyID = rs.getString("id");
                    //Retrive the current templateID
                    oldTemplateID = rs.getString("templateID");
                    //Generate a new id (UID) and update the id column
                    rs.updateString("id", uid);
                    //Set the old id as the friendlyID
                    rs.updateString("friendlyID", friendlyID);
                    //Replace the old templateID with the corresponding UID
                    rs.updateString("templateID", (String)templateIDToUID.get(oldTemplateID));
                    //Update the row in the database
                    rs.updateRow();
                }

                //Increment the number of updated rows
                updateCount++;
            }

            //Log the success
            LOG.info("TemplateConversion.populateTemplatesTable4_0: updated " + updateCount
                    + (updateCount > 1 ? " rows" : " row") );
        }
        catch (SQLException sqle)
        {
            LOG.error("TemplateConversion.populateStylesTable4_0: upgrade failed" , sqle);
            throw sqle;
        }
        finally
        {
            if (updateStatement != null)
            {
                try { updateStatement.close(); } catch (Exception e) { }
            }
            try { selectStatement.close(); } catch (Exception e) { }
            DBManagerUtils.closeDBConnection(dbConnection);
        }        
    }

    
    /**
     * Uses the same rule as the inline expression in populateTemplatesTable4_0. For example,
     * "index_home" gives templatetype_ui_grid_element and "footer" gives templatetype_ui_element.
     * A null templateID throws NullPointerException.
     */
    private String getTypeFromTemplate( String templateID )
    {
        return ( templateID.startsWith("index") ? "templatetype_ui_grid_element" : "templatetype_ui_element");
    }

    /**
     * Standalone entry point. System initialization runs first so the connection pools are
     * available. A startup failure is only logged, and the upgrade is still attempted from "3.0",
     * which takes the delete-and-alter path.
     */
    public static void main(String[] args) throws Exception
    {
        //start the system before this upgrade so that all components are set up.
        SystemManager.startSystemInitialization();
        try
        {
            SystemManager.getSystemManager().waitForInitialization();
        }
        catch (Exception se)
        {
            LOG.error("TemplateManager.main: Error during system startup.", se);
        }
        LogConfiguration.getInstance().setEcho(true);
        TemplateConversion tc = new TemplateConversion();
        tc.upgrade("4.0", "3.0");
        SystemManager.getSystemManager().shutdownSystem();
    }

    static Class templateConversionClass;

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError so this can
     * be called from a static field initializer.
     */
    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

}
