package com.garderen.portal.portlet.management.internal.implementation.standard;

import com.ixrotia.dom.DOMUtils;
import com.garderen.portal.portlet.management.external.PortletProperty;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A single key/value pair. Equality, hashCode and XML use both fields, but ordering uses the key
 * alone.
 */
public class StandardPortletProperty implements PortletProperty
{

    /**
     * PROPERTY_ELEMENT This is the property xml element name.
     */
    private static final String PROPERTY_ELEMENT = "property";

    private static final String PROPERTY_KEY_ELEMENT = "key";

    private static final String PROPERTY_VALUE_ELEMENT = "value";

    /**
     * The key.
     */
    private String key;

    /**
     * The value.
     */
    private String value;

    /**
     * <p>
     * Constructs a property from a key and a value.
     * </p>
     *
     * @param key The property key value.
     * @param value The property value.
     * @exception NullPointerException If the passed in key is null
     */
    public StandardPortletProperty(String key, String value)
    {
        if (key == null)
        {
            throw new NullPointerException(
                    "StandardPortletProperty.StandardPortletProperty(key==NULL,value){}");
        }

        this.key = key;
        this.value = value;
    }

    /**
     * <p>
     * The xml constructor.
     * </p>
     *
     * @param propertyElement The property element in XML form.
     * @exception NullPointerException If the passed in value is null
     * @exception IllegalArgumentException If property element doesn't exist in the
     *            xml.
     */
    public StandardPortletProperty(Element propertyElement)
    {
        if (propertyElement == null)
        {
            throw new NullPointerException(
                    "StandardPortletProperty.StandardPortletProperty(propertyNode==NULL){}");
        }
        // The element must itself be a "property" element; key and value are read from its
        // attributes, not from child elements.
        if (!PROPERTY_ELEMENT.equals(propertyElement.getTagName()))
        {
            throw new IllegalArgumentException(
                    "property element doesn't exist in the xml.");
        }

        // Get the key attribute
        String key = propertyElement.getAttribute(PROPERTY_KEY_ELEMENT);

        if (key != null)
        {
            this.key = key;
            this.value = propertyElement.getAttribute(PROPERTY_VALUE_ELEMENT);
        }
    }

    /**
     * Set the value for this property.
     * 
     * @param value The value.
     */
    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * Gets this property's key.
     * 
     * @return The key.
     */
    public String getKey()
    {
        return this.key;
    }

    /**
     * Gets this property's value.
     * 
     * @return The value.
     */
    public String getValue()
    {
        return this.value;
    }

    /**
     * Test equality to another Object
     * 
     * @param objectToTest Object
     * @return boolean true if this equals the objectToTest
     */
    public boolean equals(Object objectToTest)
    {
        boolean equal = false;

        // This accepts any PortletProperty, not only this class, so a different implementation
        // with the same key and value compares equal.
        if (objectToTest == null || !(objectToTest instanceof PortletProperty))
        {
            equal = false;
        }
        else if (objectToTest == this)
        {
            equal = true;
        }
        else if (value == null)
        {
            // A null value only equals a null value with the same key
            equal = this.key.equals(((PortletProperty) objectToTest).getKey())
                    && ((PortletProperty) objectToTest).getValue() == null;
        }
        else
        {
            // If value is not null, then make the test on both key and value
            equal = this.key.equals(((PortletProperty) objectToTest).getKey())
                    && this.value.equals(((PortletProperty) objectToTest).getValue());
        }

        return equal;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        int hashCode = 0;
        // This is the sum of the key and value hashes, with a null value contributing 0. Equal
        // key/value pairs therefore always hash alike, which matches equals.
        hashCode += this.key.hashCode();
        if (this.value != null)
        {
            hashCode += this.value.hashCode();
        }
        return hashCode;
    }

    /**
     * <p>
     * Get the xml representation of this PortletProperty object.
     * </p>
     *
     * @param document DOM Document object.
     * @return Node The xml as a DOM Node object.
     */
    public Node toXML(Document document)
    {
        // Retrieve the property Element
        Element propertyElement = DOMUtils.createElement(document, PROPERTY_ELEMENT,
                null);

        String key = this.getKey();
        String value = this.getValue();

        // Key and value are written as attributes named "key" and "value", the same names the XML
        // constructor reads back.
        propertyElement.setAttribute(PROPERTY_KEY_ELEMENT, key);
        propertyElement.setAttribute(PROPERTY_VALUE_ELEMENT, value);

        return propertyElement;
    }

    /**
     * Compares this object with the specified object for order.
     * Returns a negative integer, zero, or a positive integer as this object is less than,
     * equal to, or greater than the specified object.
     * 
     * @return int a negative integer, zero, or a positive integer as this object is 
     * less than, equal to, or greater than the specified object. 
     */
    public int compareTo(Object o)
    {
        // A null or foreign object sorts before this one. Among properties only the key counts, so
        // two properties with the same key compare as 0 and a TreeSet keeps just one of them.
        if (o == null || !(o instanceof PortletProperty))
        {
            return 1;
        }

        return (this.getKey().compareTo(((PortletProperty) o).getKey()));
    }
}
