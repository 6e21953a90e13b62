package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 enumeration CookieProtocol; Axis 1.4 serializes it with its enum serializer.
 */
public class CookieProtocol implements java.io.Serializable {
    public static final CookieProtocol none = new CookieProtocol("none");
    public static final CookieProtocol perUser = new CookieProtocol("perUser");
    public static final CookieProtocol perGroup = new CookieProtocol("perGroup");

    private final String value;

    protected CookieProtocol(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static CookieProtocol fromValue(String value) {
        if (none.value.equals(value)) {
            return none;
        }
        if (perUser.value.equals(value)) {
            return perUser;
        }
        if (perGroup.value.equals(value)) {
            return perGroup;
        }
        throw new IllegalArgumentException(value);
    }

    public static CookieProtocol fromString(String value) {
        return fromValue(value);
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object other) {
        return other instanceof CookieProtocol && value.equals(((CookieProtocol) other).value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
