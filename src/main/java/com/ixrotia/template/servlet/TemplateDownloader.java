/*
 * Serves the stored bytes of a template's header JSP, or of a style's primary or named secondary
 * file, from a deployed component archive as a download. doGet first resolves the requesting user,
 * then dispatches on the command parameter, and doPost hands every request to doGet. Each download
 * path validates its parameters, loads the template (and style) through TemplateManager, and
 * checks "visible" authorization in the system context. Only then does it read the resource
 * through ComponentDeploymentManager. A failure at any step writes an HTML error page through
 * errorPage and returns without writing anything else.
 */
package com.ixrotia.template.servlet;

import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.common.website.AuthorizationUtils;
import com.ixrotia.common.website.SessionUtils;
import com.ixrotia.deployment.AbstractComponentArchive;
import com.ixrotia.deployment.AbstractComponentResource;
import com.ixrotia.deployment.ComponentDeploymentManager;
import com.ixrotia.deployment.DeploymentException;
import com.ixrotia.entity.Entity;
import com.ixrotia.template.Style;
import com.ixrotia.template.Template;
import com.ixrotia.template.TemplateManager;
import com.ixrotia.template.sqltemplatemanager.SQLStyle;
import com.ixrotia.template.sqltemplatemanager.SQLTemplate;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.Log;
import com.garderen.portal.util.StringUtils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/*

For: <HTML_PAGE>
<INPUT TYPE="HIDDEN" NAME="command" VALUE="HTML_CONSTANT">     e.g. "c1" or "c2" or "c3"
<INPUT TYPE="HIDDEN" NAME="templateUID" VALUE="HTML_CONSTANT">  any constant, e.g. "xxxxx-xxxxxx-xx-xxx-xxx"
<INPUT TYPE="HIDDEN" NAME="styleUID" VALUE="HTML_CONSTANT">     any constant, e.g. "xxxxx-xxxxxx-xx-xxx-xxx"
<INPUT TYPE="HIDDEN" NAME="fileName" VALUE="HTML_CONSTANT">     any constant, e.g. "myFile.doc"
<INPUT TYPE="HIDDEN" NAME="userUID" VALUE="HTML_CONSTANT">      any constant, e.g. user is has UID "xxxxx-xxxxxx-xx-xxx-xxx"
</HTML_PAGE>

The requesting user is determined via the SessionUtils class. If the session has
no current user, the user is looked up from the UID in the userUID parameter.

*/

public class TemplateDownloader extends HttpServlet {

   /**
    * Values of the command parameter; doGet compares them with equals on the constant, so a
    * missing command (null) simply falls through to the error branch.
    */
   public static final String COMMAND_TEMPLATE_PRIMARY_FILE = "c1";
   public static final String COMMAND_STYLE_PRIMARY_FILE = "c2";
   public static final String COMMAND_STYLE_SECONDARY_FILE = "c3";
   public static final String PARAM_TEMPLATE_UID = "templateUID";
   public static final String PARAM_STYLE_UID = "styleUID";
   public static final String PARAM_FILE_NAME = "fileName";
   public static final String PARAM_USER_UID = "userUID";


   /**
    * The user is resolved before the command is looked at, so a request with no user never reaches
    * a download method. An unknown or missing command produces a message such as "[null] is not a
    * valid command", which errorPage escapes.
    */
   public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
  		Entity user = retrieveUser(request);
  		if (user == null) {
  			errorPage(response, "Cannot retrieve valid user object");
  			return;
  		}

