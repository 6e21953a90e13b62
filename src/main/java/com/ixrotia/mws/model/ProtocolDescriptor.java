package com.ixrotia.mws.model;

import java.io.Serializable;

/**
 * ProtocolDescriptor provides information on the transport protocol, and is
 * used by the server to determine which of the serialization methods supported
 * by an MWS scheme to use. Using the <TT>equals()</TT> method, these
 * descriptors can also be used to determine if the implementation of a requested
 * protocol will change with respect to another descriptor.
 * 
 * <P>The <TT>ProtocolDescriptor</TT> has two integer properties -
 * <EM>majorVersion</EM> and <EM>minorVersion</EM> - which describe the
 * current version. Comparing these values to another descriptor will only
 * have meaning if the transport protocol is the same, as the version of each
 * protocol evolves at a different rate. The choice of value for the major and
 * minor version is up to the implementation. However, it is useful to try and
 * derive these values from the version of the implementing software.
 *  
 */
public class ProtocolDescriptor implements Serializable {

    /** Default serialVersionUID for ProtocolDescriptor instances.
     * Increment on any incompatible upgrades - i.e. if new members are added
     * well, you get the idea - adding of members is incompatible!
     */
    private static final long serialVersionUID = 1;

    /**
     * These are wire values that toString maps to display names, e.g. "soap" prints as "SOAP".
     */
    public final static String TYPE_SOAP = "soap";

    public final static String TYPE_RMI = "rmi";

    public final static String TYPE_IN_VM = "invm";

    /** The MWS protocol major version */
    private int majorVersion = 1;

    /** The MWS protocol minor version */
    private int minorVersion = 0;

    /** The protocol type */
    private String type = TYPE_SOAP;

    /**
     * Constructs a <TT>ProtocolDescriptor</TT> with default values - major and
     * minor version are 1.0
     */
    public ProtocolDescriptor() {
    }

    /**
     * Constructs a <TT>ProtocolDescriptor</TT>
     * 
     * @param aProtocolType
     *            protocol type
     * @param aMajorVersion
     *            major protocol version
     * @param aMinorVersion
     *            minor protocol version
     */
    public ProtocolDescriptor(String aProtocolType, int aMajorVersion,
            int aMinorVersion) {
        // No value is validated. Any type string and any version numbers are stored as given.
        setType(aProtocolType);
        setMajorVersion(aMajorVersion);
        setMinorVersion(aMinorVersion);
    }

    /**
     * Return the major protocol version
     */
    public int getMajorVersion() {
        return majorVersion;
    }

    /**
     * Set the major protocol version
     */
    public void setMajorVersion(int majorVersion) {
        this.majorVersion = majorVersion;
    }

    /**
     * Return the minor protocol version
     */
    public int getMinorVersion() {
        return minorVersion;
    }

    /**
     * Set the minor protocol version
     */
    public void setMinorVersion(int minorVersion) {
        this.minorVersion = minorVersion;
    }

    /** @return the protocol type */
    public String getType() {
        return type;
    }

    /** sets the protocol type */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Determines if the current protocol, or its implementation, has changed
     * with respect to the descriptor given.
     * 
     * @param object
     *            the other protocol instance
     * @return true if the protocol is the same, false otherwise
     */
    public boolean equals(Object object) {
        // Two descriptors are equal only if type, major and minor version all match, e.g. soap 1.0
        // and soap 1.1 differ.
        if (!(object instanceof ProtocolDescriptor))
            return false;

        ProtocolDescriptor otherDescriptor = (ProtocolDescriptor) object;
        // This calls equals on the other descriptor's type, so that type must be non-null.
        if (!otherDescriptor.type.equals(type))
            return false;

        if (otherDescriptor.majorVersion != majorVersion)
            return false;

        if (otherDescriptor.minorVersion != minorVersion)
            return false;

        return true;
    }

    /**
     * Returns a hash code consistent with <TT>equals()</TT>, built from the
     * type, major and minor version.
     */
    public int hashCode() {
        int result = (type == null) ? 0 : type.hashCode();
        result = 31 * result + majorVersion;
        result = 31 * result + minorVersion;
        return result;
    }

    /**
     * For the defaults this gives "Transport: SOAP, Content Version: 1.0". An unknown type is
     * printed raw.
     */
    public String toString() {
        String typeName;
        if (TYPE_SOAP.equals(type)) {
            typeName = "SOAP";
        } else if (TYPE_RMI.equals(type)) {
            typeName = "RMI";
        } else if (TYPE_IN_VM.equals(type)) {
            typeName = "In-JVM";
        } else {
            // Custom types, or null, are shown exactly as stored.
            typeName = type;
        }

        return new StringBuffer().append("Transport: ").append(typeName).append(
                ", Content Version: ").append(majorVersion).append(".").append(
                minorVersion).toString();
    }

}
