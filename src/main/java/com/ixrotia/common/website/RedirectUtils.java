package com.ixrotia.common.website;

import com.ixrotia.components.PortalServicesComponent;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.servlets.ServletUtils;
import com.garderen.portal.log.LogWrapper;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.TreeMap;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility methods to handle client and server redirection.
 */
public class RedirectUtils
{

    /** Logging object. */
    private static final LogWrapper LOG = new LogWrapper(RedirectUtils.class, "com.ixrotia.common.website");

    private static final String SEND_FORWARD_DONE_OBJECT = "vignette:websiteutils:sendforward";

    private static final String SEND_REDIRECT_DONE_OBJECT = "vignette:websiteutils:sendredirect";

    /**
     * Redirections keyed case-insensitively by the original host name.
     */
    private static volatile TreeMap redirectMap;

    /**
     * Mutex used to lazy load the map.
     */
    private static Object redirectMapMutex = new Object();

    /**
     * Forward a servlet request to a path.  This is a server-to-server redirect, which means
     * that the client (e.g. browser) knows nothing about it.  This is much the same as
     * calling: <pre><code>
     *   pageContext.getServletContext().getRequestDispatcher(path).forward(pageContext.getRequest(), path);
     * </code></pre> However, this method logs forwarding failures instead of
     * raising them, and ignores any forward after the first one for a request.
     *
     * @param pageContext   The pageContext to use for forwarding.
     * @param forwardUrl    The url to be forwarded to.
     */
    public static void forward(PageContext pageContext, String forwardUrl) throws IOException
    {
        ServletRequest req = pageContext.getRequest();

        if (ServletUtils.getAttribute(req, SEND_FORWARD_DONE_OBJECT) != null)
        {
            LOG.warning("WebsiteUtils.forward halting second consecutive forward to prevent race conditions.");
            return;
        }
        ServletUtils.setAttribute(req, SEND_FORWARD_DONE_OBJECT, new Object());

        try
        {
            ServletUtils.forward(pageContext, forwardUrl);
        }
        catch (ServletException se)
        {
            LOG.error("WebsiteUtils.forward unable to find forward path", se);
        }
        catch (IOException ioe)
        {
            LOG.warning("WebsiteUtils.forward unable to forward: " + ioe.toString());
        }
    }

    /**
     * Send a redirect.  This implementation differs from the servlet API's
     * sendRedirect() in that it does not incorrectly resolve relative URLs.
     * <p> For example, if the request URI is "/portal/index.jsp", you can still do
     * <pre><code>
     * RedirectUtils.sendRedirect(request, response, "anotherfile.jsp");
     * </code></pre> and still have it successfully redirected to
     * "http://server/portal/anotherfile.jsp".  This would not work with the
     * HttpServletResponse.sendRedirect() because you would get a redirect to
     * "http://server/anotherfile.jsp" (since that implementation believes that the url
     * is supposed to be relative to the root context and not the web application context.
     *
     * @param   req     The HttpServletRequest, used to compute the redirect URI 
     * @param   res     The HttpServletResponse, used to send the redirection
     * @param   path    A server-relative url (e.g. "anotherfile.jsp", "/portal/anotherfile.jsp")
     */
    public static void sendRedirect(HttpServletRequest req, HttpServletResponse res, String path) throws IOException
    {
        // prevent a second redirection request for a single request
        if (ServletUtils.getAttribute(req, SEND_REDIRECT_DONE_OBJECT) != null)
        {
            return;
        }

        String fullURL;

        try //url contains protocol...
        {
            URL target = new URL(path);
            fullURL = target.toExternalForm();
        }
        catch (MalformedURLException e) //url is relative...
        {
            String protocol = getAlternativeProtocol(req);
            int port = getAlternativePort(req);
            String host = getAlternativeHost(req);

            //Construct the full redirect URL:

            if (((protocol.equals("http") && port == 80)|| (protocol.equals("https") && port == 443)))
            {
                port = -1;
            }

            if (path.startsWith("/"))
            {
                //root relative to host
                fullURL = new URL(protocol, host, port, path).toExternalForm();
            }
            else
            {
                //relative URL
                String file = req.getRequestURI().trim();

                if (!file.endsWith("/"))
                {
                    if (file.indexOf("/") == -1)
                    {
                        throw new IOException("RequestURI contains no '/' characters and the requested path is relative!");
                    }
                    else if (file.indexOf("/") == 0 && file.lastIndexOf("/") == 0)
                    {
                        file = "/";
                    }
                    else
                    {
                        file = file.substring(0, file.lastIndexOf("/") + 1);
                    }
                }
                fullURL = new URL(protocol, host, port, file + path).toExternalForm();
            }
        }
        LOG.debug("[RedirectUtils] redirecting to " + fullURL);
        ServletUtils.setAttribute(req, SEND_REDIRECT_DONE_OBJECT, new Object());
        //sendRedirect does NOT encode the url it uses
        try
        {
            res.sendRedirect(res.encodeRedirectURL(fullURL));
        }
        catch (IOException er)
        {
            try
            {
                PrintWriter w = res.getWriter();
                printRedirect(w, fullURL);
            }
            catch (IOException ee)
            {
                LOG.error("[RedirectUtils] sendRedirect multiple version failure [1] to \"" + fullURL + "\".", er);
                throw er;
            }
        }
        catch (IllegalStateException er)
        {
            //Something went wrong on the sendRedirect.
            //We have no way of knowing whether the header was sent
            //OR, if the buffer was flushed
            try
            {
                //let's try to send it as a page
                PrintWriter w = res.getWriter();
                printRedirect(w, fullURL);
            }
            catch (IOException ee)
            {
                LOG.error("[RedirectUtils] sendRedirect multiple version failure [2] to \"" + fullURL + "\".", er);
                throw er;
            }
        }
    }

