package com.ixrotia.mws.model;

import com.ixrotia.soap.QName;

import java.io.Serializable;

/**
 * A ConfigurationSummary object contains statistics about a particular module
 * configuration. This would be used in the module classpath for returning
 * minimal information to client applications.
 */
public interface ConfigurationSummary extends Serializable {

    /**
     * Default serialVersionUID for ConfigurationSummary instances.
     * Increment on any incompatible upgrades - i.e. if new members are added
     * well, you get the idea - adding of members is incompatible!
     */
    long serialVersionUID = 2334151054110174659L;

    /**
     * Get the unique name for the configuration. This must combine the
     * module name and a version string.
     */
    QName getUniqueQName();

    /**
     * Get the name of the configuration.
     */
    String getName();

    /**
     * Get the description of the configuration.
     */
    String getDescription();

    /**
     * Get the keywords associated with the configuration.
     */
    String getKeywords();

    /**
     * These counts summarize a configuration without sending its contents. Base and custom
     * properties are counted separately.
     */
    int getBasePropertyCount();

    int getCustomPropertyCount();

    int getCustomPermissionCount();

    /**
     * The number of views, given alongside the property and permission counts.
     */
    int getViewCount();

}
