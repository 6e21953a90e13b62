/*
 * Validates the configuration of a mounting metastore: it requires at least one mount, requires
 * each mount's path to be a single folder name that no other mount uses, and requires each mount's
 * service ID to be unique and to point at an enabled metastore configuration of one of three
 * accepted implementation classes; the default store must pass the same store check. validate
 * always runs all four checks, even after one fails, so every problem is marked at once through
 * setErrorReason and setContainsErrors. Store configurations are found by scanning every
 * configuration of the metastore service type held by ServiceFrameworkManager. The class also
 * compares an old and a new configuration to decide whether their enabled flag, default flag or
 * mount table differ.
 */
package com.ixrotia.metastore.composite;

import com.ixrotia.deployment.DeploymentException;
import com.ixrotia.i18n.format.FormattableString;
import com.ixrotia.services.ConfigurationValidator;
import com.ixrotia.services.IndexedPropertySet;
import com.ixrotia.services.Property;
import com.ixrotia.services.PropertySet;
import com.ixrotia.services.ServiceConfiguration;
import com.ixrotia.services.ServiceProperty;
import com.ixrotia.services.ValueProperty;
import com.ixrotia.services.internal.ServiceFrameworkManager;
import com.ixrotia.settings.SettingsException;
import com.garderen.portal.log.LogWrapper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.naming.NamingException;

public class MountingMetaStoreValidator implements ConfigurationValidator
{
    /**
     * The logger is built with the Class object that classForName resolves, and that object is
     * kept in cachedClass. Because classForName turns a ClassNotFoundException into a
     * NoClassDefFoundError, a failed lookup stops class initialisation.
     */
    private static final LogWrapper LOG = new LogWrapper(MountingMetaStoreValidator.cachedClass == null ? (MountingMetaStoreValidator.cachedClass = classForName("com.ixrotia.metastore.composite.MountingMetaStoreValidator")) : MountingMetaStoreValidator.cachedClass, "com.ixrotia.metastore.composite");
    static Class cachedClass;

    public boolean validate(ServiceConfiguration serviceConfiguration)
    {       
        boolean result = true;
        // The cast assumes that "mount" is an IndexedPropertySet and is present; a missing entry
        // or another Property type fails here with an exception instead of being reported as an
        // error.
        IndexedPropertySet mounts = (IndexedPropertySet) serviceConfiguration.get("mount");    
        Property propertyDefaultStore = serviceConfiguration.get("default_store");
        
        // An empty mount table is reported here, yet the checks below still run; their loops do
        // nothing, so only the default store can add another error.
        if(mounts.getPropertySet().length < 1)
        {
        	mounts.setErrorReason(new FormattableString("Mounting store must have at least one mounted store.",Locale.US));
            result = false;
        }
        
        // Each check is called unconditionally, so a failed result from an earlier check does not
        // hide errors found by a later one.
        if(!validatePaths(mounts))
        	result = false;

        if(!validateMountedStores(mounts))
            result = false;
        
        if(!validateDefaultStore(propertyDefaultStore))
            result = false;
        
        return result;
    }
    
    /**
     * Returns null when the default store property is absent or is not a ServiceProperty;
     * validateDefaultStore then finds no matching configuration and reports the store as not
     * configured.
     */
    private String getDefaultStoreID(Property propertyDefaultStore)
    {
        String result = null;
        if(propertyDefaultStore != null && propertyDefaultStore instanceof ServiceProperty)
        {
           result = ((ServiceProperty)propertyDefaultStore).getServiceID(); 
        }
        
        return result;
    }
    
    private boolean validatePaths(IndexedPropertySet mounts)
    {
        boolean result = true;
        // Holds the paths accepted so far. The first mount that uses a path keeps it, and each
        // later mount with the same path is flagged instead.
        Set pathSet = new HashSet();
    	
    	for(int i=0;i<mounts.getPropertySet().length;i++)
        {
            PropertySet mount = mounts.getPropertySet(i);
            if(mount != null)
            {
                Property propertyPath = mount.get("path");
                if(propertyPath != null && propertyPath instanceof ValueProperty)
                {
                	String path =  (String)((ValueProperty)propertyPath).getValue();
                	// A path must be one folder name. For example, "docs" is accepted, while "a/b"
                	// or "a\b" is rejected. A null value would throw here, because indexOf is
                	// called without a null check.
                	if(path.indexOf("/") != -1 || path.indexOf("\\") != -1)
                	{
                		mount.setContainsErrors(true);
                		propertyPath.setErrorReason(new FormattableString("You must mount a folder, not a path. No '/' or '' characters are allowed",Locale.US));
                		result = false;
                	}
                	else if(pathSet.contains(path))
                    {
                    	mount.setContainsErrors(true);
                        propertyPath.setErrorReason(new FormattableString("This folder is already mounted",Locale.US));
                        result = false;
                    }
                	else
                	{
                		pathSet.add(path);
                	}
                	
                }
                else
                {
                	// Reached when "path" is missing or is not a ValueProperty. The mount is
                	// flagged either way, but a reason can only be set when the property exists.
                	mount.setContainsErrors(true);
                	if(propertyPath != null)
                		propertyPath.setErrorReason(new FormattableString("Property could not be found",Locale.US));
                	LOG.info("[com.ixrotia.metastore.composite.MountingMetaStoreValidator] Property could not be retrieved from IndexedPropertySet for key path");
                	result = false;
                }
            }
        }
    	
    	return result;
    }
    
