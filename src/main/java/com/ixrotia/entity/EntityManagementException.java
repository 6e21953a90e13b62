package com.ixrotia.entity;

/**
  This class is the base class for checked exceptions thrown from within
  the Entity Management system.
 */
public class EntityManagementException extends Exception {

    /**
     * The constructors are protected, so only subclasses or classes in this package can create an
     * instance.
     */
    protected EntityManagementException() {
        super();
    }
    
    protected EntityManagementException(String messageToClient) {
        super( messageToClient );
    }

	/**
	 * Appends the message passed to the constructor, if one was given; otherwise nothing is added.
	 */
	protected void addClientMessage(StringBuffer exceptionMessage) {
		String clientMessage = super.getMessage();
		if ( clientMessage != null ) {
			exceptionMessage.append("\nAddition message included: ");
			exceptionMessage.append(clientMessage);
		}
	}
	
}
