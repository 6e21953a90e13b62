/*
 * Base portlet that prepares each render request before GenericPortlet routes it to the mode
 * handler. It stores the HELP_SYSTEM preference as a request attribute named after the portal's
 * friendly id, and static getHelpSystem later finds that attribute from a servlet request by
 * matching the end of the name. On the first render of a window in a session, it clears that
 * window's portlet-scoped session attributes. Subclasses get a per-request helper, built by
 * reflection from the class named in the helper_class init parameter, and include JSPs from the
 * jsp_dir init parameter.
 */
package com.nortafen.hef.portlet;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.portlet.GenericPortlet;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.PortletResponse;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.http.HttpServletRequest;

public class HEFPortlet extends GenericPortlet {

	public static final String HELPER_CLASS_PARM_NAME = "helper_class";
	public static final String JSP_DIR_PARM_NAME = "jsp_dir";

	public static final String HELPER_ATTR_NAME = "helper";

	private static final String FRIENDLY_ID_ATTR_NAME = "com.garderen.portal.portlet.friendlyid";
	public static final String HELP_SYSTEM_PREF_NAME = "HELP_SYSTEM";

	private static Logger mLogger = Logger.getLogger(HEFPortlet.class.getName());
	/**
	 * The helper class needs a public constructor taking exactly these three types, because
	 * getConstructor finds only public constructors.
	 */
	private static Class[] mHelperConstructorSignature = {GenericPortlet.class, PortletRequest.class, PortletResponse.class};
	/**
	 * Resolved once per portlet instance on first use and reused after that; being transient, it
	 * is not kept if the portlet is serialized.
	 */
	private transient Constructor mHelperConstructor;
	public String mJspDir;

	/**
	 * Caches the helper as the "helper" request attribute, so repeated calls within one request
	 * share one object. When construction fails, the null is not kept as a value, so a later call
	 * tries again.
	 */
	protected HEFPortletHelper getHelper(HEFPortlet portlet, PortletRequest request, PortletResponse response)
	{
		HEFPortletHelper helper = (HEFPortletHelper) request.getAttribute(HELPER_ATTR_NAME);
		if (helper == null)
		{
			helper = constructHelper(portlet, request, response);
			request.setAttribute(HELPER_ATTR_NAME, helper);
		}
		return helper;
	}

	/**
	 * Never throws: any failure, including the PortletException from getHelperConstructor, is
	 * logged and null is returned.
	 */
	protected HEFPortletHelper constructHelper(HEFPortlet portlet,
			PortletRequest request, PortletResponse response)
	{
		HEFPortletHelper helper = null;
		try
		{
			Object[] parms = {portlet, request, response};
			helper = (HEFPortletHelper) getHelperConstructor(portlet).newInstance(parms);
		} catch (Exception e)
		{
			String msg = "Failed to instantiate helper.  ";           
			// A null constructor means the helper class itself could not be resolved, while a
			// non-null one means the constructor call failed.
			if(mHelperConstructor == null)
			{
				msg = msg + "The helper constructor has not been initialized.  Check the helper_class config parameter.";
				mLogger.log(Level.SEVERE, msg, e);
			} else 
			{
				msg = msg + "Helper class = " + mHelperConstructor.getDeclaringClass().getName() + ".";                        
				mLogger.log(Level.SEVERE, msg, e);
			}
		}
		return helper;
	}

	/**
	 * Loads and initializes the class through the portlet's own class loader. A missing parameter
	 * makes Class.forName throw, and that is reported with the clearer message below.
	 */
	protected Constructor getHelperConstructor(HEFPortlet portlet) throws PortletException
	{
		if (mHelperConstructor == null)
		{
			ClassLoader cl = portlet.getClass().getClassLoader();
			String helperClassName = getInitParameter(HELPER_CLASS_PARM_NAME);
			mLogger.config("Portlet " + getPortletName() + " using " + "helperClassName = " + helperClassName);
			try
			{
				Class helperClass = Class.forName(helperClassName, true, cl);
				mHelperConstructor = helperClass.getConstructor(mHelperConstructorSignature);
			} catch (Exception e)
			{

				String msg = null;
				if (helperClassName == null || helperClassName.length() == 0)
				{
					msg = "Portlet " + getPortletName() + " does not have it's "
							+ HELPER_CLASS_PARM_NAME
							+ " config parameter set.";
				} else
				{
					msg = "Failed to instantiate Constructor for class "
							+ helperClassName + ".";
				}
				throw new PortletException(msg, e);
			}
		}
		return mHelperConstructor;
	}

