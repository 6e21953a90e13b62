package com.nortafen.hef.portal.ssotoolbar;

import com.ixrotia.common.website.SessionUtils;
import com.ixrotia.components.PortalServicesComponent;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.PortalBeanManager;
import com.ixrotia.portalbeans.PortalBeanSecurityException;
import com.ixrotia.portalbeans.PortalPageContext;
import com.ixrotia.user.User;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.jsp.PageContext;

/**
 * The header-print functionality uses the Portal Beans object model
 * to render the SSO toolbar module into a JSP page.
 */
public class SsoToolbarHeaderUtil {

	/**
	 * Setup logging.
	 */
    private static Logger mLogger =
            Logger.getLogger(SsoToolbarHeaderUtil.class.getName());


	/**
	 * The print toolbar method that uses the out file for the jsp page.
	 * 
	 * Will use default PID for this module.
	 */
	public static void printToolbar(PageContext pageContext)
	{
		// This fixed bean string id is used when the caller does not name one.
		printToolbar("wsoonepassssotoolbar1", pageContext);
	}
	

	/**
	 * The print toolbar method that uses the out file for the jsp page.
	 */
	public static void printToolbar(String beanStringID, PageContext pageContext)
	{
	    // Pull in the user, the services component, and page context.
		User user = SessionUtils.getCurrentUser(pageContext.getSession());
		PortalServicesComponent service = PortalServicesComponent.getInstance();
		PortalPageContext portalPageContext = service.getPortalPageContext("MY_PORTAL_VIEW", user, pageContext);

		//
		// Look up the portal bean defined by this string id.
		//
		PortalBean bean = null;
		bean = PortalBeanManager.getBeanByStringID(beanStringID);

		// A missing bean is reported in the page output rather than thrown, and any write failure
		// is ignored.
		if (bean == null) {
			try {
		        pageContext.getOut().println("Error could not find module: " + beanStringID);
			} catch (Exception e) { }
			return;
		}

		SsoToolbarModule view = null;

		try 
		{ 
		     // If this bean's view is not an SsoToolbarModule, the cast throws and the generic
		     // handler below logs it and prints the error line.
		     view = (SsoToolbarModule)bean.createView(portalPageContext); 
		     if(view != null)
			 {
				 //throws PortalBeanSecurityException
				 view.checkSecurity();

				 //view.checkSecurity throws this exception but lets catch and throw it here to make sure.
				 if (! view.isAuthorized("enabled"))
					throw new PortalBeanSecurityException("");
 
				 // Rendering happens only after both security checks pass; a null view renders
				 // nothing and reports nothing.
				 view.pageStart();
				 view.serviceHTML();
			 }
		}
		catch(PortalBeanSecurityException pbse) {
				// A denial is logged only at FINE and nothing is written to the page, so an
				// unauthorised user simply sees no toolbar.
				String u = "guest";
				if (!user.isGuestUser()) {
					u = (String)user.getProperty("logon");
				}
				mLogger.fine("User " + u + " does not have permission to SSO Toolbar module.");
		}
		catch(Exception pbe) 
		{ 
			  mLogger.log(Level.SEVERE, "Error creating SSO Toolbar view.", pbe );
			  try {
			  	pageContext.getOut().println("Error with SSO Toolbar Header!");
			  }catch (Exception ioe) {}
		}
	} /* printToolbar method */

}
