package com.ixrotia.messaging.client;

import com.ixrotia.messaging.MessagingDeliveryException;
import com.ixrotia.messaging.MessagingTimeoutException;
import com.ixrotia.messaging.VAPEvent;

/**
 * This object facilitates synchronous message dispatch.  It wraps a message
 * queued for immediate delivery; getResponse() blocks until the response has
 * been set or the timeout has elapsed.
 */
class ResponseHandle implements VAPEvent {

    private static final long serialVersionUID = -1131754191112877898L;

    VAPEvent message;

    ResponseEvent response;

    Object responseTag = new Object();

    long timeout;

    boolean hasResponded = false;

    /**
     * A timeout of 0 makes getResponse wait without limit, as Object.wait(0) does.
     */
    public ResponseHandle(VAPEvent message, long timeout) {
        this.message = message;
        this.timeout = timeout;
    }

    /**
     * Returns the message associated with this response.
     * @return The wrapped message
     */
    public VAPEvent getMessageToSend() {
        return message;
    }

    /**
     * Returns the response to this message
     * 
     * @return The response to this message
     * @throws MessagingTimeoutException
     * @throws MessagingDeliveryException
     */
    public ResponseEvent getResponse() throws MessagingTimeoutException,
            MessagingDeliveryException {

        synchronized (responseTag) {
            // Skips waiting when the response arrived before this call.
            long deadline = System.currentTimeMillis() + timeout;
            long remaining = timeout;
            while (!hasResponded) {
                try {
                    // An interrupt ends the wait early, keeps the interrupt status and is
                    // then reported as a timeout.
                    responseTag.wait(remaining);
                } catch (InterruptedException inte) {
                    Thread.currentThread().interrupt();
                    break;
                }
                if (timeout > 0) {
                    remaining = deadline - System.currentTimeMillis();
                    if (remaining <= 0) {
                        break;
                    }
                }
            }

            if (response == null) {
                // setReponse was called with null, which is told apart from a timeout.
                if (hasResponded) {
                    throw new MessagingDeliveryException();
                } else {
                    throw new MessagingTimeoutException(timeout);
                }
            }

            return response;
        }

    }

    /**
     * Sets the response and wakes the threads waiting for it.
     * 
     * @param response
     */
    public void setReponse(ResponseEvent response) {
        synchronized (responseTag) {
            this.response = response;
            // Recorded separately so that a null response still counts as an answer.
            hasResponded = true;
            responseTag.notifyAll();
        }
    }

    /**
     * @see com.ixrotia.messaging.GenericVAPEvent#getAttribute(java.lang.String)
     */
    public String getAttribute(String attributeName) {
        // Delegation lets the handle stand in for the wrapped message in a queue.
        return message.getAttribute(attributeName);
    }

    /**
     * @see com.ixrotia.messaging.GenericVAPEvent#getMessageDigest()
     */
    public String getMessageDigest() {
        return message.getMessageDigest();
    }

    /**
     * @see com.ixrotia.messaging.GenericVAPEvent#toXMLString()
     */
    public String toXMLString() {
        return message.toXMLString();
    }

}
