/*
 * Serves a content store over HTTP: a GET with a path streams the named document once access
 * checks pass, while a GET without a path prints a status page of uptime and counters. A POST
 * parses a multipart upload of at most max_content_size bytes and then redirects, shows an error
 * or lists links to the stored files. init detects the app server, and getPathInfo uses that to
 * decide how the request path is decoded. doContentGetRequest and getLastModified both strip the
 * servlet class name from the path and split it into folder and document name. Crawler credentials
 * persist between requests in session attributes keyed with SPIDER_PREFIX, and the document name
 * "spider" returns a recursive link list.
 */
package com.ixrotia.content.servlet;

import com.ixrotia.common.Props;
import com.ixrotia.common.WebUtils;
import com.ixrotia.common.WebsiteUtils;
import com.ixrotia.content.ContentManager;
import com.ixrotia.content.DocumentAlias;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.users.User;
import com.ixrotia.users.UserGroup;
import com.ixrotia.users.UserGroupManager;
import com.ixrotia.users.UserKeyManager;
import com.ixrotia.users.UserManager;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUtils;

/**
 * Serves documents from the content store, accepts uploads and lists documents for web crawlers.
 */
public class ContentServlet extends HttpServlet
{
	private static final LogWrapper LOG = new LogWrapper(ContentServlet.class, "com.ixrotia.content.servlet");
  /**
   * Codes for the app server detected in init; getPathInfo compares against them to choose how
   * many URL-decoding passes to run.
   */
  private static final int APP_SERVER_JRUN     = 1;
  private static final int APP_SERVER_TOMCAT   = 2;
  private static final int APP_SERVER_WEBLOGIC = 3;
  private static final int APP_SERVER_OTHER    = 4;

  /**
   * Stays APP_SERVER_OTHER until init runs, which overwrites it on every start.
   */
  private int appServer = APP_SERVER_OTHER;

  /**
   * Gates the debug log of write failures in doContentGetRequest.
   */
  public static boolean DEBUG = true;
  /**
   * Marks a crawler in the remote user name and prefixes the session keys that keep crawler admin
   * and group state.
   */
  public static final String SPIDER_PREFIX = "spider_";
  /**
   * Holds the same text as the init parameter name that init reads for the upload size limit.
   */
  public static final String MAX_SIZE_PROPERTY = "maxsize";

  MetaStore store = MetaStore.getDefaultMetaStore();

  /**
   * Set once in init and printed on the status pages as the start time.
   */
  Date timestamp;
  /**
   * Counters shared by all requests to this servlet instance and shown on the status pages.
   */
  int requests_served = 0;
  int object_retrieve_requests_served = 0;
  int object_storage_requests_served = 0;
  /**
   * Default upload limit is 6*1024*1024 = 6,291,456 bytes, passed to the multipart parser in
   * doPost.
   */
  int max_content_size = 6*1024*1024;

  public void init(ServletConfig config) throws ServletException
  {
    // Must run first so the inherited config accessors work for the rest of the servlet.
    super.init(config);

    timestamp = new Date();
  
    Props.load("properties.txt");

	  // A non-numeric value such as "abc" is logged and leaves the default of 6,291,456 in place;
	  // an empty or missing value is ignored silently.
	  String maxSize = config.getInitParameter("maxsize");
	  if(!StringUtils.isEmpty(maxSize)) {
		try {
		  max_content_size = Integer.parseInt(maxSize);
		} catch(NumberFormatException e) {
		  config.getServletContext().log("Invalid Max Size (" + maxSize + ")", e);
		}
	  }
                                    
    // Detect the application server
    String appserver_name = config.getClass().getName().toLowerCase();
    if (appserver_name.indexOf("allaire") != -1) {
      appServer = APP_SERVER_JRUN;
    }
    else if (appserver_name.indexOf("weblogic") != -1) {
      appServer = APP_SERVER_WEBLOGIC;
    }
    else if (appserver_name.indexOf("tomcat") != -1) {
      appServer = APP_SERVER_TOMCAT;
    }
    else {
      appServer = APP_SERVER_OTHER;
    }

  }


