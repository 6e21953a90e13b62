package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 type ModelDescription: a JavaBean that Axis 1.4 serializes.
 */
public class ModelDescription implements java.io.Serializable {
    private PropertyDescription[] propertyDescriptions;

    public PropertyDescription[] getPropertyDescriptions() {
        return propertyDescriptions;
    }

    public void setPropertyDescriptions(PropertyDescription[] propertyDescriptions) {
        this.propertyDescriptions = propertyDescriptions;
    }
}
