package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 type ClientData: a JavaBean that Axis 1.4 serializes.
 */
public class ClientData implements java.io.Serializable {
    private String userAgent;
    private Extension[] extensions;

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public Extension[] getExtensions() {
        return extensions;
    }

    public void setExtensions(Extension[] extensions) {
        this.extensions = extensions;
    }
}
