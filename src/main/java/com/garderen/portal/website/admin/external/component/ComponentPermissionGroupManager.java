package com.garderen.portal.website.admin.external.component;

import com.garderen.portal.website.admin.internal.component.InternalComponentPermissionGroupManager;

import java.util.List;

/**
 * Instance of component permission group manager allows acess to permission groups of components.
 * 
 */
public class ComponentPermissionGroupManager 
{
	/**
	 * Created lazily by getInstance(), and shared by all callers after that.
	 */
	private static ComponentPermissionGroupManager instance;
	/**
	 * Fetched once at class initialization. All callers use this single internal manager.
	 */
	private static InternalComponentPermissionGroupManager internalManager = InternalComponentPermissionGroupManager.getInstance();

	/**
	 * Private constructor.
	 *
	 */
	private ComponentPermissionGroupManager()
	{

	}

  	/**
	 * This method will return an instance of this manager that is created and intialized
	 * if it has not been done so already.
	 */
  	public static synchronized ComponentPermissionGroupManager getInstance()
  	{
    	// The method itself is synchronized on the class, and the inner block takes a second lock
    	// and repeats the null check. Only one instance is ever assigned.
    	if (instance == null)
    	{
    	 	// The lock object is the Class looked up by name on first use and cached in
    	 	// componentPermissionGroupManagerClass. Later calls reuse the cached Class.
    	 	synchronized (componentPermissionGroupManagerClass != null ? componentPermissionGroupManagerClass : (componentPermissionGroupManagerClass = loadClass("com.garderen.portal.website.admin.external.component.ComponentPermissionGroupManager")))
      		{
        		if (instance == null)
        		{
         			instance = new ComponentPermissionGroupManager();
        		}
      		}
    	}

    	return instance ;
  	}

 	/**
 	 * This method will return a list of the permission groups. Each enabled component
 	 * will be contained in one of the groups.
 	 * @return a list of PermissionGroup
 	 */
 	public List getComponentPermissionGroups()
 	{
 		// Pure delegation; the grouping and contents come entirely from the internal manager.
 		return internalManager.getComponentPermissionGroups();
 	}
 	
 	/**
 	 * This method will return a permission group object
 	 * @param id of the permission group
 	 * @return a ComponentPermissionGroup object
 	 */
 	public ComponentPermissionGroup getComponentPermissionGroup(String id)
 	{
 		return internalManager.getComponentPermissionGroup(id);
 	}

    /**
     * This method will load the class.
     *
     * @param name the class to load
     *
     * @return the class
     */
    private static Class loadClass (String name)
    {
        try
        {
            Class klass = Class.forName(name);

            return klass;
        }

        catch (ClassNotFoundException exp)
        {
            // A ClassNotFoundException is rethrown as NoClassDefFoundError, an Error. This means
            // getInstance() declares no checked exception.
            throw new NoClassDefFoundError(exp.getMessage());
        }
    }

  	// cached class object used as the lock in getInstance()
  	static Class componentPermissionGroupManagerClass;
}
