package com.ixrotia.portalbeans;

import java.util.Map;

/**
 * A bean that exposes its custom fields as a map keyed by field key.
 */
public interface CustomFieldAware 
        extends PortalBean {
    
    /**
     * The current serial version id for this interface.
     */
    public static final long serialVersionUID = 3551598234713566070L;

    /**
     * Return a Map containing all CustomField objects for 
     * this bean. Map keys will be CustomField key strings and
     * map values will be CustomField objects.
     * @return Map of CustomField keys to CustomField objects.
     */
    Map getCustomFieldMap();

}
