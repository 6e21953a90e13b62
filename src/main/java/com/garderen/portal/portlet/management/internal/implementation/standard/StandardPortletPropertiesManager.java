package com.garderen.portal.portlet.management.internal.implementation.standard;

import com.garderen.portal.portlet.management.external.PortletProperties;
import com.garderen.portal.portlet.management.internal.implementation.PortletPropertyManagerInternal;
import com.garderen.portal.portlet.management.internal.implementation.standard.legacy.StandardLegacyPortletProperties;
import com.garderen.portal.portlet.management.internal.managementspi.legacy.LegacyPortletSpi;

import org.w3c.dom.Element;

/**
 * Creates PortletProperties objects; it holds no state of its own, so every caller can share one
 * instance.
 */
public class StandardPortletPropertiesManager implements PortletPropertyManagerInternal
{

    /**
     * singleton This is the singleton instance.
     */
    private static StandardPortletPropertiesManager singleton;

    /**
     * getInstance Gets the singleton instance.
     * 
     * @return StandardPortletPropertiesManager - the singleton instance.
     */
    public static synchronized StandardPortletPropertiesManager getInstance()
    {
        // The method is synchronized on the class, which keeps two threads from each creating an
        // instance on first use.
        if (singleton == null)
        {
            singleton = new StandardPortletPropertiesManager();
        }
        return singleton;
    }

    /**
     * <p>
     * Create a new PortletProperties.
     * </p>
     * 
     * @return the new PortletProperties.
     */
    public PortletProperties createPortletProperties()
    {
        return new StandardPortletProperties();
    }

    /**
     * <p>
     * Create a new PortletProperties with an xml.
     * </p>
     * 
     * @param element the xml element.
     * @return PortletProperties The portletProperties object.
     */
    public PortletProperties createPortletProperties(Element element)
    {
        // Throws NullPointerException or IllegalArgumentException from the
        // StandardPortletProperties constructor when the element is null or is not a "properties"
        // element.
        return new StandardPortletProperties(element);
    }

    /**
     * <p>
     * Create a new PortletProperties.
     * </p>
     * 
     * @param portletSpi the PortletSpi.
     * @return the new PortletProperties.
     */
    public PortletProperties createPortletProperties(LegacyPortletSpi portletSpi)
    {
        // The result is a live view that reads and writes through portletSpi, not a copy of its
        // properties.
        PortletProperties portletProperties = new StandardLegacyPortletProperties(
                portletSpi);
        return portletProperties;
    }

    /**
     * private constructor
     */
    private StandardPortletPropertiesManager()
    {
        super();
    }
}
