package com.nortafen.hef.portal;

import com.ixrotia.common.website.SessionUtils;
import com.ixrotia.portalbeans.PortalPageContext;
import com.ixrotia.portalbeans.beans.jspbean.JSPView;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteManager;
import com.ixrotia.user.User;
import com.nortafen.hef.portal.preferences.PortalModulePreferences;
import com.nortafen.hef.portal.preferences.PreferencesException;
import com.nortafen.hef.portal.preferences.PreferencesI;
import com.nortafen.hef.portal.preferences.SitePreferences;
import com.garderen.portal.website.enduser.PortalContext;

import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * JSP-backed portal bean that maps its view id to a mode, dispatches to the matching do* hook
 * during pageStart, and reports any failure later in serviceHTML.
 */
public class PortalModule extends JSPView
{

  public void setNamespace(String namespace)
  {
    mNamespace = namespace;
  }

  public String getNamespace()
  {
    return mNamespace;
  }

  /** Helper method namespaces a parameter name with this beans' namespace.    */
  public String getQName(String name)
  {
    // No separator is added: namespace "Foo12" and name "page" give "Foo12page".
    return mNamespace + name;
  }

  public Exception getException()
  {
    return mException;
  }


  /** Constructor sets the namespace from the bean's name and ID. */
  public PortalModule(PortalModuleBean bean, PortalPageContext context, String jspFilename)
  {
    super(bean, context, jspFilename);
    // Name and ID are joined directly, so a bean named "Foo" with ID "12" gets namespace "Foo12".
    setNamespace(bean.getName() + bean.getID());

    mPreferences = new PortalModulePreferences(this);
  }

  /** Overridden for custom processing.  Subclasses should not override this method. */
  public final void pageStart()
  {
    // The module's load, from here until its mode's handler has run, is a usage record of the
    // module performance report.
    HttpSession session = getPortalPageContext().getSession();
    HPPPerformanceLogger.logModuleStartLoad(HPPModuleUtils.getUserName(session), getBean().getName(), session);
    // The base pageStart runs first. Service exceptions are stored rather than thrown, so the page
    // still renders and serviceHTML reports them.
    super.pageStart();
    try
    {
      service(getPortalPageContext().getRequest(), getPortalPageContext().getResponse());
    }
    catch (Exception e)
    {
      mException = e;
    }
    HPPPerformanceLogger.logModuleEndLoad(session);
  }

  /** Overridden for custom processing.  Subclasses should not override this method. */
  public final void serviceHTML()
  {
    // A stored exception is logged and its message is printed before the JSP output.
    if (mException != null)
      handleException(mException);

    super.serviceHTML();
  }

  /**
   *  Determines the current portal user's mode, invoking the appropriate do___ method.
   */
  public void service(HttpServletRequest request, HttpServletResponse response) throws PortalModuleException
  {
    // UNKNOWN_MODE goes to doCustom; the default branch is reached only if a subclass overrides
    // getMode to return another value.
    switch(getMode())
    {
      case VIEW_MODE:
        doView(request, response);
        break;
      case EDIT_MODE:
        doEdit(request, response);
        break;
      case ADMIN_MODE:
        doAdmin(request, response);
        break;
	  case UNKNOWN_MODE:
	  	 doCustom(request, response);
	  	 break;
      default:
        mLogger.warning("Unrecognized mode: " + getMode());
        break;
    }
  }

  /**
   *  When the module is in VIEW (My Portal) mode, this code is executed.
   */
  public void doView(HttpServletRequest request, HttpServletResponse response) throws PortalModuleException
  {
  }

  /**
   *  When the module is in user EDIT mode, this code is executed.  Typically,
   *  consumers see an HTML form here that allows them to alter their preferences
   *  if they so desire.
   */
  public void doEdit(HttpServletRequest request, HttpServletResponse response) throws PortalModuleException
  {
  }

  /**
   *  When the module is in ADMIN (Templating) edit mode, this code is executed.
   */
  public void doAdmin(HttpServletRequest request, HttpServletResponse response) throws PortalModuleException
  {
  }

  /* Stub; does nothing by default. */
  public void doCustomerized(HttpServletRequest request, HttpServletResponse response) throws PortalModuleException
  {
  }

  /* Executed when the view id maps to no known mode; does nothing by default. */
  public void doCustom(HttpServletRequest request, HttpServletResponse response) throws PortalModuleException
  {
  }

  /**
   *  Help-mode hook; currently not invoked.
   */
  private void doHelp(HttpServletRequest request, HttpServletResponse response) throws PortalModuleException
  {
  }

  private boolean isModuleMaximized()
  {
    boolean isMaximized = false;
    // With no "portalContext" request attribute, the module counts as not maximized.
    PortalContext portalContext = (PortalContext)getPortalPageContext().getRequest().getAttribute("portalContext");
    if(portalContext!=null)
    {
      String secondaryPageType = portalContext.getCurrentSecondaryPage().getTemplateFriendlyID();
      if (secondaryPageType.equals("MAXIMIZE") && getMode() == PortalModule.VIEW_MODE)
      {
        isMaximized = true;
      }
    }
    return isMaximized;
  }

