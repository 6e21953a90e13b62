package com.ixrotia.taglib.html;

import com.ixrotia.common.website.EndUserUtils;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.PortalBeanView;
import com.ixrotia.template.Branding;
import com.ixrotia.template.BrandingUtils;
import com.ixrotia.template.Style;
import com.ixrotia.template.TemplateManager;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.website.PortletWindowBean;
import com.garderen.portal.portlet.website.external.PortalBeanWrappingPortletWindowBean;
import com.garderen.portal.portlet.website.external.PortletWindowBeanWrappingPortalBean;
import com.garderen.portal.portlet.website.external.PortletWindowBeanWrappingPortalBeanView;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.website.enduser.PortalContext;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class IncludeStyleTag extends TagSupport {

	private final static LogWrapper LOG = new LogWrapper(com.ixrotia.taglib.html.IncludeStyleTag.class, "com.ixrotia.taglib.html");
	
	private static final String PANEL_UID_ATTR_NAME = "panelUID";
	
	private static final String SUPPORT_PRE_70_CHROMES_PROP_NAME = "portlet.invocation.usingpre70chromes";
	private static final String PORTLET_WINDOW_ATT_NAME = "portletWindow";
	private static final String INVOKING_STYLE_SUPPORTS_CHROME_DRAG_ATTR_NAME = "invokingStyleSupportsDrag";
	//Field Portal controller version support
	private static final String CONTROLLER_VERSION_SUPPORT_PROP_NAME = "portal.controller.version_support";
	
	//Start of the version(s), for which the backward compatibility support is required.
	private static final String LEGACY_CONTROLLER_VERSION = "4.x";

	private Map args = null;
	private String friendlyID;
	private String cellID = null;
	/**
	 * this is the UID of the pagepanel. it is used to look up the panel chrome style
	 */
	private String panelUID = null;

	public int doStartTag() throws JspException {
		PortalContext context = EndUserUtils.getPortalContext(pageContext);
		Branding branding = BrandingUtils.getRequestBranding(context);	
		EndUserUtils.getPortalPageContext(this.pageContext);
		Style style = null;
		if (branding != null) {
			// Only a friendlyID of exactly "chrome" gets the chrome lookup and the request
			// attribute setup.
			if ("chrome".equals(friendlyID))
			{
				//we need special processing when rendering chrome styles
				style = getChromeStyleToInclude(branding);
				// This runs before the style executes, so the chrome sees the attributes set here.
				preProcessChromeStyle(context);
			}
			else
			{
				style = branding.getStyle(TemplateManager.getInstance().getTemplateByFriendlyID(getFriendlyID()));
			}
		}
		if (style != null) {
			style.execute(this.pageContext, args, null);
		}
		return SKIP_BODY;
	}
	
	private Style getChromeStyleToInclude(Branding branding) {
		Style styleToReturn = null;
		if (!StringUtils.isEmpty(this.cellID)) {
			//we will prefer cellID over panelUID
			styleToReturn = branding.getPanelChromeStyle(this.cellID);
		} else if (!StringUtils.isEmpty(this.panelUID)) {
			//try to see if panelUID is set 
			styleToReturn = branding.getPanelChromeStyle(this.panelUID);
		} else {
			//fall back to the panel UID request attribute, which may still be empty
			String requestPanelUID = (String)pageContext.getRequest().getAttribute(PANEL_UID_ATTR_NAME);
			if (!StringUtils.isEmpty(requestPanelUID)) {
				styleToReturn = branding.getPanelChromeStyle(requestPanelUID);
			} else {
				// With no cell or panel ID anywhere, the branding's generic "chrome" template is
				// used.
				styleToReturn = branding.getStyle(TemplateManager.getInstance().getTemplateByFriendlyID("chrome"));
			}
		}
		return styleToReturn;
	}
	
	private void preProcessChromeStyle(PortalContext portalContext) {
		HttpServletRequest servletRequest = (HttpServletRequest)pageContext.getRequest();
		if (args != null && args.containsKey("bean"))
		{
			//special case when bean/view attrs where passed to the chrome
			PortalBean beanToDisplay = (PortalBean)args.get("bean");
			PortalBeanView beanViewToDisplay = (PortalBeanView)args.get("view");
			if (beanViewToDisplay != null) {
				PortletWindowBean wrappingWindowBean = new PortalBeanWrappingPortletWindowBean(
						portalContext, 
						beanToDisplay,
						beanViewToDisplay,
						true);
				// This is the same name as PORTLET_WINDOW_ATT_NAME, so a chrome included inside
				// this one reads this wrapper in the legacy branch.
				servletRequest.setAttribute("portletWindow", wrappingWindowBean);
				// Any "locked" attribute, whatever its value, marks the invoking style as
				// supporting drag for chromes included later.
				Boolean oldLockedAttr = (Boolean)servletRequest.getAttribute("locked");
				if (oldLockedAttr != null)
				{
					servletRequest.setAttribute(INVOKING_STYLE_SUPPORTS_CHROME_DRAG_ATTR_NAME, Boolean.TRUE);
				}
			} 
			else
			{
				LOG.warning("In illegal state during chrome style include.");
			}
		}
		else //no bean/view attr
		{
			// The legacy branch dereferences this bean. The caller or an enclosing bean/view
			// include must have set "portletWindow".
			PortletWindowBean portletWindowBean = 
				(PortletWindowBean)servletRequest.getAttribute(PORTLET_WINDOW_ATT_NAME);
			
			// Legacy attributes are set only when the controller version property is exactly
			// "4.x".
			if (isLegacySupportRequired())
			{
				/*map editURL and editable attr*/
				if (portletWindowBean.isEditModeAllowed() && !portletWindowBean.isInEditMode())
				{
					/*we are allowed to edit and we are not in edit mode*/
					servletRequest.setAttribute("editable", Boolean.TRUE);
					servletRequest.setAttribute("editURL", portletWindowBean.getEditModeURL());
				}
				else
				{
					servletRequest.setAttribute("editable", Boolean.FALSE);
					servletRequest.setAttribute("editURL", "");
				}
				
				/*map minimizable and minimizeURL attrs*/
				if (portletWindowBean.isMinimizedStateAllowed())
				{
					servletRequest.setAttribute("minimizable", Boolean.TRUE);
					servletRequest.setAttribute("minimizeURL", portletWindowBean.getMinimizedStateURL());
				}
				else
				{
					servletRequest.setAttribute("minimizable", Boolean.FALSE);
					servletRequest.setAttribute("minimizeURL", "");
				}
				
				/* map minimized attr*/
				servletRequest.setAttribute("minimized", new Boolean(portletWindowBean.isInMinimizedState()));
				
				/* map maximizeURL attr*/
				if (portletWindowBean.isNormalStateAllowed())
					servletRequest.setAttribute("maximizeURL", portletWindowBean.getNormalStateURL());
				else
					servletRequest.setAttribute("maximizeURL", "");
				
				/* map deleteURL and required (removable) */
				if (!portletWindowBean.isRemovable())
				{
					servletRequest.setAttribute("deleteURL", "");
					servletRequest.setAttribute("required", Boolean.TRUE);
				}
				else
				{
					servletRequest.setAttribute("deleteURL", portletWindowBean.getRemoveURL());
					servletRequest.setAttribute("required", Boolean.FALSE);					
				}

				/* set locked for drag and drop functionality. this is only requried if the starting style supports the draggable 
				 * attr for the style.
				 */
				Boolean invokingStyleSupportsDragBoolean = 
					(Boolean)servletRequest.getAttribute(INVOKING_STYLE_SUPPORTS_CHROME_DRAG_ATTR_NAME);
				// "locked" is set only when both the invoking style and the window allow dragging.
				// Otherwise any existing value is left unchanged.
				if (invokingStyleSupportsDragBoolean != null && 
					invokingStyleSupportsDragBoolean.booleanValue() && 
					portletWindowBean.isDraggable())
				{
					//the starting style supports drag, so push the locked attr into the request if it is draggable
					servletRequest.setAttribute("locked", Boolean.FALSE);
				}
					
				/*special mapping*/
				PortletWindowBeanWrappingPortalBean beanToSet = new 
					PortletWindowBeanWrappingPortalBean(portletWindowBean);
				// The window bean is also exposed as "bean" and "view" for chromes that read those
				// attributes.
				servletRequest.setAttribute("bean", beanToSet);
				servletRequest.setAttribute("view", 
						new PortletWindowBeanWrappingPortalBeanView(pageContext, portletWindowBean, 
								beanToSet));
			}
			else
			{
				//no legacy support: set fixed chrome defaults
				servletRequest.setAttribute("required", Boolean.TRUE);
				servletRequest.setAttribute("minimized", Boolean.FALSE);
				servletRequest.setAttribute("minimizable", Boolean.FALSE);
				servletRequest.setAttribute("editable", Boolean.FALSE);
			}
		}
	}
	
	/**
	 * Tells whether we are supporting legacy chromes.
	 */
	private boolean isLegacySupportRequired() 
	{
		boolean legacySupportRequired;
		// The system property is read on every call. The match is an exact, case-sensitive string
		// comparison.
		String versionSupport = System.getProperty(CONTROLLER_VERSION_SUPPORT_PROP_NAME);
		if ((versionSupport != null) 
				&& versionSupport.equals(LEGACY_CONTROLLER_VERSION))
		{
			legacySupportRequired = true;	
		}
		else
		{
			legacySupportRequired = false;	
		}	
		return legacySupportRequired;				
	}	

	public void setArgs(Map m) {
		args = m;
	}

	public Map getArgs() {
		return args;
	}
	
	public void setFriendlyID(String id) {
		friendlyID = id;
	}

	public String getFriendlyID() {
		return friendlyID;
	}

	public void setCellID(String str) {
		cellID = str;
	}

	public String getCellID() {
		return cellID;
	}

	public void setPanelUID(String uid) {
		this.panelUID = uid;
	}

	public String getPanelUID() {
		return this.panelUID;
	}

	/**
	 * Clears all attributes before the tag instance is reused.
	 */
	public void release() {
		super.release();
		args = null;
		friendlyID = null;
		cellID = null;
		panelUID = null;
	}

}
