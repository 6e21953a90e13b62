/*
 * Names the authorization grants table and its columns, and builds the SQL text run against it.
 * The fixed statements for granting, revoking, listing and removing rows are put together once as
 * constants from the column names. The methods build SELECTs whose number of placeholders matches
 * the count of principals, permissions or resources the caller will bind. The length constants
 * hold the arithmetic behind how many GUIDs or permissions fit under MAX_QUERY_LENGTH. Values bind
 * in the order the placeholders appear in each string.
 */
package com.ixrotia.authorization.authorities.ixrotia;

import com.garderen.portal.log.LogWrapper;

public class IxrotiaDictionary {
    static Class dictionaryClass;
    /**
     * dictionaryClass has no initializer and is still null when this runs, so the class is looked
     * up by name through classForName and kept in that field; the logger is bound to this class
     * and to the package name.
     */
    private static final LogWrapper LOG = new LogWrapper(dictionaryClass == null ? (dictionaryClass = classForName("com.ixrotia.authorization.authorities.ixrotia.IxrotiaDictionary")) : dictionaryClass, "com.ixrotia.authorization.authorities.ixrotia");
    public static final String TABLE_NAME = "AuthorizationManagement";
    private static final int MAX_GUID_COLUMN_LENGTH = 64;
    private static final int MAX_PERMISSION_COLUMN_LENGTH = 255;
    /**
     * One more than MAX_GUID_COLUMN_LENGTH, used as the room one GUID member takes in an IN list.
     */
    protected static final int EFFECTIVE_IN_CLAUSE_MEMBER_LENGTH_FOR_GUIDS = 65;
    /**
     * One more than MAX_PERMISSION_COLUMN_LENGTH; the permission counterpart of the GUID member
     * length.
     */
    protected static final int EFFECTIVE_IN_CLAUSE_MEMBER_LENGTH_FOR_PERMISSIONS = 256;
    protected static final int MAX_QUERY_LENGTH = 32768;
    private static final int STANDARD_IS_AUTHORIZED_QUERY_FIXED_LENGTH = 200;
    // (MAX_QUERY_LENGTH - STANDARD_IS_AUTHORIZED_QUERY_FIXED_LENGTH) divided by the effective IN clause member length
    protected static final int MAX_GUIDS_STANDARD_IS_AUTHORIZED_QUERY = 501;
    /**
     * Same formula with the permission member length: (32768 - 200) / 256 = 127.2, kept as 127;
     * for GUIDs it gives 32568 / 65 = 501.04, kept as 501.
     */
    protected static final int MAX_PERMISSIONS_STANDARD_IS_AUTHORIZED_QUERY = 127;
    protected static final int OPTIMIZED_IS_AUTHORIZED_QUERY_SIMPLE_FIXED_LENGTH = 250;
    protected static final int OPTIMIZED_IS_AUTHORIZED_QUERY_COMPLEX_FIXED_LENGTH = 450;
    public static final String RESOURCE_COLUMN = "permissionable";
    public static final String GRANTEE_COLUMN = "grantee";
    public static final String PERMISSION_COLUMN = "permission";
    public static final String CONTEXT_COLUMN = "context";
    /**
     * Expands to INSERT INTO AuthorizationManagement (permissionable,grantee,permission,context)
     * VALUES (?,?,?,?), so values bind as resource, grantee, permission, context.
     */
    public static final String GRANT_STMT = new StringBuffer().append("INSERT INTO ").append(TABLE_NAME).append(" (").append(RESOURCE_COLUMN).append(",").append(GRANTEE_COLUMN).append(",").append(PERMISSION_COLUMN).append(",").append(CONTEXT_COLUMN).append(") VALUES (?,?,?,?)").toString();
    /**
     * Deletes one exact grant; parameters bind resource, grantee, permission, context, in the same
     * order as GRANT_STMT.
     */
    public static final String REVOKE_STMT = new StringBuffer().append("DELETE FROM ").append(TABLE_NAME).append(" WHERE ((").append(RESOURCE_COLUMN).append("=?)").append(" AND (").append(GRANTEE_COLUMN).append("=?)").append(" AND (").append(PERMISSION_COLUMN).append("=?)").append(" AND (").append(CONTEXT_COLUMN).append("=?))").toString();
    /**
     * Removes every grant on one resource within one context, whatever the grantee or permission;
     * binds resource, then context.
     */
    public static final String REVOKE_ALL_STMT = new StringBuffer().append("DELETE FROM ").append(TABLE_NAME).append(" WHERE ((").append(RESOURCE_COLUMN).append("=?)").append(" AND (").append(CONTEXT_COLUMN).append("=?))").toString();
    /**
     * Binds only the context and returns columns in the order permission, grantee, permissionable.
     */
    public static final String LIST_PERMISSIONS_IN_CONTEXT_STMT = new StringBuffer().append("SELECT ").append(PERMISSION_COLUMN).append(", ").append(GRANTEE_COLUMN).append(", ").append(RESOURCE_COLUMN).append(" FROM ").append(TABLE_NAME).append(" WHERE ").append(CONTEXT_COLUMN).append("=?").toString();
    /**
     * Same text as DATA_GATHER_STMT: permission and grantee pairs for one resource in one context,
     * binding resource, then context.
     */
    public static final String LIST_PERMITTED_PRINCIPALS_STMT = new StringBuffer().append("SELECT ").append(PERMISSION_COLUMN).append(",").append(GRANTEE_COLUMN).append(" FROM ").append(TABLE_NAME).append(" WHERE ((").append(RESOURCE_COLUMN).append("=?)").append(" AND (").append(CONTEXT_COLUMN).append("=?))").toString();
    public static final String LIST_AUTHORIZATION_CONTEXTS_STMT = new StringBuffer().append("SELECT ").append(CONTEXT_COLUMN).append(" FROM ").append(TABLE_NAME).append(" WHERE ((").append(RESOURCE_COLUMN).append("=?)").append(" AND (").append(PERMISSION_COLUMN).append("=?))").toString();
    /**
     * Each PRE_REMOVE statement selects the resource and context of exactly the rows that the
     * matching REMOVE statement deletes, by grantee, context or resource.
     */
    public static final String PRE_REMOVE_PRINCIPAL_STMT = new StringBuffer().append("SELECT ").append(RESOURCE_COLUMN).append(",").append(CONTEXT_COLUMN).append(" FROM ").append(TABLE_NAME).append(" WHERE (").append(GRANTEE_COLUMN).append("=?)").toString();
    public static final String PRE_REMOVE_CONTEXT_STMT = new StringBuffer().append("SELECT ").append(RESOURCE_COLUMN).append(",").append(CONTEXT_COLUMN).append(" FROM ").append(TABLE_NAME).append(" WHERE (").append(CONTEXT_COLUMN).append("=?)").toString();
    public static final String PRE_REMOVE_RESOURCE_STMT = new StringBuffer().append("SELECT ").append(RESOURCE_COLUMN).append(",").append(CONTEXT_COLUMN).append(" FROM ").append(TABLE_NAME).append(" WHERE (").append(RESOURCE_COLUMN).append("=?)").toString();
    public static final String REMOVE_PRINCIPAL_STMT = new StringBuffer().append("DELETE FROM ").append(TABLE_NAME).append(" WHERE (").append(GRANTEE_COLUMN).append("=?)").toString();
    public static final String REMOVE_CONTEXT_STMT = new StringBuffer().append("DELETE FROM ").append(TABLE_NAME).append(" WHERE (").append(CONTEXT_COLUMN).append("=?)").toString();
    public static final String REMOVE_RESOURCE_STMT = new StringBuffer().append("DELETE FROM ").append(TABLE_NAME).append(" WHERE (").append(RESOURCE_COLUMN).append("=?)").toString();
    public static final String DATA_GATHER_STMT = new StringBuffer().append("SELECT ").append(PERMISSION_COLUMN).append(",").append(GRANTEE_COLUMN).append(" FROM ").append(TABLE_NAME).append(" WHERE ((").append(RESOURCE_COLUMN).append("=?)").append(" AND (").append(CONTEXT_COLUMN).append("=?))").toString();

