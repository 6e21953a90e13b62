package com.garderen.portal.portlet.management.external.extension.wsrp;

import com.garderen.portal.portlet.management.external.PortletException;

import java.rmi.RemoteException;

/**
 * A ProducerOperationFailedException is typically thrown when something has gone wrong with a producer, which
 * breaks the contract of  WSRP interface specified in the protocol prescription.  Errors include:
  * <ol>
 * <li>Server error from a producer. All exceptions thrown from a producer should be attributed to this
 *     type of failure.</li>
 * <li>Communications failure (not as severe as not being able to contact a producer
 *     which is represented by  ProducerNotReachableException, but any failure, such as
 *     incorrect assignment of a conformant WSDL location metadata extension.</li>
 * <li>Incorrect registration data passed in, for example. for nulls or blanks where these should exist.</li>
 * </ol>
 *  The above are recommendations only, but the goal is for this type to be used across a broad range
 *  of failures.
*/
public class ProducerOperationFailedException extends PortletException
{
    private static final String  DETAIL_MESSAGE_NESTED_EXCEPTION_INDICATOR = "; nested exception is";
    private String failureMessage;

    public ProducerOperationFailedException( RemoteException prevException )
    {
        super(prevException);

        // The check has to follow super(), which Java requires first. It stops
        // extractFailureMessage from dereferencing null.
        if (prevException == null) {
            throw new IllegalArgumentException("prevException cannot be null");
        }

        extractFailureMessage(prevException);
    }

    public ProducerOperationFailedException(String msg, RemoteException prevException)
    {
        super(msg, prevException);
        
        if (prevException == null) {
            throw new IllegalArgumentException("prevException cannot be null");
        }

        extractFailureMessage(prevException);
    }

    /**
     * java.rmi.RemoteException.getMessage appends "; nested exception is: " plus the cause's text
     * when a cause is set. Only the part before that marker is kept. For example, "Server fault;
     * nested exception is: ..." gives "Server fault".
     */
    private void extractFailureMessage( RemoteException remoteException )
    {
        String detailedMessage = remoteException.getMessage();

        if (detailedMessage != null && remoteException.getCause() != null) {            
            int indexOfNestedExceptionIndicator = detailedMessage.indexOf(DETAIL_MESSAGE_NESTED_EXCEPTION_INDICATOR);
            // Requires index > 0, so a marker at position 0 (empty own message) falls through and
            // the whole text is kept.
            if (indexOfNestedExceptionIndicator  > 0) {
                failureMessage = detailedMessage.substring(0, indexOfNestedExceptionIndicator);  
                // A RemoteException built without a message but with a cause reports its message
                // as "null; nested exception is: ...". That prefix is mapped back to a real null.
                if (failureMessage.equals("null")) {
                    failureMessage = null;
                }
            }
            else {
                failureMessage = detailedMessage;
            }
           
        }        
        else if (detailedMessage != null) {            
            failureMessage = detailedMessage;            
        }
      
    }

    public String getFailureMessage()
    {
        return failureMessage;
    }


}
