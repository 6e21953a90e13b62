package com.ixrotia.template;

import com.ixrotia.authorization.Permissionable;
import com.ixrotia.common.Describable;
import com.ixrotia.common.website.ErrorMessage;
import com.ixrotia.common.website.RedirectUtils;
import com.ixrotia.common.website.SessionUtils;
import com.ixrotia.components.PortalServicesComponent;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.permission.PermissionContext;
import com.ixrotia.portalbeans.PortalPageContext;
import com.ixrotia.repository.RecursivelyShareableRepositoryElement;
import com.ixrotia.servlets.ServletUtils;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.FileUtils;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.website.enduser.PortalContext;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

/**
 * <code>Style</code> contains information about a group or page style.
 * This is the super class that define basic getters for a style id and common utilities.
 * The API (as part of the super class) defines what is the expected Style to have, 
 * including its relationship to Templates and the ability to
 * execute.  Style is an abstract class.
 *
 */
public abstract class Style implements Describable, Cloneable, RecursivelyShareableRepositoryElement, Permissionable
{		

	private static final LogWrapper LOG;

	/**
	 * Request attribute key. Its presence stops style execution for the rest of that request.
	 */
	private static final String DO_NO_MORE_STYLES =
		"vignette:style:discontinue";

	public static final String STYLE_CLASS_IDENTIFIER =
		"epi:style:epi";

	protected String id = null;

	/**
	 * The friendly id of the style.
	 */
	protected String friendlyID = null;

	/**
	 * The display title of the style.
	 */
	protected String title = null;

	/**
	 * Essay describing the style.
	 */
	protected String description = null;

	/**
	 * The primary filename of the style.
	 */
	protected String primaryFilename = null;

	/**
	 * The path of the style directory relative to the portal root.
	 */
	protected String relativePath = null;


	protected String templateID = null;

	/**
	 * A <code>Hashtable</code> containing <code>String</code> values
	 * referenced by attribute names.
	 */
	protected Hashtable attributes = new Hashtable();

	/**
	 * ID of owner of this style.
	 */
	protected int ownerID = -1;

	/**
	 * Date created.
	 */
	protected Date createdDate = null;

	protected String formattedCreatedDate = null;

	/**
	 * Read without locking on the fast path, so it must stay volatile. While it is true, execute
	 * waits on this style's monitor.
	 */
	public volatile boolean deployInProgress = false;

	/**
	 * Number of execute calls currently past the deployment wait. It changes only while this
	 * style's monitor is held.
	 */
	public int executionEntranceCount = 0;

	public String getID()
	{
		LOG.warning("Style.getID: Deprecated and to be removed method is being used.");
		return getUID();
	}

	/**
	 * Returns the Unique identifier of this <code>Style</code> object.
	 *
	 * @return the Style's unique identifier.
	 */
	public String getUID()
	{
		return id;
	}

	/**
	 * Returns the ID of the <code>Template</code> containing the style.
	 *
	 * @return the ID of the Template containing the style, or null.
	 * @deprecated  Use the method getTemplateUID().
     */

	public String getTemplateID()
	{
		LOG.warning("Style.getTemplateID: Deprecated and to be removed method is being used.");
		return getTemplateUID();
	}

	/**
	 * Returns the ID of the <code>Template</code> containing the style.
	 *
	 * @return the ID of the Template containing the style, or null.
	 */

	public String getTemplateUID()
	{
		return templateID;
	}

	/**
	 * Looks the template up through TemplateManager on every call, so the template must be known
	 * to TemplateManager by this style's template ID.
	 */
	public String getTemplateFriendlyID() {
		Template template = TemplateManager.getInstance().getTemplateByID(templateID);
		return template.getFriendlyID();
	}

	/**
	 * Returns the friendly id of this <code>Style</code> object.
	 *
	 * @return the Style's friendly id.
	 */
	public String getFriendlyID()
	{
		return friendlyID;
	}

	/**
	 * Returns the title of the <code>Style</code> object.
	 * The display title of the style.
	 *
	 * @return the Style display title.
	 */
	public String getTitle()
	{
		return title;
	}