  public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
  {
    // Any non-empty path is a document request; only a bare servlet URL reaches the status page
    // below.
    String path = getPathInfo(req);
    if(!StringUtils.isEmpty(path)) {
      doContentGetRequest(req,res,path);
		  return;
    }

    res.setContentType("text/html");

    PrintWriter out = res.getWriter();

    out.println("<html><head><title>");
    out.println("Vignette Content Server");
    out.println("</title></head><body>");

    out.println("<font face=\"Verdana\" size=\"2\"><b>Vignette Content Server</b></font><p>");

    out.println("<font face=\"Verdana\" size=\"2\">"+WebsiteUtils.getHostName(req)+":"+req.getServerPort()+"</font><p>");
    out.println("<font face=\"Verdana\" size=\"2\">This server has been running since "+timestamp+"</font><p>");
    out.println("<font face=\"Verdana\" size=\"2\">"+requests_served+" request(s) served</font><p>");
    out.println("<font face=\"Verdana\" size=\"2\">"+object_retrieve_requests_served+" object(s) retrieved</font><p>");
    out.println("<font face=\"Verdana\" size=\"2\">"+object_storage_requests_served+" object(s) stored</font><p>");

    out.println("</body></html>");

    out.close();
  }

  public void destroy()
  {
		super.destroy();
  }
  
  private String getPathInfo(HttpServletRequest httpServletRequest) {
		// Null or empty path info is returned unchanged, so callers treat it as "no document".
		String pathInfo = httpServletRequest.getPathInfo();
		if(StringUtils.isEmpty(pathInfo)) {
		  return pathInfo;
		}
	
		// Only decode if we're not on JRUN
		// or if the query string is empty
		if(appServer != APP_SERVER_JRUN || StringUtils.isEmpty(httpServletRequest.getQueryString())) {	    
		  pathInfo = WebUtils.decodeURL(pathInfo, false);
		}

			// For WebLogic and Tomcat, strip off the servlet name and decode a second time
		if(appServer == APP_SERVER_WEBLOGIC || appServer == APP_SERVER_TOMCAT) {
		  String className = getClass().getName();
		  // Removes the leading slash and class name, so
		  // "/com.ixrotia.content.servlet.ContentServlet/docs/a.html" becomes "/docs/a.html"
		  // before the second decoding pass.
		  if(pathInfo.startsWith("/" + className)) {
			pathInfo = pathInfo.substring(className.length() + 1);
		  }
		  pathInfo = WebUtils.decodeURL(pathInfo, false);
		}
	
		try {
				// Reinterpret each char as a raw byte in the site character encoding
		  byte raw[] = new byte[pathInfo.length()]; 
				for (int i=0; i<pathInfo.length(); i++) {
					raw[i] = (byte)pathInfo.charAt(i);
				}
		  pathInfo = new String(raw, WebsiteUtils.getSiteCharacterEncoding());
		}
		catch (UnsupportedEncodingException e) { }

		return pathInfo;
  }

