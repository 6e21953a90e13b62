/*
 * Unlike the generated Axis bean, equality here is identity.
 */
package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 type PortletContext: a JavaBean that Axis 1.4 serializes.
 */
public class PortletContext implements java.io.Serializable {
    private String portletHandle;
    private byte[] portletState;

    public String getPortletHandle() {
        return portletHandle;
    }

    public void setPortletHandle(String portletHandle) {
        this.portletHandle = portletHandle;
    }

    public byte[] getPortletState() {
        return portletState;
    }

    public void setPortletState(byte[] portletState) {
        this.portletState = portletState;
    }
}
