package com.ixrotia.conversion.validation;

import com.ixrotia.sql.schema.Column;
import com.ixrotia.sql.schema.ConnectionConfig;
import com.ixrotia.sql.schema.Schema;
import com.ixrotia.sql.schema.Table;
import com.ixrotia.sql.schema.conversions.ConversionManager;
import com.ixrotia.sql.schema.conversions.Validator;
import com.ixrotia.users.sqlusermanager.SQLDictionary;
import com.ixrotia.users.sqlusermanager.SQLSchemaMap;
import com.garderen.portal.log.LogWrapper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SQLUserManagementValidator implements Validator {

    private static final LogWrapper LOG = new LogWrapper(SQLUserManagementValidator.class, "com.ixrotia.conversion.validation");

    /**
     * Validate the SQLUserManagement before doing upgrade
     * 
     * @param to The version we are to
     * @param from The version we are from
     * @param out writer to which output will be written
     * @return boolean True if validation was successful, false if it was not successful
     */
    public boolean validate(String to, String from, PrintWriter out) {
        // Stays false when no connection config exists, and in that case nothing is written to
        // out.
        boolean success = false;

        // The "sqluser" config takes precedence and "default" is the fallback.
        ConnectionConfig cfg = ConversionManager.getConnectionConfig("sqluser");
        if (cfg == null) {
            cfg = ConversionManager.getConnectionConfig("default");
        }

        if (cfg != null) {
            success = checkSchemaMapConsistencyWithTablesXML(cfg.getSchemaPath(), out);
        }

        return success;
    }

    /**
     * Checks for consistency between tables.xml and the mappings found in
     * the User management schema map files
     *
     * @param tablesXMLFilename The path of tables.xml.
     * @param writer The writer to which error messages are written if inconsistency is found.
     * @return boolean true for consistent, false for inconsistent
     */
    private boolean checkSchemaMapConsistencyWithTablesXML(final String tablesXMLFilename, final PrintWriter writer) {

        Schema schema = null;
        boolean consistent = true;
        //Read tables.xml
        try {
            // A missing or unreadable tables.xml prints only the exception message, without a
            // newline, and fails at once.
            schema = new Schema(tablesXMLFilename);
        } catch (IOException ioex) {
            //We don't need a stack trace for this, so just print out an error message
            writer.print(ioex.getMessage());
            return false;
        }

        //Get the schema maps of the Users table, UserGroups table, UserGroupMembership table and UserGroupRelationship table
        SQLSchemaMap userTable = SQLDictionary.getInstance().getSchemaMap("Users");
        SQLSchemaMap userGroupsTable = SQLDictionary.getInstance().getSchemaMap("UserGroups");
        SQLSchemaMap userGroupMembershipTable = SQLDictionary.getInstance().getSchemaMap("UserGroupMembership");
        // This map is looked up under the key "GroupRelationship", and that same key is passed to
        // consistencyCheck.
        SQLSchemaMap userGroupRelationshipTable = SQLDictionary.getInstance().getSchemaMap("GroupRelationship");

        //Now check for consistency
        consistent =    consistencyCheck(userTable, writer, schema, "Users") &&
                        consistencyCheck(userGroupsTable, writer, schema, "UserGroups") &&
                        consistencyCheck(userGroupMembershipTable, writer, schema, "UserGroupMembership") &&
                        consistencyCheck(userGroupRelationshipTable, writer, schema, "GroupRelationship");

        // The && chain stops at the first inconsistent table, so problems in later tables are not
        // reported in the same run.
        if (!consistent) {
            writer.println("Please ensure that every column in the Users,"
                    + "UserGroups,UserGroupMembership and UserGroupRelationship tables"
                    + "have been mapped correctly in their respective XML files");
        }

        return consistent;
    }

    /**
     * Do consistency check on the given schema map
     * @param map The schema map
     * @param writer The writer to which error messages are written if inconsistency is found.
     * @param schema the schema object corresponding to tables.xml
     * @param tableNameKey the key to be used for lookup in sqlusermanager.xml
     * @return true if the schema map is consistent, false otherwise
     */
    private boolean consistencyCheck(final SQLSchemaMap map, final PrintWriter writer, final Schema schema, final String tableNameKey) {

        boolean consistent = true;

        //get the table name mapped in the schema map
        String mappedTableName = map.getTableName();
        // The lookup uses the table name from the schema map, not tableNameKey, so a renamed table
        // must match in both files.
        Table XMLTable = schema.getTable(mappedTableName);

        if (XMLTable == null) {
            // Messages use print without a newline, so consecutive messages run together on one
            // line.
            writer.print("Tables.xml does not have any table named "
                    + mappedTableName + " as specified in "
                    + SQLDictionary.getInstance().getSchemaFileName(tableNameKey) + ". Cannot perform upgrade." );
            return false;
        }

        Column[] columns = XMLTable.getColumns();
        // A table with no columns array fails the check; a zero-length array passes, because the
        // loop below then has nothing to compare.
        if (columns == null) {
            writer.print("Tables.xml does not have any columns for table named "
                    + mappedTableName +". Cannot perform upgrade.");
            return false;
        }

        //Store the column names in a set.  These are the column names as found in tables.xml
        Set tablesXMLColumnNames = new HashSet();
        for (int i = 0;i < columns.length ; ++i) {
            tablesXMLColumnNames.add(columns[i].getName());
        }

        //Store the column names mapped in the schema map in a set.
        Set schemaMapColumnNames = new HashSet();
        // The values of this map, not its keys, are the column names compared against tables.xml.
        Map schemaMapColumns = map.getUnmodifiableColumns();

        for (Iterator iterator = schemaMapColumns.keySet().iterator();iterator.hasNext();) {
            schemaMapColumnNames.add(schemaMapColumns.get(iterator.next()));
        }

        //Now match the schema map contents against tables.xml
        for (Iterator iterator = tablesXMLColumnNames.iterator(); iterator.hasNext();) {
            String tablesXMLColumnName = (String)iterator.next();
            if (!schemaMapColumnNames.contains(tablesXMLColumnName)) {
                //Give an error message
                writer.print("Tables.xml contains a mapping for "
                        + tablesXMLColumnName + " but it is not mapped in the schema map for the "
                        + mappedTableName + " table. Cannot perform upgrade.");
                // The loop does not stop here, so every missing column gets its own message.
                consistent = false;
            }
        }

        return consistent;
    }
}
