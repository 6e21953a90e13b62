/*
 * Diagnostics container for the mounting MetaStore; both constructors register one
 * MountingMetaStoreDiagnostic, and the no-argument one uses a default name.
 */
package com.ixrotia.metastore.composite;

import com.ixrotia.services.AbstractServiceDiaglet;

public class MountingMetaStoreDiaglet extends AbstractServiceDiaglet
{
    public MountingMetaStoreDiaglet()
    {
        this("Mounting MetaStore");
    }


    public MountingMetaStoreDiaglet(String name)
    {
        super(name);
        addDiagnostic(new MountingMetaStoreDiagnostic(this));
    }
}
