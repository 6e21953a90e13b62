package com.ixrotia.authentication;

/**
 * Thrown when neither a property id nor an alias matches the requested name.
 */
public class PropertyDescriptorNotFoundException extends AuthenticationException {
    public PropertyDescriptorNotFoundException(String message) {
        super(message);
    }
}
