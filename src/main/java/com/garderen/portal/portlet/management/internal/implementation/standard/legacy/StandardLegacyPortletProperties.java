package com.garderen.portal.portlet.management.internal.implementation.standard.legacy;

import com.ixrotia.dom.DOMUtils;
import com.garderen.portal.portlet.management.external.PortletProperties;
import com.garderen.portal.portlet.management.external.PortletProperty;
import com.garderen.portal.portlet.management.internal.implementation.standard.StandardPortletProperty;
import com.garderen.portal.portlet.management.internal.implementation.util.EnumeratorIterator;
import com.garderen.portal.portlet.management.internal.managementspi.legacy.LegacyPortletSpi;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A PortletProperties view over a LegacyPortletSpi. It holds no data itself, so every read and
 * write goes to the SPI.
 */
public class StandardLegacyPortletProperties implements PortletProperties
{

    /**
     * PROPERTIES_ELEMENT This is the properties xml element name.
     */
    private static final String PROPERTIES_ELEMENT = "properties";

    private LegacyPortletSpi legacyPortletSpi;

    /**
     * @param legacyPortletSpi the instance of pre-existing portlet.
     */
    public StandardLegacyPortletProperties(LegacyPortletSpi legacyPortletSpi)
    {
        // The SPI is stored as given; every method except the constructor dereferences it.
        this.legacyPortletSpi = legacyPortletSpi;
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

        return this.legacyPortletSpi.getProperty(key);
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

        this.legacyPortletSpi.setProperty(key, value);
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

        this.legacyPortletSpi.removeProperty(key);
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

        // A null key enumeration from the SPI is treated as having no properties, which gives an
        // empty iterator.
        Enumeration enumeration = this.legacyPortletSpi.getPropertyKeys();
        if (enumeration != null)
        {
            Iterator iterator = new EnumeratorIterator(enumeration);
            while (iterator.hasNext())
            {
                String key = (String) iterator.next();
                if (key != null)
                {
                    // Values are read one by one while the snapshot is built. The returned
                    // iterator reflects the SPI as it was when iterator() was called.
                    String value = this.legacyPortletSpi.getProperty(key);
                    StandardPortletProperty portletProperty = new StandardPortletProperty(
                            key, value);
                    // The TreeSet orders entries by key through StandardPortletProperty.compareTo,
                    // giving the same key order as StandardPortletProperties.
                    set.add(portletProperty);
                }
            }
        }

        return set.iterator();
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
        // This produces the same "properties"/"property" XML shape as StandardPortletProperties,
        // so the output can be read back by that class's XML constructor.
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
}
