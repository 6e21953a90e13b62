/*
 * Finds the metastore service configurations registered with the service framework and walks their
 * structure. Every lookup starts from getAllMetaStoreConfigurations, which reads the full list of
 * configurations for the metastore type. getMetaStoreConfiguration scans that list by ID, and the
 * recursive helpers use it to follow a configuration's default store and its mount entries. A
 * configuration with a connectionpool property ends a branch; one without it must have a mount
 * set, or the walk throws MetaStoreException. The single instance holds no fields, so each call
 * reflects the framework's state at that moment.
 */
package com.ixrotia.metastore.extended;

import com.ixrotia.deployment.DeploymentException;
import com.ixrotia.metastore.MetaStoreException;
import com.ixrotia.services.IndexedPropertySet;
import com.ixrotia.services.Property;
import com.ixrotia.services.PropertySet;
import com.ixrotia.services.ServiceConfiguration;
import com.ixrotia.services.ServiceManager;
import com.ixrotia.services.ServiceProperty;
import com.ixrotia.services.ValueProperty;
import com.ixrotia.services.internal.ServiceFrameworkManager;
import com.ixrotia.settings.SettingsException;
import com.garderen.portal.log.LogWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.naming.NamingException;

/*
 * Utility class to keep track of default MetaStore services configurations.
 */

public class MetaStoreConfigurationTracker
{
    private static final LogWrapper LOG = new LogWrapper(MetaStoreConfigurationTracker.class, "com.ixrotia.metastore.extended");

    /**
     * Created on the first getInstance call and reused after that; it carries no state of its own.
     */
    private static MetaStoreConfigurationTracker instance = null;
    
    private MetaStoreConfigurationTracker()
    {
    
    }

    public static MetaStoreConfigurationTracker getInstance()
    {
        if (instance == null)        
            instance = new MetaStoreConfigurationTracker();
            
        return instance;
    }

    /*
     * Retrieve service manager default configuration
     */

    public ServiceConfiguration getDefaultMetaStoreConfiguration()
    {
        // The default ID comes from the service manager registered as metastore; if no
        // configuration has that ID, the result is null.
        ServiceManager serviceManager = ServiceManager.getServiceManager("metastore");
        String defaultID = serviceManager.getDefaultServiceID();
                
        return getMetaStoreConfiguration(defaultID);        
    }

    /*
     * Searches for service manager's configuration with a given serviceID
     */

    public ServiceConfiguration getMetaStoreConfiguration(String serviceID)
    {
        ServiceConfiguration config = null;
        
        // The whole list is fetched again on every lookup, so each ID resolved during the
        // recursive walks below costs one framework read.
        List configurations = getAllMetaStoreConfigurations();
        
        Iterator i = configurations.iterator();
        // Stops at the first match, so if IDs repeat, the earliest entry wins; with no match,
        // config stays null.
        while (i.hasNext() && config == null)
        {
            ServiceConfiguration tempConfig = ( ServiceConfiguration )i.next();
            
            if (tempConfig.getID().equals(serviceID))
                config = tempConfig;
        }
        
        return config;
    }               

    /*
     * Returns all available metastore service managers' configurations
     */

    public List getAllMetaStoreConfigurations()
    {
        List configurations = new ArrayList();
                
        // Settings, deployment and naming failures are logged. Callers then see an empty list,
        // the same as when no metastore is configured.
        try 
        {
            ServiceFrameworkManager manager = ServiceFrameworkManager.getInstance();            
            // Implementations of the metastore type are resolved first and their configurations
            // are read next; the empty list is replaced only if both steps succeed.
            configurations = manager.getServiceConfigurationsForImplementations(manager.getServiceImplementationsForType("com.ixrotia.metastore"));
		} 
		catch ( SettingsException ex ) 
		{
			LOG.info("[com.ixrotia.metastore.extended.MetaStoreConfigurationTracker] Could not read metastore configurations: " + ex);
		} 
		catch ( DeploymentException ex ) 
		{
			LOG.info("[com.ixrotia.metastore.extended.MetaStoreConfigurationTracker] Could not read metastore configurations: " + ex);
		}
		catch (NamingException e) 
		{
			LOG.info("[com.ixrotia.metastore.extended.MetaStoreConfigurationTracker] Could not read metastore configurations: " + e);
		}   
		
		return configurations;                
    }

    /*
     * Returns all SQL metastore service managers' configurations for a given service manager
     */

    public List getAllSQLMetaStoreConfigurations(String serviceID) throws MetaStoreException
    {
        // An unknown serviceID gives a null configuration, which the helper turns into an empty
        // list.
        ServiceConfiguration configuration = getMetaStoreConfiguration(serviceID);        
        List allConfigurations = getAllMetaStoreConfigurations();
        
        return getAllSQLMetaStoreConfigurations(configuration, allConfigurations);                
    }

    /*
     * Helper recursive method. Collects SQL metastore services managers' configurations 
     * for the given metastore service manager's configuration
     */

