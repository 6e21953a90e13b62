package com.garderen.portal.portlet.management.external.extension.wsrp;

import com.sun.msv.datatype.xsd.XSDatatype;

/**
 * A descriptor of a WSRP registration property.  Instances of this class serve
 * to describe aspects of WSRP registration properties independent of upload
 * operational settings.  These descriptors are used to signal to the
 * Portlet Builder which registration properties are allowed to get submitted
 * to a WSRP producer and the type of values allowed for each property. Each
 * property associated with a particular producer is identified by an ID. The
 * ID as well as other properties like  value type, title, hint are read off
 * the producer. The values that need to be passed
 * to these properties are handled as registration settings and one can use
 * an instance of RegistrationPropertySetting class to encapsulate this data.
 */
public interface RegistrationPropertyDescriptor
{

    /**
     * Gets the ID for this property.
     *
     * @return the ID
     */
    public String getID();


    /**
     * Gets the title for this property.
     *
     * @return the title
     */
    public String getTitle();


    /**
     * Gets the hint for this property. The hint is used to describe the
     * intentions of this property.
     *
     * @return the hint for this property
     */
    public String getHint();


    /**
     * Gets the data type of this property.
     *
     * @return the type of this property
     * @throws UnknownDataTypeException if registration support class does not
     *                                  know about the data type of a registration property.
     */
    public XSDatatype getDataType() throws UnknownDataTypeException;

    /**
     * Gets the sort index associated with this property.  The value returned
     * by this method only makes sense with respect other descriptors exposed from
     * the same producer.
     *
     * @return sort index
     */
    public int getSortIndex();

}
