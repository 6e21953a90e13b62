package com.ixrotia.portalbeans;

/** Exception for PortalBean descriptor problems. */
public class PortalBeanDescriptorException extends Exception {
    
    /** Constructor, passing the message through.
     * @param message the message
     */
    public PortalBeanDescriptorException(String message) {
        // This is a checked exception with a message only and no cause.
        super(message);
    }
}