	/**
	 * Returns the description of the <code>Style</code> object.
	 * The essay describing the style.
	 *
	 * @return the Style description.
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * Returns the primary filename of the <code>Style</code> object.
	 *
	 * @return the Style primary filename.
	 */
	public String getPrimaryFilename()
	{
		return primaryFilename;
	}

	
	/**
	 * Get the path of the style directory relative to the portal root.
	 *
	 * @return the directory path.
	 */
	public String getRelativePath()
	{
		// Slashes are normalised by FileUtils here. getUrlSafeRelativePath works on the raw path
		// instead.
		return FileUtils.fixSlashes(relativePath);
	}

	/**
	 * This is a friendly URL version of the relative path where all of the 
	 * seperated will be "/".  This is especially helpful in JavaScript or any 
	 * other client-side scripting that does not recognize "\\" as a valid path 
	 * separator.
	 * 
	 * @return the url-safe directory path.
	 */
	public String getUrlSafeRelativePath()
	{
		return StringUtils.replace(this.relativePath, "\\", "/");
	}

	/**
	 * Get a formated string representation of the creation date of the style.
	 *
	 * @return the formated string representation of the creation date.
	 */
	public String getFormattedCreatedDate()
	{
		return formattedCreatedDate;
	}

	/**
	 * Get the creation date of the style.
	 *
	 * @return the <code>Date</code> object representing the style creation date.
	 */
	public Date getCreatedDate()
	{
		return createdDate;
	}

	/**
	 * Executes the primary file for this Style.
	 *
	 * @param  portalContext A <code>PortalContext</code> object
	 *                         representing the current request.
	 *                         If <code>portalContext</code> is null, then an error is logged and execution aborts.
	 * @param  args A <code>Map</code> of properties to pass to the style as request attributes.
	 * @param  processPage The name of a non-default file in the Style to execute (must be in the same directory as the primary file).  Default is null (execute primary file).
	 */
	public void execute(PortalContext portalContext, Map args, String processPage)
	{
		if ( portalContext == null )
		{
			LOG.error(new StringBuffer().append("Style.execute: Cannot execute Style with null portalContext. Style ID: [").append(id).append("]").toString());

			return;
		}

		// No page context is passed, so the dispatch uses the request and response directly.
		execute(portalContext.getPortalRequest().getRequest(), portalContext.getPortalResponse().getResponse(), null, args, processPage);
	}

	/**
	 * Executes the primary file for this Style.
	 *
	 * @param  pageContext A <code>PageContext</code> object
	 *                         representing the current request.
	 *                         If <code>pageContext</code> is null, then an error is logged and execution aborts.
	 * @param  args A <code>Map</code> of properties to pass to the style as request attributes.
	 * @param  processPage The name of a non-default file in the Style to
	 *                         execute (must be in the same directory as the
	 *                         primary file).  Default is null (execute
	 *                         primary file).
	 */
	public void execute(PageContext pageContext, Map args, String processPage)
	{
		if ( pageContext == null )
		{
			LOG.error(new StringBuffer().append("Style.execute: Cannot execute Style with null pageContext. Style ID: [").append(id).append("]").toString());

			return;
		}

		// Passes the page context along so forward and include go through it.
		execute((HttpServletRequest) pageContext.getRequest(), (HttpServletResponse) pageContext.getResponse(), pageContext, args, processPage);
	}

