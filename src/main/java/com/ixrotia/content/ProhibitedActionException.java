package com.ixrotia.content;

/**
 *
 * <p>
 *
 *  Exception thrown when a you attempt to do something that you do not have
 *  the ability to do.  For example, if you attempt to delete a document but 
 *  you do not have the Delete permission.
 *
 * </p>
 *
 */

public class ProhibitedActionException extends Exception {

	/**
	 * @param errorMessage End user friendly error message
	 * @param action Description of the action being prohibited
	 * @param reason Reason this was prohibited
	 */
    public ProhibitedActionException( String    errorMessage, 
			      String    action,
			      String    reason ) {

        // The user-facing text becomes the exception message, and getError returns it.
        super( errorMessage );
	// Action and reason are kept apart from the message for callers that need them separately.
	// Either may be null.
	this.action	= action;
	this.reason	= reason;

    }


    //inherit javadocs
    public	String	getError() {
        // This returns the same value as getMessage, which is the errorMessage given to the
        // constructor.
        return	getMessage();
    }

    /**
     * @return the action being prohibited, such as "delete" or "insert"
     */
    public	String	getAction() {
        return	action;
    }

    /**
     * @return the reason this can't be done, such as "you do not have the delete permission on that folder"
     */
    public	String	getReason() {
        return	reason;
    }

    /**
     * the action that was prohibited
     */
    private	String	action;

    /**
     * the reason the error was thrown
     */
    private	String	reason;
}
