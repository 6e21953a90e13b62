package com.ixrotia.conversion;

import com.ixrotia.authentication.AuthenticationManager;
import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.common.Installation;
import com.ixrotia.common.Props;
import com.ixrotia.permission.GenericPermission;
import com.ixrotia.permission.Permission;
import com.ixrotia.permission.PermissionCatalog;
import com.ixrotia.permission.PermissionContext;
import com.ixrotia.permission.sql.SQLPermissionContext;
import com.ixrotia.portalbeans.PortalBeanDescriptor;
import com.ixrotia.repository.RepositoryElement;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteException;
import com.ixrotia.site.SiteManager;
import com.ixrotia.sql.schema.ConnectionConfig;
import com.ixrotia.sql.schema.conversions.ConversionManager;
import com.ixrotia.users.PersistificationException;
import com.ixrotia.users.system.SystemUserGroup;
import com.ixrotia.users.system.SystemUserGroupManager;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.DigestUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

/**
 * Static helpers shared by the conversion classes. registerUID and addAdminsToAdminSystemUserGroup
 * each keep one static connection open across calls. It is released only by cleanUp or
 * userCleanUp.
 */
public class UpgradeUtils {

	private static final LogWrapper LOG = new LogWrapper(UpgradeUtils.class, "com.ixrotia.conversion");
	static Hashtable constants = new Hashtable();
	static Connection registerUIDConnection;
	static Connection adminUserConnection;
	/**
	 * This runs once, when the class is loaded. That also triggers Props.load(), so
	 * getDeterministicUID uses the same constant for the whole run.
	 */
	private static String installationConstant = populateInstallationConstant();

    /**
     * Every call reuses registerUIDConnection and opens it on first use. Only the statement is
     * closed here. A duplicate uid fails with the SQLException from the insert, which is rethrown.
     */
    public static void registerUID(String uid, String uidType) throws Exception {
        PreparedStatement ps = null;
        String registerUID = "INSERT INTO UIDRegistry(uniqueid, uidtype) VALUES(?, ?)";
        try {
            if (registerUIDConnection == null) {
                registerUIDConnection = DBManagerUtils.getDBConnection("default.db");
            }
            ps = registerUIDConnection.prepareStatement(registerUID);
            ps.setString(1, uid);
            ps.setString(2, uidType);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw e;
        } finally {
            // If getting the connection or preparing the statement failed, ps is still null. The
            // exception from closing it is swallowed, so the original exception is the one that
            // propagates.
            try {ps.close();} catch (Exception e) {}
        }
    }

    /**
     * call to clean up the DB connection used by the registerUID() method.
     * This method must be invoked once registerUID processing is complete.
     */
    public static void cleanUp() {
        if (registerUIDConnection != null) {
            try {
                registerUIDConnection.close();
                registerUIDConnection = null;
            } catch (Exception e) {}
        }
    }

    /**
     * call to clean up the DB connection used by the addAdminsToAdminSystemUserGroup() method.
     * This method must be invoked once the addAdminsToAdminSystemUserGroup()
     * processing is complete.
     */
    public static void userCleanUp() {
        if (adminUserConnection != null) {
            try {
                adminUserConnection.close();
                adminUserConnection = null;
            } catch (Exception e) {}
        }
    }

