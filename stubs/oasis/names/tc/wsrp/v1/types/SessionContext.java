package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 type SessionContext: a JavaBean that Axis 1.4 serializes.
 */
public class SessionContext implements java.io.Serializable {
    private String sessionID;
    private int expires;

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public int getExpires() {
        return expires;
    }

    public void setExpires(int expires) {
        this.expires = expires;
    }
}
