package com.garderen.portal.website.internal;

import com.ixrotia.entitlement.EntitlementManager;
import com.ixrotia.system.SystemManager;
import com.garderen.portal.config.PortalSystem;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.naming.NamingException;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class StartupProtectionFilter extends SingleInvocationFilter
{
	private static final String PRODUCT_NAME_TOKEN = "PRODUCT_NAME";
	private static final String SYSTEM_CSS_TOKEN = "SYSTEM_CSS";
	private static final String WEB_ROOT_TOKEN = "WEB_ROOT";
	
  protected FilterConfig filterConfig = null;

  public void init(FilterConfig filterConfig)
    throws ServletException
  {
    this.filterConfig = filterConfig;
  }

  public boolean isDiagRequest(HttpServletRequest request)
  {
    String pathMatch = request.getContextPath();
    // Avoids a doubled slash: a context path of "/portal" gives "/portal/diag", and a root context
    // of "" gives "/diag".
    if (pathMatch.endsWith("/"))
      pathMatch = pathMatch + "diag";
    else
      pathMatch = pathMatch + "/diag";
    String requestPath = request.getRequestURI();

    // This is a prefix match, so any URI under the diag path passes, and so does one that only
    // starts with it, such as "/portal/diagnostics".
    if ((requestPath != null) && (requestPath.startsWith(pathMatch))) {
      return true;
    }
    return false;
  }

  public void doFilterSingleInvocation(ServletRequest request, ServletResponse response, FilterChain filterChain)
    throws IOException, ServletException
  {
    HttpServletRequest req = (HttpServletRequest)request;
    if (!(isDiagRequest(req))) {
      SystemManager systemManager = SystemManager.getSystemManager();
      // Only GET requests get the "starting" page. Other methods fall through and block in
      // waitForInitialization until startup finishes.
      if ((!(systemManager.isFullyInitialized())) && (req.getMethod().equalsIgnoreCase("GET")))
      {
        render(response, "/system_starting.vinc", "ISO-8859-1");
        return;
      }
      try {
        // A NamingException from the wait is treated as a failed startup rather than an unfinished
        // one.
        systemManager.waitForInitialization();
      } catch (InterruptedException ie) {
        this.filterConfig.getServletContext().log(getClass().getName() + ": request interrupted while waiting for system startup to complete.", ie);

        // When interrupted, the unavailable page is written and the chain is not called. The
        // interrupt is restored once the page is read, as an interruptible file channel would
        // refuse to read on an interrupted thread.
        render(response, "/system_unavailable.vinc", "ISO-8859-1");
        Thread.currentThread().interrupt();
        return;
      } catch (NamingException se) {
        this.filterConfig.getServletContext().log(getClass().getName() + ": system startup failure detected, unable to process request.", se);
        render(response, "/system_unavailable.vinc", "ISO-8859-1");
        return;
      }
      // The domain is registered only once the system is fully initialized.
      EntitlementManager.registerDomain((HttpServletRequest)request);
    }
    // Diag requests skip every startup check and reach the chain even while the system is
    // starting.
    filterChain.doFilter(request, response);
  }
  
  /**
   * Renders the contents of a vinc file, which may contain tokens to be replaced.
   * @param response the servlet response object
   * @param uri the uri of the vinc file
   * @param encoding the file encoding
   * @throws IOException
   */
  private void render(ServletResponse response, String uri, String encoding) throws IOException
  {
	  // The CSS file is read while this map is still empty, so no tokens inside it are replaced.
	  Map replacements = new HashMap();
	  
	  // Always start off with the CSS for the page, 'cause at some point we're going to want it :)
	  replacements.put(SYSTEM_CSS_TOKEN, readContents("/system_css.vinc", "ISO-8859-1", replacements));
	  
	  try
	  {	    
		  // Try to extract the name of the product for the title bar
		  PortalInitialContext ctx = new PortalInitialContext();
		  PortalSystem sys = (PortalSystem)ctx.lookup(PortalSystem.CONTEXT_URI);
		  String productName = sys.getProperties().getProperty("ui.text.resource.system.title");
		  replacements.put(PRODUCT_NAME_TOKEN, productName);
		  String httpRoot = sys.getProperties().getProperty("portal.http.root");
		  replacements.put(WEB_ROOT_TOKEN, httpRoot);
	  }
	  catch(NamingException e)
	  {
		// PRODUCT_NAME is not a critical token, so we can fail gracefully
		replacements.put(PRODUCT_NAME_TOKEN, "Vignette Portal");
		replacements.put(WEB_ROOT_TOKEN, "/");
	  }	  	  	  
	  
	  // The page is read only after the map holds all three tokens, so ${SYSTEM_CSS},
	  // ${PRODUCT_NAME} and ${WEB_ROOT} are substituted in it.
	  String contents = readContents(uri, encoding, replacements);
	  
	  // The declared charset matches the encoding the file was decoded with, and the writer
	  // encodes with it.
	  response.setContentType("text/html; charset=" + encoding);
	  PrintWriter writer = response.getWriter();
	  writer.write(contents);
  }
  
  /**
   * Read a file into memory, perform required *token* replacements
   * @param uri the path of the file to read
   * @param encoding the file encoding
   * @param replacements a Map containing *TOKEN* replacement information <TOKEN, value>
   * @return the file contents with the tokens replaced
   * @throws IOException
   */
  private String readContents(String uri, String encoding, Map replacements) throws IOException
  {
	  InputStream in = filterConfig.getServletContext().getResourceAsStream(uri);
      Reader reader = new InputStreamReader(in, encoding);
      
      StringBuffer buf = new StringBuffer(2048);
      
      try
      {
    	  char[] data = new char[1024];
          int len = reader.read(data);
          
          while (len != -1)
          {
              buf.append(data, 0, len);
              len = reader.read(data);
          }
      }
      finally
      {
      	// Each close is tried separately, and close failures are ignored so they cannot replace an
      	// exception thrown while reading.
      	try
      	{
      		reader.close();
      	}
      	catch(IOException ioe)
      	{
      		;
      	}
      	
      	try
      	{
      		in.close();
      	}
      	catch(IOException ioe)
      	{
      		;
      	}
      }
      
      String result = buf.toString();
      
      // Every key becomes a ${KEY} pattern, e.g. "${WEB_ROOT}" -> "/". HashMap order is
      // unspecified, so a value that itself contains a token may or may not be replaced.
      for (Iterator entries = replacements.entrySet().iterator(); entries.hasNext();)
      {
  		Map.Entry entry = (Map.Entry)entries.next();
  		String lookup = "${" + entry.getKey() + "}";
  		result = StringUtils.replace(result, lookup, (String)entry.getValue());
      }
      
      return result;
  }

  public void destroy()
  {
  }
}