    /**
     *
     * @param permissionContext
     * @param objectType
     * @param id
     * @return (SQLPermissionContext)<br>a converted SQLPermisionContext object
     */
    public static SQLPermissionContext convertPermissionContext(PermissionContext permissionContext, String objectType, String id) {
        SQLPermissionContext sqlContext = null;
        GenericPermission gp = null;
        try {
            PermissionCatalog catalog = permissionContext.getCatalog();
            sqlContext = new SQLPermissionContext(catalog, objectType, id);
            Permission[] permissions = permissionContext.getPermissions();
            for (int i = 0; i < permissions.length; i++) {
                // sys.user_required is never copied into the SQL context.
                if (!permissions[i].getID().equals("sys.user_required")) {
                    // permissions whose GenericPermission cannot be built are logged and skipped
                    try {
                        gp = new GenericPermission(permissions[i].getID(), sqlContext);
                    } catch (NullPointerException npe) {
                        LOG.error("Could not create GenericPermission for " + permissions[i].getID());
                        continue;
                    }
                    int[] groups = permissions[i].getGroupIDs();
                    // A null group array is treated as having no groups.
                    for (int j = 0; groups != null && j < groups.length; j++) {
                        gp.addGroup(groups[j]);
                    }
                    gp.setEveryonePermitted(permissions[i].isEveryonePermitted());
                    sqlContext.addPermission(gp);
                }
            }
            return sqlContext;
        } catch (Exception e) {
            LOG.error("Exception caught in convertPermissionContext", e);
            throw new RuntimeException("Could not convert permission context for " + objectType + " " + id, e);
        }
    }

    public static void addObjectToSystemAdminSite(RepositoryElement element) {
        try {
            Site adminSite = SiteManager.getInstance().getSystemAdminSite();
            adminSite.add(element);
        } catch (SiteException e) {
            LOG.error("Exception caught in addObjectToSystemAdminSite", e);
        }
    }

    /**
     *
     * @param userID
     * @return (boolean)<br>false if the System Admin User Group could not be retrieved, true otherwise
     */
    public static boolean addAdminsToAdminSystemUserGroup(int userID) {
        PreparedStatement ps = null;
        // This is a local variable, so the check below always passes and the admin group is looked
        // up on every call.
        int systemUserGroupID = Integer.MIN_VALUE;
        try {
	        if (adminUserConnection == null) {
	        	// The pool name comes from sqluser.connectionpool.db and defaults to default.db.
	        	// Only the first call reads it.
	        	String db = System.getProperty("sqluser.connectionpool.db", "default.db");
	            adminUserConnection = DBManagerUtils.getDBConnection(db);
	        }
	        if ( systemUserGroupID == Integer.MIN_VALUE ) {
	        	SystemUserGroupManager sugm = (SystemUserGroupManager) SystemUserGroupManager.getDefaultSystemUserGroupManager();
	        	SystemUserGroup sug = (SystemUserGroup) sugm.getAdminSystemUserGroup();
	            systemUserGroupID = sug.getID();
	        }
	        String sqlInsert = "INSERT INTO SystemUserGroupMembership VALUES(?, ?)";
            ps = adminUserConnection.prepareStatement(sqlInsert);
            ps.setInt(1, userID);
            ps.setInt(2, systemUserGroupID);
            ps.executeUpdate();
            return true;
        }
        catch (SQLException e) {
        	// A duplicate membership row counts as success. Other SQL errors are logged but also
        	// return true. Only a failure to load the admin group returns false.
        	if ( DBManagerUtils.isIntegrityConstraintViolation(e.getSQLState()) ) {
        		return true;
        	}
            LOG.error("[Conversion] UsersConversion.addAdminsToAdminSystemUserGroup Error adding user_id " + userID + " to SystemUserGroupMembership table.", e);
            return true;
        }
        catch (PersistificationException pe) {
        	LOG.error("[Conversion] UsersConversion.addAdminsToAdminSystemUserGroup Error trying to retrieve System Admin User Group.", pe);        
        	return false;
        }
        finally {
            if (ps != null) {
                try {ps.close();} catch (Exception e) {}
            }
        }

    }

    /**
     *
     * @param objectType
     * @param objectID
     * @return uid for given type and objectID
     */
    public static String getDeterministicUID(String objectType, String objectID) {
        // The digest input is the installation constant, the type and the id joined with no
        // separator. So type "ab" with id "c" gives the same UID as type "a" with id "bc".
        StringBuffer buff = new StringBuffer();
        buff.append(installationConstant);
        buff.append(objectType).append(objectID);
        return DigestUtils.getMD5(buff.toString());
    }