    private boolean validateMountedStores(IndexedPropertySet mounts)
    {
        boolean result = true;
        // Service IDs seen so far across all mounts. The duplicate message also names the default
        // store, but the default store's ID is never added to this set.
        HashSet mountSet = new HashSet();
        
        for(int i=0;i<mounts.getPropertySet().length;i++)
        {
            PropertySet mount = mounts.getPropertySet(i);
            if(mount != null)
            {
                Property propertyID = mount.get("id");
                if(propertyID != null && propertyID instanceof ServiceProperty)
                {
                    String mountPointID = ((ServiceProperty)propertyID).getServiceID();
                    // A null service ID skips the duplicate check but still reaches the lookup
                    // below, where it matches no configuration and yields "Mounted store is not
                    // configured."
                    if(mountPointID != null)
                    {
                    	
                        if(mountSet.contains(mountPointID))
                        {
                        	mount.setContainsErrors(true);
                            propertyID.setErrorReason(new FormattableString("This service ID is already mounted or set as the default store ",Locale.US));
                            result = false;
                        }
                        else
                        {
                            mountSet.add(mountPointID);
                        }
                    }
                    
                    // result holds the outcome for every mount processed so far, so this store
                    // check runs only while no earlier mount and no earlier check in this mount
                    // has failed.
                    if(result)
                    {
                    	// The lookup and the check are combined: a missing configuration, a wrong
                    	// class and a disabled store each come back as a message that is attached
                    	// to the mount's id property.
                    	String errorMessage = validateMountedStore(findConfiguration(mountPointID));
                    	if(errorMessage!=null)
                    	{
                    		mount.setContainsErrors(true);
                    		propertyID.setErrorReason(new FormattableString(errorMessage,Locale.US));
                    		result = false;
                    	}
                    }
                }
                else
                {
                	mount.setContainsErrors(true);
                	if(propertyID != null)
                		propertyID.setErrorReason(new FormattableString("Properties could not be read",Locale.US));
                	LOG.info("[com.ixrotia.metastore.composite.MountingMetaStoreValidator] Property could not be retrieved from IndexedPropertySet for key id");
                	result = false;
                }
            }
        }
        
        return result;
    }
    
    private boolean validateDefaultStore(Property propertyDefaultStore)
    {
        boolean result = true;
        
        String defaultStoreID = getDefaultStoreID(propertyDefaultStore);
        // The specific message from validateMountedStore is replaced by the generic "Default store
        // is not valid"; only whether the check failed is kept.
        String errorMessage = validateMountedStore(findConfiguration(defaultStoreID));
        if(errorMessage != null)
        {
            // When the property is absent there is nowhere to attach a reason, but the method
            // still returns false.
            if(propertyDefaultStore != null)
                propertyDefaultStore.setErrorReason(new FormattableString("Default store is not valid",Locale.US));
            result = false;
        }
        
        return result;
    }
    
    /**Iterate through the configuration instances of all MetaStores to find the configuration 
     * @param serviceID
     * @return ServiceConfiguration configuration to the service ID or null if not found
     * */
    private ServiceConfiguration findConfiguration(String serviceID)
    {
        // Stays null when the ID is not found or when reading the configurations fails. Callers
        // therefore cannot tell a lookup failure from an unknown ID, and both are treated as "not
        // configured".
        ServiceConfiguration result = null;
        
        try
        {
            ServiceFrameworkManager manager = ServiceFrameworkManager.getInstance();
            List implementations = manager.getServiceImplementationsForType("com.ixrotia.metastore");
            List configurations = manager.getServiceConfigurationsForImplementations(implementations);
            // The loop stops at the first configuration whose ID matches, so the first match in
            // list order wins.
            for(Iterator i=configurations.iterator();i.hasNext() && result == null;)
            {
                ServiceConfiguration config = (ServiceConfiguration)i.next();
                // config.getID() is the receiver of equals, so a null serviceID just never
                // matches. A configuration whose own ID is null would throw here.
                if(config.getID().equals(serviceID))                    
                {
                    result = config;
                }
                
            }
        }
        catch(SettingsException ex)
        {    
            // All three lookup exceptions are logged at info level and swallowed, so validation
            // goes on with a null configuration.
            LOG.info("[com.ixrotia.metastore.composite.MountingMetaStoreValidator] Could not read metastore configurations: " + ex);
        }
        catch(DeploymentException ex)
        {
            LOG.info("[com.ixrotia.metastore.composite.MountingMetaStoreValidator] Could not read metastore configurations: " + ex);
        }
        catch(NamingException e)
        {            
            LOG.info("[com.ixrotia.metastore.composite.MountingMetaStoreValidator] Could not read metastore configurations: " + e);
        }
        
        return result;
        
    }
    
