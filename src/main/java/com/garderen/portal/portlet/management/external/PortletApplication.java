package com.garderen.portal.portlet.management.external;

import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.uid.UniquelyIdentifiable;

import java.util.Date;

/**
 * This interface represents a portlet application. 
 */
public interface PortletApplication extends UniquelyIdentifiable {
    
    /**
     * This is the field that orders application lists, because the application lister accepts only
     * the title sort field.
     */
    public String getTitle();
    
    public String getDescription();
    
    /**
     * The lister's getSortSpecification accepts the creation-date field but returns a null
     * specification for it, so lists are not ordered by this date.
     */
    public Date getCreatedDate();
    
    /**
     * @return the name that the developer specified in the portlet application descriptor file (see portlet.xml in Java Portlet Spec for example). 
     */
    public String getName();
            
    /** Returns all portlet types that exist under this portlet application.
     * 
     * @return an iterator of all the portlet types that exist under this portlet application
     */
    public PagedIterator getPortletTypes(int rowsPerPage);

    /** Used to get the portlet availability.
     * 
     * @return PortletAvailability
     */
    public PortletAvailability getPortletAvailability();
    
    /** Removes a Portlet Application from the repository.
     * @throws PortletPersistenceException When the portlet application cannot be deleted.
     */
    public void delete() throws PortletPersistenceException;
    
    /** Returns the provider implementation for this portlet application. This method will be needed by the Portlet
     * Application facades.
     * @return the provider implementation for this portlet
     */
    public PortletServiceProvider getPortletServiceProvider();

}
