/*
 * Wraps a server reply built from an XML string and reads its request digest, its Event body and
 * the retry delay it asks for.
 */
package com.ixrotia.messaging.client;

import com.ixrotia.messaging.GenericVAPEvent;
import com.garderen.portal.log.LogWrapper;

public class ResponseEvent extends GenericVAPEvent {

    private final static LogWrapper LOG = new LogWrapper(ResponseEvent.class, "com.ixrotia.messaging.client");

    static final long serialVersionUID = 7546045229441937701L;

    /**
     * One minute in milliseconds, used when the reply gives no usable retry time.
     */
    static final int DEFAULT_RETRY_TIME = 1000 * 60;

    public ResponseEvent(String xmlString) {
        super(xmlString);
    }

    public String getRequestMessageDigest() {
        return getAttribute("messageDigest");
    }

    public String getMessage() {
        return getElementCData("Event");
    }

    public int getRetryTime() {
        try {
            // The retryTime attribute is in seconds, so "30" gives 30000 ms; any value that does
            // not parse falls through to the default.
            return Integer.parseInt(this.getAttribute("retryTime")) * 1000;
        } catch (NumberFormatException nfex) {
            LOG
                    .info("Response Event: No retry time specified.  Using default.");
        }
        return DEFAULT_RETRY_TIME;
    }

}
