package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 type ReturnAny: a JavaBean that Axis 1.4 serializes.
 */
public class ReturnAny implements java.io.Serializable {
    private Extension[] extensions;

    public Extension[] getExtensions() {
        return extensions;
    }

    public void setExtensions(Extension[] extensions) {
        this.extensions = extensions;
    }
}
