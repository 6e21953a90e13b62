package com.ixrotia.portalbeans;

/**
 * This exception should be thrown if the PortalBean becomes obsolete.
 */
public class PortalBeanObsoleteException extends Exception {
    
    /**
     * Constructor, passing the message through.
     * @param message the message
     */
    public PortalBeanObsoleteException(String message) {
        // This is a checked exception with a message only and no cause.
        super(message);
    }
}
