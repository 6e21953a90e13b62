package com.garderen.portal.website.admin.internal.control;

import com.ixrotia.i18n.format.Formattable;
import com.ixrotia.servlets.GenericServletOutputStream;
import com.ixrotia.site.SiteManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDRegistry;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.website.admin.components.vgn_system_component.SystemComponentConstants;
import com.garderen.portal.website.admin.external.component.ComponentException;
import com.garderen.portal.website.admin.external.control.ActionResponse;
import com.garderen.portal.website.admin.external.control.AdminURL;
import com.garderen.portal.website.admin.external.control.DisplayResponse;
import com.garderen.portal.website.admin.external.control.WindowState;
import com.garderen.portal.website.admin.external.display.DisplayState;
import com.garderen.portal.website.admin.external.display.ListDisplayState;
import com.garderen.portal.website.admin.external.trail.TrailBreadcrumb;
import com.garderen.portal.website.admin.external.trail.TrailMenu;
import com.garderen.portal.website.admin.internal.component.ComponentImpl;
import com.garderen.portal.website.admin.internal.component.ComponentRegistry;
import com.garderen.portal.website.admin.internal.component.DisplayRef;
import com.garderen.portal.website.admin.internal.display.DisplayStateManager;
import com.garderen.portal.website.admin.internal.trail.ActionTrailBreadcrumbImpl;
import com.garderen.portal.website.admin.internal.trail.SearchResultsTrailBreadcrumbImpl;
import com.garderen.portal.website.admin.internal.trail.TrailBreadcrumbImpl;
import com.garderen.portal.website.admin.internal.trail.TrailMenuImpl;
import com.garderen.portal.website.linking.internal.PortalURIFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Implementation of the ActionResponse and DisplayResponse interfaces<BR>
 *<BR>
 *<U>Notes</U>:<BR>
 * - the setContentType() method is ignored once it has been called.  All consequent calls to it on this instance are silently ignored.<BR>
 * - only one of the getOutputStream() and getWriter() methods can be used on a single AdminResponseImpl instance<BR>
 * - once either the getOutputStream() or getWriter() method has been called, calling the other one on the same AdminResponseImpl instance will result in an IllegalStateException being thrown.<BR>
 */
