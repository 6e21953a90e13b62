/*
 * Groups diagnostics for distributing MetaStore services under a display name, defaulting to
 * "Distributing MetaStore", and registers the configuration check that looks up each configured
 * distributed store.
 */
package com.ixrotia.metastore.composite;

import com.ixrotia.services.AbstractServiceDiaglet;

/**
 * Diaglet class for DistributingMetaStore services.
 *  
 */
public class DistributingMetaStoreDiaglet extends AbstractServiceDiaglet
{
    public DistributingMetaStoreDiaglet()
    {
        this("Distributing MetaStore");
    }
    public DistributingMetaStoreDiaglet(String serviceName)
    {
       super(serviceName);
       addDiagnostic(new DistributingMetaStoreDiagnostic(this));
    }
}
