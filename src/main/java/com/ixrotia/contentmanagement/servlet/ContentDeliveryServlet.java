/*
 * Serves documents from the content manager over HTTP, streaming each one's bytes back with type,
 * caching and download headers. doGet and doPost both go to deliverContent, which resolves a User,
 * opens a ContentManager for that user, turns the request path into a document path through
 * getPathInfo, and checks visibility and read rights before printDocumentContent streams the
 * document. The server family detected once in init is held in appServer and read on every
 * request. It decides whether Content-Length is sent, how many URL-decoding passes the path gets,
 * and whether the "not available" message is plain text or a full themed XHTML page.
 */
package com.ixrotia.contentmanagement.servlet;

import com.ixrotia.common.WebUtils;
import com.ixrotia.common.website.CharacterEncodingUtils;
import com.ixrotia.common.website.EntityUtils;
import com.ixrotia.common.website.HtmlUtils;
import com.ixrotia.common.website.I18nUtils;
import com.ixrotia.common.website.RedirectUtils;
import com.ixrotia.common.website.SessionUtils;
import com.ixrotia.contentmanagement.ContentException;
import com.ixrotia.contentmanagement.ContentManager;
import com.ixrotia.contentmanagement.Document;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.template.BrandingManager;
import com.ixrotia.template.BrandingUtils;
import com.ixrotia.template.Theme;
import com.ixrotia.template.ThemePropertyManager;
import com.ixrotia.user.SystemUserGroup;
import com.ixrotia.user.SystemUserGroupManager;
import com.ixrotia.user.User;
import com.ixrotia.user.UserManager;
import com.ixrotia.users.UserKeyManager;
import com.garderen.portal.config.PortalSystem;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

