/*
 * Delivery failure whose message states how many milliseconds a synchronous send waited before it
 * gave up.
 */
package com.ixrotia.messaging;

public class MessagingTimeoutException extends MessagingDeliveryException
{
    public MessagingTimeoutException(long timeoutMillis)
    {
        super("Synchronous message delivery timed out after " + timeoutMillis + " milliseconds.");
    }
}