  public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
  {
    requests_served++;
    String error = "";
    
    try {
		// Stays null when parsing fails, in which case error holds the message shown to the user
		// or passed to the redirect.
		ContentServletMultipartRequest multi = null;
		
		try {
		multi = new ContentServletMultipartRequest(req, max_content_size);
		} catch(SecurityException se) {
			error = "You have insufficient permissions to edit this file.";
		} catch(OversizeFileException ofe) {
			error = ofe.getMessage();
		} catch(IOException ioe) {
			error = "An unspecified error was encountered while uploading.";
		}

		object_storage_requests_served++;
		// Read through getParameter, which falls back to parsing the query string itself when the
		// container returns no value.
		String redirect = getParameter(req, "redirect");
		if(!StringUtils.isEmpty(redirect)) {
		// The redirect target is expected to carry a query string already, because the error is
		// appended with "&"; on success it is appended as an empty value.
		WebsiteUtils.sendRedirect(req, res, redirect + "&error=" + WebUtils.encodeURL(error));
		} else if (multi == null) {
		printErrorMessage(res, "Upload Error", error);
		} else {
    	PrintWriter out = res.getWriter();

    	out.println("<html><head><title>");
    	out.println("Vignette Content Server");
    	out.println("</title></head><body>");

    	out.println("<font face=\"Verdana\" size=\"2\"><b>Vignette Content Server</b></font><p>");
    	out.println("<font face=\"Verdana\" size=\"2\">Uploaded Files:</font><p>");

    	String name;
    	Enumeration files = multi.getFileNames();
    	while (files.hasMoreElements()) {
				name = (String)files.nextElement();
				String file = multi.getName(name);
				String folder = multi.getFolder(name);
				// The content type is fetched but not used; the link below needs only the folder
				// and file name.
				multi.getContentType(name);

				String href = WebUtils.getServletRequestURL(req, folder, file);

				out.println("<font face=\"Verdana\" size=\"2\"><a href=\"" + href + "\">" + href + "</a></font><p>");

    	}

    	out.println("<font face=\"Verdana\" size=\"2\">"+WebsiteUtils.getHostName(req)+":"+req.getServerPort()+"</font><p>");
    	out.println("<font face=\"Verdana\" size=\"2\">This server has been running since "+timestamp+"</font><p>");
    	out.println("<font face=\"Verdana\" size=\"2\">"+requests_served+" request(s) served</font><p>");
    	out.println("<font face=\"Verdana\" size=\"2\">"+object_retrieve_requests_served+" object(s) retrieved</font><p>");
    	out.println("<font face=\"Verdana\" size=\"2\">"+object_storage_requests_served+" object(s) stored</font><p>");

    	out.println("</body></html>");

    	out.close();
    }
    } catch(Throwable t) {
		LOG.error("Servlet Processing Issue", t);
		res.setContentType("text/html");
		PrintWriter out = res.getWriter();
		printErrorMessage(out, "MetaStore Error", t.toString());
    }
  }


  /**
   * Writes a complete error page and closes the writer, so nothing more can be written to this
   * response afterwards.
   */
  void printErrorMessage(PrintWriter out, String title, String message)
  {
    out.println("<html><head><title>");
    out.println("Vignette Content Server: " + title);
    out.println("</title></head><body>");
    out.println("<font face=\"Verdana\" size=\"2\"><b>Vignette Content Server</b></font><p>");
    out.println("<font face=\"Verdana\" size=\"2\"><b>Error</b></font><p>");
    out.println("<PRE>\n" + message + "\n</PRE>\n");
    out.println("</BODY>");
    out.close();
  }

  /**
   * Sets the content type before obtaining the writer and swallows every exception, so an error
   * report never throws to the caller.
   */
  void printErrorMessage(HttpServletResponse res, String title, String message)
  {
    try {
    res.setContentType("text/html");
    PrintWriter out = res.getWriter();
    printErrorMessage(out, title, message);
    } catch(Exception ex) {
    }
  }