	private void execute(HttpServletRequest request, HttpServletResponse response, PageContext pageContext, Map args, String processPage)
	{
		// Any non-null value under this key makes every later execution on the same request return
		// here. The return comes before the entrance count changes. The value is set after a
		// deployment wait times out.
		if ( request.getAttribute(DO_NO_MORE_STYLES) != null )
		{
			if ( LOG.willLogAtLevel(LogWrapper.DEBUG) )
			{
				LOG.debug(new StringBuffer().append("Style.execute: Style ").append(id).append(" of Template ").append(templateID).append(" skipped.").toString());
			}

			return;
		}

		boolean doneInTime = true;

		// The volatile flag is read without locking so the common path takes no lock. It is read
		// again under the monitor before any waiting starts.
		if ( deployInProgress == true )
		{
			synchronized ( this )
			{
				if ( doneInTime == true && deployInProgress == true )
				{
					// Wait up to 20 seconds for the deployment to finish.
					long lateTime = System.currentTimeMillis() +
						20000L;

					// Waits in 2-second slices, up to 20 seconds in all. A notifyAll on this style
					// ends a slice early. An interrupt counts as running out of time.
					do
					{
						try {
							wait(2000L);

							doneInTime = System.currentTimeMillis() < lateTime;
						} catch ( InterruptedException e ) {
							doneInTime = false;
						}
					}
					while ( deployInProgress == true && doneInTime == true );
				}
			}
		}

		// The count is raised even when the wait timed out, so the decrement in the finally block
		// always has a matching increment.
		synchronized ( this )
		{
			executionEntranceCount ++;
		}

		try {
			// Thrown inside the try so the finally block still lowers the count and wakes waiters.
			if (doneInTime == false) {
				throw new TimeoutException();
			}

			// Example: context root "/portal", relative path "templates\T1\S1\" and file
			// "main.jsp" give the JSP path "/portal/templates/T1/S1/main.jsp". A file other than
			// the primary one is forwarded to. The primary file is included, even when it is named
			// as processPage.
			String styleToExecute = getTargetFile(processPage);

			// With no process page and a null primary filename, execution ends silently.
			if ( styleToExecute == null )
			{
				return;
			}

			//Construct a reference to the JSP to execute.
			String jsp_filename = new StringBuffer().append(PortalServicesComponent.getInstance().getPortalServletContextRoot()).append("/").append(StringUtils.replace(new StringBuffer().append(getRelativePath()).append(styleToExecute).toString(), "\\", "/")).toString();

			//Determine whether this is an 'include' or 'forward'.
			//If the file to execute is not the primary file, then this is a forward.
			boolean isProcessPage = !styleToExecute.equals(getPrimaryFilename());

			try
			{
				//Transfer the args to request scope.
				if (args != null) {
					// Args become request attributes before dispatch and stay on the request
					// afterwards. A null map adds nothing.
					Set keys = args.keySet();
					Iterator iterator = keys.iterator();
					while (iterator.hasNext()) {
						String	key = (String)iterator.next();
						request.setAttribute(key, args.get(key));
					}
				}
				// Set after the args so an args entry under this key cannot replace it.
				// StyleUtils.getCurrentStyle reads it back.
				request.setAttribute("_thisStyleObject", this);

				// Reached for a target that is empty or whitespace-only, such as a processPage of
				// "  ". Nothing is dispatched then.
				if (StringUtils.isEmptyIgnoreWhitespace(styleToExecute)) {
					LOG.warning(new StringBuffer().append("Style.execute: No file to execute for template [").append(getTemplateFriendlyID()).append("] for style [").append(getFriendlyID()).append("]").toString());
				} else if (isProcessPage) {
					// A page context, when present, carries the dispatch; otherwise the raw
					// request and response do.
					if (pageContext != null) {
						ServletUtils.forward(pageContext, jsp_filename);
					} else {
						ServletUtils.forward(request, response, jsp_filename);
					}
				} else {
					if (pageContext != null) {
						ServletUtils.include(pageContext, jsp_filename);
					} else {
						ServletUtils.include(request, response, jsp_filename);
					}
				}
			} catch (Exception e) {
				String msg = new StringBuffer().append("Style.execute: Primary file [").append(getPrimaryFilename()).append("] for template [").append(getTemplateFriendlyID()).append("] for style [").append(getFriendlyID()).append("] either could not be compiled or threw a Runtime Exception: ").toString();

				// For a ServletException, the root cause's message is appended to the log message
				// when there is one.
				if (e instanceof ServletException) {
					Throwable t = ((ServletException) e).getRootCause();
					if (t != null)
						msg += t.getMessage();
				}

				LOG.error(msg, e);
				try {
					StringWriter stackTraceString = new StringWriter();
					PrintWriter stackTrace        = new PrintWriter(stackTraceString);
					e.printStackTrace(stackTrace);
					SessionUtils.setNamespacedAttribute(request.getSession(), "epi_errorMessage", null, new ErrorMessage(ErrorMessage.SYSTEM_ERROR, new String[] {msg, stackTraceString.toString()}));

					// After logging and leaving the failure in the session, the response gets a
					// redirect to error_display.jsp under the portal HTTP root, which shows it. An
					// IOException here is only logged.
					PrintWriter writer = response.getWriter();
					RedirectUtils.printRedirect(writer, new StringBuffer().append(PortalServicesComponent._getPortalHttpRoot()).append("/").append("error_display.jsp").toString());
				} catch (IOException ioe) {
					LOG.error(new StringBuffer().append("Style.execute: Could not re-direct after runtime error (Style ").append(id).append(" of Template ").append(templateID).append(").").toString(), ioe);
				}
			}

		} catch ( TimeoutException e ) {
			if ( LOG.willLogAtLevel(LogWrapper.DEBUG) )
			{
				LOG.debug(new StringBuffer().append("Style.execute: Timeout during style synchronize (Style ").append(id).append(" of Template ").append(templateID).append(").").toString());
			}

			// Marks the request so no further styles execute for it.
			request.setAttribute(DO_NO_MORE_STYLES, new Object());

		} finally {
			// Wakes threads waiting on this style's monitor, including executions held in the
			// deployment wait above.
			synchronized ( this )
			{
				executionEntranceCount --;
				notifyAll();
			}
		}
	}