    public IxrotiaDictionary() {
    }

    /**
     * Placeholders bind resource first, then one grantee per principal, then context; for
     * principalSize 2 the WHERE reads ((permissionable=?) AND ((grantee=?) OR (grantee=?)) AND
     * (context=?)).
     */
    public static String getPermissionQuery(int principalSize) {
        StringBuffer buf = new StringBuffer();

        buf.append("SELECT ").append(PERMISSION_COLUMN).append(" FROM ").append(TABLE_NAME);
        buf.append(" WHERE ((").append(RESOURCE_COLUMN).append("=?)");
        buf.append(" AND ").append(buildComplexOR(GRANTEE_COLUMN, principalSize));
        buf.append(" AND (").append(CONTEXT_COLUMN).append("=?))");

        return buf.toString();
    }

    /**
     * Returns permission and resource pairs for any of the grantees in one context, with no
     * resource filter; binds principalSize grantees, then the context.
     */
    public static String getResourceQuery(int principalSize) {
        StringBuffer buf = new StringBuffer();

        buf.append("SELECT ").append(PERMISSION_COLUMN).append(",").append(RESOURCE_COLUMN).append(" FROM ").append(TABLE_NAME);
        // This opening parenthesis is closed by the last one on the next line, so the grantee
        // group and the context test sit inside one outer pair.
        buf.append(" WHERE (").append(buildComplexOR(GRANTEE_COLUMN, principalSize));
        buf.append(" AND (").append(CONTEXT_COLUMN).append("=?))");

        return buf.toString();
    }

