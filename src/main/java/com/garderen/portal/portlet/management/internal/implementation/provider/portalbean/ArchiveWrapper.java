package com.garderen.portal.portlet.management.internal.implementation.provider.portalbean;

import java.io.Serializable;

/**
 * This class allows a PortalBean to be transfered across the wire as a
 * bytearray that represents a PortalBean Archive and the corresponding UID of
 * the PortalBean.
 */
public class ArchiveWrapper implements Serializable {

    /**
     * Fields are limited to String and byte[] because importPortlet resolves only this class,
     * byte[] and String; a field of any other type would be rejected on import.
     */
    private String providerID;
    private byte[] archiveByteArray;

    /**
     * Creates a new instance.
     * 
     * @param portletid
     *            UID of the Portlet
     * @param bArray
     *            bytearray representation of the Portlet
     */
    public ArchiveWrapper(String portletid, byte[] bArray) {
        this.providerID = portletid;
        this.archiveByteArray = bArray;
    }

    public String getProviderID() {
        return providerID;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getComponentArchiveByteArray() {
        return archiveByteArray;
    }
}