    /**
     * Return the host name as specified by the given HTTP request. Return null
     * if no host name could be found.
     * <p> The host name is specified in the HTTP header and not in one of the 
     * attributes of the request, that's why the code looks for it in the header.
     * 
     * @param request   the servlet request.
     * @return          the host name or null if no host name found
     */
    public static String getHostName(HttpServletRequest request)
    {
        String result = null;

        if (request == null)
            return null;
        String host = request.getHeader("Host");
        if (host != null)
        {
            // remove the port number
            String name = host;
            int index = name.indexOf(":");
            result = (index == -1) ? name : name.substring(0, index);
        }
        else
        {
            // This should not happen (an HTTP 1.1 request should
            // contain the host name in its header) but let's check
            // anyway to avoid mysterious "null pointer exception"
            // if this happens!
            LOG.info("[RedirectUtils] getHostName - Host doesn't exist in request header. Listing all headers:");
            Enumeration names = request.getHeaderNames();
            if (names == null)
                return null;
            while (names.hasMoreElements())
            {
                String name = (String) names.nextElement();
                LOG.info("\t\theader " + name + ": " + request.getHeader(name));
            }
        }
        return result;
    }

    /**
     * Reads the server redirection map from the file named by the
     * <code>portal.http.redirectmap</code> system property.
     */
    private static void initServerRedirectionMap()
    {
        if (redirectMap == null)
        {
            synchronized (redirectMapMutex)
            {
                if (redirectMap == null)
                {
                    NodeList nodeList = null;
                    String redirectMapPath = System.getProperty("portal.http.redirectmap");
                    if (redirectMapPath != null)
                    {
                        File redirectMapFile = new File(redirectMapPath);
                        Document redirectMapDocument = DOMUtils.getXMLDocumentFromFile(redirectMapFile);
                        if (redirectMapDocument == null)
                        {
                            LOG.error("WebsiteUtils.initServerRedirectionMap can't read redirect map.");
                        }
                        else
                        {
                            Element docElement = redirectMapDocument.getDocumentElement();
                            if (docElement == null)
                            {
                                LOG.error("WebsiteUtils.initServerRedirectionMap can't read redirect map.");
                            }
                            else
                            {
                                nodeList = docElement.getElementsByTagName("redirect");
                            }
                        }
                    }

                    TreeMap tempMap = new TreeMap(String.CASE_INSENSITIVE_ORDER);
                    if (nodeList != null)
                    {
                        String oldhost;
                        String newhost;
                        String newport;
                        String newprotocol;
                        Node redirect;

                        int len = nodeList.getLength();
                        for (int i = 0; i < len; ++i)
                        {
                            redirect = nodeList.item(i);
                            oldhost = DOMUtils.getAttribute(redirect, "oldhost"); //$NON-NLS-1$
                            newhost = DOMUtils.getAttribute(redirect, "newhost"); //$NON-NLS-1$
                            newport = DOMUtils.getAttribute(redirect, "newport"); //$NON-NLS-1$
                            newprotocol = DOMUtils.getAttribute(redirect, "newprotocol"); //$NON-NLS-1$
                            tempMap.put(oldhost, new RedirectionStructure(newhost, newport, newprotocol));
                        }//end for (int i = 0; i < len; ++i)
                    }//end if (nodeList != null)
                    redirectMap = tempMap;

                }//end if (redirectMap == null)
            }//end synchronized(redirectMapMutex)
        }//end if (redirectMap == null)
    }

