package com.garderen.portal.portlet.management.internal.managementspi.legacy;

import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.internal.managementspi.PortletSpi;

import java.util.Date;
import java.util.Enumeration;

/**
 * The specific legacy default portlet Spi model
 * <br>
 *
 */

public interface LegacyPortletSpi extends PortletSpi 
{	
	
	/**
     * Returns the mutable Portlet's title
	 * @return the mutable Portlet's title 	
	 */

    public String getTitle();
	

	/**
     * Returns the mutable Portlet's description
	 * @return the mutable Portlet's description 	
	 */

    public String getDescription();

	/**
     * Returns the mutable Portlet's createdDate
	 * @return the mutable Portlet's createdDate 	
	 */

    public Date getCreatedDate();
	
	/**
     * Returns the mutable Portlet's width
	 * @return the mutable Portlet's width 	
	 */	
 
    public int getWidth();

	/**
     * Returns if the mutable Portlet is selectable attribute
	 * @return if the mutable Portlet is selectable attribute 	
	 */	
	public boolean isSelectable();

	
	/**
     * Returns if the mutable Portlet is chromeDisplayed attribute
	 * @return if the mutable Portlet is chromeDisplayed attribute 	
	 */	
	public boolean isChromeDisplayed();
	

	/**
     * Sets the mutable Portlet's title
	 * @param title the mutable Portlet's title 	
	 */
	public void setTitle(String title);

	/**
     * Sets the mutable Portlet's description
	 * @param description the mutable Portlet's description 	
	 */
	public void setDescription(String description);

    /**
     * Sets if the mutable Portlet is selectable attribute
	 * @param selectable whether the mutable Portlet is selectable 	
     */
     public void setSelectable(boolean selectable);

	/**
     * Sets the mutable Portlet's width
	 * @param width the mutable Portlet's width 	
     */
	public void setWidth(int width);

    /**
     * Sets if the mutable Portlet is chromeDisplayed attribute
	 * @param displayed whether the mutable Portlet's chrome is displayed 	
     */
     public void setChromeDisplayed(boolean displayed);
 

		
	/**
     * Returns the value of the named property from the Portlet property table
     * @param propertyName the name of the property to fetch
	 * @return the value of the named property from the Portlet property table 	
	 */
	public String getProperty(String propertyName);

	/**
     * Sets the value of the named property to the Portlet property table
     * @param propertyName the name of the property to set,
     * @param propertyValue the value to set it to
	 */
	public void setProperty(String propertyName, String propertyValue);

	/**
     * Removes the property from the Portlet property table
     * @param propertyName the name of the property to remove
	 */
	public void removeProperty(String propertyName);

	/**
     * Returns an Enumeration of the Portlet's property names
	 * @return an Enumeration of the Portlet's property names	
	 */

	public Enumeration getPropertyKeys();	


   /**
    * Returns the Portlet's friendlyID
    * This a unique identifier within the PortletApplication.
    * @return the Portlet's friendlyID
    * @throws PortletPersistenceException 
    */
    public String getFriendlyID() throws PortletPersistenceException;

   /**
    * Sets the Portlet's friendlyID
    * This a unique identifier within the PortletApplication.
    * @param friendlyID the friendlyID to be set
    */
    public void setFriendlyID(String friendlyID);

			
}
