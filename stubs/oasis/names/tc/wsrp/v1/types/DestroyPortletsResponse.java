package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 type DestroyPortletsResponse: a JavaBean that Axis 1.4 serializes.
 */
public class DestroyPortletsResponse implements java.io.Serializable {
    private DestroyFailed[] destroyFailed;

    public DestroyFailed[] getDestroyFailed() {
        return destroyFailed;
    }

    public void setDestroyFailed(DestroyFailed[] destroyFailed) {
        this.destroyFailed = destroyFailed;
    }
}
