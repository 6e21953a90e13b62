/*
 * Unlike the generated Axis bean, this stub lacks value-based equals and hashCode.
 */
package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 type RuntimeContext: a JavaBean that Axis 1.4 serializes.
 */
public class RuntimeContext implements java.io.Serializable {
    private String userAuthentication;
    private String portletInstanceKey;
    private String sessionID;

    public String getUserAuthentication() {
        return userAuthentication;
    }

    public void setUserAuthentication(String userAuthentication) {
        this.userAuthentication = userAuthentication;
    }

    public String getPortletInstanceKey() {
        return portletInstanceKey;
    }

    public void setPortletInstanceKey(String portletInstanceKey) {
        this.portletInstanceKey = portletInstanceKey;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }
}