  public void doContentGetRequest(HttpServletRequest req, HttpServletResponse res, String path)
  {
    // Creates the session if needed, because the crawler state below is read from it and written
    // to it.
    HttpSession session = req.getSession(true);
    requests_served++;

    ContentManager content_mgr = ContentManager.getDefaultContentManager();

    String thisClassName = getClass().getName();
    // Accepts the class name with or without a leading slash and keeps everything from the next
    // '/'; a path that is only the class name becomes "/".
    if(path.startsWith(thisClassName) || path.startsWith("/" + thisClassName)) {
      int slash = path.indexOf('/', path.indexOf(thisClassName));
      path = (slash != -1) ? path.substring(slash) : "/";
    }

    // Only logs the character codes before and after re-encoding; path itself is left unchanged by
    // this block.
    try {
        StringBuffer sb = new StringBuffer(64);
        for(int i = 0; i < path.length(); i++) {
            sb.append((int) path.charAt(i) + ",");
        }
        LOG.debug("[ContentServlet] Characters before decode: " + sb.toString());

        String altpath = StringUtils.convertEncoding(path, "ISO-8859-1", WebsiteUtils.getSiteCharacterEncoding());

        sb = new StringBuffer(64);
        for(int i = 0; i < altpath.length(); i++) {
            sb.append((int) altpath.charAt(i) + ",");
        }
        LOG.debug("[ContentServlet] Characters after decode:  " + sb.toString());
    } catch(java.io.UnsupportedEncodingException e) {
        // Do Nothing
    }

    String folderName = ContentManager.getFolderNameFromPath(path);
    String name = ContentManager.getDocumentNameFromPath(path);

    MetaStoreFolder folder = content_mgr.getFolder(folderName);
    MetaStoreDocument doc = folder.getDocument(name);

    User user = WebsiteUtils.getUserFromSession(req.getSession(true));
    int group_id = 0;
    boolean admin = false;

	// A user_key parameter is consulted only when the document exists and the session user is
	// missing or may not read it.
	if(doc != null && (user == null || !content_mgr.canRead(doc, user))) {
    // First check if there are any user keys associated with this request.
	    String user_key = getParameter(req, "user_key");
	    if (user_key != null) {
		    boolean isSingleUseAdminKey = UserKeyManager.getDefaultUserKeyManager().isSingleUseAdminKey(user_key);
		    // A single-use admin key grants admin rights on the guest user; any other key maps to
		    // its own user, which may be null.
		    if (isSingleUseAdminKey) {
				user = UserManager.getDefaultUserManager().getGuestUser();
				admin = true;
		    } else {
		        user = UserKeyManager.getDefaultUserKeyManager().getUser(user_key);
		    }
	    }
    }
    
    // Without a user, crawler state saved by an earlier request is restored from the session
    // before the Authorization header or remote user is checked.
    if (user == null) {
      Object obj = session.getValue(SPIDER_PREFIX + "admin");
      
      if (obj instanceof Boolean) {
	admin = ((Boolean)obj).booleanValue();
      }
      
      obj = session.getValue(SPIDER_PREFIX + "group");
      if (obj instanceof Integer) {
	group_id = ((Integer)obj).intValue();
      }
     
      String auth = req.getHeader("Authorization");
      String user_string = req.getRemoteUser();
      if ((!StringUtils.isEmpty(auth) || !StringUtils.isEmpty(user_string)) && StringUtils.contains(user_string, SPIDER_PREFIX)) { 
	// The group name is the text after the prefix, so remote user "spider_Editors" looks up group
	// "Editors"; "Everyone" keeps the current group id, and "Administrator" sets admin.
	String group_string = user_string.substring(StringUtils.indexOfIgnoreCase(user_string, SPIDER_PREFIX) + 
						    SPIDER_PREFIX.length());
	UserGroup group = UserGroupManager.getInstance().getGroup(group_string);
	if (group != null) {
	  group_id = group.getID();
	  if (user == null) {
	    user = UserManager.getDefaultUserManager().getGuestUser();
	  }
	}
	else if (group_string.equalsIgnoreCase("Everyone")) {
	  if (user == null) {
	    user = UserManager.getDefaultUserManager().getGuestUser();
	  }
	}
	else if (group_string.equalsIgnoreCase("Administrator")) {
	  if (user == null) {
	    user = UserManager.getDefaultUserManager().getGuestUser();
	  }
	  admin = true;
	}
	
	// Saved even when the group is unknown and user is still null, so the next request restores
	// the same admin flag and group id.
	session.putValue("user", user);
	session.putValue(SPIDER_PREFIX + "admin", new Boolean(admin));
	session.putValue(SPIDER_PREFIX + "group", new Integer(group_id));
      }
    }
    
    // An empty document name, as for a folder URL, serves that folder's index.html.
    if(StringUtils.isEmpty(name)) {
      name = "index.html";
    }
    
    if (!StringUtils.isEmpty(name)) {
      if (name.equals("spider")) {
	try {
	  // The crawl list needs some user; without one the response is a bare 401 with no body.
	  if (user == null) {
	    res.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
	    return;
	  }
	  
	  res.setContentType("text/html");
	  
	  PrintWriter out = res.getWriter();
	  
	  out.println("<html><head><title>");
	  out.println("Vignette Content Server: Document list for web crawlers");
	  out.println("</title></head><body>");
	  
	  out.println("<font face=\"Verdana\" size=\"2\"><b>Vignette Content Server</b></font><p>");
	  out.println("<font face=\"Verdana\" size=\"2\">Document list for web crawlers.</font><p>");
	  
	  // The banner reflects the same filter printCrawlList applies: admin shows everything, group
	  // 0 shows public documents, and a positive group shows that group's readable documents.
	  if (admin) {
	    out.println("<font face=\"Verdana\" size=\"2\">Showing all documents in content store.</font><p>");
	  }
	  else if (group_id == 0) {
	    out.println("<font face=\"Verdana\" size=\"2\">Showing all public documents in content store.</font><p>");
	  }
	  else if (group_id > 0) {
	    UserGroup group = UserGroupManager.getInstance().getGroup(group_id);
	    out.println("<font face=\"Verdana\" size=\"2\">Showing all documents in content store readable by " +
			group.getName() + ".</font><p>");
	  }
	  
	  out.println("<font face=\"Verdana\" size=\"2\">Directory: " + folderName + "</font><p>");
	  out.println("<font face=\"Verdana\" size=\"2\">");
	  
	  printCrawlList(group_id, admin, content_mgr, out, folder, true);
	  
	  out.println("</font><p>");
	  out.println("</body>");
	  out.println("</html>");
	} catch(Exception ex) {
	  LOG.error("Unable to build document list for web crawlers", ex);
	  // A 500 can only be sent while nothing has been committed; otherwise the partial list stays
	  // as it is.
	  if (!res.isCommitted()) {
	    try {
	      res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Unable to build document list.");
	    } catch (Exception e) { }
	  }
	}
	return;
      }
      
      // Falls back to the guest user, so permission checks below run against the guest when
      // nothing else identified the caller.
      if (user == null) {
	user = UserManager.getDefaultUserManager().getGuestUser();
      }
      
      if(doc != null) {
	// Public documents and admin callers skip the checks; otherwise a positive crawler group id is
	// checked instead of the user's own rights.
	if (!content_mgr.everyoneCanRead(doc) && admin == false) {
	  if (user == null) {
	    try {
	      res.sendError(HttpServletResponse.SC_FORBIDDEN, "Unable to identify user.");
	    } catch (Exception ex) { }
	    return;
	  }
	  
	  if (group_id > 0) {
	    if (!content_mgr.canRead(doc, group_id)) {
	      try {
		res.sendError(HttpServletResponse.SC_FORBIDDEN, "User has insufficient permission to retrieve document.");
	      } catch (Exception ex) { }
	      
	      return;
	    }
	  }
	  else {
	    if (!content_mgr.canRead(doc, user)) {
	      try {
		res.sendError(HttpServletResponse.SC_FORBIDDEN, "User has insufficient permission to retrieve document.");
	      } catch (Exception ex) { }
	      
	      return;
	    }
	  }
	}
	
	// An alias document is not streamed; the client is redirected to the URL it holds.
	if ("java/com.ixrotia.content.DocumentAlias".equals(doc.getType())) {
	  DocumentAlias alias = (DocumentAlias)doc.getObject();
	  try {
	    res.sendRedirect(alias.getURL());
	  } catch (Exception ex) { 
	  }
	  return;
	}
	byte data[] = doc.getData();
	if(data != null) {
	  String docType = doc.getType().toLowerCase();
	  // Text types get the site charset added, so "text/html" becomes "text/html;charset=UTF-8"
	  // when the site encoding is UTF-8; other types are sent as stored.
	  if(docType.indexOf("text/") != -1) {
	    res.setContentType(docType + ";charset=" + WebsiteUtils.getSiteCharacterEncoding());
	  } else {
	    res.setContentType(docType);
	  }
	  
	  res.setContentLength(data.length);
	  try {
	    ServletOutputStream os = res.getOutputStream();
	    os.write(data);
	    os.flush();
	    
	    // Counted only after the bytes were written and flushed without an exception.
	    object_retrieve_requests_served++;
	  } catch (Exception e) {
	    if (DEBUG)
	      LOG.debug(e.toString());
	    e.printStackTrace();
	    printErrorMessage(res, "Content Manager Error", e.toString());
	  }
	  
	  return;
	}
      }
      // Reached when the document does not exist or has no data.
      printErrorMessage(res, "MetaStore Error", "Unable to retrieve document.");
    }
  }

