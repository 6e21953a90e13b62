package com.ixrotia.permission;

import com.garderen.portal.log.LogWrapper;

/**
 * <p>PermissionsManager defines an interface for loading and saving
 * permissions information. Concrete classes should implement many
 * additional methods to get permission information for objects, allow
 * users and user groups to set permissions on objects, etc.</p>
 *
 * <p>When the {@link .PermissionContext} class is used to represent permissions
 * information in-memory, it will only call methods in PermissionsManager
 * to read and write that information as necessary. Concrete classes which
 * implement this interface persist the permissions information.</p>
 *
 * <p>The implementation is chosen by the "permissions.manager" system
 * property, defaulting to {@link #DEFAULT_PERMISSIONS_MANAGER}.</p>
 *
 * @see PermissionContext
 * @see PermissionCatalog
 * @see Permission
 */
public abstract class PermissionsManager {
    /**
     * The class object is looked up once through loadClass and cached in permissionsManagerClass.
     * If that lookup fails, NoClassDefFoundError is thrown while the class is being initialized.
     */
    private static final LogWrapper LOG = new LogWrapper(((null == PermissionsManager.permissionsManagerClass) ? (PermissionsManager.permissionsManagerClass = loadClass("com.ixrotia.permission.PermissionsManager")) : PermissionsManager.permissionsManagerClass), "com.ixrotia.permission");

    static final String DEFAULT_PERMISSIONS_MANAGER = "com.ixrotia.permission.sql.SQLPermissionsManager";
    static PermissionsManager manager;
    static Class permissionsManagerClass;

    /**
     * Retrieve permission information for a given object from persistent
     * storage. Implementors of this interface will need to implement 
     * several new methods in order to get more information than what would be
     * returned by this method.
     */
    public abstract PermissionContext getPermissionContext(PermissionCatalog catalog, String objtype, String id);
    /**
     * <p>This method is called when an object is removed from the portal.
     * Implementations should delete all permission information associated
     * with this object.</p>
     */
    public abstract void deleteObject(String objtype, String id);
    /**
     * This method cleans up permission information for a removed user group
     * in the objects' permission contexts.
     */
    public abstract void deleteGroup(String ugroup_id);
    /**
     * Returns the installed PermissionsManager implementation, or null if it
     * could not be instantiated.
     */
    public static PermissionsManager getInstance() {
        // The manager is created on first use. If creation fails, manager stays null, and the next
        // call tries again.
        if (null == manager) {
            try {
                // The "permissions.manager" system property selects the implementation class by
                // its fully qualified name.
                String userClass = System.getProperty("permissions.manager", DEFAULT_PERMISSIONS_MANAGER);
                // The named class must extend PermissionsManager and have a public no-argument
                // constructor. Otherwise the cast or newInstance throws, and the exception is
                // caught below.
                manager = (PermissionsManager) Class.forName(userClass).newInstance();
            } catch (Exception e) {
                // Failures are logged, not rethrown, so callers get null back.
                LOG.error("ERROR getting default permissions manager.", e);
            }
        }
        return manager;
    }

    /**
     * Persistently save a single permissions context for a given portal object.
     */
    public abstract void savePermissionContext(PermissionContext context);
        /**
         * This turns the checked ClassNotFoundException into an unchecked error, so the lookup can
         * run inside a static field initializer.
         */
        static Class loadClass(String className) {
           try {
               return Class.forName(className);
           }
           catch (java.lang.ClassNotFoundException e) {
               throw new java.lang.NoClassDefFoundError(e.getMessage());
           }
       }

}
