package com.nortafen.hef.portal;

import com.ixrotia.common.website.EndUserUtils;
import com.ixrotia.common.website.MenuItemNode;
import com.ixrotia.portalbeans.PortalPageContext;
import com.nortafen.hef.context.HPPContext;
import com.nortafen.hef.html.PortalColumn;
import com.nortafen.hef.service.ServiceException;
import com.nortafen.hef.service.ServiceI;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

/**
 * Base for portal modules. It holds the session's HPPContext, resolves services for each module,
 * and appends the page anchor to view, edit and page URLs.
 */
public class HPPModule extends PortalModule
{
	private HPPContext
		mHPPContext;
	
	public HPPModule(PortalModuleBean bean, PortalPageContext pageContext,
				String caddyName)
	{
		super(bean, pageContext, caddyName);
		HttpSession session = pageContext.getSession();

		// The context is taken from the page's session when the module is built; all later lookups
		// go through it.
		setHPPContext(HPPContext.getHPPContext(session));

	}

	public void doView(HttpServletRequest request, HttpServletResponse response)
	throws PortalModuleException
	{
		super.doView(request, response);
		// Only the view with id "process_view" records its anchor, so other views leave the page's
		// stored anchor unchanged.
		if ("process_view".equals(getID())) {
			setPageAnchor();
		}
	}

	public HPPContext getHPPContext()
	{
		return mHPPContext;
	}
	public void setHPPContext(HPPContext hppContext) {
		mHPPContext = hppContext;
	}

	public ServiceI getService(Class serviceClass)
	throws ServiceException
	{

		// The bean's service config serves as the system id.
        return getService(serviceClass, ((PortalModuleBean) getBean()).getServiceConfig());

	}

	public ServiceI getService(Class serviceClass, String systemId)
	throws ServiceException
	{

		// 2nd param is contextID (name of module)
		return getHPPContext().getService(
			serviceClass,
			getBean().getStringID(),
			systemId
		);
	}

	public String getRedirectURL(PortalColumn column)
	{
		String target = null;
		try {
			// This calls the anchored overload, so target may already end in "#anchor"; the
			// fragment is stripped further down for that reason.
			target = getPageURL(column.getTarget());
		}
		catch (Exception ex)
		{
			// A failed lookup is only logged. Target stays null, which is returned as is when the
			// column has no target module.
			mLogger.log(Level.SEVERE,"HPPModule getRedirectURL() has exception " +ex.getLocalizedMessage() , ex);
		}
		// If no targetModule to go to.
		if (column.getTargetModuleID() == null) {
			return target;
		}

		// If target, then we append the anchor reference to the targetURL
		//	which specifies the underlying drill to module to scroll to and 
		//	bring into view with respect to the top of the page.
		if (target != null) {
			// Any existing fragment is replaced. For example, "page#a" with target module "m"
			// becomes "page#m".
			int pos = target.indexOf("#");
			if (pos > -1)
				target = target.substring(0, pos);
			return target + "#" + column.getTargetModuleID();
		}

		// Reached only when a target module is set but no page URL could be built.
		return null;
	}

	public void setPageAnchor(String aName)
	{
		MenuItemNode node = EndUserUtils.getSelectedMenuItemNode(getPortalPageContext().getTruePageContext());
		// If no menu node is selected, no anchor is stored.
		if (node != null)
			getHPPContext().setPageAnchor(node.getID(), aName);
	}


	public String getAnchorName()
	{
		// By default, the anchorName is the same
		//  as the moduleID, to allow for the ID anchors
		//  to be referenced directly from the above drill links
		//  as #moduleID, we'll let subclasses choose a different
		//  anchor name if they want ...
		return getBean().getStringID();
	}

	public void setPageAnchor()
	{
		setPageAnchor(getAnchorName());
	}

	/**
	 * Returns null when there is no page context, no selected menu node, or no stored anchor.
	 */
	public String getPageAnchor()
	{
		String anchor = null;
		PageContext pageContext = getPortalPageContext().getTruePageContext();
		if (pageContext != null) {
			MenuItemNode node = EndUserUtils.getSelectedMenuItemNode(pageContext);
			if (node != null)
				anchor = getHPPContext().getPageAnchor(node.getID());
		}
		return anchor;
	}

	/**
	 * The return runs in every case. "#anchor" is appended only when withAnchor is true and the
	 * stored anchor is non-blank; for example, "view" with anchor "m1" gives "view#m1".
	 */
	public String getViewURL(boolean withAnchor)
	{
		String vURL = super.getViewURL();
		if (withAnchor)
			if (getPageAnchor() != null && !getPageAnchor().trim().equals(""))
				vURL += ("#" + getPageAnchor());
			return vURL;
	}
	
	/**
	 * The no-argument view URL always includes the anchor.
	 */
	public String getViewURL()
	{
		return getViewURL(true);
}
	
	/**
	 * Follows the same anchor rule as getViewURL(boolean).
	 */
	public String getEditURL(boolean withAnchor)
{
		String eURL = super.getEditURL();
		if (withAnchor)
			if (getPageAnchor() != null && !getPageAnchor().trim().equals(""))
				eURL += ("#" + getPageAnchor());
			return eURL; 
	}
	
	/**
	 * Follows the same anchor rule as getViewURL(boolean).
	 */
	public String getPageURL(String uri, boolean withAnchor)
		throws PortalModuleException
	{
		String pageURL = super.getPageURL(uri);
		if (withAnchor)
			if (getPageAnchor() != null && !getPageAnchor().trim().equals(""))
				pageURL += ("#" + getPageAnchor());
			return pageURL;
	}

	public String getPageURL(String uri)
		throws PortalModuleException
	{
		// The single-argument page URL always includes the anchor, so callers that need the bare
		// URL must pass false.
		return getPageURL(uri, true);
	}

	
	private static Logger mLogger = Logger.getLogger(HPPModule.class.getName());
	
	}
