package com.ixrotia.page.website;

import java.util.List;

/**
 * This represents the basic bean containing information regarding the overall 
 * page structure of the end user view of this page. 
 */
public interface PageBean {

	/**
     * This method will return the title for the page. In our framework, the title
     * is the same as the name of the page if not present.
     * 
     * @return the String of page title
     */
	public String getPageTitle();		

	/**
     * This method indicates whether the page is locked. In locked mode the users
     * cannot move portlet windows to a new placeholder on the page.
	 * 
	 * @return true if the page is locked, otherwise false
	 */
	public boolean isPageLocked();		
	
	/**
	 * This method indicates whether the view is column oriented or row
     * oriented.
	 * 
	 * @return true if the page views the columns first
	 */
	public boolean isColumnOriented();
	
	/**
     * This method indicates whether the page is using percentage panel widths.
	 * 
	 * @return true if the page layout is using percentage panel widths
	 */
	public boolean usesPercentageWidths();
	
	/**
     * This method will return a list of PageDividerBean beans 
     * created for this page. 
     * Note: For row oriented pages, the list will have only one item 
     
	 * @return a list of PageDividerBean.
	 */	
	public List getPageDividers();		
}