    /**
     * For n = 3 builds ((col=?) OR (col=?) OR (col=?)); the loop adds n - 1 terms, each followed
     * by OR, and the last term is added after it, so n of 1, 0 or less still yields one
     * placeholder, ((col=?)).
     */
    private static String buildComplexOR(String columnName, int numberOfORz) {
        String query = "";

        for(int i = 0; i < numberOfORz - 1; i++) {
            query = new StringBuffer().append(query).append("(").append(columnName).append("=?)").append(" ").append("OR").append(" ").toString();
        }

        query = new StringBuffer().append(query).append("(").append(columnName).append("=?)").toString();
        query = new StringBuffer().append("(").append(query).append(")").toString();

        return query;
    }

    /**
     * Counts distinct matching permissions for one resource in one context; binds resource,
     * context, the principals, then the permissions. With two principals and three permissions the
     * tail reads grantee IN (?,?) AND permission IN (?,?,?), and the count reaches 3 only when the
     * three bound permissions differ and each is held by some listed principal.
     */
    public static String getOptimizedIsAuthorizedQuery(int numPrincipals, int numPermissions) {
        return new StringBuffer().append("SELECT COUNT (DISTINCT ").append(PERMISSION_COLUMN).append(") FROM ").append(TABLE_NAME).append(" WHERE ").append(RESOURCE_COLUMN).append("=? AND ").append(CONTEXT_COLUMN).append("=? AND ").append(GRANTEE_COLUMN).append(buildInClause(numPrincipals)).append(" AND ").append(PERMISSION_COLUMN).append(buildInClause(numPermissions)).toString();
    }

    /**
     * Counts the listed resources for which the correlated subquery finds as many distinct held
     * permissions as the value bound to the lone ?; binds numPermissionables resources, that
     * count, the context, the principals, then the permissions.
     */
    public static String getOptimizedIsAuthorizedQuery(int numPrincipals, int numPermissions, int numPermissionables) {
        return new StringBuffer().append("SELECT COUNT (DISTINCT AUTHMGMT1.").append(RESOURCE_COLUMN).append(") FROM ").append(TABLE_NAME).append(" AUTHMGMT1 WHERE AUTHMGMT1.").append(RESOURCE_COLUMN).append(buildInClause(numPermissionables)).append(" AND ?=(SELECT COUNT (DISTINCT AUTHMGMT2.").append(PERMISSION_COLUMN).append(") FROM ").append(TABLE_NAME).append(" AUTHMGMT2 WHERE AUTHMGMT2.").append(RESOURCE_COLUMN).append("=AUTHMGMT1.").append(RESOURCE_COLUMN).append(" AND AUTHMGMT2.").append(CONTEXT_COLUMN).append("=? AND AUTHMGMT2.").append(GRANTEE_COLUMN).append(buildInClause(numPrincipals)).append(" AND AUTHMGMT2.").append(PERMISSION_COLUMN).append(buildInClause(numPermissions)).append(")").toString();
    }

    /**
     * Unlike the optimized form, this returns the matching permission rows themselves; binds
     * resource, context, then numPrincipals grantees.
     */
    public static String getStandardIsAuthorizedQuery(int numPrincipals) {
        return new StringBuffer().append("SELECT ").append(PERMISSION_COLUMN).append(" FROM ").append(TABLE_NAME).append(" WHERE ((").append(RESOURCE_COLUMN).append("=?)").append(" AND (").append(CONTEXT_COLUMN).append("=?)) AND ").append(GRANTEE_COLUMN).append(buildInClause(numPrincipals)).toString();
    }

    /**
     * The result starts with a space so it can follow a column name directly; 3 gives " IN
     * (?,?,?)" and any value below 2 gives " IN (?)".
     */
    private static String buildInClause(int numArguments) {
        StringBuffer buf = new StringBuffer(" IN (");

        for(int i = 0; i < numArguments - 1; i++) {
            buf.append("?,");
        }

        buf.append("?)");

        return buf.toString();
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked error, so the lookup
     * can run inside a static field initializer such as LOG's.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
