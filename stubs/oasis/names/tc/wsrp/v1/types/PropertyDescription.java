/*
 * Unlike the generated Axis bean, this stub lacks value-based equals and hashCode.
 */
package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 type PropertyDescription: a JavaBean that Axis 1.4 serializes.
 */
public class PropertyDescription implements java.io.Serializable {
    private String name;
    private javax.xml.namespace.QName type;
    private LocalizedString label;
    private LocalizedString hint;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public javax.xml.namespace.QName getType() {
        return type;
    }

    public void setType(javax.xml.namespace.QName type) {
        this.type = type;
    }

    public LocalizedString getLabel() {
        return label;
    }

    public void setLabel(LocalizedString label) {
        this.label = label;
    }

    public LocalizedString getHint() {
        return hint;
    }

    public void setHint(LocalizedString hint) {
        this.hint = hint;
    }
}