  /** Returns the URL to the portal's "view" state. */
  public String getViewURL()
  {
    try
    {
      String returnURL = getBean().getFullViewURL("MY_PORTAL_VIEW");

      boolean isMaximized = false;
      PortalContext portalContext = (PortalContext)getPortalPageContext().getRequest().getAttribute("portalContext");
      if(portalContext!=null)
      {
        String secondaryPageType = portalContext.getCurrentSecondaryPage().getTemplateFriendlyID();
        if (secondaryPageType.equals("MAXIMIZE") && getMode() != PortalModule.EDIT_MODE
             && getMode() != PortalModule.ADMIN_MODE)
        {
          isMaximized = true;
        }
      }
      String isMaxed = getPortalPageContext().getRequest().getParameter("Maxed");
      if(isMaxed != null && isMaxed.equals("false"))
        isMaximized = false;

      if(isMaximized)
      {
        returnURL = returnURL.replaceFirst("template.MAXIMIZE", "template.PAGE");
      }
      return returnURL;
    }
    catch (Exception ex)
    {
      return null;
    }
  }

  /** Returns the URL to the portal's "view" state. */
  public String getViewURL(String viewID)
  {
    try
    {
      String returnURL = getBean().getFullViewURL(viewID);

      boolean isMaximized = false;
      PortalContext portalContext = (PortalContext)getPortalPageContext().getRequest().getAttribute("portalContext");
      if(portalContext!=null)
      {
        String secoundaryPageType = portalContext.getCurrentSecondaryPage().getTemplateFriendlyID();
        if (secoundaryPageType.equals("MAXIMIZE") && getMode() == PortalModule.VIEW_MODE)
        {
          isMaximized = true;
        }
      }
      String isMaxed = getPortalPageContext().getRequest().getParameter("Maxed");
      if(isMaxed != null && isMaxed.equals("false"))
        isMaximized = false;

      if(isMaximized)
      {
        returnURL = returnURL.replaceFirst("template.PAGE", "template.MAXIMIZE");
      }
      else
      {
        returnURL = returnURL.replaceFirst("template.MAXIMIZE", "template.PAGE");
      }
      return returnURL;
    }
    catch (Exception ex)
    {
      return null;
    }
  }

  /** Returns the URL to the portal's "process view" state. */
  public String getProcessViewURL()
  {
    try
    {
      String returnURL = null;
      // The inner catch reports the error through handleException and still returns whatever
      // returnURL held, either null or the URL without the suffix. The outer catch returns null if
      // handleException itself throws.
      try
      {
        // NOTE:  The ID of our view is always "process_view".  You shouldn't change this.
        returnURL = getBean().getFullViewURL(PortalModule.PROCESS_VIEW);


        boolean isMaximized = false;
        PortalContext portalContext = (PortalContext)getPortalPageContext().getRequest().getAttribute("portalContext");
        if(portalContext!=null)
        {
          String secondaryPageType = portalContext.getCurrentSecondaryPage().getTemplateFriendlyID();
          if (secondaryPageType.equals("MAXIMIZE") && getMode() == PortalModule.VIEW_MODE)
          {
            isMaximized = true;
          }
        }
        if(!isMaximized)
        {
          // Makes the next request carry Maxed=false, which getViewURL reads to stay
          // non-maximized. The "&" assumes the URL already has a query string.
          returnURL = returnURL + "&Maxed=false";
        }
      }
      catch (Exception e)
      {
        handleException(e);
      }
      return returnURL;
    }
    catch (Exception ex)
    {
      return null;
    }

  }

  /** Returns the URL to the portal's "edit" state. */
  public String getEditURL()
  {
    return getBean().getFullViewURL("USER_BEAN_EDIT_VIEW");
  }

  /** Returns the URL to the portal's "edit process" state. */
  public String getProcessEditURL()
  {
    return getBean().getFullViewURL("USER_BEAN_EDIT_PROCESS_VIEW");
  }

  /** Returns the URL to the portal's "admin" state. */
  public String getAdminURL()
  {
    return getBean().getFullViewURL("ADMIN_BEAN_EDIT_VIEW");
  }

  /** Returns the URL to the portal's "admin process" state. */
  public String getProcessAdminURL()
  {
    return getBean().getFullViewURL("ADMIN_BEAN_EDIT_PROCESS_VIEW");
  }

