package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 type CacheControl: a JavaBean that Axis 1.4 serializes.
 */
public class CacheControl implements java.io.Serializable {
    private int expires;
    private String userScope;

    public int getExpires() {
        return expires;
    }

    public void setExpires(int expires) {
        this.expires = expires;
    }

    public String getUserScope() {
        return userScope;
    }

    public void setUserScope(String userScope) {
        this.userScope = userScope;
    }
}
