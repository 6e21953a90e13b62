/*
 * Unlike the generated Axis bean, equals and hashCode test identity.
 */
package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 type MarkupResponse: a JavaBean that Axis 1.4 serializes.
 */
public class MarkupResponse implements java.io.Serializable {
    private MarkupContext markupContext;
    private SessionContext sessionContext;

    public MarkupContext getMarkupContext() {
        return markupContext;
    }

    public void setMarkupContext(MarkupContext markupContext) {
        this.markupContext = markupContext;
    }

    public SessionContext getSessionContext() {
        return sessionContext;
    }

    public void setSessionContext(SessionContext sessionContext) {
        this.sessionContext = sessionContext;
    }
}
