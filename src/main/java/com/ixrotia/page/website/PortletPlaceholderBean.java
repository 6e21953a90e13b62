package com.ixrotia.page.website;

/**
 * This represents the basic bean containing information regarding the portlet 
 * placeholder within a page panel for end user view of this page. Either NO or at 
 * least one instance of this bean should represent in a panel bean.
 */
public interface PortletPlaceholderBean {

    /**
     * Position of this placeholder among the placeholders of its panel.
     */
    public int getPlaceholderIndex();

	/**
	 * Names the placeholder itself, not the portlet shown in it; use getPortletUID() for that.
	 */
	public String getPlaceholderUID();
	
	/**
	 * This method gets a reference to the portlet displayed in the specified placeholder.
	  * @return the String uid of the portlet 
	 */
	public String getPortletUID();
		
	/**
	 * This method indicates whether this portlet on this placeholder is locked. In locked mode the users
     * cannot move this portlet window into or out of this placeholder.
     * In the Athena page view, portlet is also locked if the page is locked by returning expression
     * (page.isLocked() || portletWindow.isLocked()).	 * @return boolean TRUE if portlet is locked, otherwise FALSE	 */
	public boolean isPortletLocked();
}
