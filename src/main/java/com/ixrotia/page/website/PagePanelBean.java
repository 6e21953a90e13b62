package com.ixrotia.page.website;

import java.util.List;

/**
 * This represents the basic bean containing information about the page panel
 * within a page divider for end user view of this page. 
 */
public interface PagePanelBean {

	/**
	 * This method will return the zero-based index of this panel 
	 * @return int current index of the panel 
	 */
	public int getPanelIndex();	
	
	/**
	 * This method will return a unique uid for this panel
	 * @return String the uid of the panel
	 */
	public String getPanelUID();
	
	/**
	 * This method returns the panel title for this particular panel,
     * which could be null if not present.
	 * @return String the title of the panel
	 */
	public String getPanelTitle();
	
	/**
	 * This method indicates whether this panel is locked. In locked mode the users
     * cannot move portlet windows into or out of this panel.
	 * @return boolean TRUE if the panel is locked, otherwise FALSE
	 */
	public boolean isPanelLocked();
	
	/**
	 * This method will return the width of the panel represented by this bean if 
	 * it is on a percentage format, otherwise it will return 0.
	 * @return int width of the panel 
	 */
	public int getPanelWidth();
	
	/**
	 * This method will return the length of the panel represented by this bean if
	 * it is on a pixel format.
	 * @return int length of the panel 
	 */	
	public int getMaxPanelWidth();
	
	/**
     * This method will return a list of PortletPlaceholderBean beans
     * created for this panel bean.
	 * @return a list of PortletPlaceholderBean.
	 */	
	public List getPortletPlaceholders();
}