    /**
     * Returns the protocol to use for redirection, given the host and protocol of the
     * original request.  For example, if the original request's host is <code>my.company.example</code>
     * and it was made over the <code>http</code> protocol, then this method may return <code>https</code>.
     *
     * @param   hostname The host of the original request.
     * @param   protocol The protocol of the original request.
     * @return  The substitute protocol.
     */
    public static String getAlternativeProtocol(String hostname, String protocol)
    {
        initServerRedirectionMap();
        RedirectionStructure struct = (hostname == null) ? null : (RedirectionStructure) redirectMap.get(hostname);
        if (struct != null)
            return struct.getAlternativeProtocol(protocol);
        return protocol;
    }

    /** Returns the protocol to use for redirection: see getAlternativeProtocol(String, String). */
    public static String getAlternativeProtocol(HttpServletRequest req)
    {
        return getAlternativeProtocol(getHostName(req), req.getScheme());
    }

    /**
     * Returns the port to use for redirection, given the host and port of the
     * original request.  For example, if the original request's host and port
     * were <code>my.old.server.example:80</code>, the method may return <code>8080</code>.
     *
     * @param   hostname  The host of the original request.
     * @param   localport The port of the original request.
     * @return  The substitute server port.
     */
    public static int getAlternativePort(String hostname, int localport)
    {
        initServerRedirectionMap();
        RedirectionStructure struct = (hostname == null) ? null : (RedirectionStructure) redirectMap.get(hostname);
        if (struct != null)
            return struct.getAlternativePort(localport);
        return localport; // No port mapping 
    }

    /** Returns the port to use for redirection: see getAlternativePort(String, int). */
    public static int getAlternativePort(HttpServletRequest req)
    {
        return getAlternativePort(getHostName(req), req.getServerPort());
    }

    /**
     * Returns the host to use for redirection, given the host of the original request.
     * For example, if the original request's host was <code>my.old.server.example</code>,
     * the method may return <code>my.new.server.example</code>.
     *
     * @param   hostname The host of the original request.
     * @return  The substitute server host.
     */
    public static String getAlternativeHost(String hostname)
    {
        initServerRedirectionMap();
        RedirectionStructure struct = (hostname == null) ? null : (RedirectionStructure) redirectMap.get(hostname);
        if (struct != null)
        {
            return struct.getAlternativeHost(hostname);
        }
        return hostname;
    }

    /** Returns the host to use for redirection: see getAlternativeHost(String). */
    public static String getAlternativeHost(HttpServletRequest req)
    {
        return getAlternativeHost(getHostName(req));
    }

    /**
     * Return the server base URL, alternate protocol needed: http://www.host.example:port/portalroot/
     * @param request the stupid request.
     * @return the server's base and portal root url.
     */
    public static String getServerBaseURL(HttpServletRequest request)
    {
        return getServerBase(request) + PortalServicesComponent._getPortalHttpRoot() + "/";
    }

    /**
     * Return the server base, alternate protocol needed: protocol://www.host.example:port
     * @param request the stupid request.
     * @return the server's base url.
     */
    public static String getServerBase(HttpServletRequest request)
    {
        String protocol = getAlternativeProtocol(request);
        int port = getAlternativePort(request);

        if (("http".equalsIgnoreCase(protocol) && port == 80) || ("https".equalsIgnoreCase(protocol) && port == 443))
        {
            return protocol + "://" + getAlternativeHost(request);
        }
        else
        {
            return protocol + "://" + getAlternativeHost(request) + ":" + port;
        }
    }

    /**
     * Write a simple HTML that instructs the browser
     * to redirect to a new URL specified in the _url_ parameter.
     * <p>
     * If you send a request before this method.  This method will not work!!
     *
     * @param w The writer that the HTML code will be sent to.
     * @param url The URL to which to redirect to.
     */
    public static void printRedirect(Writer w, String url)
    {
        try
        {
            w.write("<META HTTP-EQUIV=\"Refresh\" CONTENT=\"0;URL=");
            // escape the url so it cannot break out of the attribute
            w.write(url.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;"));
            w.write("\">");
            w.flush();
        }
        catch (IOException ee)
        {
            LOG.error("[WebsiteUtils.printRedirect] unable to write meta-refresh tag to " + url, ee);
        }
    }
}