import javax.naming.NamingException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ContentDeliveryServlet extends HttpServlet
{
	private static final LogWrapper LOG = new LogWrapper(ContentDeliveryServlet.class, "com.ixrotia.contentmanagement.servlet");
	/**
	 * Names the same key that getPathInfo reads as a literal; a missing value or -1 leaves the
	 * decode count to the per-server defaults.
	 */
	private static final String PROP_DECODE_URL_COUNT = "contentmanagement.default.decode_url_count";
	/**
	 * Server-family codes derived from the servlet container's server-info string; they select
	 * Content-Length handling, default decode counts and the error-message format.
	 */
	private static final int APP_SERVER_JRUN = 1;
	private static final int APP_SERVER_TOMCAT = 2;
	private static final int APP_SERVER_WEBLOGIC = 3;
	private static final int APP_SERVER_SUNONE = 4;
	private static final int APP_SERVER_OTHER = 5;
	/**
	 * Set once in init and then only read by request threads.
	 */
	private int appServer;
	/**
	 * Shared by every request, so formatHTTPDate locks on it and sets GMT before each format call.
	 */
	private static final DateFormat HTTP_DATE_FORMAT = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z");
	
	public ContentDeliveryServlet()
	{
		super();
		// This stays in force until init identifies the server.
		this.appServer = APP_SERVER_OTHER;
	}
	
	@Override
	public void init(final ServletConfig config) throws ServletException
	{
		super.init(config);
		// Lowercasing makes the substring checks case-insensitive, and the first matching branch
		// wins, so the order of the checks below matters if an info string contains more than one
		// keyword.
		final String appServerName = config.getServletContext().getServerInfo().toLowerCase();
		if (appServerName.indexOf("jrun") != -1)
		{
			this.appServer = APP_SERVER_JRUN;
		}
		else if (appServerName.indexOf("weblogic") != -1)
		{
			this.appServer = APP_SERVER_WEBLOGIC;
		}
		else if (appServerName.indexOf("tomcat") != -1)
		{
			this.appServer = APP_SERVER_TOMCAT;
		}
		else if (appServerName.indexOf("sun one") != -1)
		{
			this.appServer = APP_SERVER_SUNONE;
		}
		else
		{
			this.appServer = APP_SERVER_OTHER;
		}
	}
	
	@Override
	public void doPost(final HttpServletRequest req, final HttpServletResponse res) throws ServletException, IOException
	{
		this.deliverContent(req, res);
	}
	
	@Override
	public void doGet(final HttpServletRequest req, final HttpServletResponse res) throws ServletException, IOException
	{
		this.deliverContent(req, res);
	}
	
	public void deliverContent(final HttpServletRequest req, final HttpServletResponse res)
	{
		// Passing true lets a "user_key" parameter on an "indexing" request stand in for a session
		// login.
		final User user = this.getUser(req, true);
		// getUser returns null only when there is no session user and the guest lookup also
		// failed.
		if (user == null)
		{
			this.redirectToLoginPage(req, res);
			return;
		}
		ContentManager contentManager = null;
		try
		{
			// The manager is scoped to this user, so every later visibility and read check is made
			// for them.
			contentManager = ContentManager.getContentManager(user);
		}
		catch (ContentException ce)
		{
			try
			{
				res.setContentType("text/html");
				res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Unable to acquire a content manager.");
			}
			catch (IOException ex)
			{
			}
			ContentDeliveryServlet.LOG.error("Error while retrieving content manager for servlet content access.", ce);
			return;
		}
		final String path = this.getPathInfo(req);
		// A null or empty path covers a request to the servlet root, or a path consisting only of
		// the class-name prefix that getPathInfo strips.
		if (StringUtils.isEmpty(path))
		{
			try
			{
				res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Malformed Document Path");
			}
			catch (IOException ex2)
			{
			}
			return;
		}
		Document doc = null;
		// Missing documents, documents hidden from this user, unreadable documents and
		// ContentException all leave doc null, so all four produce the same 403 response.
		if (contentManager.canSeeDocument(path))
		{
			try
			{
				doc = contentManager.getDocument(path);
				if (!doc.canRead())
				{
					doc = null;
				}
			}
			catch (ContentException ex3)
			{
			}
		}
		if (doc == null)
		{
			ContentDeliveryServlet.LOG.info(new StringBuffer().append("Attempted access to non-existent or restricted document \"").append(path).append("\" by user \"").append(user.getDisplayName()).append("\" (UID: ").append(user.getUID()).append(")").toString());
			try
			{
				// The body is plain text or a full HTML page depending on appServer; how the
				// container renders the message is up to sendError.
				res.sendError(HttpServletResponse.SC_FORBIDDEN, this.getDocumentNotAvailableMessage(req));
			}
			catch (IOException ioe)
			{
				if (ContentDeliveryServlet.LOG.willLogAtLevel(LogWrapper.ERROR))
				{
					ContentDeliveryServlet.LOG.error(ioe.toString());
				}
			}
		}
		else
		{
			this.printDocumentContent(req, res, doc, user);
		}
	}
	
	private void redirectToLoginPage(final HttpServletRequest req, final HttpServletResponse res)
	{
		try
		{
			// The script navigates the top frame of the opener window to the login page and closes
			// the current window, so it only has an effect when the content was opened from
			// another window.
			final PrintWriter writer = res.getWriter();
			writer.write("\n<script language=\"javascript\">");
			writer.write("\n<!--");
			writer.write(new StringBuffer().append("\n\twindow.top.opener.top.location=\"").append(RedirectUtils.getServerBaseURL(req)).append("index.jsp?epi-content=LOGIN").append("\";").toString());
			writer.write("\n\twindow.top.close();");
			writer.write("\n-->");
			writer.write("\n</script>");
			writer.flush();
			writer.close();
		}
		catch (IOException ex)
		{
		}
	}
	
	/**
	 * Headers must all be set before getOutputStream is called and bytes are written, because the
	 * response may be committed once content flows.
	 */
	private void printDocumentContent(final HttpServletRequest req, final HttpServletResponse res, final Document doc, final User user)
	{
		try
		{
			if (doc != null)
			{
				String docType = doc.getMimeType();
				if (docType == null)
				{
					// The stored MIME type may be null, so a generic type is sent instead.
					docType = "content/unknown";
				}
				res.setContentType(docType);
				// Content-Length is sent only when appServer is APP_SERVER_JRUN or
				// APP_SERVER_OTHER.
				if (this.appServer != APP_SERVER_WEBLOGIC && this.appServer != APP_SERVER_SUNONE && this.appServer != APP_SERVER_TOMCAT)
				{
					final int size = doc.getSize();
					res.setContentLength(size);
				}
				res.setHeader("Connection", "close");
				// Content expires 30 seconds after the response is built, for example a response
				// built at 12:00:00 GMT expires at 12:00:30 GMT.
				res.setHeader("Expires", this.formatHTTPDate(new Date(System.currentTimeMillis() + 30000L)));
				// Download links get an attachment disposition and a Last-Modified of now, so the
				// validator changes on every request, matching getLastModified.
				if ("download".equals(req.getParameter("url_type")))
				{
					res.setHeader("Content-Disposition", new StringBuffer().append("attachment; filename=").append(doc.getName()).toString());
					res.setHeader("Last-Modified", this.formatHTTPDate(new Date()));
				}
				else
				{
					res.setHeader("Last-Modified", this.formatHTTPDate(doc.getDateModified()));
				}
				final InputStream istr = doc.getContent();
				if (istr != null)
				{
					try
					{
						final OutputStream os = res.getOutputStream();
						final byte[] buffer = new byte[4096];
						int c;
						// Copies in 4096-byte chunks until read returns -1, writing only the c
						// bytes actually read in each pass.
						for (c = istr.read(buffer, 0, buffer.length); c != -1; c = istr.read(buffer, 0, buffer.length))
						{
							os.write(buffer, 0, c);
						}
						os.flush();
					}
					finally
					{
						// The document stream is closed even when copying fails, and a failure to
						// close is ignored so it cannot replace the original exception.
						try
						{
							istr.close();
						}
						catch (IOException ex)
						{
						}
					}
				}
			}
		}
		catch (SocketException se)
		{
			// SocketException extends IOException, so its catch has to come before the IOException
			// one or Java will not compile the class.
			ContentDeliveryServlet.LOG.error(new StringBuffer().append("ContentDeliveryServlet: Unable to read content from document \"").append(doc.getFullPath()).append("\"").toString(), se);
			try
			{
				res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Unable to read content from document");
			}
			catch (IOException ex2)
			{
			}
		}
		catch (IOException ioe)
		{
			ContentDeliveryServlet.LOG.error(new StringBuffer().append("ContentDeliveryServlet: Unable to read content from document \"").append(doc.getFullPath()).append("\"").toString(), ioe);
			try
			{
				res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Unable to read content from document");
			}
			catch (IOException ex3)
			{
			}
		}
		catch (ContentException ce)
		{
			ContentDeliveryServlet.LOG.info(new StringBuffer().append("ContentDeliveryServlet: Unable to read content from document \"").append(doc.getFullPath()).append("\" by user \"").append(user.getDisplayName()).append("\" (UID: ").append(user.getUID()).append(")").toString());
			try
			{
				// ContentException while reading is reported as 404, while I/O failures above are
				// reported as 500.
				res.sendError(HttpServletResponse.SC_NOT_FOUND, new StringBuffer().append("Unable to read content from document \"").append(doc.getFullPath()).append("\" by user \"").append(user.getDisplayName()).append("\" (UID: ").append(user.getUID()).append(")").toString());
			}
			catch (IOException ex4)
			{
			}
		}
	}
	
	private String getDocumentNotAvailableMessage(final HttpServletRequest req)
	{
		// For APP_SERVER_SUNONE the message is two lines of plain localized text with no markup.
		if (this.appServer == APP_SERVER_SUNONE)
		{
			return new StringBuffer().append(I18nUtils.getValue("9d211d4ad5a39c6c95851810f828efa0", "ContentDeliveryServlet.document_not_available_msg1", "The document you requested could not be found. ", req)).append("\n").append(I18nUtils.getValue("9d211d4ad5a39c6c95851810f828efa0", "ContentDeliveryServlet.document_not_available_msg2", "The document may have been moved, renamed, or deleted, or you may not have permission to access it.", req)).toString();
		}
		final StringBuffer result = new StringBuffer();
		final String imageDir = new StringBuffer().append(RedirectUtils.getServerBaseURL(req)).append("images/").toString();
		final BrandingManager bm = BrandingManager.getInstance();
		// The page is styled from the system default theme, not the requesting user's theme.
		final Theme theme = bm.getSystemDefaultTheme(true);
		result.append("<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>");
		result.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
		result.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">");
		result.append("<head>");
		result.append("<title>Document Not Found</title>");
		result.append("<style type=\"text/css\">");
		result.append(new StringBuffer().append(".epi-pageBG {background-color: #").append(getColorValue(theme, "bgColor.page")).append("}").toString());
		result.append(new StringBuffer().append(".epi-pageTitle {font-family: ").append(getFontValue(theme, "font.title.face", req)).append("; font-size: ").append(getFontValue(theme, "font.title.page", req)).append("; color: #").append(getColorValue(theme, "fontColor.title")).append("; font-weight: bold; margin-bottom: 0px}").toString());
		result.append(new StringBuffer().append(".epi-error {color: #").append(getColorValue(theme, "fontColor.error")).append(" !important}").toString());
		result.append("</style>");
		result.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />");
		result.append("</head>");
		result.append("<body class=\"epi-pageBG\">");
		result.append("<form name=\"main\" id=\"main\" style=\"display: inline; margin: 0px\">");
		result.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\">");
		result.append("<tr>");
		result.append(new StringBuffer().append("<td width=\"100%\" nowrap=\"nowrap\"> <h1 class=\"epi-pageTitle\">").append(I18nUtils.getValue("9d211d4ad5a39c6c95851810f828efa0", "ContentDeliveryServlet.document_not_available_title", "Error", req)).append("</h1></td>").toString());
		result.append("</tr>");
		result.append("</table>");
		result.append("<hr size=\"1\" noshade=\"noshade\" />");
		result.append("<div id=\"messageArea\">");
		result.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" >");
		result.append("<tr>");
		result.append(new StringBuffer().append("<td valign=\"top\" style=\"padding-right:.5em;\"> <img src=\"").append(imageDir).append("icons/icon_status_user_error_sm.gif\" width=\"20\" height=\"18\" border=\"0\" title=\"User error\" />").toString());
		result.append("</td>");
		result.append("<td width=\"100%\"> <div class=\"epi-error\" style=\"font-weight:bold; margin: 3px 0px 5px;\">");
		// Each I18nUtils.getValue call supplies an English fallback as its third argument.
		result.append(new StringBuffer().append(I18nUtils.getValue("9d211d4ad5a39c6c95851810f828efa0", "ContentDeliveryServlet.document_not_available_msg1", "The document you requested could not be found.", req)).append("</div>").toString());
		result.append(new StringBuffer().append("<p style=\"margin-bottom: 3px\">").append(I18nUtils.getValue("9d211d4ad5a39c6c95851810f828efa0", "ContentDeliveryServlet.document_not_available_msg2", "The document may have been moved, renamed, or deleted, or you may not have permission to access it.", req)).append("</p></td>").toString());
		result.append("</tr>");
		result.append("</table>");
		result.append("</div>");
		result.append("<hr size=\"1\" noshade=\"noshade\" />");
		result.append("</form>");
		result.append("</body>");
		result.append("</html>");
		return result.toString();
	}
	
	private User getUser(final HttpServletRequest req, final boolean useAdminKey)
	{
		// getSession(true) creates a session if none exists, so each anonymous request can start
		// one.
		User user = SessionUtils.getCurrentUser(req.getSession(true));
		if (user == null)
		{
			final String userKey = req.getParameter("user_key");
			// Key-based login is tried only when the caller allows it, url_type is "indexing" and
			// user_key is present.
			if (useAdminKey && "indexing".equals(req.getParameter("url_type")) && userKey != null)
			{
				if (UserKeyManager.getDefaultUserKeyManager().isSingleUseAdminKey(userKey))
				{
					final SystemUserGroupManager systemUserGroupManager = SystemUserGroupManager.getInstance();
					try
					{
						final SystemUserGroup adminSystemUserGroup = systemUserGroupManager.getAdminSystemUserGroup();
						final Set adminUsers = adminSystemUserGroup.getChildren(UserManager.getInstance().getUserEntityType(), false);
						// A single-use admin key maps to the first user returned from the admin
						// group's children; a persistence failure leaves user null, and the guest
						// fallback below then applies.
						user = (User) adminUsers.iterator().next();
					}
					catch (EntityPersistenceException epe)
					{
					}
				}
				else
				{
					// Any other key is resolved to its owning user through the default
					// UserKeyManager.
					user = EntityUtils.getUserEntityFromUser(UserKeyManager.getDefaultUserKeyManager().getUser(userKey));
				}
			}
			if (user == null)
			{
				try
				{
					// A failure to load the guest user leaves null, which deliverContent treats as
					// a reason to redirect to login.
					user = UserManager.getInstance().getGuestUser();
				}
				catch (Exception gue)
				{
					user = null;
				}
			}
		}
		return user;
	}
	
	private String formatHTTPDate(final Date date)
	{
		// The shared format is not thread-safe
		synchronized (ContentDeliveryServlet.HTTP_DATE_FORMAT)
		{
			// Setting GMT inside the lock keeps every output in GMT.
			ContentDeliveryServlet.HTTP_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
			return ContentDeliveryServlet.HTTP_DATE_FORMAT.format(date);
		}
	}
	
	/**
	 * Builds the document path from the request's path info: strips an optional class-name prefix,
	 * URL-decodes a configured or server-chosen number of times, then reinterprets the characters
	 * in the portal's character encoding.
	 */
	private String getPathInfo(final HttpServletRequest httpServletRequest)
	{
		String pathInfo = httpServletRequest.getPathInfo();
		if (StringUtils.isEmpty(pathInfo))
		{
			return pathInfo;
		}
		final String className = this.getClass().getName();
		// For example, with path info
		// "/com.ixrotia.contentmanagement.servlet.ContentDeliveryServlet/docs/a.pdf",
		// substring(className.length() + 1) leaves "/docs/a.pdf".
		if (pathInfo.startsWith(new StringBuffer().append("/").append(className).toString()))
		{
			pathInfo = pathInfo.substring(className.length() + 1);
		}
		// A lookup or parse failure leaves -1, which falls through to the per-server defaults.
		int decodeCount = -1;
		try
		{
			final PortalInitialContext ctx = new PortalInitialContext();
			final PortalSystem portalSystem = (PortalSystem) ctx.lookup(PortalSystem.CONTEXT_URI);
			final Properties props = portalSystem.getProperties();
			decodeCount = Integer.parseInt(props.getProperty("contentmanagement.default.decode_url_count", "-1"));
		}
		catch (NamingException ex)
		{
		}
		catch (NumberFormatException nfe)
		{
			ContentDeliveryServlet.LOG.warning("ignoring invalid URL decoding parameter", nfe);
		}
		if (decodeCount < 0)
		{
			switch (this.appServer)
			{
				case APP_SERVER_JRUN:
				{
					// For APP_SERVER_JRUN the path is decoded once only when there is no query
					// string; otherwise it is not decoded at all.
					if (StringUtils.isEmpty(httpServletRequest.getQueryString()))
					{
						decodeCount = 1;
						break;
					}
					decodeCount = 0;
					break;
				}
				case APP_SERVER_TOMCAT:
				{
					decodeCount = 2;
					break;
				}
				case APP_SERVER_WEBLOGIC:
				{
					decodeCount = 2;
					break;
				}
				case APP_SERVER_SUNONE:
				{
					decodeCount = 1;
					break;
				}
				default:
				{
					decodeCount = 1;
					break;
				}
			}
		}
		// A count of 0 skips decoding; a configured count of 3 would run decodeURL three times in
		// sequence.
		for (int i = 0; i < decodeCount; ++i)
		{
			pathInfo = WebUtils.decodeURL(pathInfo, false);
		}
		try
		{
			// Treat each decoded char as a raw byte and re-read them in the portal's character encoding
			final byte[] raw = new byte[pathInfo.length()];
			for (int i = 0; i < pathInfo.length(); ++i)
			{
				// The cast keeps only the low 8 bits of each char. If the encoding is UTF-8, the
				// two chars 0xC3 0xA9 become those two bytes and decode as a single "é".
				raw[i] = (byte) pathInfo.charAt(i);
			}
			// If the encoding name is unsupported, the decoded string is returned unchanged.
			pathInfo = new String(raw, CharacterEncodingUtils.getCharacterEncoding());
		}
		catch (UnsupportedEncodingException ex2)
		{
		}
		return pathInfo;
	}
	
	/**
	 * HttpServlet calls this to answer conditional GETs; returning -1 means "unknown", so the full
	 * document is always served.
	 */
	@Override
	protected long getLastModified(final HttpServletRequest req)
	{
		// Passing false disables key-based login here, so an indexing request without a session is
		// evaluated as the guest user.
		final User user = this.getUser(req, false);
		if (user == null)
		{
			return -1L;
		}
		final String path = this.getPathInfo(req);
		if (StringUtils.isEmpty(path))
		{
			return -1L;
		}
		if ("download".equals(req.getParameter("url_type")))
		{
			// Returning the current time keeps download responses from ever matching an
			// If-Modified-Since header as unchanged.
			return System.currentTimeMillis();
		}
		ContentManager contentManager = null;
		try
		{
			contentManager = ContentManager.getContentManager(user);
			final Document doc = contentManager.getDocument(path);
			// This uses the stored modification time, the same value printDocumentContent sends as
			// Last-Modified for non-download requests.
			return doc.getDateModified().getTime();
		}
		catch (ContentException ce)
		{
			return -1L;
		}
	}
	
	private static String remapSize(final String value, final HttpServletRequest request)
	{
		// The size value is adjusted for the browser that HtmlUtils.sniffBrowser detects from the
		// request.
		return BrandingUtils.remapSize(value, HtmlUtils.sniffBrowser(request));
	}
	
	private static String getFontValue(final Theme theme, final String name, final HttpServletRequest request)
	{
		final ThemePropertyManager tpm = ThemePropertyManager.getInstance();
		String retVal = null;
		retVal = theme.getFontValue(tpm.getFont(name));
		// Property names without "face" are treated as sizes and remapped: "font.title.page" is
		// remapped, while "font.title.face" is returned as stored.
		if (name.indexOf("face") < 0)
		{
			retVal = remapSize(retVal, request);
		}
		return retVal;
	}
	
	private static String getColorValue(final Theme theme, final String name)
	{
		// Resolves the named color property through ThemePropertyManager and returns the theme's
		// value for it, which the page's CSS prefixes with "#".
		return theme.getColorValue(ThemePropertyManager.getInstance().getColor(name));
	}
}
