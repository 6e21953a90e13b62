/*
 * Rebuilds the Sites table on the "site" connection so its rows gain the type and created_date
 * columns of the default schema. upgrade opens the connections, builds the schema from the
 * installation's default schema file, and runs upgradeSitesTable. That method creates a uniquely
 * named copy table, fills it row by row, drops the original, then applies a TableAlteredChange
 * between the copy and the Sites definition. The connection and schema fields are set by upgrade
 * and read by the private helpers, so the helpers only work after upgrade has filled them. Errors
 * are logged and reported as a false result, not thrown.
 */
package com.ixrotia.conversion;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.common.Installation;
import com.ixrotia.sql.SQLConnection;
import com.ixrotia.sql.SQLConnectionManager;
import com.ixrotia.sql.schema.Index;
import com.ixrotia.sql.schema.IndexBuilder;
import com.ixrotia.sql.schema.Schema;
import com.ixrotia.sql.schema.SchemaBuilder;
import com.ixrotia.sql.schema.SchemaBuilderException;
import com.ixrotia.sql.schema.Table;
import com.ixrotia.sql.schema.TableBuilder;
import com.ixrotia.sql.schema.changes.TableAlteredChange;
import com.ixrotia.sql.schema.conversions.Upgradable;
import com.ixrotia.sql.schema.conversions.UpgradeException;
import com.ixrotia.uid.UniqueIDFactory;
import com.garderen.portal.log.LogWrapper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SitePreConversion
    implements Upgradable
{
    private static final LogWrapper LOG = new LogWrapper(com.ixrotia.conversion.SitePreConversion.class, "com.ixrotia.conversion");

    /**
     * Number of rows inserted between intermediate commits. Because the test is strictly
     * greater-than, a commit happens after 20001 rows, and then the count restarts at zero.
     */
    private static final int TABLE_UPDATE_CHUNK_SIZE = 20000;

    /**
     * The copy runs on this connection directly through JDBC, while sqlConnection wraps the same
     * connection for the schema operations.
     */
    private Connection siteConnection = null;
    private Connection defaultConnection = null;
    private SQLConnection sqlConnection = null;

    /**
     * Built from the default schema file, so its table definitions describe the target layout,
     * including columns the old Sites table lacks.
     */
    private Schema schema = null;

    public SitePreConversion()
    {
    }

    public boolean upgrade(String targetVersion, String sourceVersion)
        throws UpgradeException
    {
        boolean result = true;
        
        try {
            LOG.info("[Conversion] SitePreConversion.upgrade() Getting connection ...");
            siteConnection = UpgradeUtils.getSpecificConnection("site");
            defaultConnection = UpgradeUtils.getSpecificConnection("default");
            // The wrapper is built on the site connection, so the DDL and the row copy are issued
            // on one connection.
            sqlConnection = SQLConnectionManager.getSQLConnection(siteConnection);
            
            SchemaBuilder schemaBuilder = sqlConnection.getScriptMaker().makeSchemaBuilder();
            schemaBuilder.copyFrom(Installation.getDefaultSchemaFromFile());
            schema = schemaBuilder.buildSchema();
            
            LOG.info("[Conversion] SitePreConversion.upgrade() Upgrading tables ...");
            upgradeTables();
            
            LOG.info("[Conversion] SitePreConversion.upgrade() Done.");
        } catch (Exception ex) {
            LOG.error(new StringBuffer().append("[Conversion] SitePreConversion.upgrade(\"").append(targetVersion).append("\", \"").append(sourceVersion).append("\") failed.").toString(), ex);
            result = false;
            // Returning false here still runs the finally block, so the connections are released
            // on both the success and the failure path.
            return result;
        } finally {
            try {
                if(defaultConnection != null)
                    defaultConnection.close();
            } catch (SQLException sqlexception) { }
            // done() is used when the wrapper exists. Otherwise the raw site connection is closed
            // directly, for example when getSQLConnection itself failed.
            if(sqlConnection != null)
                sqlConnection.done();
            else
                DBManagerUtils.closeDBConnection(siteConnection);
        }
        
        return result;
    }

    public void setParameter(String key, String value)
    {
    }

    
    private void upgradeTables()
        throws SQLException, SchemaBuilderException
    {
        upgradeSitesTable();
    }

    
    private void upgradeSitesTable()
        throws SQLException, SchemaBuilderException
    {
        // The definition comes from the default schema rather than the live database, so source
        // already describes the target layout of Sites.
        Table source = schema.getTable("Sites");
        Table target = createTableForCopy(source);

        // The copy must finish before the drop, because the rows are read from the live Sites
        // table.
        copySitesTable(target.getName());

        sqlConnection.dropTable(source.getName());

        // Runs last, after the original is gone, with the copy and the Sites definition passed to
        // the change along with the connection's change tolerances.
        sqlConnection.alterTable(new TableAlteredChange(target, source, sqlConnection.getChangeTolerences()));
    }

    
    private Table createTableForCopy(Table original)
        throws SQLException, SchemaBuilderException
    {
    	String oldName = original.getName();
        // For "Sites" (5 characters), 29 - 5 = 24 UID characters are taken, so the name is 5 + 1 +
        // 24 = 30 characters long. Longer table names get fewer UID characters.
        String newName = new StringBuffer().append(oldName).append("_").append(UniqueIDFactory.makeUID().substring(0, 29 - oldName.length())).toString();
        return createTableForCopy(original, newName);
    }

    private Table createTableForCopy(Table original, String newName)
        throws SQLException, SchemaBuilderException
    {
        Table result = null;
        TableBuilder builder = new TableBuilder(true);

        builder.setName(newName);
        // Columns come from the schema definition, so the copy has the target columns, including
        // type and created_date, which the insert fills.
        builder.addColumns(original);

        Index pkIndex = original.getPrimaryKey();
        IndexBuilder pkBuilder = new IndexBuilder(pkIndex);
        // The primary-key index gets a fresh name, "PK_" plus 15 UID characters (18 in all),
        // instead of the original index name, since both tables exist together until the drop.
        String pkIndexName = "PK_" + UniqueIDFactory.makeUID().substring(0, 15);
        pkBuilder.setIndexName(pkIndexName);

        builder.addPrimaryKey(pkBuilder.makeIndex());

        result = builder.buildTable();

        // The table is created in the database immediately, so it exists before copySitesTable
        // inserts into it.
        sqlConnection.createTable(result);

        return result;
    }

    
    private void copySitesTable(String targetTableName)
        throws SQLException
    {
        boolean oldAutoCommit = true;

        PreparedStatement pstmt1 = null;
        PreparedStatement pstmt2 = null;
        ResultSet rs = null;

        try {
            oldAutoCommit = siteConnection.getAutoCommit();
            // Auto-commit is switched off so the inserts are grouped into chunked transactions.
            // The old mode is saved so the finally block can restore it.
            siteConnection.setAutoCommit(false);

            // The select lists only the columns of the old layout; type and created_date have no
            // source column.
            pstmt1 = siteConnection.prepareStatement("SELECT uniqueid, main_repository, shared_repository, menu, required_menu, required_menu_position, admin_group, new_users_group, self_reg_group, settings, title, dns_name, zombie, description, exclusive_menu_mode, group_precedence FROM Sites");
            // Seventeen placeholders are followed by the database's current-date function, so
            // created_date is set to the conversion time on every copied row.
            pstmt2 = siteConnection.prepareStatement(
                new StringBuffer()
                        .append("INSERT INTO ").append(targetTableName)
                        .append("(uniqueid, main_repository, shared_repository, menu, required_menu, required_menu_position, admin_group, new_users_group, self_reg_group, settings, title, dns_name, zombie, description, exclusive_menu_mode, group_precedence, type, created_date) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ")
                        .append(DBManagerUtils.getDateFunction(siteConnection))
                        .append(")")
                        .toString()
            );

            rs = pstmt1.executeQuery();
            int rowCount = 0;
            while (rs.next()) {
                String siteUID = rs.getString(1);
                String mainRepositoryUID = rs.getString(2);
                String sharedRepositoryUID = rs.getString(3);
                String menuUID = rs.getString(4);
                String requiredMenuUID = rs.getString(5);
                // JDBC getInt returns 0 and getBoolean returns false for SQL NULL, so nulls in
                // these three columns are copied as 0 or false.
                int requiredMenuPosition = rs.getInt(6);
                String adminGroupUID = rs.getString(7);
                String newUsersGroupUID = rs.getString(8);
                String selfRegisteredGroupUID = rs.getString(9);
                String settingsUID = rs.getString(10);
                String title = rs.getString(11);
                String dnsName = rs.getString(12);
                boolean zombie = rs.getBoolean(13);
                String description = rs.getString(14);
                boolean exclusiveMenuMode = rs.getBoolean(15);
                String groupPrecedenceUID = rs.getString(16);

                pstmt2.setString(1, siteUID);
                pstmt2.setString(2, mainRepositoryUID);
                pstmt2.setString(3, sharedRepositoryUID);
                pstmt2.setString(4, menuUID);
                pstmt2.setString(5, requiredMenuUID);
                pstmt2.setInt   (6, requiredMenuPosition);
                pstmt2.setString(7, adminGroupUID);
                pstmt2.setString(8, newUsersGroupUID);
                pstmt2.setString(9, selfRegisteredGroupUID);
                pstmt2.setString(10, settingsUID);
                pstmt2.setString(11, title);
                pstmt2.setString(12, dnsName);
                pstmt2.setBoolean(13, zombie);
                pstmt2.setString(14, description);
                pstmt2.setBoolean(15, exclusiveMenuMode);
                pstmt2.setString(16, groupPrecedenceUID);
                // the site titled "System Admin Site" becomes the system site, all others are end-user sites
                pstmt2.setString(17, "System Admin Site".equals(title) ? "system" : "enduser");

                // executeUpdate returns the affected row count, normally one per insert here,
                // which drives the chunk commit below.
                rowCount += pstmt2.executeUpdate();
                // commit in chunks to keep transactions small
                if (rowCount > TABLE_UPDATE_CHUNK_SIZE) {
                    siteConnection.commit();
                    rowCount = 0;
                }
            }
        }
        finally {
            if (rs != null) { try { rs.close(); } catch (SQLException e) { } }
            if (pstmt2 != null) { try { pstmt2.close(); } catch (SQLException e) { } }
            if (pstmt1 != null) { try { pstmt1.close(); } catch (SQLException e) { } }
            // This final commit covers the rows since the last chunk commit, including when the
            // loop stopped on an exception. Errors from the commit or the restore are ignored, so
            // an earlier exception still propagates.
            if (siteConnection != null) { try { siteConnection.commit(); siteConnection.setAutoCommit(oldAutoCommit); } catch (SQLException e) { } }
        }
    }
}