    /**
     * Populate the installation constant that will be used with a combination
     * of various strings to create Deterministic UID's when upgrading
     */
    private static String populateInstallationConstant() {
        Props.load();
        String constant = System.getProperty("upgrade.constant");
        // An unset or empty upgrade.constant falls back to the installation serial number. UIDs
        // from separate runs match only if the same constant is in effect.
        if ( constant == null || constant.length() == 0 ) {
            constant = Installation.getSerialNumber();
        }
        LOG.info("[Conversion] InstallationConstant used to generate UID while upgrading the system :"+constant);
        return constant;
    }



   /**
    * Get a DB Connection for the named subsystem.  If the connection properties are not
    * available in the file for the specific subsystem, then the default connection
    * will be returned.
    * @param subSystemName
    * @return Connection object for the named subsystem
    * @throws SQLException
    */
   public static Connection getSpecificConnection(String subSystemName) throws SQLException {
  		// Lookup order is the ConversionManager entry for this name, then system properties
  		// "<name>.db.*", then the ConversionManager "default" entry. Each call opens a new
  		// connection, and the caller must close it.
  		ConnectionConfig config = ConversionManager.getConnectionConfig(subSystemName);
  		// declare a new connection config object and populate from the properties file
		if (config == null) {
	        config = loadConnectionConfig(subSystemName + ".db");
		}
		//if it's still null, use the default from the Conversion manager
		if (config == null) {
		    // If this is null as well, config.getDriver() below throws NullPointerException.
		    config = ConversionManager.getConnectionConfig("default");
		}
		Properties props = new Properties();
		props.put("driver" ,config.getDriver());
		props.put("url" ,config.getUrl());
		props.put("user" ,config.getUser());
		props.put("password" ,config.getPassword());
		return DBManagerUtils.getDBConnection(props);
   }

   /**
	 * ****************************************
	 * Loads connection config info from System properties
	 * ****************************************
	 * @param poolName
	 * @return ConnectionConfig
	 */
	private static ConnectionConfig loadConnectionConfig(String poolName) {
		ConnectionConfig result = null;
		String jdbcURL = System.getProperty(poolName + ".url");
		String driverClassName = System.getProperty(poolName + ".driver");
		String jdbcUserName = System.getProperty(poolName + ".user");
		String jdbcPassword = System.getProperty(poolName + ".password");
		
		// "<pool>.username" is accepted when "<pool>.user" is not set.
		if (jdbcUserName == null) {
			jdbcUserName = System.getProperty(poolName + ".username");
		}
		// All four values must be present. If any is missing, the method returns null so the
		// caller moves on to the next source.
		if (jdbcURL != null && driverClassName != null && jdbcUserName != null && jdbcPassword != null) {
			result = new ConnectionConfig(jdbcURL, driverClassName, jdbcUserName, jdbcPassword);
		}
		return result;
	}



   /**
    * Retrieve the ID of the default realm from the Authentication Manager
    * @return String representing the id of the default realm.
    */
   public static String getDefaultRealmID() {
       return AuthenticationManager.getDefaultAuthenticationManager().getDefaultRealm().getID();
   }

   /**
    * Collects the portal bean descriptors outside the ADMIN, MANAGER and ADMIN_MENU categories.
    * @return ArrayList of PortalBeanDescriptor objects.
    */
   public static List getVisiblePortalBeanDescriptors() {
       List list = new ArrayList();
       Enumeration allDescriptors = PortalBeanDescriptor.getDescriptorEnum();
       while(allDescriptors.hasMoreElements()) {
           PortalBeanDescriptor descriptor = (PortalBeanDescriptor) allDescriptors.nextElement();
           String category = descriptor.getCategory();
           // Category names are compared case-sensitively. Only the exact strings ADMIN, MANAGER
           // and ADMIN_MENU are excluded.
           if (! (category.equals("ADMIN") || category.equals("MANAGER") || category.equals("ADMIN_MENU") ) ) {
               list.add(descriptor);
           }
       }
       return list;
   }
}
