package com.ixrotia.mws.model;

import java.io.Serializable;

/**
 * This response is returned whenever a request contains invalid context
 * information for a caller. This can be because a property contained in the
 * message is out-of-date (this is often a transient state), the caller provided
 * invalid context, or the result of an updating operation cannot be returned
 * because the caller's event queue is full (in this case a copy of the updated
 * portlet will be returned). Once an InstanceInvalidationResponse is received,
 * the caller should re-evaluate their users' context (by calling
 * HandlerAdapter.updateUserContext()). No messages will be returned until they
 * call <EM>updateUserContext()</EM> or <EM>release()</EM>.
 *  
 */
public abstract class InstanceInvalidationResponse implements Serializable {

    /**
     * Default serialVersionUID for InstanceInvalidationResponse instances.
     * Increment on any incompatible upgrades - i.e. if new members
     * are added well, you get the idea - adding of members is incompatible!
     */
    private static final long serialVersionUID = 1L;

    /** Code indicating that the module is not available at this time. */
    public static final String REASON_SERVICE_NOT_AVAILABLE = "NotAvailable";

    /** Code indicating that the module configuration does not exist. */
    public static final String REASON_SERVICE_DOES_NOT_EXIST = "DoesNotExist";

    /** Code indicating that access was denied. */
    public static final String REASON_ACCESS_DENIED = "AccessDenied";

    /** reasonCode */
    private String reasonCode = REASON_SERVICE_DOES_NOT_EXIST;

    /** reasonMessage */
    private String reasonMessage;

    /**
     * Get a human-readable description of the invalidation reason.
     */
    public String toString() {
        // For example, a code of "AccessDenied" with no message gives "[AccessDenied] (no
        // message)". With the message "x" it gives "[AccessDenied] x".
        if (reasonMessage == null)
            return new StringBuffer().append("[").append(reasonCode).append(
                    "] ").append("(no message)").toString();
        else
            return new StringBuffer().append("[").append(reasonCode).append("] ")
                    .append(reasonMessage).toString();
    }

    /** @return Returns the reasonCode. */
    public String getReasonCode() {
        // Unless a setter is called, this defaults to REASON_SERVICE_DOES_NOT_EXIST.
        return reasonCode;
    }

    /** @param reasonCode The reasonCode to set. */
    public void setReasonCode(String reasonCode) {
        // The value is not checked against the REASON_ constants, so any string or null is stored
        // as given.
        this.reasonCode = reasonCode;
    }

    /** @return Returns the reasonMessage. */
    public String getReasonMessage() {
        // This may be null. toString then prints "(no message)" in its place.
        return reasonMessage;
    }

    /** @param reasonMessage The reasonMessage to set. */
    public void setReasonMessage(String reasonMessage) {
        // Null is accepted and only changes how toString renders the reason.
        this.reasonMessage = reasonMessage;
    }

}
