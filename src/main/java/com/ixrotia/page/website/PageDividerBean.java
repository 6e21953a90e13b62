package com.ixrotia.page.website;

import java.util.List;

/**
 * This represents the basic bean containing information regarding the page 
 * divider for end user view of this page. 
 */
public interface PageDividerBean {

	/**
	 * This method will return the zero-based index of the this divider
	 * @return int current index of the divider 
	 */
	public int getDividerIndex();
	
	/**
	 * This method will return the width of the divider if it is in
	 * percentage format, otherwise it will return 0
	 * @return int current width of the divider. 0 if it is NOT in percentage.
	 */
	public int getDividerWidth();
	
	/**
	 * This method will return a list of PagePanelBean beans
	 * representing all the panels within this divider
	 * @return <code>List</code> of PagePanelBean
	 */	
	public List getPanels();
}
