package com.ixrotia.mws.model;

/**
 * Exception thrown when an error occurs accessing a module
 * 
 * @see java.lang.Exception
 * @see ConfigurationDirectory
 */
public class InstanceInvalidationException extends Exception {

    /**
     * This is null when the no-argument constructor was used.
     */
    private InstanceInvalidationResponse instanceInvalidationResponse;

    /**
     * Constructs an InstanceInvalidationException
     */
    public InstanceInvalidationException() {
    }

    /**
     * Constructs an InstanceInvalidationException with the associated response
     * 
     * @param instanceInvalidationResponse
     *            details of the exception
     */
    public InstanceInvalidationException(InstanceInvalidationResponse instanceInvalidationResponse) {
        super();
        this.instanceInvalidationResponse = instanceInvalidationResponse;
    }

    /**
     * Callers must allow for null, because the no-argument constructor leaves no response
     * attached.
     */
    public InstanceInvalidationResponse getInstanceInvalidationResponse() {
        return instanceInvalidationResponse;
    }
}
