package com.garderen.portal.portlet.management.external.extension.wsrp;

/**
 * A registration property object for reflecting a registration property, its
 * value and property description. The reference to the property descriptor
 * must not be {@code null}
 * and must not be altered. The value, though, can be changed at any time.
 *
 */
public class RegistrationPropertySetting implements Cloneable
{

    private final RegistrationPropertyDescriptor propertyDescriptor;  //not nullable descriptor
    private String value;  //nullable value


    /**
     * Constructor.
     *
     * @param propertyDescriptor the descriptor for this registration property
     *                           setting. This argument must not be {@code null}
     * @param value              the value of the property
     * @throws IllegalArgumentException if the property descriptor argument
     *                                  is {@code null}
     */
    public RegistrationPropertySetting(RegistrationPropertyDescriptor propertyDescriptor,
                                              String value)
    {
        // The field is final and assigned only here, so this check keeps getDescriptor from ever
        // returning null.
        if (propertyDescriptor == null) {
            throw new IllegalArgumentException("propertyDescriptor argument cannot be null.");
        }

        this.propertyDescriptor = propertyDescriptor;
        // Null is accepted and stored unchanged.
        this.value = value;

    }


    /**
     * Returns the descriptor of this registration property setting. The descriptor
     * is never {@code null}.
     *
     * @return descriptor the descriptor of this registration property setting
     */
    public RegistrationPropertyDescriptor getDescriptor()
    {

        return propertyDescriptor;
    }


    /**
     * Returns the value of this registration property setting.
     *
     * @return the value of this registration property setting
     */
    public String getValue()
    {

        return value;
    }


    /**
     * Sets the value of this registration property setting.
     *
     * @param valueToSet the value of this registration property setting
     */
    public void setValue(String valueToSet)
    {
        // Null is allowed; the value is not checked against the descriptor's data type.
        this.value = valueToSet;
    }


    /**
     * Create a clone of this registration property instance. The descriptor of the clone points to the
     * same instance as this instance.
     *
     * @throws CloneNotSupportedException
     * @return a clone of this registration property setting
     */
    public Object clone() throws CloneNotSupportedException
    {
        // Builds a new instance instead of calling super.clone(), so CloneNotSupportedException is
        // never thrown. The descriptor is shared, and the String value needs no copy because
        // strings are immutable.
        return new RegistrationPropertySetting(this.propertyDescriptor, this.value);
    }


}
