package com.ixrotia.messaging;

/**
 * Exception for failed message delivery.
 *
 */
public class MessagingDeliveryException extends Exception
{

    /**
     * Constructs a MessagingDeliveryException with a default (null)
     * detail message.
     */
    public MessagingDeliveryException()
    {
    	// Thrown to callers of synchronous sends, including by the intranet client, which cannot
    	// send them.
    	super();
    }

    /**
     * Constructs a MessagingDeliveryException with an optional
     * detail message.
     * 
     * @param msg an optional detail message 
     */
    public MessagingDeliveryException(String msg)
    {
    	super(msg);
    }
}
