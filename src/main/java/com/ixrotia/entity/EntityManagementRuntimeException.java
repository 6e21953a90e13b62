package com.ixrotia.entity;

/**
  This class is the base class for unchecked exceptions thrown from
  the Entity Management system.
 */
public class EntityManagementRuntimeException extends RuntimeException {
    
    /**
     * The constructors are protected, so only subclasses and package classes can instantiate this
     * base class.
     */
    protected EntityManagementRuntimeException() {
        super();
    }    
        
    protected EntityManagementRuntimeException(String messageToClient) {
        super( messageToClient );
    }
        
	/**
	 * Appends the constructor message after a fixed label; when the exception was built without a
	 * message, the buffer is unchanged.
	 */
	protected void addClientMessage(StringBuffer exceptionMessage) {
		String clientMessage = super.getMessage();
		if ( clientMessage != null ) {
			exceptionMessage.append("\nAddition message included: ");
			exceptionMessage.append(clientMessage);
		}
	}

}