    private List getAllSQLMetaStoreConfigurations(ServiceConfiguration parentConfiguration, List allConfigurations) throws MetaStoreException
    {
        List configList = new ArrayList();
                                        
        if (parentConfiguration == null)        
            return configList;
            
        // A configuration whose connectionpool is a ValueProperty is returned alone as an SQL
        // store; one without connectionpool is treated as a composite of mounts.
        Property property = parentConfiguration.get("connectionpool");
        if (property == null)
        {
        	// Without a pool, the configuration must carry a mount set; otherwise the store type
        	// is unknown and the whole walk stops with an exception.
        	IndexedPropertySet mounts = (IndexedPropertySet)parentConfiguration.get("mount");
	        if (mounts == null)
                throw new MetaStoreException ("Unidentified type for metastore. It should be one of these: SQL/Mounting/Distrinuted");
                
            Property propertyDefault = parentConfiguration.get("default_store");
            if (propertyDefault != null && propertyDefault instanceof ServiceProperty)
            {    
                // The default store is added as found and not walked further, so it lands in the
                // result whatever its own type.
                String defaultStoreID = ((ServiceProperty)propertyDefault).getServiceID();
                if (defaultStoreID != null)                	
                {
                    ServiceConfiguration tempConfig = getMetaStoreConfiguration(defaultStoreID);
                    if (tempConfig != null)
                        configList.add(tempConfig);                                     
                }    
            }               
            
			// Each mount whose id is a ServiceProperty is resolved and walked recursively; null
			// mounts, other id types and unknown IDs are skipped. For example, if R mounts SQL
			// store A and composite B, and B has default D and mounts SQL store C, the walk from R
			// returns [A, D, C].
			for (int i=0 ; i<mounts.getPropertySet().length ; i++)
			{ 
			    PropertySet mount = mounts.getPropertySet(i);
			    if (mount != null)
			    {
			        Property propertyID = mount.get("id");
			        if (propertyID != null && propertyID instanceof ServiceProperty)
			        {
			            String mountPointID = ((ServiceProperty)propertyID).getServiceID();
			            
			            ServiceConfiguration tempConfig = getMetaStoreConfiguration(mountPointID);
			            if (tempConfig != null)			            
    			            configList.addAll(getAllSQLMetaStoreConfigurations(tempConfig, allConfigurations));			            
			        }
			    }    
			}    
			
			return configList;
        }
        else if (property instanceof ValueProperty)
				configList.add(parentConfiguration);
		        			
		return configList;                  
    }

    /*
     * Returns all metastore service managers' configurations for a given metastore service manager
     */

    public List getAllMetaStoreConfigurations(String serviceID) throws MetaStoreException
    {
        // The root is listed first; a composite root is then followed by everything reachable from
        // it, while a root with a connectionpool is returned alone.
        List allDefaultConfigurationsRecursively = new ArrayList();
        
        ServiceConfiguration rootConfiguration = getMetaStoreConfiguration(serviceID);                
        if (rootConfiguration == null)
            return allDefaultConfigurationsRecursively;
        allDefaultConfigurationsRecursively.add(rootConfiguration);
                
        Property poolProperty = rootConfiguration.get("connectionpool");
        if (poolProperty == null)
        {
            List allConfigurations = getAllMetaStoreConfigurations();
            allDefaultConfigurationsRecursively.addAll(getAllMetaStoreConfigurations(rootConfiguration, allConfigurations));
        }
    
        return allDefaultConfigurationsRecursively;
    }

    /*
     * Helper recursive method. Collects all metastore services managers' configurations starting
     * from the given metastore service manager's configuration
     */

    private List getAllMetaStoreConfigurations(ServiceConfiguration parentConfiguration, List allConfigurations) throws MetaStoreException
    {
        List configList = new ArrayList();
        
        if (parentConfiguration == null)        
            return configList;
        
        // A configuration with a connectionpool of any type has no children here, so its list
        // stays empty.
        Property property = parentConfiguration.get("connectionpool");
        if (property == null)
        {
        	IndexedPropertySet mounts = (IndexedPropertySet)parentConfiguration.get("mount");
	        if (mounts == null)
                throw new MetaStoreException ("Unidentified type for metastore. It should be one of these: SQL/Mounting/Distrinuted");
                
            Property defaultPropertyID = parentConfiguration.get("default_store");
            if (defaultPropertyID != null && defaultPropertyID instanceof ServiceProperty)
            {    
                // The default store is added but not expanded, matching the SQL walk.
                ServiceConfiguration tempDefaultConfig = getMetaStoreConfiguration(((ServiceProperty)defaultPropertyID).getServiceID());
                if (tempDefaultConfig != null)
                    configList.add(tempDefaultConfig);                                     
            }            
            
			for (int i=0 ; i<mounts.getPropertySet().length ; i++)
			{ 
			    PropertySet mount = mounts.getPropertySet(i);
			    if (mount != null)
			    {
			        Property propertyID = mount.get("id");
			        if (propertyID != null && propertyID instanceof ServiceProperty)
			        {
			            String mountPointID = ((ServiceProperty)propertyID).getServiceID();
			            
			            ServiceConfiguration tempConfig = getMetaStoreConfiguration(mountPointID);
			            if (tempConfig != null)
			            {    
    			            // Each mount is listed before its own subtree, giving a pre-order
    			            // list. For example, if R mounts A (pooled) and B, and B has default D
    			            // and mounts C, the full walk from R gives [R, A, B, D, C].
    			            configList.add(tempConfig);
    			            // No visited set is kept, so a configuration reachable through two
    			            // mount paths appears once per path.
    			            configList.addAll(getAllMetaStoreConfigurations(tempConfig, allConfigurations));
			            }    
			        }
			    }    
			}                    
		}		        
        
        return configList;
    }
}
