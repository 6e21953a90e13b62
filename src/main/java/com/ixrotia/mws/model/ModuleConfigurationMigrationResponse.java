package com.ixrotia.mws.model;

import java.io.Serializable;

/**
 * Base class for all messages that are used as a response to a request to
 * migrate a module configuration.
 * 
 * @see ServiceVersionDescriptor
 * @see ModuleConfiguration
 */
public abstract class ModuleConfigurationMigrationResponse implements Serializable {

    /**
     * Default serialVersionUID for ModuleConfigurationMigrationResponse
     * instances. Increment on any incompatible upgrades - i.e.
     * if new members are added well, you get the idea - adding of members is
     * incompatible!
     */
    private static final long serialVersionUID = 1L;

}
