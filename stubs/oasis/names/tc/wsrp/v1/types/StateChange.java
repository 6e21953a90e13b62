package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 enumeration StateChange; Axis 1.4 serializes it with its enum serializer.
 */
public class StateChange implements java.io.Serializable {
    public static final StateChange readWrite = new StateChange("readWrite");
    public static final StateChange cloneBeforeWrite = new StateChange("cloneBeforeWrite");
    public static final StateChange readOnly = new StateChange("readOnly");

    private final String value;

    protected StateChange(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static StateChange fromValue(String value) {
        if (readWrite.value.equals(value)) {
            return readWrite;
        }
        if (cloneBeforeWrite.value.equals(value)) {
            return cloneBeforeWrite;
        }
        if (readOnly.value.equals(value)) {
            return readOnly;
        }
        throw new IllegalArgumentException(value);
    }

    public static StateChange fromString(String value) {
        return fromValue(value);
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object other) {
        return other instanceof StateChange && value.equals(((StateChange) other).value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
