package com.ixrotia.mws.model;

import java.io.Serializable;

/**
 * Base class for all messages used to migrate user configurations. The user
 * of the web service will provide information about the desired service version
 * in a <TT>ServiceVersionDescriptor</TT> object, which can be filled with
 * default values. The supported service versions can be obtained by enumerating
 * scheme(s), which indicate their supported versions in a
 * <TT>ServiceVersionDescriptor</TT> object.
 * 
 * @see ServiceVersionDescriptor
 * @see UserConfiguration
 * @see Scheme
 */
public abstract class UserConfigurationMigrationRequest implements Serializable {

    /**
     * Default serialVersionUID for UserConfigurationMigrationRequest
     * instances. Increment on any incompatible upgrades - i.e.
     * if new members are added well, you get the idea - adding of members is
     * incompatible!
     */
    private static final long serialVersionUID = 1L;

    /**
     * ProtocolDescriptor provides information on the transport protocol, and is
     * used by the server to determine which of the serialization methods
     * supported by an MWS scheme to use.
     */
    private ProtocolDescriptor protocol;

    /** moduleServiceVersionDescriptor */
    private ServiceVersionDescriptor moduleServiceVersionDescriptor;

    /** userServiceVersionDescriptor */
    private ServiceVersionDescriptor userServiceVersionDescriptor;

    /**
     * Get the current <TT>ProtocolDescriptor</TT> object used for
     * serialization. If none has been set, a descriptor with default values
     * is created.
     * 
     * @return the <TT>ProtocolDescriptor</TT>
     * @see ProtocolDescriptor
     */
    public ProtocolDescriptor getProtocolDescriptor() {
        // The created default is kept, so edits to the returned descriptor persist across calls.
        if (protocol == null) {
            protocol = new ProtocolDescriptor();
        }

        return protocol;
    }

    /**
     * Set new protocol descriptor
     * 
     * @param protocol
     *            protocol descriptor
     * @see ProtocolDescriptor
     */
    public void setProtocolDescriptor(ProtocolDescriptor protocol) {
        // Null is accepted. The next getProtocolDescriptor call then creates a fresh SOAP 1.0
        // default.
        this.protocol = protocol;
    }

    /** @return Returns the moduleServiceVersionDescriptor. */
    public ServiceVersionDescriptor getModuleServiceVersionDescriptor() {
        // There is no default here. This is null until set, unlike the protocol descriptor.
        return moduleServiceVersionDescriptor;
    }

    /**
     * @param moduleServiceVersionDescriptor
     *            The moduleServiceVersionDescriptor to set.
     */
    public void setModuleServiceVersionDescriptor(
            ServiceVersionDescriptor moduleServiceVersionDescriptor) {
        // This is independent of the user descriptor, and either may be null.
        this.moduleServiceVersionDescriptor = moduleServiceVersionDescriptor;
    }

    /** @return Returns the userServiceVersionDescriptor. */
    public ServiceVersionDescriptor getUserServiceVersionDescriptor() {
        // This is null until set, because no default is created.
        return userServiceVersionDescriptor;
    }

    /**
     * @param userServiceVersionDescriptor
     *            The userServiceVersionDescriptor to set.
     */
    public void setUserServiceVersionDescriptor(
            ServiceVersionDescriptor userServiceVersionDescriptor) {
        // The reference is stored as given and not copied, and null clears it.
        this.userServiceVersionDescriptor = userServiceVersionDescriptor;
    }

}