  /**
   * Maps the view id to a mode: the two MY_PORTAL/process ids give VIEW, the USER_BEAN ids give
   * EDIT, the ADMIN_BEAN ids give ADMIN, and anything else, null included, gives UNKNOWN_MODE.
   */
  public int getMode()
  {
    // We have a VIEW_MODE for My Portal, a "process_view" which does not appear in the URL in My Portal
    // but is actually a module which (depending on the properties associated to the module) results
    // in VIEW execution or redirection.  Again, there's an EDIT_MODE (invoked when you click the "Edit"
    // link from a consumer portlet under Options), and an ADMIN_MODE for the Edit/Arrange Components
    // templating page.
    int mode = UNKNOWN_MODE;

    String id = getID();
    if ("MY_PORTAL_VIEW".equals(id) || PortalModule.PROCESS_VIEW.equals(id))
    {
      mode = VIEW_MODE;
    }
    else if ("USER_BEAN_EDIT_VIEW".equals(id) || "USER_BEAN_EDIT_PROCESS_VIEW".equals(id))
    {
      mode = EDIT_MODE;
    }
    else if ("ADMIN_BEAN_EDIT_VIEW".equals(id) || "ADMIN_BEAN_EDIT_PROCESS_VIEW".equals(id))
    {
      mode = ADMIN_MODE;
    }
    else
    {
      // Log so we can see the ID that needs to be examined.  Return unknown...
      mLogger.fine("Unrecognized view id '" + id + "'. Returning UNKNOWN_MODE");
    }
    return mode;
  }

  /**
   * The writer is ignored; output goes through println, as in handleException(Exception).
   */
  public void handleException(Exception e, PrintWriter writer)
  {
    handleException(e);
  }

  public void handleException(Exception e)
  {
    mLogger.log(Level.SEVERE, "Exception in module.", e);
    printUserMessage(e);
  }

  /**
   * A PortalModuleException supplies its own user message; any other exception shows the generic
   * text.
   */
  protected void printUserMessage(Exception e)
  {
    String userMsg = "A system error occurred.  Please contact your system administrator.";

    if (e instanceof PortalModuleException)
      userMsg = ((PortalModuleException) e).getUserMessage();

    println("<br>" + userMsg + "<br>");
  }

  /**
   *  Convenience method -- searches for a parameter by first checking the
   *  request, then optionally the session and the folder's meta store,
   *  falling back to the given default value.
   */
  public String getParameter(String name, boolean checkSession, boolean checkMetaStore, String defaultValue)
  {
    // Lookup order is request, then session, then folder property, then default. Only an empty
    // folder property counts as missing; an empty request value is returned as is.
    String value = getPortalPageContext().getRequest().getParameter(name);

    if (value == null && checkSession)
      value = (String) getSessionValue(name);

    if (value == null && checkMetaStore)
    {
      value = getFolder().getProperty(name);
      if (value!=null && value.length()==0)
            value=null;
    }

    if (value == null)
      value = defaultValue;

    return value;
  }

/*
 * Looks up the URL of the page node with the given title.
 */
  public String getPageURL(String pageTitle) throws PortalModuleException
  {
  	String pageURL = null;
  	try
  	{
  		// A missing PortalInfo surfaces as a NullPointerException here, which is wrapped in a
  		// PortalModuleException.
  		pageURL =
  		  PortalInfo.getPortalInfo(getPortalPageContext().getSession()).getNodeUrl(pageTitle);
  	}
  	catch (Exception e)
  	{
  		throw new PortalModuleException("Failed getting MenuNodes from PageContext", e);
  	}
  	return pageURL;
  }
  
 /*
  * For use with preference store
  * @see com.nortafen.hef.portal.preferences.PreferencesI
  */
  public PreferencesI getPreferences()
  {
    return mPreferences;
  }
  
  /**
   * Lazily creates the site preferences for the current user and site.
   */
  public PreferencesI getSitePreferences()
  {
    // Created on first use. On PreferencesException the error is logged and the field stays null,
    // so this call returns null and the next call tries again.
    if (mSitePreferences == null)
    {
      PortalPageContext context = getPortalPageContext();
      User user = context.getCurrentUser();
      String siteID = SessionUtils.getSiteID(context.getSession(),
                                             context.getRequest());
      Site site = SiteManager.getInstance().getSite(siteID);
      try
      {
        mSitePreferences = new SitePreferences(this, site, user);
      }
      catch (PreferencesException e)
      {
        mLogger.log(Level.SEVERE, "Failed to instantiate SitePreferences", e);
      }
    }
    return mSitePreferences;
  }
  
  /**
   * View id that getMode treats as VIEW_MODE and getProcessViewURL builds its URL from.
   */
  public static final String PROCESS_VIEW = "process_view";

  /**
   * Mode values returned by getMode and switched on in service.
   */
  public static final int UNKNOWN_MODE = -1;
  public static final int VIEW_MODE = 0;
  public static final int EDIT_MODE = 1;
  public static final int ADMIN_MODE = 2;

  private static Logger mLogger =
    Logger.getLogger(PortalModule.portalModuleClass == null ? (portalModuleClass = loadClass("com.nortafen.hef.portal.PortalModule")).getName() : PortalModule.portalModuleClass.getName());

  private String mNamespace;
  private Exception mException;

  private PreferencesI mPreferences;
  private PreferencesI mSitePreferences;

  static Class portalModuleClass;

  static Class loadClass(String className) {
     try {
     return Class.forName(className);
     } catch (ClassNotFoundException e) {
     throw new NoClassDefFoundError(e.getMessage());
     }
  }
}
