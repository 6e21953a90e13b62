package com.ixrotia.page.website.external;

import com.ixrotia.page.Page;
import com.ixrotia.page.PageException;
import com.garderen.portal.website.admin.external.control.AdminRequest;
import com.garderen.portal.website.enduser.PortalContext;
import com.garderen.portal.website.enduser.PortalURI;

import java.util.Collection;

/**
 * Interface for PageBuilder. This enables a new framework interface to 
 * build the Athena template page layout.
 * 
 * This class should be used in the end user view only. In certain passes
 * the admin can still decide to use certain portions from the old framework.
 * 
 */
public interface PageBuilder 
{
	/**
	 * Interface constants are implicitly public static final and shared by every implementation
	 * and caller. Code that reads the page bean must use this exact string, so changing the value
	 * here alone silently breaks the lookup.
	 */
	public static final String PAGE_BEAN = "pageBean";					// the key for PageBeanImpl
	/**
	 * Kept separate from PAGE_BEAN so that the layout structure and the per-portlet window beans
	 * passed as portletWindowBeans can be looked up independently. Any reader of this key must use
	 * the same string.
	 */
	public static final String PORTLET_WINDOW_BEANS = "portletWindowBeans";	// key for the list of PortletWindowBeans 

	/**
	 * Builds the page layout HTML according to Athena Template technology and any 
	 * remembered portlet template states. Usually this is the end user view and/or the
     * preview pass in the Admin view. This call will return the redirection URI after
     * processing the request if there is an action directive passed in the request. 
	 * This method should be called after portlet actions were processed. This API will 
     * decide what is the correct Athena template to use based on the window 
	 * state transactions. 
	 * 
	 * @param astRequest AST request for getting information about the page request context.
	 * @param astPage the page beans required for accessing Page related infomation
	 * @param portletWindowBeans a list of PortletWindowBean beans corresponding to this page.
     * AST will use this map to get more information about the current portlet template 
     * i.e., window state (minimized/maximized) and portlet template state 
     * (hidden/collapsed/full).
     * @return PortalURI a valid URI for redirection if the request contains an 'action', 
     * otherwise it is null
	 */
	public PortalURI buildPage(PortalContext astRequest, Page astPage, Collection portletWindowBeans)
        throws PageException;

	/**
	 * Builds the page layout HTML for the end user request according to Athena 
	 * Template technology. This method should be called after portlet actions were 
	 * processed.
	 * 
	 * @param astRequest AST request for getting information about the page request context.
	 * @param page the page to lay out.
	 * @param portletWindowBeans a list of PortletWindowBean beans corresponding to this page.
	 */
	public void buildPageLayout(PortalContext astRequest, Page page, Collection portletWindowBeans)
		throws PageException;
	
	/**
     * Builds the EditExternalPage template or the preference page layout HTML according 
     * to Athena Template technology and any remembered portlet template states. Usually 
     * this is NOT the Administration view of the end user view and/or the preview pass 
     * in the Admin view. This call will take a Page Template defined by the API.
	 * This method should be called after portlet actions were processed. This API will 
     * decide what is the correct Athena template to use based on the window 
	 * state transactions. 
	 * 
	 * @param astRequest AST request for getting information about the page request context.
	 * @param page the page to lay out.
     * @param portletWindowBeans a list of PortletBean objects corresponding to this page.
	 */
	public void buildPageLayout(AdminRequest astRequest, Page page, Collection portletWindowBeans)
		throws PageException;
}