    /**
     * Visits child folders first and recursively, so the documents of deeper folders are printed
     * before those of this folder.
     */
    public void printCrawlList(int group_id, boolean admin, ContentManager content_mgr, PrintWriter out, MetaStoreFolder folder, boolean deep) {
        
	if (deep) {
            MetaStoreFolder[] child_folders = folder.getChildFolders();
            if (child_folders != null)
                for (int i=0; i<child_folders.length; i++) {
                    printCrawlList(group_id, admin, content_mgr, out, child_folders[i], true);
	}
        }

	MetaStoreDocument[] documents = folder.getDocuments();
	if (documents != null) {
	    for (int i = 0; i < documents.length; i++) {
		MetaStoreDocument document = documents[i];
		// Names starting with "." are never listed, whatever the permissions.
		if(!document.getName().startsWith(".")) {
		    // Admin lists all documents; a positive group id lists documents that group can read;
		    // group 0 lists only documents everyone can read.
		    if (admin || ((group_id > 0) ? content_mgr.canRead(document, group_id) : content_mgr.everyoneCanRead(document))) {
			String url = content_mgr.exportPublicURL(document);
			out.println("<a href=\"" + url + "\">" + url + "</a><br>");
		    }
		}
	    }
	}
    }


  static String getParameter(HttpServletRequest request, String name)
  {
    String value = null;

    // The container's value wins; the query string is parsed only when it returned null.
    value = request.getParameter(name);
    
    String queryString = request.getQueryString();
    if ((value == null) && (queryString != null) && (queryString.length() > 0)) {
      // Fall back to parsing the query string manually. A malformed query (a pair without '=')
      // holds no such parameter.
      Hashtable ht;
      try {
        // A malformed query string yields an empty table, so the parameter is treated as absent.
        ht = HttpUtils.parseQueryString(queryString);
      } catch (IllegalArgumentException iae) {
        ht = new Hashtable();
      }
      Object p = ht.get(name);
      if ((p == null) || (p instanceof String)) {
        value = (String)p;
      } else if (p instanceof String[]) {
        // For repeated keys such as "a=1&a=2" the first value, "1", is returned.
        return ((String[])p)[0];
      } else {
        value = null;
      }
    } 
    
    return value;
  } 

