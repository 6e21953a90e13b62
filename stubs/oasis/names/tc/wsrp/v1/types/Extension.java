package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 type Extension: a JavaBean that Axis 1.4 serializes.
 */
public class Extension implements java.io.Serializable {
    /**
     * WSRP 1.0 defines Extension as open XML content, not these four string fields.
     */
    private String key;
    private String value;
    private String extensionType;
    private String extensionGroup;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getExtensionType() {
        return extensionType;
    }

    public void setExtensionType(String extensionType) {
        this.extensionType = extensionType;
    }

    public String getExtensionGroup() {
        return extensionGroup;
    }

    public void setExtensionGroup(String extensionGroup) {
        this.extensionGroup = extensionGroup;
    }
}