public class AdminResponseImpl
  implements ActionResponse, DisplayResponse
{

  /**
   * the Controller instance that handled this request/respone.
   */
  protected Controller controller;

  /**
   * the HttpServletResponse object that the influences this instance.
   */
  protected HttpServletResponse response;

  /**
   * the AdminRequestImpl instance that this instance is paired with.
   */
  protected AdminRequestImpl request;

  /**
   * a flag indicating that setContentType() has already been called on this instance or not.
   */
  protected boolean contentTypeSet;

  /**
   * the StringWriter object containing the response's content.
   */
  protected StringWriter writer;

  /**
   * the PrintWriter wrapping the java.io.StringWriter instance.
   */
  protected PrintWriter writerWrapper;

  /**
   * the ByteArrayOutputStream object containing the response's content.
   */
  protected ByteArrayOutputStream outputStream;

  /**
   * the ServletOutputStream wrapping the java.io.ByteArrayOutputStream instance.
   */
  protected ServletOutputStream outputStreamWrapper;

  /**
   * a flag indicating if this instance's getOutputStream() method has been called or not.
   */
  protected boolean getOutputStreamCalled;

  /**
   * a flag indicating if this instance's getWriter() method has been called or not.
   */
  protected boolean getWriterCalled;

  /**
   * the base path for all included resources.
   */
  protected static final String BASE_INCLUDE_PATH = "/admin/components/";

  /**
   * a LogWrapper instance for logging.
   */
  private static final LogWrapper LOG;


/**
 * Creates a new "admin console" response instance with the specified HttpServletResponse and AdminRequest instance.
 * The response parameter must not be null, and must be the HttpServletResponse instance that is paired with the 
 * request instance.  The request parameter must not be null.
 * 
 * @param response the HttpServletResponse instance.
 * @param request the AdminRequestImpl instance that was paired with the response parameter.
 * @exception IllegalArgumentException thrown if any of the parameters are null.
 */
  public AdminResponseImpl(HttpServletResponse response, AdminRequestImpl request)
  {
    if (response == null || request == null) 
    {
      // When both arguments are null, the message names only "response".
      throw new IllegalArgumentException("can't create an AdminResponseImpl with a null " + ((response == null) ? "response" : "request") + " parameter.");
    }

    this.response               = response;
    this.request                = request;

    contentTypeSet              = false;
    writer                      = new StringWriter();
    // Autoflush is on, so println/printf/format flush the PrintWriter into the StringWriter.
    writerWrapper               = new PrintWriter(writer, true);
    outputStream                = new ByteArrayOutputStream();
    // The servlet stream wraps only the in-memory byte buffer, so nothing written here reaches the
    // client before flush().
    outputStreamWrapper         = new GenericServletOutputStream(outputStream);
    getOutputStreamCalled       = false;
    getWriterCalled             = false;
  }


/**
 * Adds a reference of the Controller instance that influences this response instance.
 *
 * @param    controller   a Controller instance.
 * @exception IllegalArgumentException thrown if the controller parameter is null.
 */
  protected void setController(Controller controller)
  {
    if (controller == null)
    {
      throw new IllegalArgumentException("can't set a null controller");
    }

    this.controller = controller;
  }


/**
 * Returns the HttpServletResponse instance that influences this instance.
 * 
 * @return the HttpServletResponse instance that influences this instance.
 */
  public HttpServletResponse getResponse()
  {
    return response;
  }

  public AdminURL createEndUserSiteAdminURL(String siteUID)
  {     
    // A null siteUID skips the registry check and is still passed on as the cca_siteUID parameter.
    if (siteUID != null)
    {
      try
      {
        UIDRegistry.getInstance().getObjectFromUID(siteUID);
      }
      catch (UIDException e)
      {
        throw new IllegalArgumentException("the siteUID paramater [" + siteUID + "] is invalid (doesn't match an existing site)");
      }
    }
        
    // All console switches go through the same system-component action, "a_change_console". The
    // cca_* flag parameter added next selects the target.
    AdminURLImpl url = (AdminURLImpl)createActionAdminURL("vgn_system_component", "a_change_console", null);

    url.addParameter("cca_changeToEndUserWebsite", "1");
    url.addParameter("cca_siteUID", siteUID);
  
    return url;   
  }

  public AdminURL _createEndUserSiteAdminURL(String siteUID)
  {
    String siteDNS = "";
  
    if (siteUID != null)
    {
      try
      {
        // A NullPointerException anywhere in this lookup chain, such as getSite() finding no site,
        // is reported as an invalid siteUID.
        siteDNS = SiteManager.getInstance().getSite(siteUID).getDNSName();
      }
      catch (NullPointerException e)
      {
        throw new IllegalArgumentException("the siteUID paramater [" + siteUID + "] is invalid (doesn't match an existing site)");
      }
    }
    // The site URI is built against the current HTTP request.
    return new AdminURLImpl(PortalURIFactory.createSiteURI(request.getRequest(), siteDNS));
  }

  
  public AdminURL createEndUserSystemPageAdminURL(String secondaryPageFriendlyID)
  {
    if (secondaryPageFriendlyID == null)
    {
      throw new IllegalArgumentException("the secondaryPageFriendlyID parameter cannot be null.");
    }

    AdminURLImpl url = (AdminURLImpl)createActionAdminURL("vgn_system_component", "a_change_console", null);

    url.addParameter("cca_changeToEndUserSystemPage", "1");
    url.addParameter("cca_friendlyID", secondaryPageFriendlyID);

    return url;  
  }
  
  
  public AdminURL _createEndUserSystemPageAdminURL(String secondaryPageFriendlyID)
  {
    return new AdminURLImpl(PortalURIFactory.createSystemURI(request.getRequest(), secondaryPageFriendlyID));
  }
  
  public AdminURL createLoginAdminURL()
  {     
    AdminURLImpl url = (AdminURLImpl)createActionAdminURL("vgn_system_component", "a_change_console", null);

    url.addParameter("cca_changeToLogin", "1");
  
    return url;   
  }

  public AdminURL _createLoginAdminURL()
  {     
    AdminURLImpl url = (AdminURLImpl)createDisplayAdminURL("vgn_system_component", "d_login", null);
    url.setIsProcessingLoginRequestFlag();

    return url;   
  }
  
  public AdminURL createLogoutAdminURL()
  {     
    return createActionAdminURL("vgn_system_component", "a_logout", null);
  }
  
  public AdminURL createSiteConsoleAdminURL(String siteUID)
  {
    try
    {
      // siteUID must resolve in the UID registry. An unresolved UID becomes an
      // IllegalArgumentException before any URL is built.
      UIDRegistry.getInstance().getObjectFromUID(siteUID);
    }
    catch (UIDException e)
    {
      throw new IllegalArgumentException("the siteUID paramater [" + siteUID + "] is invalid (doesn't match an existing site)");
    }
    
    AdminURLImpl url = (AdminURLImpl)createActionAdminURL("vgn_system_component", "a_change_console", null);
    
    url.addParameter("cca_changeToSiteConsole", "1");
    url.addParameter("cca_siteUID", siteUID);
  
    return url;   
  }
  
  public AdminURL _createSiteConsoleAdminURL(String siteUID)
  {
    try
    {
      UIDRegistry.getInstance().getObjectFromUID(siteUID);
    }
    catch (UIDException e)
    {
      throw new IllegalArgumentException("the siteUID paramater [" + siteUID + "] is invalid (doesn't match an existing site)");
    }

    AdminURLImpl url = new AdminURLImpl(ControlUtils.getCurrentAdminURL(request), false);
    url.clear();
    // The context ID is set after clear(), so the new value is what the URL carries.
    url.setContextID(siteUID);

    return url;
  }
  
  public AdminURL createServerConsoleAdminURL()
  {     
    AdminURLImpl url = (AdminURLImpl)createActionAdminURL("vgn_system_component", "a_change_console", null);
    
    url.addParameter("cca_changeToServerConsole", "1");

    return url;   
  }
  
  public AdminURL _createServerConsoleAdminURL()
  {     
    AdminURLImpl url = new AdminURLImpl(ControlUtils.getCurrentAdminURL(request), false);
    url.clear();
    // Same pattern as _createSiteConsoleAdminURL, but it uses the server console's context ID and
    // needs no UID check.
    url.setContextID(ConsoleImpl.getServerConsoleContextID());

    return url;   
  }  

/**
 * Convenience method that creates a new AdminURL instance representing a display URL.  The specified component and display IDs
 * will be updated as such, and all parameters in the current AdminRequestImpl's path are cleared.  Additionally, all parameters
 * in the <B>map</B> parameter are added as parameters to the new AdminURL instance.
 * 
 * @param componentID the ID of the component to target.  Must not be null.
 * @param displayID the ID of the display to target, or null for the component's default display.
 * @param parameters the parameters to add to the new AdminURL.
 * @return a new AdminURL instance.
 * @exception IllegalArgumentException thrown if the componentID parameter is null.
 */
  public AdminURL createDisplayAdminURL(String componentID, String displayID, Map parameters)
  {
    if (componentID == null)
    {
      throw new IllegalArgumentException("can't create a display url with a null component ID parameter");
    }

    // The current URL is copied and then cleared, so IDs and parameters are set on a fresh path.
    // Parameters given by the caller are added last so that clear() cannot remove them.
    AdminURLImpl url = new AdminURLImpl(ControlUtils.getCurrentAdminURL(request), false);
    url.clear();
    url.setComponentID(componentID);
    url.setDisplayID(displayID);

    if (parameters != null)
    {
      url.addParameters(parameters);
    }

    return url;
  }


  /**
   * Creates a new shared AdminURL instance representing a display URL.  The specified component and display IDs
   * will be updated as such, and all parameters in the current AdminRequestImpl's path are cleared.  Additionally, all parameters
   * in the <B>parameters</B> Map parameter are added as parameters to the new AdminURL instance.
   * <p/>
   * The given display state is stored for the target component and display.
   *
   * @param componentID   the ID of the component to target.  Must not be null.
   * @param displayID     the ID of the display to target, or null for the component's default display.
   * @param parameters    the parameters to add to the new AdminURL.
   * @param displayState  The new target AdminConsole's new display state
   * @return a new AdminURL instance.
   *
   */
  public AdminURL createSharedDisplayURL(String componentID,
                                         String displayID,
                                         Map parameters,
                                         DisplayState displayState)
  {
    // Add the specified display state to the admin session
    DisplayStateManager.getInstance().putDisplayState(request,
                                                      componentID,
                                                      displayID,
                                                      displayState);

    // Let's create and return the url so that is points to the display ...
    return createDisplayAdminURL(componentID, displayID, parameters);
  }


  /*********************************************************************************************
   * Create a display link relative to the current component or other component,
   * depending on the target display ID passed in. The resulting url will
   * always target a display in the hierarchy.
   *
   * If no relative or absolute component with the specified display is found,
   * create a URL to the current component and return that.
   *
   * @param displayID  The target display ID to create the link to.
   * @param parameters The map of parameters that this link should have
   * @return           AdminURL instance that points to a display in the hierarchy.
   *********************************************************************************************/
  public AdminURL createRelativeDisplayAdminURL(String displayID, Map parameters)
  {
    AdminURL adminUrl = null;

    // A ComponentException from getComponent() or getDisplayRef() lands in the outer catch. That
    // catch targets the current component's default display.
    try
    {
      /* Determine the current component id. If successful, fetch the component's
       * implementation instance.
       */
      String currentComponentID = request.getComponentID();
      // Every branch below assigns adminUrl, or createDisplayAdminURL throws
      // IllegalArgumentException when the component ID it gets is null.
      ComponentImpl currentComponent = ComponentRegistry.getInstance()
                                                        .getComponent(currentComponentID);

      /* Attempt to find a display within this component with the displayID given.
       * If one is found, then we know that the desire is to targted the current
       * component.
       */
      try
      {
        // Called only for its ComponentException, which tells whether the current component owns
        // displayID. The return value is not used.
        currentComponent.getDisplay(displayID);

        // The current component has a display with the given displayID, so we'll target the
        // current component
        adminUrl = createDisplayAdminURL(currentComponent.getUID(), displayID, parameters);
      }
      catch (ComponentException ce)  /* The current component didnt have a display with displayID, so ... */
      {
        /* Lets look our display to component registry to see if we can find
         * the component with the target displayID
         */
        DisplayRef displayRef = currentComponent.getDisplayRef(displayID);

        /* If successful, crate a display URL. Otherwise, create a link
         * to the current component (which will go to the default display).
         */
        if (null != displayRef)
          adminUrl = createDisplayAdminURL(displayRef.getComponentID(),
                                           displayRef.getDisplayID(),
                                           parameters);
        else
          adminUrl = createDisplayAdminURL(currentComponent.getUID(),
                                           null,
                                           parameters);
      } /* Current component didnt have a display with displayID.
         * We either found some other component in the hierarchy
         * with the givien displayID or we are using the current
         * component at this point.
         */
    } catch (ComponentException ce) /* an error occurred trying to retrieve the
                                     * component or display objects.
                                     */
    {
      /* We couldn't find a component with the desired displayID, so
       * simply use the current component id.
       */
       adminUrl = createDisplayAdminURL(request.getComponentID(),
                                        null,
                                        parameters);
    } /* end catch (ComponentException ce) */

    // Never null when reached, because createDisplayAdminURL either returns a new URL or throws.
    return adminUrl;
  } /* end createRelativeDisplayAdminURL(.., ..) */


/**
 * Creates a new AdminURL instance representing an action URL (an AdminURL instance with a non-empty "aid/<action_id>/" block in it).
 * The specified component, action IDs and parameters will be updated as such in the new AdminURL instance.  Additionally, all 
 * parameters in the <B>map</B> parameter are added as parameters to the new AdminURL instance.
 * 
 * @param componentID the ID of the component to target.  Must not be null.
 * @param actionID the ID of the action to target.  Must not be null.
 * @param parameters the parameters to add to the new AdminURL.
 * @return a new AdminURL instance.
 * @exception IllegalArgumentException thrown if the componentID or actionID parameters are null.
 */
  public AdminURL createActionAdminURL(String componentID, String actionID, Map parameters)
  {
    if (componentID == null || actionID == null)
    {
      // When both IDs are null, the message names only the component.
      throw new IllegalArgumentException("can't create an action url with a null " + ((componentID == null) ? "component" : "action") + " ID parameter");
    }

    AdminURLImpl url = new AdminURLImpl(ControlUtils.getCurrentAdminURL(request), false);
    url.clear();
    url.setComponentID(componentID);
    url.setActionID(actionID);

    if (parameters != null)
    {
      url.addParameters(parameters);
    }

    return url;
  }
  
  
  /**
   * Creates a new AdminURL instance representing an action URL (an AdminURL instance with a non-empty "aid/<action_id>/" block in it)
   * relative to the current component.
   * The specified action IDs and parameters will be updated in the new AdminURL instance, plus all 
   * parameters in the <B>parameters</B> Map parameter are added as parameters to the new AdminURL instance.
   * 
   * @param actionID the ID of the action to target.  Must not be null.
   * @param parameters the parameters to add to the new AdminURL.
   * @return a new AdminURL instance.
   * @exception IllegalArgumentException thrown if the componentID or actionID parameters are null.
   */
    public AdminURL createRelativeActionAdminURL(String actionID, Map parameters)
    {
      // If the request has no current component ID, createActionAdminURL rejects the null and
      // throws IllegalArgumentException.
      return createActionAdminURL(request.getComponentID(), actionID, parameters);
    }  

/**
 * Convenience method that creates a new AdminURL instance representing a display URL.  The specified component and display IDs
 * will be updated as such, and all parameters in the current AdminRequestImpl's path are cleared, before the map parameter's
 * values are appended to the AdminURL object.
 * 
 * @param displayID the ID of the display to target.  Must not be null.
 * @param parameters the parameters to add to the new AdminURL instance.
 * @return a new AdminURL instance.
 * @exception IllegalArgumentException thrown if the displayID parameter is null.
 */
  public AdminURL createSystemDisplayAdminURL(String displayID, Map parameters)
  {
    if (displayID == null)
    {
      throw new IllegalArgumentException("can't create a system display url with a null display ID");
    }

    // Identical to createDisplayAdminURL except that the component is fixed to the system
    // component and a display ID is required.
    AdminURLImpl url = new AdminURLImpl(ControlUtils.getCurrentAdminURL(request), false);
    url.clear();
    url.setComponentID("vgn_system_component");
    url.setDisplayID(displayID);

    if (parameters != null)
    {
      url.addParameters(parameters);
    }

    return url;
  }
  

  /**
   * Creates an AdminURL object to an online help page for the specified help context
   * (e.g. "server:newversion"), using the system component's help files.
   * 
   * @param helpContext the help context.
   * @return an AdminURL object pointing to the specified help context. 
   */
  public AdminURL createHelpAdminURL(String helpContext)
  {
    // A null component ID makes the help path use the system component's help files.
    return createHelpAdminURL(helpContext, null);
  }

  /**
   * Creates an AdminURL object to an online help page for the specified help context
   * (e.g. "server:newversion"), using the help files of the given component, or of the
   * system component if the component ID is null.
   * 
   * @param helpContext the help context.
   * @param componentID the associated component ID.
   * @return an AdminURL object pointing to the specified help context. 
   */
  public AdminURL createHelpAdminURL(String helpContext, String componentID)
  {
    if (helpContext == null)
    {
      throw new IllegalArgumentException("helpContext parameter cannot be null.");
    }

    AdminURLImpl url = new AdminURLImpl(ControlUtils.getCurrentAdminURL(request), false);
    url.clear();
    // The servlet path is removed so that the help path is built from what remains of the current
    // URL.
    url.setServletPath(null);

    /* update for component specific help. */
    StringBuffer buffer = new StringBuffer(100);
    // The servlet path was nulled just before, so the help resource hangs directly off the
    // remaining URL followed by BASE_INCLUDE_PATH, not off the admin servlet path.
    buffer.append(url.toString()).append(BASE_INCLUDE_PATH);

    /* collapse the first "//" in the built path into a single "/" */
    int slashLocation = buffer.indexOf("//");
    //if slashLocation is -1, len is 1, but that is OK because if slashLocation is -1, then the ensuing replace() will not be called
    int len = slashLocation + 2;
    if (slashLocation > -1)
    {
      //replace the "//" from slashLocation to len with "/"
      buffer.replace(slashLocation, len, "/"); 
    }

    if (componentID != null)
    {
      buffer.append(componentID);
    }
    else
    {
      buffer.append("vgn_system_component");
    }

    // The help context is appended as given, after "topic=".
    buffer.append("/help/wwhelp.jsp?context=help&topic=").append(helpContext);

    // A URL built from a string is not tied to the admin URL structure. The window state set below
    // controls how it opens.
    AdminURL helpURL = new AdminURLImpl(buffer.toString());

    String windowName = "WWHFrame";
    // The fixed name "WWHFrame" makes every help link target the same 800x600 window rather than
    // opening a new one each time.
    WindowState windowState = createWindowState(windowName, null, 800, 600, "scrollbars=yes,resizable", true, "window");
    helpURL.setWindowState(windowState);

    return helpURL;
  }


/**
 * Convenience method that creates an AdminURL instance whose URL value is the string parameter.
 * 
 * @param externalURL the external URL the returned AdminURL instance should represent.  Must be non-null.
 * @return an AdminURL instance whose URL value is the specified parameter.
 * @exception IllegalArgumentException thrown if the externalURL parameter is null.
 */
  public AdminURL createExternalAdminURL(String externalURL)
  {
    if (externalURL == null) 
    {
      throw new IllegalArgumentException("can't create an external url with a null externalURL parameter");
    }

    return new AdminURLImpl(externalURL);
  }


/**
 * Creates a WindowState instance, used to configure an AdminURL to be openned in its own window (pseudo or otherwise).
 * The URL for the AdminURL instance that uses this WindowState instance is taken from the AdminURL instance "this" WindowState instance is associated with.
 * 
 * @param windowName the name of the window used to link the window with subsequent (future) AdminURLs.
 * @param frameName the name of a frame that should be targeted by a legacy AdminURL instance.
 * @param width The desired width in pixels.
 * @param height The desired height in pixels.
 * @param chromeSpec A string representation of what chrome elements to activate in the window.
 * @param isDetached A bool defining whether to spawn a new detached window or not.
 * @param opener Window that spawned this window.
 * @return a WindowState instance.
 */
  public WindowState createWindowState(String windowName, String frameName, int width, int height, String chromeSpec, boolean isDetached, String opener)
  {
    return new WindowStateImpl(windowName, frameName, width, height, chromeSpec, isDetached, opener);
  }

  
/**
 * Creates a TrailBreadcrumb instance for the trail with the specified parameters.  The css parameter is ignored.
 * 
 * @param title the Formattable title of the breadcrumb.
 * @param componentID the target component ID.
 * @param displayID the target display ID.
 * @param extraParameters the map of parameters that should be associated with the breadcrumb.
 * @param css css stylesheet
 * @return the TrailBreadcrumb instance.
 * @deprecated Use createTrailBreadcrumb that doesn't take css
 */
  public TrailBreadcrumb createTrailBreadcrumb(Formattable title, String componentID, String displayID, Map extraParameters, String css)
  {
    // The css argument is dropped.
    return createTrailBreadcrumb(title, componentID, displayID, extraParameters);
  }
  

  /**
   * Creates a TrailBreadcrumb instance for the trail with the specified parameters.
   *
   * @param title the Formattable title of the breadcrumb.
   * @param componentID the target component ID.
   * @param displayID the target display ID.
   * @param extraParameters the map of parameters that should be associated with the breadcrumb.
   * @return the TrailBreadcrumb instance.
   */
  public TrailBreadcrumb createTrailBreadcrumb(Formattable title, String componentID, String displayID, Map extraParameters)
  {
    return new TrailBreadcrumbImpl(title, componentID, displayID, extraParameters);
  }


/**
 * Creates an action TrailBreadcrumb instance for the trail with the specified parameters.
 * 
 * @param title the Formattable title of the breadcrumb.
 * @param componentID the target component ID.
 * @param actionID the ID of the action to target on the target component.
 * @param extraParameters the map of parameters that should be associated with the breadcrumb.
 * @return the TrailBreadcrumb instance.
 */
  public TrailBreadcrumb createActionTrailBreadcrumb(Formattable title, String componentID, String actionID, Map extraParameters)
  {
    return new ActionTrailBreadcrumbImpl(title, componentID, actionID, extraParameters);
  }

  /**
   * Creates a search results TrailBreadcrumb instance for the trail with the specified parameters.  The css parameter is ignored.
   * 
   * @param title the Formattable title of the breadcrumb.
   * @param componentID the target component ID.
   * @param displayID the target display ID.
   * @param extraParameters the map of parameters that should be associated with the breadcrumb.
   * @param css css string
   * @return the TrailBreadcrumb instance.
   * 
   * @deprecated Use the version without a css parameter
   */
  public TrailBreadcrumb createSearchResultsTrailBreadcrumb(Formattable title, String componentID, String displayID, Map extraParameters, String css)
  {
    // The css argument is dropped.
    return createSearchResultsTrailBreadcrumb(title, componentID, displayID, extraParameters);
  }

  /**
   * Creates a search results TrailBreadcrumb instance for the trail with the specified parameters.
   *
   * @param title the Formattable title of the breadcrumb.
   * @param componentID the target component ID.
   * @param displayID the target display ID.
   * @param extraParameters the map of parameters that should be associated with the breadcrumb.
   *
   * @return the TrailBreadcrumb instance.
   */
  public TrailBreadcrumb createSearchResultsTrailBreadcrumb(Formattable title, String componentID, String displayID, Map extraParameters)
  {
    // Unlike the other breadcrumbs, this one is built with the current request.
    return SearchResultsTrailBreadcrumbImpl.createSearchResultsTrailBreadcrumbImpl(request, title, componentID, displayID, extraParameters);
  }


/**
 * Creates a new, empty TrailMenu object to which TrailMenuItems can be added.
 * 
 * @return the new TrailMenu object.
 */
  public TrailMenu createTrailMenu()
  {
    return new TrailMenuImpl();
  }


  /**
    * Creates a Trail menu with the help trail menu item pre-filled.
    * <br><br>
    * This is the same as calling createHelpTrailMenu(String, String) with a null component ID.
    *
    * @see TrailMenu
    * @see #createHelpAdminURL
    *
    * @param helpContext the help context.
    * @return the new TrailMenu object containing one TrailMenuItem for displaying contextual help.
    */
  public TrailMenu createHelpTrailMenu(String helpContext)
  {
    return createHelpTrailMenu(helpContext, null);
  }


  /**
   * Creates a Trail menu with the help trail menu item pre-filled, for the specified component ID.
   *
   * @see TrailMenu
   * @see #createHelpAdminURL
   *
   * @param helpContext   the help context.
   * @param componentID   the associated component ID.
   * @return the new TrailMenu object containing one TrailMenuItem for displaying contextual help.
   */
  public TrailMenu createHelpTrailMenu(String helpContext, String componentID)
  {
    // The menu is new and empty, so the help item inserted at index 0 is its only item.
    TrailMenu trailMenu = createTrailMenu();

    /* Only one item; let's add it to the front of the list of menu items. */
    trailMenu.addHelpTrailMenuItem(0,
                                 "help_menu_item_id",
                                 SystemComponentConstants.HELP_TRAIL_MENU_ITEM_TITLE,
                                 helpContext,
                                 componentID);

    return trailMenu;
  }

  /**
   * Resets the AdminDisplay's display state object.  If the target display object has no display state or does not have
   * a display state that extends ListDisplayState, this method makes no changes to the display state.
   * 
   * @param displayID the ID of the display to reset the list state for; nothing is done if it is null.
   */
  public void resetListState(String displayID)
  {
    // A null displayID makes this method do nothing.
    if (displayID != null)
    {
      try
      {   
        // Any exception, including a missing component or display state, is swallowed, and the
        // call becomes a no-op.
        DisplayState ds = DisplayStateManager.getInstance().getDisplayState(request, request.getComponentID(), displayID);

        // A null state fails instanceof, so displays without a state are left alone.
        if (ds instanceof ListDisplayState)
        {
          ((ListDisplayState)ds).setResetListStateFlag();
        }
      }
      catch (Exception e)
      {}
    }
  }


/**
 * Sets the content type for the response.
 * 
 * @param contentType the MIME type
 */
  public void setContentType(String contentType)
  {
    // only set the content to a non-null value if it has never been called on this AdminResponseImpl instance before.
    if (!contentTypeSet && (contentType != null))
    {
      // Only the first non-null type reaches the real response. Null calls do not use up the one
      // allowed call.
      response.setContentType(contentType);
      contentTypeSet = true;
    }
  }


  /**
   * Returns the ServletOutputStream instance written to.
   * <P>
   * Note that this cannot be used once getWriter() has been called on this instance.
   * 
   * @return the ServletOutputStream instance written to.
   * @exception IllegalStateException thrown if getWriter() has already been called on the AdminResponseImpl instance.
   */
  public ServletOutputStream getOutputStream()
  {
    // WARNING.  NEVER change the outputStreamWrapper and writerWrapper objects to point to something else.
    // Doing so will cause the response to get out of synch.

    if (getWriterCalled)
    {
      throw new IllegalStateException("This response's getWriter() method has already been called.");
    }

    // The flag is set only after the check passes, so a rejected call leaves the state unchanged.
    // Repeated calls return the same wrapper object.
    getOutputStreamCalled = true;

    return outputStreamWrapper;
  }


  /**
   * Returns the PrintWriter instance written to.
   * <P>
   * Note that this cannot be used once getOutputStream() has been called on this instance.
   * 
   * @return the PrintWriter instance written to.
   * @exception IllegalStateException thrown if getOutputStream() has already been called on the AdminResponseImpl instance.
   */
  public PrintWriter getWriter()
  {
    // WARNING.  NEVER change the outputStreamWrapper and writerWrapper objects to point to something else.
    // Doing so will cause the response to get out of synch.

    if (getOutputStreamCalled)
    {
      throw new IllegalStateException("This response's getOutputStream() method has already been called.");
    }

    // Mirrors getOutputStream(). Once set, getOutputStream() throws for the life of this instance.
    getWriterCalled = true;

    return writerWrapper;
  }

/**
 * Includes the content of the resource indicated by the component-relative path into the current response.
 * The path is resolved as BASE_INCLUDE_PATH + the current component ID + "/" + path.
 * 
 * @param path the path to the resource to be included, relative to the current component.
 * 
 * @exception ServletException thrown if there was a problem servicing the include to the location.
 * @exception IOException thrown if there is a problem reading the resource's content.
 * @exception IllegalStateException thrown if no controller has been set.
 */
  public void include(String path)
               throws ServletException, IOException
  {
    // include() needs the servlet context, which is reached only through the controller, so
    // setController() must run first.
    if (controller == null)
    {
      throw new IllegalStateException("a controller instance must be set via the setController() method before calling include()");
    }

    // The path is built without checks. For component "foo" and path "edit.jsp" the result is
    // "/admin/components/foo/edit.jsp".
    String includePath = BASE_INCLUDE_PATH + request.getComponentID() + "/" + path;
    // The request's hashCode groups log lines from several includes made during the same request.
    LOG.debug("include [" + request.getRequest().hashCode() + "]: attempting to include '" + includePath + "'.");

    RequestDispatcher rd = controller.getServletContext().getRequestDispatcher(includePath);
    // Output from the included resource goes through the wrapper into this instance's StringWriter
    // or ByteArrayOutputStream, not to the client. It reaches the real response only when flush()
    // runs. Header, status, cookie, redirect and error calls made by the included resource are
    // dropped by the wrapper.
    rd.include(request.getRequest(), new AdminServletResponseWrapper(this));
  }


  /**
   * Commits the buffered content to the real response.
   * This method will call the real response's getOutputStream() or getWriter() method, and write out the result.
   * 
   * @exception ServletException declared for callers of the servlet API.
   * @exception IOException thrown if there is a problem writing the content to the real response.
   */
  public void flush()
              throws ServletException, IOException
  {
    // WARNING.  NEVER change the outputStreamWrapper and writerWrapper objects to point to something else.
    // Doing so will cause the response to get out of synch.

    if (getOutputStreamCalled)
    {
      // The wrapper is flushed first so that every byte written through it is in outputStream
      // before toByteArray() copies the content.
      outputStreamWrapper.flush();
      response.getOutputStream().write(outputStream.toByteArray());
    }
    else
    {
      writer.flush();
      response.getWriter().print(writer.toString());
    }
  }
  
  
/**
 * AdminServletResponseWrapper
 *
 * A custom HttpServletResponseWrapper that manages a single AdminResponse for the admin module's HTML response content.
 */
  private static class AdminServletResponseWrapper extends HttpServletResponseWrapper
  {

  /**
   * a static LogWrapper object
   */
  private static final LogWrapper LOG_WRAPPER;

  /**
   * the AdminResponseImpl instance that this instance operates on.
   */
    private AdminResponseImpl adminResponse = null;

  
/**
 * Creates a new AdminServletResponseWrapper instance which operates on the admin response passed in.
 * 
 * @param adminResponse a AdminResponseImpl instance that this instance operates on.
 */ 
    public AdminServletResponseWrapper(AdminResponseImpl adminResponse)
    {
      // Any method not overridden here, such as locale or character encoding, still goes straight
      // to the real response.
      super(adminResponse.getResponse());
      this.adminResponse = adminResponse;
    }


/**
 * Not supported by this instance.
 */
    public void flushBuffer()
    {
      // Only this instance's flush() moves content to the client, so an included resource cannot
      // commit the response early.
      LOG_WRAPPER.debug("flushBuffer: method not supported by this response wrapper. Only the " +
                       "controller servlet is allowed to flush the response.");
    }


/**
 * Returns zero because this implementation of the HttpServletResponse interface does not use a buffer.
 * 
 * @return zero because this method does nothing.
 */
    public int getBufferSize()
    {
      // There is no servlet buffer to report. Content is held in memory until flush().
      return 0;
    }


/**
 * Returns the ServletOutputStream instance to write data to for this response wrapper.
 * 
 * @return the ServletOutputStream instance to write data to for this response wrapper.
 */
    public ServletOutputStream getOutputStream()
    {
      return adminResponse.getOutputStream();
    }


/**
 * Returns the PrintWriter instance to write data to for this response wrapper.
 * 
 * @return the PrintWriter instance to write data to for this response wrapper.
 */
    public PrintWriter getWriter()
    {
      return adminResponse.getWriter();
    }


/**
 * Returns false because the AdminResponseImpl instance is never committed until the Controller servlet commits it.
 * 
 * @return false
 */
    public boolean isCommitted()
    {
      // Always reporting "not committed" lets included resources keep writing and setting the
      // content type even after earlier output.
      return false;
    }


/**
 * Not supported by this interface implementation.
 */
    public void reset()
    {
      LOG_WRAPPER.debug("reset: method not supported by this response wrapper.");
    }


/**
 * Not supported by this interface implementation.
 */
    public void resetBuffer()
    {
      LOG_WRAPPER.debug("resetBuffer: method not supported by this response wrapper.");
    }


/**
 * Not supported by this interface implementation.
 */
    public void setBufferSize(int size)
    {
      LOG_WRAPPER.debug("setBufferSize: method not supported by this response wrapper.");
    }


/**
 * Not supported by this interface implementation.
 */
    public void setContentLength(int len)
    {
      LOG_WRAPPER.debug("setContentLength: method not supported by this response wrapper.");
    }


/**
 * Sets the content type for the AdminResponseImpl instance.
 * 
 * @param type the content type.
 */
    public void setContentType(String type)
    {
      // This routes through the first-call-wins rule, so a content type set by an included
      // resource is ignored once one has been set.
      adminResponse.setContentType(type);
    }


/**
 * Not supported by this interface implementation.
 */
    public void addCookie(Cookie cookie)
    {
      LOG_WRAPPER.debug("addCookie: method not supported by this response wrapper.");
    }


/**
 * Delegates to the underlying HttpServletResponse.
 */
    public boolean containsHeader(String name)
    {
      // This reads the real response, while setHeader/addHeader here are dropped. A header that an
      // included resource tried to set therefore never shows up here.
      return adminResponse.getResponse().containsHeader(name);
    }


/**
 * Delegates to the underlying HttpServletResponse.
 */
    public String encodeURL(String url)
    {
      return adminResponse.getResponse().encodeURL(url);
    }


/**
 * Delegates to the underlying HttpServletResponse.
 */
    public String encodeRedirectURL(String url)
    {
      return adminResponse.getResponse().encodeRedirectURL(url);
    }


/**
 * Same as encodeURL(String).
 */
    public String encodeUrl(String url)
    {
      // The old-style name forwards to encodeURL so that both spellings reach the real response
      // the same way.
      return encodeURL(url);
    }


/**
 * Same as encodeRedirectURL(String).
 */
    public String encodeRedirectUrl(String url)
    {
      // The old-style name forwards to encodeRedirectURL so that both spellings reach the real
      // response the same way.
      return encodeRedirectURL(url);
    }


/**
 * Not supported by this interface implementation.
 */
    public void sendError(int sc, String msg)
                  throws IOException
    {
      // The status code and message are discarded, and the request carries on rendering as normal.
      // This is only visible in the debug log.
      LOG_WRAPPER.debug("sendError(int, String): method not supported by this response wrapper.");
    }


/**
 * Not supported by this interface implementation.
 */
    public void sendError(int sc)
                  throws IOException
    {
      LOG_WRAPPER.debug("sendError(int): method not supported by this response wrapper.");
    }


/**
 * Not supported by this interface implementation.
 */
    public void sendRedirect(String location)
                      throws IOException
    {
      LOG_WRAPPER.debug("sendRedirect: method not supported by this response wrapper.");
    }


/**
 * Not supported by this interface implementation.
 */
    public void setDateHeader(String name, long date)
    {
      LOG_WRAPPER.debug("setDateHeader: method not supported by this response wrapper.");
    }


/**
 * Not supported by this interface implementation.
 */
    public void addDateHeader(String name, long date)
    {
      LOG_WRAPPER.debug("addDateHeader: method not supported by this response wrapper.");
    }


/**
 * Not supported by this interface implementation.
 */
    public void setHeader(String name, String value)
    {
      LOG_WRAPPER.debug("setHeader: method not supported by this response wrapper.");
    }


/**
 * Not supported by this interface implementation.
 */
    public void addHeader(String name, String value)
    {
      LOG_WRAPPER.debug("addHeader: method not supported by this response wrapper.");
    }


/**
 * Not supported by this interface implementation.
 */
    public void setIntHeader(String name, int value)
    {
      LOG_WRAPPER.debug("setIntHeader: method not supported by this response wrapper.");
    }


/**
 * Not supported by this interface implementation.
 */
    public void addIntHeader(String name, int value)
    {
      LOG_WRAPPER.debug("addIntHeader: method not supported by this response wrapper.");
    }


/**
 * Not supported by this interface implementation.
 */
    public void setStatus(int sc)
    {
      LOG_WRAPPER.debug("setStatus(int): method not supported by this response wrapper.");
    }


/**
 * Not supported by this interface implementation.
 */
    public void setStatus(int sc, String sm)
    {
      LOG_WRAPPER.debug("setStatus(int, String): method not supported by this response wrapper.");
    }


  /**
   * this class' main initializer.
   */
    static
    {
      // The logger is created once, when the class is loaded.
      LOG_WRAPPER = new LogWrapper(AdminServletResponseWrapper.class, "com.garderen.portal.website.admin.internal.control.AdminResponseImpl$AdminServletResponseWrapper");
    }

  } // end class AdminServletResponseWrapper

  
  
  /**
   * this class' main initializer.
   */
  static
  {
    // The logger is created once, when the class is loaded, before any instance can log.
    LOG = new LogWrapper(AdminResponseImpl.class, "com.garderen.portal.website.admin.internal.control.AdminResponseImpl");
  }

}
