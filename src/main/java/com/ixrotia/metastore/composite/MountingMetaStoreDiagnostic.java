/*
 * Checks at diagnostic time that the stores a mounting metastore depends on can be looked up in
 * the "metastore" service manager. runDiag0 casts the service and hands it to
 * testMountedStoresAvailable. That method checks the configured default store first, then the
 * service ID of each mount entry, and stops at the first store that cannot be found. The returned
 * list holds an ERROR entry for the missing store, or a single STATUS entry when every store
 * resolved.
 */
package com.ixrotia.metastore.composite;

import com.ixrotia.diagnostics.DiagnosticErrorLevel;
import com.ixrotia.diagnostics.DiagnosticResult;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.services.AbstractServiceDiagnostic;
import com.ixrotia.services.IndexedPropertySet;
import com.ixrotia.services.Property;
import com.ixrotia.services.PropertySet;
import com.ixrotia.services.ServiceConfiguration;
import com.ixrotia.services.ServiceManager;
import com.ixrotia.services.ServiceProperty;

import java.util.ArrayList;
import java.util.List;

class MountingMetaStoreDiagnostic extends AbstractServiceDiagnostic
{
    public MountingMetaStoreDiagnostic(MountingMetaStoreDiaglet diaglet)
    {
        super(diaglet,"Configuration",0);
    }

    /**
     * The service passed in must be a MountingMetaStore; any other type fails the cast with
     * ClassCastException.
     */
    protected List runDiag0(Object service)
    {
        List results = new ArrayList(1);
        
        MountingMetaStore mountingStore = (MountingMetaStore) service; 
        results.addAll(testMountedStoresAvailable(mountingStore));
        return results;
    }

    private List testMountedStoresAvailable(MountingMetaStore mountingStore)
    {
        List results = new ArrayList(1);
        boolean missingStore = false;
        
        ServiceManager serviceManager = ServiceManager.getServiceManager("metastore");
        ServiceConfiguration serviceConfiguration = mountingStore.getServiceController().getServiceConfiguration();
        Property propertyDefaultStore = serviceConfiguration.get("default_store");
        String defaultStoreID = null;
        
        // A default_store that is absent or is not a ServiceProperty is skipped without a report;
        // only an ID that resolves to no service sets missingStore.
        if(propertyDefaultStore!= null && propertyDefaultStore instanceof ServiceProperty)
        {
            defaultStoreID = ((ServiceProperty)propertyDefaultStore).getServiceID(); 
            MetaStore defaultStore = (MetaStore) serviceManager.getServiceByID(defaultStoreID);
            if(defaultStore==null)
            {
                missingStore = true;
                results.add(new DiagnosticResult(DiagnosticErrorLevel.ERROR,"The default store ",defaultStoreID+ " cannot be found!"));
            }
        }
        
        IndexedPropertySet mounts = (IndexedPropertySet) serviceConfiguration.get("mount");    
        
        // Once missingStore is true the loop ends, so at most one ERROR is returned. With an empty
        // mount array the loop does nothing, and the status line then depends only on the default
        // store.
        for(int i=0;i<mounts.getPropertySet().length && !missingStore; i++)
        {
            String mountPointID=null;
            MetaStore mountedStore = null;
            PropertySet mount = mounts.getPropertySet(i);
            if(mount != null)
            {
                Property propertyID = mount.get("id");
                if(propertyID != null && propertyID instanceof ServiceProperty)
                {
                    mountPointID = ((ServiceProperty)propertyID).getServiceID();
                    mountedStore = (MetaStore) serviceManager.getServiceByID(mountPointID);
                }
            }
            
            // A null mount entry, or an id that is not a ServiceProperty, leaves mountedStore
            // null, so the entry is reported with the text "null cannot be found!".
            if(mountedStore == null)
            {
                missingStore = true;
                results.add(new DiagnosticResult(DiagnosticErrorLevel.ERROR,"Mounted store",mountPointID+ " cannot be found!"));
            }
        }
        
        if(!missingStore)
            results.add(new DiagnosticResult(DiagnosticErrorLevel.STATUS,"Mounted store","All mounted stores available"));
        
        return results;
    }    
}