		String command = request.getParameter("command");
		if (COMMAND_TEMPLATE_PRIMARY_FILE.equals(command))
			downLoadTemplatePrimaryFile(request, response, user);
		else if (COMMAND_STYLE_PRIMARY_FILE.equals(command))
			downLoadStyleFile(request, response, COMMAND_STYLE_PRIMARY_FILE, user);
		else if (COMMAND_STYLE_SECONDARY_FILE.equals(command))
			downLoadStyleFile(request, response, COMMAND_STYLE_SECONDARY_FILE, user);
		else
			errorPage(response, "[" + command + "] is not a valid command");
	}

	/**
	 * POST requests take exactly the same path as GET.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}


  	/**
  	 * Returns null when there is no session, no session user and no userUID parameter, or when the
  	 * registry lookup throws UIDException.
  	 */
  	private Entity retrieveUser(HttpServletRequest request) {
  		HttpSession session = request.getSession();
  		if (session == null)
  			return null;

  		// A session user takes precedence; the userUID parameter is consulted only when the
  		// session has none.
  		Entity user = SessionUtils.getCurrentUser(session);
  		if (user == null) {
  			String userUID = request.getParameter(PARAM_USER_UID);
  			if (userUID == null)
  				return null;

			UIDRegistry registry = UIDRegistry.getInstance();
			UniquelyIdentifiable ui = null;
			try {
  				// A failed lookup is treated the same as having no user at all.
  				ui = registry.getObjectFromUID(userUID);
  			} catch (UIDException e) {
  				return null;
  			}
  			user = (Entity)ui;
  		}
  		return user;
  	}

  	// a file is served only to a user for whom its style or template is visible, as the console lists them
  	private boolean validateUserOfStyle(Template template, Style style, Entity user) {
  		// Only the style's visibility decides; the template argument takes no part in the check.
  		return AuthorizationUtils.isAuthorized(style, user, AuthorizationDictionary.SYSTEM_CONTEXT, "visible");
  	}
  	private boolean validateUserOfStyleSecondaryFile(Template template, Style style, Entity user) {
  		// Applies the same "visible" check as validateUserOfStyle.
  		return AuthorizationUtils.isAuthorized(style, user, AuthorizationDictionary.SYSTEM_CONTEXT, "visible");
  	}
  	private boolean validateUserOfTemplate(Template template, Entity user) {
  		return AuthorizationUtils.isAuthorized(template, user, AuthorizationDictionary.SYSTEM_CONTEXT, "visible");
  	}



  	/**
  	 * On success, the page is written with the response's default status. If getWriter throws,
  	 * only status 500 is set and no body is written.
  	 */
  	private void errorPage(HttpServletResponse response, String msg) {
		response.setContentType("text/html");
		PrintWriter out = null;
		try {
	  		out = response.getWriter();
		}
		catch (IOException e) {
			Log.error(TemplateDownloader.class, "com.ixrotia.template.servlet", "Error: cannot instantiate writer object in TemplateDownloader servlet. e:" + e.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}
		out.println("<html><head><title>");
		out.println("Template/Style Download Error");
		out.println("</title></head><body>");
		out.println("<font face=\"Verdana\" size=\"2\"><b>Template/Style Download Error</b></font><p>");
		// The message can carry the command or UIDs taken from the request, so it is escaped
		// before being embedded in the page.
		out.println("<font face=\"Verdana\" size=\"2\">" + escapeHtml(msg) + "</font><p>");
      	out.println("</body></html>");
      	out.flush();
      	out.close();
  	}

  	// messages may contain request parameters, so they are escaped before being written as HTML
  	private static String escapeHtml(String text) {
  		// A null message yields null, which println then prints as the text "null".
  		if (text == null)
  			return null;
  		// Each special character is replaced by its entity and all other characters are copied
  		// unchanged, e.g. "a<b&c" becomes "a&lt;b&amp;c".
  		StringBuffer buf = new StringBuffer(text.length());
  		for (int i = 0; i < text.length(); i++) {
  			char c = text.charAt(i);
  			switch (c) {
  				case '&': buf.append("&amp;"); break;
  				case '<': buf.append("&lt;"); break;
  				case '>': buf.append("&gt;"); break;
  				case '"': buf.append("&quot;"); break;
  				case '\'': buf.append("&#39;"); break;
  				default: buf.append(c);
  			}
  		}
  		return buf.toString();
  	}


   	private void downLoadStyleFile(HttpServletRequest request, HttpServletResponse response, String mode, Entity user) throws ServletException, IOException {
   		String templateUID = request.getParameter(PARAM_TEMPLATE_UID);
   		String styleUID = request.getParameter(PARAM_STYLE_UID);
   		// The style UID is checked before the template UID, so a request missing both reports the
   		// missing styleUID.
   		if (StringUtils.isEmpty(styleUID)) {
   			errorPage(response, "TemplateDownloader servlet: no styleUID specified");
   			return;
   		}
   		if (StringUtils.isEmpty(templateUID)) {
   			errorPage(response, "TemplateDownloader servlet: no templateUID specified");
   			return;
   		}

		TemplateManager templateManager = TemplateManager.getInstance();
		Template template = templateManager.getTemplateByID(templateUID);
		if (template == null) {
   			errorPage(response, "TemplateDownloader servlet: could not instantiate template with id " + templateUID);
   			return;
		}
		// The style is looked up through the template, so the style UID must name a style of that
		// template.
		Style style = template.getStyleByID(styleUID);
		if (style == null) {
   			errorPage(response, "TemplateDownloader servlet: could not instantiate style with id " + styleUID);
   			return;
		}

		SQLStyle sqlStyle = null;
		// Only SQLStyle instances can be served; any other Style ends in the error page below the
		// block.
		if (style instanceof SQLStyle){
			sqlStyle = (SQLStyle)style;
			String fileName = "";
			// For the primary mode, the file name comes from the style record. Any other mode,
			// which only "c3" reaches from doGet, takes the name from the fileName request
			// parameter.
			if (COMMAND_STYLE_PRIMARY_FILE.equals(mode)) {
				if (!validateUserOfStyle(template, sqlStyle, user)) {
					errorPage(response, "You are not permitted to retrieve this file");
					return;
				}
				fileName = sqlStyle.getPrimaryFilename();
    		} else {
				if (!validateUserOfStyleSecondaryFile(template, sqlStyle, user)) {
					errorPage(response, "You are not permitted to retrieve this file");
					return;
				}
				fileName = request.getParameter(PARAM_FILE_NAME);
    		}

			AbstractComponentArchive styleArchive = null;
			AbstractComponentResource styleResource = null;
			try {
				// The archive is keyed by the style's UID type and UID. A null archive leaves
				// styleResource null, which later produces "file not found".
				styleArchive = ComponentDeploymentManager.getInstance().getDeployedComponentArchive(sqlStyle.getUIDType(), sqlStyle.getUID());
				if(styleArchive != null)
				{
					// look the resource up with TYPE_JSP first, then fall back to TYPE_WEB
					styleResource = styleArchive.getComponentResource(fileName, AbstractComponentResource.TYPE_JSP);
					// The TYPE_WEB lookup runs only when no JSP resource of that name exists.
					if (null == styleResource)
				  		styleResource = styleArchive.getComponentResource(fileName, AbstractComponentResource.TYPE_WEB);
				}
			}
			catch (DeploymentException de) {
	   			errorPage(response, "TemplateDownloader servlet:" + de.toString());
				return;
			}


			byte[] bytes = null;
			if (null != styleResource)
			   	bytes = styleResource.getContentAsByteArray();
			// An empty resource is treated like a missing one, so a zero-length file yields the
			// error page rather than an empty download.
			if (bytes == null || bytes.length <= 0) {
				errorPage(response, "TemplateDownloader servlet: file not found");
				return;
			}

			// The bytes are sent as-is with a generic content type, and the content length is set
			// to their exact count.
			response.setContentType("application/unknown");
			response.setContentLength(bytes.length);
			ServletOutputStream out = response.getOutputStream();
			out.write(bytes);
			out.flush();
			return;
		}
   		errorPage(response, "TemplateDownloader servlet: Style is not SQLStyle.");
   		return;
   	}


   	/**
   	 * Unlike the style path, authorization is checked before the instanceof test, so a non-SQL
   	 * template still has to pass the visibility check first.
   	 */
   	private void downLoadTemplatePrimaryFile(HttpServletRequest request, HttpServletResponse response, Entity user) throws ServletException, IOException {
   		String templateUID = request.getParameter(PARAM_TEMPLATE_UID);
   		if (StringUtils.isEmpty(templateUID)) {
   			errorPage(response, "TemplateDownloader servlet: no templateUID specified");
   			return;
   		}

		TemplateManager templateManager = TemplateManager.getInstance();
		Template template = templateManager.getTemplateByID(templateUID);
		if (template == null) {
   			errorPage(response, "TemplateDownloader servlet: could not instantiate template with id " + templateUID);
   			return;
		}
		if (!validateUserOfTemplate(template, user)) {
			errorPage(response, "You are not permitted to retrieve this file");
			return;
		}
		SQLTemplate sqlTemplate = null;
		if (template instanceof SQLTemplate){
			sqlTemplate = (SQLTemplate)template;
			// The template header name is the only resource this path serves.
			String headerName = sqlTemplate.getTemplateHeader();
			
			AbstractComponentArchive templateArchive = null;
			AbstractComponentResource headerResource = null;
			try {
				templateArchive = ComponentDeploymentManager.getInstance().getDeployedComponentArchive(sqlTemplate.getUIDType(), sqlTemplate.getUID());
				if(templateArchive != null)
				{
					// Only the TYPE_JSP lookup is made here, with no TYPE_WEB fallback as in
					// downLoadStyleFile.
					headerResource = templateArchive.getComponentResource(headerName, AbstractComponentResource.TYPE_JSP);
				}
			}
			catch (DeploymentException de) {
	   			errorPage(response, "TemplateDownloader servlet:" + de.toString());
				return;
			}

			byte[] bytes = null;
			if (null != headerResource)
			   	bytes = headerResource.getContentAsByteArray();
			// A missing or zero-length header resource gives the same "file not found" page as the
			// style path.
			if (bytes == null || bytes.length <= 0) {
				errorPage(response, "TemplateDownloader servlet: file not found");
				return;
			}
			response.setContentType("application/unknown");
			response.setContentLength(bytes.length);
			ServletOutputStream out = response.getOutputStream();
			out.write(bytes);
			out.flush();
			return;
		}
   		// Reached only when the template exists and is visible to the user but is not an
   		// SQLTemplate.
   		errorPage(response, "TemplateDownloader servlet: Template is not SQLTemplate.");
   		return;
   	}

}