    /** 
     * @param configuration
     * @return String error message or null if valid
     */
    private String validateMountedStore(ServiceConfiguration configuration)
    {
        String result = null;
        
        if(configuration != null)
        {
            // The implementation class must be one of the SQL, mounting or distributing metastore
            // classes; any other class is rejected.
            String className = configuration.getServiceImplementationDefinition().getImplementationClassName();
            if(!className.equals("com.ixrotia.metastore.sql.SQLMetaStore") && !className.equals("com.ixrotia.metastore.composite.MountingMetaStore") && !className.equals("com.ixrotia.metastore.composite.DistributingMetaStore"))
            {
                result = "Mounted store is of invalid class.";
            }
            // This check runs after the class check and overwrites its message, so a store that is
            // both disabled and of the wrong class reports only "not enabled".
            if(!configuration.isEnabled())
            {
                result="Mounted store is not enabled.";
            }
        }
        else
        {
            result="Mounted store is not configured.";
        }
        
        return result;    
    }
    
    private boolean isMigrationRequired(ServiceConfiguration newConfiguration)
    {
        boolean result = false;
        
        // The stored configuration with the same ID is taken as the old state to compare against.
        ServiceConfiguration oldConfiguration = findConfiguration(newConfiguration.getID());
        
        // A configuration that has no stored counterpart needs migration only if it is enabled.
        if(oldConfiguration == null)
        {
            if(newConfiguration.isEnabled())
            {
                result = true;
            }
        }
        else
        {
            // The checks are tried in order and stop at the first difference: the enabled flag,
            // then the default-instance flag, and only then the mount table.
            result = newConfiguration.isEnabled() != oldConfiguration.isEnabled();
            if(!result)
            {
                result = newConfiguration.isDefaultInstance() != oldConfiguration.isDefaultInstance();
            }
            
            if(!result)
            {
                result = isMountPointChanged(oldConfiguration, newConfiguration);
            }
        }
        return result;
    }
    
    private boolean isMountPointChanged(ServiceConfiguration oldConfiguration, ServiceConfiguration newConfiguration)
    {
        boolean result = false;
         
        // Both casts assume that each configuration holds an IndexedPropertySet under "mount".
        IndexedPropertySet oldMounts = (IndexedPropertySet) oldConfiguration.get("mount");
        IndexedPropertySet newMounts = (IndexedPropertySet) newConfiguration.get("mount"); 
        PropertySet[] oldPropertySet = oldMounts.getPropertySet();
        PropertySet[] newPropertySet = newMounts.getPropertySet();
        
        // Any change in the number of mounts counts as a change; the mounts are compared entry by
        // entry only when the counts are equal.
        if(oldPropertySet.length != newPropertySet.length)
        {
            result=true;
        }
        
        if(!result)
        {
            for(int i=0;i<oldPropertySet.length;i++)
            {
                // A null entry on either side, or an old entry without a readable path and id, is
                // treated as a change.
                if(oldPropertySet[i] != null && newPropertySet[i]!=null)                        
                {
                    Property oldPathProperty = oldPropertySet[i].get("path");
                    Property oldServiceIDProperty = oldPropertySet[i].get("id");

                    if(oldPathProperty != null && oldServiceIDProperty != null && 
                       oldPathProperty instanceof ValueProperty && oldServiceIDProperty instanceof ServiceProperty)
                    {
                        String oldPath =  (String)((ValueProperty)oldPathProperty).getValue();
                        String oldServiceID = ((ServiceProperty)oldServiceIDProperty).getServiceID();                    
                        boolean pathChecked=false;
                        // Each old mount is compared with the new mounts until one has the same
                        // path, a change has been found, or the list ends. The order of the mounts
                        // does not matter.
                        for(int j=0;j<newPropertySet.length && result == false && !pathChecked;j++)
                        {
                            Property newPathProperty = newPropertySet[j].get("path");
                            Property newServiceIDProperty = newPropertySet[j].get("id");
                            if(newPathProperty != null && newServiceIDProperty != null &&
                               newPathProperty instanceof ValueProperty && newServiceIDProperty instanceof ServiceProperty)
                            {
                                String newPath =  (String)((ValueProperty)newPathProperty).getValue();
                                String newServiceID = ((ServiceProperty)newServiceIDProperty).getServiceID();
                                if(oldPath.equals(newPath))
                                {
                                    pathChecked=true;
                                }
                                // A change is a new mount that shares exactly one of the path and
                                // the service ID. For example, old (x, A) against new (x, B) gives
                                // true, while new (y, B) gives false because both differ. A
                                // renamed path (x, A) to (y, A) also counts.
                                if( oldPath.equals(newPath) != oldServiceID.equals(newServiceID) )
                                {
                                    result = true;
                                }
                            }
                            
                        }
                    }
                    else
                    {
                        result = true;
                    }
                }
                else
                {
                    result = true;
                }
            }
        }
        return result;
    }
    
    /**
     * Resolves a class by its fully qualified name and turns a checked ClassNotFoundException into
     * an unchecked NoClassDefFoundError, so the call can be used inside a static field
     * initialiser.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }


}
