/*
 * Checks a DistributingMetaStore's configuration by walking its "mount" entries in order and
 * looking up each referenced service in the "metastore" service manager. runDiag0 casts the
 * service under test and returns that check's results. The scan stops at the first mount that
 * cannot be resolved and reports one ERROR naming it; if every mount resolves, a single STATUS
 * result is returned instead, so the list always holds exactly one entry.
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

class DistributingMetaStoreDiagnostic extends AbstractServiceDiagnostic
{
    public DistributingMetaStoreDiagnostic(DistributingMetaStoreDiaglet diaglet)
    {
       super(diaglet, "Configuration", 0);
    }

    /**
     * Expects the service object to be a DistributingMetaStore; any other type fails here with a
     * ClassCastException.
     */
    protected List runDiag0(Object service)
    {
        List results = new ArrayList(1);
        DistributingMetaStore distributingStore = 
            (DistributingMetaStore)service;
        results.addAll(verifyDistributedStoresAvailable(distributingStore));
        return results;
    }

    private List verifyDistributedStoresAvailable(DistributingMetaStore distributingStore)
    {
        List results = new ArrayList(1);
        boolean missingStore = false;

        // check the configured distributed stores until one is missing
        ServiceManager serviceManager = ServiceManager.getServiceManager("metastore");
        ServiceConfiguration serviceConfiguration = distributingStore.getServiceController().getServiceConfiguration();
        IndexedPropertySet mounts = (IndexedPropertySet)serviceConfiguration.get("mount");
        for (int i = 0; i < mounts.getPropertySet().length && !missingStore; i++)
        {
            String mountPointID = null;
            MetaStore mountedStore = null;
            PropertySet mount = mounts.getPropertySet(i);
            if (mount != null) {
                Property propertyID = mount.get("id");
                if (propertyID != null && propertyID instanceof ServiceProperty) {
                    mountPointID = ((ServiceProperty)propertyID).getServiceID();
                    // Unlike DistributingMetaStore.init, which goes through
                    // MetaStore.getMetaStore, this looks the id up directly in the "metastore"
                    // service manager.
                    mountedStore  = (MetaStore)serviceManager.getServiceByID(mountPointID);
                }
            }
            // A null mount entry, an id that is not a ServiceProperty, or an id the manager cannot
            // resolve all leave mountedStore null; in the first two cases mountPointID also stays
            // null, so the message reads "null cannot be found!".
            if (mountedStore == null)
            {
                missingStore = true;
                results.add(new DiagnosticResult(DiagnosticErrorLevel.ERROR, "Distributed store", mountPointID + " cannot be found!"));
            }
            
        }

        if (!missingStore)
        {
            results.add(new DiagnosticResult(DiagnosticErrorLevel.STATUS, "Distributed store", "All distributed stores available"));
        }
        
        return results;
    }

}
