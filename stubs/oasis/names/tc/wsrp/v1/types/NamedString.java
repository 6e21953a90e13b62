package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 type NamedString: a JavaBean that Axis 1.4 serializes.
 */
public class NamedString implements java.io.Serializable {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
