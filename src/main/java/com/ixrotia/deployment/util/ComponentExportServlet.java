package com.ixrotia.deployment.util;

import com.ixrotia.common.Props;
import com.ixrotia.common.website.EndUserUtils;
import com.ixrotia.common.website.EntityUtils;
import com.ixrotia.common.website.ErrorMessage;
import com.ixrotia.common.website.RedirectUtils;
import com.ixrotia.common.website.SessionUtils;
import com.ixrotia.deployment.AbstractComponentArchive;
import com.ixrotia.deployment.ArchiveException;
import com.ixrotia.deployment.ComponentArchiveCarrier;
import com.ixrotia.deployment.ComponentDeploymentManager;
import com.ixrotia.deployment.DeploymentException;
import com.ixrotia.deployment.DescriptorID;
import com.ixrotia.servlets.stackable.ServletDispatcherServlet;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniqueIDFactory;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistry;
import com.ixrotia.user.User;
import com.garderen.portal.log.LogWrapper;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Simple servlet for handling generation of external archives for export.
 * General request would look like <br><pre>
 * &lt;url to servlet&gt;?uid=<i>UIDofContent</i>
 * </pre><br>where UIDofContent is the unique ID of the content to be output.
 * This URL would be generated so to produce a link the user may click on.
 * 
 * <p>Alternately, a collection of objects or object descriptors
 * may be specified to be included in the export archive.  When sent in this fashion,
 * the objects or descriptors may be resident in the session or within a bound collection.
 * The request be of the form:<br>
 * <pre>
 * &lt;url to servlet&gt;?sessionKey=<i>SessionAttributeName</i>
 * </pre><br>The attribute in the session must be one of the following:
 * <li>A String UID.
 * <li>A DescriptorID.
 * <li>A SelfExporting object.
 * <li>A Collection consisting of any of the above, as well as arrays.
 * 
 * <p>An optional {@link #SELF_DEPLOYABLE} parameter is additionally available to
 * indicate whether the archive should be output in a supported format or the export
 * objects should be explictly handled.  It is given as 'Y' or 'N'.
 * 
 * <p>This servlet can be aliased so that the URL for content will not contain any
 * explicit references to the servlet program name.  To operate this way, the
 * {@link #useAliasURL} method must be invoked on this class prior to content
 * retrieving.
 * 
 */
public class ComponentExportServlet extends HttpServlet {
    
    private static final LogWrapper LOG = 
            new LogWrapper( ComponentExportServlet.class, 
                            "com.ixrotia.deployment.util");
    
    // The alias to use if that option is used to generate URLs
    // i.e. /export/kuzbdfjglksdflsxlrd?uid=11231
    private static boolean aliased = false;
    
    /** The name of the servlet.*/
    public static final String SERVLET_NAME = "export";

    /** Parameter name.  One or more UID strings which
     *  specify the export objects.  When output,
     *  the components associated to the specified UIDs should be output.
     */
    public static final String UID_PARAM_NAME = "uid";
    
    /** Parameter name for accessing from the session.  Some key within the session
     *  which can be used to fetch the objects for data extraction.  This is the suggested
     *  method of data transfer for large amounts of data as the use of a UID string is
     *  not practical.  This could reference any object in the session so long as the
     *  the object is of a legal type: UID string, collection, array, etc.
     */
    public static final String SESSION_PARAM_NAME = "sessionKey";

    /** Parameter name.  This is a 'Y' or 'N' flag indicating whether the export archive should be
     *  arranged in a self-deployable fashion.  That is to say that the archive should be output
     *  in a manner that is supported by the Import facilities.
     */
    public static final String SELF_DEPLOYABLE = "selfdeployable";
    
    /**
    * Indicates the archive should be generated in the raw vignette-internal path.  This
    * method should be used when testing the individual export of components -- i.e. during
    * development of customized components.
    */
    public static final int OUTPUT_SIMPLE_CAR = 1;
    
    /**
    * In general, this is the default archive form for components. Self-sufficient archives are
    * components that are wrapped to be able to be deployed onto a platform.
    */
    public static final int OUTPUT_SELF_SUFFICIENT = 2;

    // -- Invoked methods --
    
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        export(request, response);
    }
    protected void doPost(HttpServletRequest request, HttpServletResponse response) 
    throws ServletException, IOException {
        export(request, response);
    }
    
    // -- Operating code --
    
    private void export(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        // Set before the authorization check, so the 403 response carries this content type as
        // well.
        response.setContentType("application/octet-stream");
        
        // Authorization enforcement 
        // Checking of system admin or site console permissions
        HttpSession session = request.getSession();
        boolean authorized = false;
        User user = null;
        Site site = null;
        // request.getSession() with no argument creates a session when needed. Without a current
        // user, authorized stays false and the request is refused.
        if (session != null) {
            user = SessionUtils.getCurrentUser(session);
            String siteUID = SessionUtils.getSiteID(session, request);
            site = SiteManager.getInstance().getSite(siteUID);
            if (user != null){
                // Allowed users are system administrators, or users with site console access to
                // the site tied to this session and request.
                authorized = EntityUtils.isSystemAdminUser(user) 
                             || EndUserUtils.canUserAccessSiteConsole(user, site);
            }
        }
        // The request is refused with status 403 and no body, before any UID lookup or session
        // read.
        if (!authorized) {
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        List objectList = getObjectList(request, response);
        // null means getObjectList has already redirected to the error page, so nothing more may
        // be written. An empty list is possible when the session holds only empty arrays; the
        // response then ends with no body.
        if ((objectList == null) || (objectList.isEmpty())) {
            return;
        }
        // A user who is not a system administrator may export only the session's site and the
        // objects that site holds; any other requested object refuses the request with status 403.
        if (!EntityUtils.isSystemAdminUser(user)) {
            for (Iterator i = objectList.iterator(); i.hasNext();) {
                Object o = i.next();
                if ((o instanceof UniquelyIdentifiable) && !site.getUID().equals(((UniquelyIdentifiable)o).getUID())
                        && !site.contains(((UniquelyIdentifiable)o).getUID())) {
                    response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                    return;
                }
            }
        }
        // User has successfully authenticated and the objects to export have been resolved -
        // produce the archive.
        String selfDeployableString = request.getParameter(SELF_DEPLOYABLE);
        
        // A missing value, or any value other than "Y" (case-insensitive), gives the simple
        // archive. The getExportURL overloads without an output type send "Y".
        int output = OUTPUT_SIMPLE_CAR;
        if (selfDeployableString != null) {
            output = (selfDeployableString.equalsIgnoreCase("Y"))? 
                                        OUTPUT_SELF_SUFFICIENT : OUTPUT_SIMPLE_CAR;
        }
        // The stream is fetched only after every redirect path has been passed, because
        // getObjectList must redirect before any body is written.
        ServletOutputStream out = response.getOutputStream();
        try  {
            // Special handling for a single object case to minimize the wrapping process
            // in the event it is already wrapped.
            if (objectList.size() == 1) {
                Object o = objectList.get(0);
                
                if (o instanceof AbstractComponentArchive) {
                // Already an archive - export it directly.
                    AbstractComponentArchive archive = (AbstractComponentArchive)o;
// FIXME need to run through some process that'll ensure a self-deployable archive
// results.
                    archive.export(out);
                }
                else if (o instanceof SelfExporting) {
                    // Wrapped export object - it exports itself.
                    SelfExporting selfExporting = (SelfExporting)o;
                    // Fixed version arguments are passed here, because the request carries no
                    // version.
                    selfExporting.export(1, 0, "gold", out);
                }
                else if (o instanceof UniquelyIdentifiable) {
                    // We need to wrap the object as wrapped export objects are not being used.
                    UniquelyIdentifiable ui = (UniquelyIdentifiable)o;
                    if (output == OUTPUT_SELF_SUFFICIENT) {
                        ComponentArchiveCarrier truck = 
                                ComponentDeploymentManager.getInstance().exportComponent(ui);
                        truck.export(out);
                    }
                    else {
                        AbstractComponentArchive archive =
                              ComponentDeploymentManager.getInstance().getComponentArchive(ui);
                        archive.export(out);
                    }
                }
                else {
                    // Unsupported object type.
                    throw new ServletException("[ComponentExportServlet] Unsupported "
                        + "object type in export list: "  + o.getClass().getName());
                }
            } 
            else {
                // Several objects always go through exportComponents with the requested output
                // form.
                ComponentArchiveCarrier truck = 
                    ComponentDeploymentManager.getInstance().exportComponents(objectList, output);
                truck.export(out);
            }
            // Force clear the attribute in the session
            String sessionKey = request.getParameter(SESSION_PARAM_NAME);
            if ((sessionKey != null) && (session != null)) {
                session.removeAttribute(sessionKey);
            }
            
        } catch (ArchiveException ae) {
            // Logged and rethrown. Part of the archive may already have been written to the
            // response.
            LOG.error("[ComponentExportServlet].[export] Archive failure during export.", ae);
            throw new ServletException("[ComponentExportServlet] Archive exception occurred.", ae);
        } catch (DeploymentException ae) {
            LOG.error("[ComponentExportServlet].[export] Deployment failure during export.", ae);
            throw new ServletException("[ComponentExportServlet] Deployment exception occurred.", ae);
        }
    }
    
   /** Helper routine to fetch a collection of objects for export based on the parameter provided
    * in the original request.  Note that the request could supply parameters of sole UID's or
    * a session key.  In both cases a collection of 'raw' descriptors/UniquelyIdentifiable objects
    * will be returned.  Any processing as to how they are exported will be done by the caller.
    * 
    * <p>At no time is a response's writer or output stream used.  If an error occurs, null
    * will be returned and the error message will be sent by a redirect to redirect.jsp.
    *  
    * @param request Request that houses the request settings.
    * @param response The outgoing response from the servlet.
    * @return A collection of objects to export, assuming a non-error occurs.  Null otherwise.
    */
    private List getObjectList(HttpServletRequest request, 
                                      HttpServletResponse response) 
                                      throws IOException {
        try {
            List objectsToExport = new LinkedList();
            
            // uid parameters take precedence; when any is present, sessionKey is ignored. One
            // failing lookup ends the whole request through the UIDException handler.
            String[] uids = request.getParameterValues(UID_PARAM_NAME);
            if ((uids != null) && (uids.length > 0)) {
                UIDRegistry reg = UIDRegistry.getInstance();
                for (int i = 0; i < uids.length; ++i) {
                    objectsToExport.add(reg.getObjectFromUID(uids[i]));
                }
                return objectsToExport;
            }
            
            String sessionKey = request.getParameter(SESSION_PARAM_NAME);
            if (sessionKey == null) {
                 // No parameters provided.
                 printErrorMessage(request, response, 
                        "No export information found [ComponentExportServlet]");
                 return null;
            }
            HttpSession session = request.getSession();
            Object sessionObject = session.getAttribute(sessionKey);
            if (sessionObject == null) {
                printErrorMessage(request, response, 
                       "No export information found in session [ComponentExportServlet]");
                return null;
            }
            
            Iterator items = null;
            if (sessionObject instanceof Collection) {
                // Iterate over the collection
                Collection c = (Collection)sessionObject;
                // An empty collection is treated as an error, not as an empty export.
                if (c.isEmpty()) {
                    printErrorMessage(request, response, 
                           "No export information found in collection [ComponentExportServlet]");
                    return null;
                }
                items = c.iterator();
            }
            else {
                // Fabricate an iterator
                items = Collections.singleton(sessionObject).iterator();
            }
            Iterator subItems = null;
            while (items.hasNext()) {
                Object item = items.next();
                // Arrays are flattened one level, whether stored directly or inside the
                // collection. Only object arrays pass the cast; a primitive array throws
                // ClassCastException. A nested Collection is not flattened and reaches the
                // unrecognized-content branch.
                if (item.getClass().isArray()) {
                    // convert to a list
                    subItems = Arrays.asList(((Object[])item)).iterator();
                }
                else {
                    // Fabricate an iterator of a single.
                    subItems = Collections.singleton(item).iterator();
                }
                while (subItems.hasNext()) {
                    Object subItem = subItems.next();
                    // A String is always taken as a UID, even inside an array.
                    if (subItem instanceof String) {
                        // This is a UID - we need to fetch from the registry
                        // Retrieving object:
                        UIDRegistry reg = UIDRegistry.getInstance();
                        objectsToExport.add(reg.getObjectFromUID((String)subItem));
                    }
                    else if(subItem instanceof SelfExporting) {
                        // Kept as is. When it is the only object, export() lets it write itself.
                        objectsToExport.add(subItem);
                    }
                    else if (subItem instanceof DescriptorID) {
                        // fetch the archives matching the descriptor
                        ComponentDeploymentManager manager  = ComponentDeploymentManager.getInstance();
                        // One descriptor can expand into several archives. If none match, the
                        // whole export is aborted.
                        List archive = manager.getMatchingComponentArchives((DescriptorID)subItem);
                        if (archive.isEmpty()) {
                            printErrorMessage(request, response, 
                                    "No matching archive found for DescriptorID " 
                                     + subItem + " [ComponentExportServlet]");
                            return null;
                        }
//FIXME:  Will need to check to ignore abstract archive names... export and import
// not to be used in this course of action.
                        objectsToExport.addAll(archive);
                    }
                    else {
                        // Okay, we really have something wrong.
                        printErrorMessage(request, response, 
                                "Unrecognized content in session: "
                                + subItem.getClass().getName() +
                                " [ComponentExportServlet]");
                        // Any unrecognized element aborts the whole export, and the objects
                        // collected so far are discarded.
                        return null;
                    }
                }
            }
            return objectsToExport;
        } catch (DeploymentException de) {
            LOG.error("[ComponentExportServlet].[export] Error retrieving archive.", de);
            printErrorMessage(request, response, 
                    "UID Exception retieving archive (" +
                    de.getMessage() + "). [ComponentExportServlet]");
        } catch (UIDException uide) {
            LOG.error("[ComponentExportServlet].[export] Error retrieving object.", uide);
            printErrorMessage(request, response, 
                    "UID Exception retieving object (" +
                    uide.getMessage() + "). [ComponentExportServlet]");
        }
        // Reached only after a caught exception, by which point the redirect has already been
        // sent.
        return null;
    }

    /**
    * Helper routine for common error messages that results in rerouting the 
    * user to the redirect page.
    * @param request The original servlet request from the user.
    * @param response The original servlet response.
    * @param message Message to display to the user.
    */
    private void printErrorMessage(HttpServletRequest request, HttpServletResponse response, String message) 
    throws IOException {
        // The message is put into the session under the namespaced "epi_errorMessage" attribute,
        // then the browser is redirected to "redirect.jsp". This must run before any response body
        // is written.
        ErrorMessage errorMessage = new ErrorMessage(1, message);
        SessionUtils.setNamespacedAttribute(request.getSession(), "epi_errorMessage", null, errorMessage);        
        RedirectUtils.sendRedirect(request, response, "redirect.jsp");
    }
    
    /** Indicates that URLs should use the alias name alone and not the servlet
     *  class name to point to this servlet.
     */
    public static void useAliasURL() {
        // Static and never reset. Once called, every later URL built by this class uses the alias.
        aliased = true;
    }

    /** Retreives the URL to get the given content.  That is the URL to download
     *  the archive of the given uid.  Note that this may only be used to fetch top-level UIDs,
     *  i.e. resources within are not output into the archive with this method.
     *  
     *  <p>The data will be exported in self-deployment format.
     * 
     *  @param request The request, which is used to determine the servlet
     *     invoker URL.  This reflects the URL  of the current location to be used
     *     to then refer to the location of the servlet.
     *  @param filename The filename to which the code should be sent. 
     *  @param uid The uid of the resource.
     *  @return The resource URL to the content.  
     */
    public static String getExportURL(HttpServletRequest request, String filename, String uid) {
        return getExportURL(request, filename, uid, OUTPUT_SELF_SUFFICIENT);
    }
    
    /** Retreives the URL to get the given content.  That is the URL to download
     *  the archive of the given uid.  Note that this may only be used to fetch top-level UIDs,
     *  i.e. resources within are not output into the archive with this method.
     * 
     *  @param request The request, which is used to determine the servlet
     *     invoker URL.  This reflects the URL  of the current location to be used
     *     to then refer to the location of the servlet.
     *  @param filename The filename to which the code should be sent. 
     *  @param uid The uid of the resource.
     *  @param outputType The type of output desired - may be self-deployable or explictly
     *     the selected archive type.
     *  @return The resource URL to the content.  
     */
    public static String getExportURL(HttpServletRequest request, 
                                      String filename, String uid, int outputType) {
        // Example: filename "site.car" and uid "123" give base +
        // "site.car?uid=123&selfdeployable=Y". The filename is only a path segment, and export()
        // never reads it.
        String self = (outputType == OUTPUT_SELF_SUFFICIENT)? 
                "Y" : "N";
        return getBaseExportURL(request) + filename + "?" + UID_PARAM_NAME + "=" + uid 
               + "&" + SELF_DEPLOYABLE + "=" + self;
    }
    
    /** Retreives the URL to get the given content.  That is the URL to download
     *  the archive of the given object.  The object reference is stored in the request's
     *  session object.  Note that the object can either be a UID string, a collection of
     *  top-level UID strings, or a fully instantiated and legal-to-export object.  Use
     *  caution when storing the instantiated object, as this may lead to memory leaks.
     *  
     *  <p>The data will be exported in self-deployment format.
     * 
     *  @param request The request, which is used to determine the servlet
     *     invoker URL.  This reflects the URL  of the current location to be used
     *     to then refer to the location of the servlet.
     *  @param filename The filename to which the content should be sent. 
     *  @param identifier The object reference for output or the UID of an exportable item.
     *  @return The resource URL to the content.  
     */
    public static String getExportURL(HttpServletRequest request, 
                                      String filename, Serializable identifier) {
        return getExportURL(request, filename, identifier, OUTPUT_SELF_SUFFICIENT);
    }
    
    /** Retreives the URL to get the given content.  That is the URL to download
     *  the archive of the given object.  The object reference is stored in the request's
     *  session object.  Note that the object can either be a UID string, a collection of
     *  top-level UID strings, or a fully instantiated and legal-to-export object.  Use
     *  caution when storing the instantiated object, as this may lead to memory leaks.
     * 
     *  @param request The request, which is used to determine the servlet
     *     invoker URL.  This reflects the URL  of the current location to be used
     *     to then refer to the location of the servlet.
     *  @param filename The filename to which the content should be sent. 
     *  @param identifier The object reference for output or the UID of an exportable item.
     *  @param outputType The type of output desired - may be self-deployable or explictly
     *     the selected archive type.
     *  @return The resource URL to the content.  
     */
    public static String getExportURL(HttpServletRequest request, String filename, 
                        Serializable identifier, int outputType) {
        // A fresh UID for each call keeps several export links in one session from overwriting
        // each other. The object stays in the session until a successful export removes it or the
        // session ends; the URL carries only the key.
        String key = UniqueIDFactory.makeUID();
        request.getSession().setAttribute(key, identifier);
        
         
        String self = (outputType == OUTPUT_SELF_SUFFICIENT)? 
                "Y" : "N";
        return getBaseExportURL(request) + filename + "?" + SESSION_PARAM_NAME + "=" + key
               + "&" + SELF_DEPLOYABLE + "=" + self;
    }

    /** Retreives the URL to get the given content.  That is the URL to download
     *  the archive of the given object.  The object reference is stored in the session object.
     *  Note that the object can either be a UID string, a collection of
     *  top-level UID strings, or a fully instantiated and legal-to-export object.  Use
     *  caution when storing the instantiated object, as this may lead to memory leaks.
     * 
     *  <p>The base URL is taken from the external invoker path property, as no request
     *  is available.
     * 
     *  @param session Session to store data for export.
     *  @param filename The filename to which the code should be sent. 
     *  @param identifier The object reference for output or the UID of an exportable item.
     *  @return The resource URL to the content.  
     */
    public static String getExportURL(HttpSession session, String filename, 
                                      Serializable identifier) {
        return getExportURL(session, filename, identifier, OUTPUT_SELF_SUFFICIENT);
    }
    
    /** Retreives the URL to get the given content.  That is the URL to download
     *  the archive of the given object.  The object reference is stored in the session object.
     *  Note that the object can either be a UID string, a collection of
     *  top-level UID strings, or a fully instantiated and legal-to-export object.  Use
     *  caution when storing the instantiated object, as this may lead to memory leaks.
     *
     *  <p>The base URL is taken from the external invoker path property, as no request
     *  is available.
     * 
     *  @param session Session to store data for export.
     *  @param filename The filename to which the code should be sent. 
     *  @param identifier The object reference for output or the UID of an exportable item.
     *  @param outputType The type of output desired - may be self-deployable or explictly
     *     the selected archive type.
     *  @return The resource URL to the content.  
     */
    public static String getExportURL(HttpSession session, String filename, 
                         Serializable identifier, int outputType) {
        // Same as the request form, except that the base comes from the
        // servlets.external.invoker.path property, because no request is available.
        String key = UniqueIDFactory.makeUID();
        session.setAttribute(key, identifier);
         
        String self = (outputType == OUTPUT_SELF_SUFFICIENT)? 
                "Y" : "N";
                
        return getBaseExportURL() + filename + "?" + SESSION_PARAM_NAME + "=" + key
               + "&" + SELF_DEPLOYABLE + "=" + self;
    }
    
    private static String getBaseExportURL(HttpServletRequest request) {
        if (aliased) {
            // Example: when aliased, the URL is the foundation URL + "export/". Otherwise it uses
            // the full class name, "com.ixrotia.deployment.util.ComponentExportServlet/". Both
            // forms end in "/" so the filename can be appended directly.
            return ServletDispatcherServlet.getFoundationServletURL(request) + SERVLET_NAME + "/";
        }
        else {
            return ServletDispatcherServlet.getFoundationServletURL(request) + 
                ComponentExportServlet.class.getName() + "/";
        }
    }
    
    private static String getBaseExportURL() {
        if (aliased) {
            // A "/" is inserted after the property value, so a value that already ends in "/"
            // gives a doubled slash.
            return Props.getProperty("servlets.external.invoker.path") 
                + "/" + SERVLET_NAME + "/";
        }
        else {
            return Props.getProperty("servlets.external.invoker.path") 
                + "/" + ComponentExportServlet.class.getName() + "/";
        }       
    }
    
}