	/**
	 * A null or empty processPage selects the primary filename. Any other value, whitespace
	 * included, is returned unchanged.
	 */
	private String getTargetFile(String processPage)
	{
		String	retVal = null;

		if ((processPage == null) || (processPage.length() == 0)) {
			retVal = getPrimaryFilename();
		} else {
			retVal = processPage;
		}
		return retVal;
	}

	/**
	 * Returns a relative path to the directory containing the style.
	 * <p><b>Important:</b> This method assumes an existence of a URL Rewriter,
	 * i.e. the path returned by this method must be passed through
	 * HttpServletRequest.encodeURL().
	 *
	 * @return a relative path to the directory containing the style.
	 */
	public String getPathRelativeToPortalRoot()
	{
		return StringUtils.replace(new StringBuffer().append(PortalServicesComponent._getPortalHttpRoot()).append("/").append(getRelativePath()).toString(), "\\", "/");
	}

	public void execute(PortalPageContext ppc, Map args, HttpServletRequest requestFromPage, boolean fromInclude)
	{
		LOG.warning("Style.execute: Deprecated and to be removed method is being used.");
		
		execute(ppc.getTruePageContext(), args, null);
	}
	
	/**
	 * @deprecated
	 */
	public void execute(PortalPageContext portalPageContext, HttpServletRequest requestFromPage, boolean fromInclude )
	{
		LOG.warning("Style.execute: Deprecated and to be removed method is being used.");
		
		execute(portalPageContext.getTruePageContext(), null, null);
	}

	public void execute(PortalPageContext ppc, Map args, String processPage)
	{
		execute(ppc.getRequest(), ppc.getResponse(), null, args, processPage);
	}

	/**
	 * Always throws a RuntimeException after logging.
	 */
	protected PermissionContext createPermissionContext() {
		LOG.warning("Style.createPermissionContext: Deprecated and to be removed method is being used.");
		throw new RuntimeException("Style.createPermissionContext has been deprecated.");
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	static Class styleClass;
	static {
		// LOG is final and is assigned once here, at class load. classForName turns a missing
		// class into an Error, which a static initializer may throw.
		LOG = new LogWrapper(
			(styleClass == null)
				? (styleClass = classForName("com.ixrotia.template.Style"))
				: styleClass,
			"com.ixrotia.template");
	}
}
