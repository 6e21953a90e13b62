package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 type DestroyFailed: a JavaBean that Axis 1.4 serializes.
 */
public class DestroyFailed implements java.io.Serializable {
    private String portletHandle;
    private String reason;

    public String getPortletHandle() {
        return portletHandle;
    }

    public void setPortletHandle(String portletHandle) {
        this.portletHandle = portletHandle;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