  /**
   * Returns the stored document's modification time in milliseconds, which HttpServlet uses to
   * answer conditional GETs.
   */
  protected long getLastModified(HttpServletRequest req) {
    String path = getPathInfo(req);
    if(StringUtils.isEmpty(path)) {
      // -1 tells HttpServlet the time is unknown, so the request is always served in full.
      return -1;
    }

    ContentManager content_mgr = ContentManager.getDefaultContentManager();

    String thisClassName = getClass().getName(); 
    // Mirrors the class-name stripping in doContentGetRequest so both methods resolve the same
    // path to the same document.
    if(path.startsWith(thisClassName) || path.startsWith("/" + thisClassName)) {
      int slash = path.indexOf('/', path.indexOf(thisClassName));
      path = (slash != -1) ? path.substring(slash) : "/";
    }

    try {
        StringBuffer sb = new StringBuffer(64);
        for(int i = 0; i < path.length(); i++) {
            sb.append((int) path.charAt(i) + ",");
        }
        LOG.debug("[ContentServlet] Characters before decode: " + sb.toString());

        String altpath = StringUtils.convertEncoding(path, "ISO-8859-1", WebsiteUtils.getSiteCharacterEncoding());

        sb = new StringBuffer(64);
        for(int i = 0; i < altpath.length(); i++) {
            sb.append((int) altpath.charAt(i) + ",");
        }
        LOG.debug("[ContentServlet] Characters after decode:  " + sb.toString());
    } catch(java.io.UnsupportedEncodingException e) {
        // Do Nothing
    }

    String folderName = ContentManager.getFolderNameFromPath(path);
    String name = ContentManager.getDocumentNameFromPath(path);

    MetaStoreFolder folder = content_mgr.getFolder(folderName);
    MetaStoreDocument doc = folder.getDocument(name);
    // A missing document also returns -1, leaving doContentGetRequest to produce the error page.
    if(doc == null) {
      return -1;
    }
    
    return doc.getDateModified().getTime();
  }
}
