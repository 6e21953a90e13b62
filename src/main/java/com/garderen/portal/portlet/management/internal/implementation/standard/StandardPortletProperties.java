package com.garderen.portal.portlet.management.internal.implementation.standard;

import com.ixrotia.dom.DOMUtils;
import com.garderen.portal.portlet.management.external.PortletProperties;
import com.garderen.portal.portlet.management.external.PortletProperty;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A map-backed PortletProperties whose iteration and XML output are ordered by key. Keys are never
 * null through setProperty; a value may be null, and getProperty then returns null just as for an
 * absent key.
 */
public class StandardPortletProperties implements PortletProperties
{
    private Map map;

    /**
     * PROPERTIES_ELEMENT This is the properties xml element name.
     */
    private static final String PROPERTIES_ELEMENT = "properties";

    /**
     * PROPERTY_ELEMENT This is the property xml element name.
     */
    private static final String PROPERTY_ELEMENT = "property";

    /**
     * <p>
     * This is the no-arg constructor.
     * </p>
     */
    public StandardPortletProperties()
    {
        this.map = new HashMap();
    }

    /**
     * <p>
     * This is the xml constructor.
     * </p>
     * 
     * @param propertiesElement - XML that represents the properties in a
     *        portlet instance.
     * @exception NullPointerException If passed in value is null
     * @exception IllegalArgumentException If properties element doesn't exist in the
     *            xml.
     */
    public StandardPortletProperties(Element propertiesElement)
    {
        if (propertiesElement == null)
        {
            throw new NullPointerException(
                    "StandardPortletProperties.StandardPortletProperties(propertiesElement==NULL){}");
        }

        // Only the tag name is checked here. The caller must pass the "properties" element itself,
        // not a document or parent holding it.
        if (!PROPERTIES_ELEMENT.equals(propertiesElement.getTagName()))
        {
            throw new IllegalArgumentException(
                    "properties element doesn't exist in the xml.");
        }

        this.map = new HashMap();

        //Get the set of properties from the XML.
        NodeList nodeList = propertiesElement.getElementsByTagName(PROPERTY_ELEMENT);
        // getElementsByTagName matches "property" elements at any depth below this element, not
        // only direct children, in document order.
        for (int i = 0; i < nodeList.getLength(); i++)
        {
            Node propertyNode = nodeList.item(i);
            if (propertyNode != null)
            {
                // The cast holds because getElementsByTagName only returns elements.
                PortletProperty portletProperty = new StandardPortletProperty(
                        (Element) propertyNode);
                // If a key repeats in the XML, the later entry overwrites the earlier one, so the
                // map keeps one value per key.
                map.put(portletProperty.getKey(), portletProperty.getValue());
            }
        }
    }

    /**
     * Gets the value for the given property Key.
     * 
     * @param key the property key.
     * @return String the value.
     * @exception NullPointerException If passed in value is null
     */
    public String getProperty(String key)
    {
        if (key == null)
        {
            throw new NullPointerException(
                    "StandardPortletProperties.getProperty(key==NULL){}");
        }

        return (String) map.get(key);
    }

    /**
     * Set the key-value pair.
     * 
     * @param key the key.
     * @param value the value.
     * @exception NullPointerException If passed in value is null
     */
    public void setProperty(String key, String value)
    {
        if (key == null)
        {
            throw new NullPointerException(
                    "StandardPortletProperties.setProperty(key==NULL){}");
        }

        // A null value is stored as a mapping, so size() still counts the key.
        this.map.put(key, value);
    }

    /**
     * Remove the key-value pair.
     * 
     * @param key the key.
     * @exception NullPointerException If key value is null
     */
    public void removeProperty(String key)
    {
        if (key == null)
        {
            throw new NullPointerException(
                    "StandardPortletProperties.removeProperty(key==NULL){}");
        }

        this.map.remove(key);
    }

    /**
     * Gets an iterator over the properties, sorted by key.
     * 
     * @return Iterator The iterator.
     */
    public Iterator iterator()
    {
        // The list is to make it alphabetically sorted. 
        Set set = new TreeSet();

        // Each call builds a fresh sorted snapshot. Later set or remove calls do not show up in an
        // iterator that has already been returned.
        Iterator iterator = this.map.entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            if (key != null)
            {
                StandardPortletProperty portletProperty = new StandardPortletProperty(
                        key, value);
                // The TreeSet orders entries by StandardPortletProperty.compareTo, which compares
                // keys only. This is safe here because map keys are unique.
                set.add(portletProperty);
            }
        }

        return set.iterator();
    }

    /**
     * Gets the size of the properties.
     * 
     * @return int The size.
     */
    public int size()
    {
        return this.map.size();
    }

    /**
     * Remove all properties from the portlet.
     */
    public void clear()
    {
        this.map.clear();
    }

    /**
     * <p>
     * Get the xml representation of this PortletProperties object.
     * </p>
     * @param document Document.
     * @return Node Returns the xml Node for this object.
     */
    public Node toXML(Document document)
    {
        // Retrieve the properties Element
        Element propertiesElement = DOMUtils.createElement(document,
                PROPERTIES_ELEMENT, null);

        //Get the set of properties. The list is already alphabetically sorted. 
        Iterator iterator = iterator();
        // Children are appended in key order, so the same properties always produce the same XML.
        while (iterator.hasNext())
        {
            PortletProperty property = (PortletProperty) iterator.next();

            String key = property.getKey();
            if (key != null)
            {
                propertiesElement.appendChild(((StandardPortletProperty) property)
                        .toXML(document));
            }
        }

        return propertiesElement;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object objectToTest)
    {
        boolean equal = false;

        if (objectToTest == null || !(objectToTest instanceof StandardPortletProperties))
        {
            equal = false;
        }
        else if (objectToTest == this)
        {
            equal = true;
        }
        else
        {
            // Equality is by contents: two instances holding the same key/value pairs are equal
            // whatever order they were filled in. hashCode uses the same map so the two stay
            // consistent.
            equal = this.map.equals(((StandardPortletProperties) objectToTest).map);
        }

        return equal;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        return this.map.hashCode();
    }
}