	/**
	 * Builds the path as jsp_dir, then "/", then the file name, so "/jsp" and "view.jsp" give
	 * "/jsp/view.jsp". If jsp_dir is unset, the path starts with "null". The content type is set
	 * before the include so the JSP's output goes out as HTML.
	 */
	protected void include(String jspFileName, RenderRequest request,
			RenderResponse response) throws IOException,
			PortletException
	{
		response.setContentType("text/html");
		if (mJspDir == null)
		{
			mJspDir = getInitParameter(JSP_DIR_PARM_NAME);
		}
		String fullJspFileName = mJspDir + "/" + jspFileName;
		PortletRequestDispatcher dispatcher
				= getPortletContext().getRequestDispatcher(fullJspFileName);
		dispatcher.include(request, response);
	}

	/**
	 * Runs init before GenericPortlet's dispatch, so the attribute is already set when doView,
	 * doEdit or doHelp runs.
	 */
	protected void doDispatch(RenderRequest request, RenderResponse response) throws PortletException, IOException
	{
		mLogger.fine("");
		init(request, response);
		super.doDispatch(request, response);
	}

	/**
	 * An overload taking a request and response, separate from the Portlet lifecycle init.
	 */
	protected void init(RenderRequest request, RenderResponse response)
	{
		mLogger.fine("");

		// When the preference is absent, nothing is set, so getHelpSystem returns null for this
		// window.
		String helpSystem = request.getPreferences().getValue(HELP_SYSTEM_PREF_NAME, null);
		if (helpSystem != null)
		{
			setAttribute(request, HELP_SYSTEM_PREF_NAME, helpSystem);
		}
	}

	/**
	 * Sets a request attribute, with a name parameterized by a friendly id so we can extract it later
	 * when the portal server was hosting many instances of this class.
	 */

	private static void setAttribute(PortletRequest request, String name, Object value)
	{
		//uses frientlyID to set/get attr
		String aName = request.getProperty(FRIENDLY_ID_ATTR_NAME) + "." + name;                
		// A friendly id of "home" gives "home.HELP_SYSTEM"; if the property is missing, the name
		// becomes "null.HELP_SYSTEM".
		request.setAttribute(aName, value);
	}

	/**
	 * Returns the first attribute, in enumeration order, whose name ends with friendlyId plus "."
	 * plus name, or null if there is none. Because this is a suffix match, "xhome.HELP_SYSTEM"
	 * also matches friendly id "home".
	 */
	private static Object getAttribute(HttpServletRequest request, 
			String friendlyId, String name)
	{	    	
		Object value = null;        
		Enumeration names = request.getAttributeNames();        
		while (names.hasMoreElements()) {            
			String fullName = (String) names.nextElement();            
			if (fullName.endsWith(friendlyId + "." + name)) {                
				value = request.getAttribute(fullName);                
				break;            
			}        
		}        
		return value;    
	}
	public static String getHelpSystem(HttpServletRequest request, 
			String friendlyId)
	{
		return (String) getAttribute(request, friendlyId, HELP_SYSTEM_PREF_NAME);
	}

	public void render(RenderRequest request, RenderResponse response) throws PortletException, IOException
	{            
		PortletSession session = request.getPortletSession();
		// On the first render for this portlet session, clear stale data of this window.
		String been_here = (String) session.getAttribute(response.getNamespace() + "BEEN_HERE", PortletSession.PORTLET_SCOPE);                

		// On the first render for this window in the session, its portlet-scope attributes are
		// cleared; the application scope keeps the HPPContext and PortalInfo that the HPP Login
		// portlet handed on. The marker is set after, so this runs once per window per session.
		if (been_here == null)
		{
			Enumeration e = session.getAttributeNames(PortletSession.PORTLET_SCOPE);
			while(e.hasMoreElements()){                    
				String name = (String) e.nextElement();                    
				if (name != null) {
					session.removeAttribute(name, PortletSession.PORTLET_SCOPE);
				}
			}

			session.setAttribute(response.getNamespace() + "BEEN_HERE" ,"true",  PortletSession.PORTLET_SCOPE);
		}
		// GenericPortlet.render calls doDispatch, so the per-request init above runs after any
		// session clearing.
		super.render(request, response);      
	}
}
