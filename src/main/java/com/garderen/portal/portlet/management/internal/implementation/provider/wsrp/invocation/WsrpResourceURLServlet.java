package com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.invocation;

import com.ixrotia.common.website.HtmlUtils;
import com.ixrotia.servlets.stackable.ServletDispatcherServlet;
import com.ixrotia.servlets.stackable.ServletRegistrationException;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.WsrpPortletApplicationManagerSpiImpl;
import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.WsrpPortletApplicationSpiImpl;
import com.garderen.portal.portlet.wsrpconsumer.internal.URLRewriterImpl;
import com.garderen.portal.rsm.ByteToStringConverter;
import com.garderen.portal.rsm.RemoteRequest;
import com.garderen.portal.rsm.RemoteSessionFactory;
import com.garderen.portal.rsm.TimeoutException;
import com.garderen.portal.rsm.UnsupportedProtocolException;
import com.garderen.portal.rsm.http.Cookie;
import com.garderen.portal.rsm.http.HttpRemoteResponse;
import com.garderen.portal.rsm.http.HttpRemoteSession;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.wsrp4j.consumer.URLGenerator;

/**
 * WsrpResourceURLServlet is used to proxy the requests for resources
 * (images, CSS, etc) used by remote portlets, from the hosts of the consumed producers.
 */
public class WsrpResourceURLServlet extends HttpServlet {

    private static final LogWrapper LOG = new LogWrapper(WsrpResourceURLServlet.class, "com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.invocation");

    private static final String SERVLET_NAME = "wsrpResourceURLServlet";
    private static final String RESOURCE_URL_PARAM_NAME = "resourceURL";
    private static final String REMOTE_SESSION_ID_PARAM_NAME = "remoteSessionID";
    private static final String REQUIRES_URL_REWRITING_PARAM_NAME = "requiresURLRewrite";

    private static final int RESOURCE_URL_TIMEOUT = 10000;

    private static final Set HEADERS_TO_TRANSFER = new HashSet();

    static {
        HEADERS_TO_TRANSFER.add("Content-Disposition");
    }

    private static boolean registered = false;

    public void service(HttpServletRequest servletRequest, HttpServletResponse servletResponse)
    throws ServletException, IOException {
        String resourceURL = servletRequest.getParameter(RESOURCE_URL_PARAM_NAME);
        if (resourceURL == null) {
            throw new ServletException("Resource URL request parameter is null.");
        }


        try {
            // create a RemoteSessionRequest for the resource URL
            URL urlToRequest = new URL(resourceURL);
            // only a resource on the host of a consumed producer is fetched
            if (!isOnProducerHost(urlToRequest)) {
                LOG.warning("The portlet resource, " + resourceURL + ", is not on the host of a consumed producer.");
                displayResourceError(servletRequest, servletResponse);
                return;
            }
            HttpRemoteSession remoteSession = (HttpRemoteSession) RemoteSessionFactory.createRemoteSession("http");
            String remoteSessionID = servletRequest.getParameter(REMOTE_SESSION_ID_PARAM_NAME);
            if (remoteSessionID != null) {
                Cookie sessionCookie = new Cookie("JSESSIONID", remoteSessionID, null, "", "", false);
                remoteSession.addSessionCookie(sessionCookie);
            } else {
                remoteSession.deleteSessionCookie("JSESSIONID");
            }
            RemoteRequest remoteRequest = remoteSession.createRequest(urlToRequest);
            // perform the Remote Session Request
            HttpRemoteResponse remoteResponse = (HttpRemoteResponse) remoteRequest.performRequest(RESOURCE_URL_TIMEOUT);
            // get the MIME type of the response
           String contentType = remoteResponse.getMIMEType();
            if (contentType != null) {
                servletResponse.setContentType(contentType);
            }
            // transfer header info from the remote response to the servlet response
            transferResponseHeaders(remoteResponse, servletResponse);

            // determine if we need to perform URL writing on the response
            String requiresURLRewriting = servletRequest.getParameter(REQUIRES_URL_REWRITING_PARAM_NAME);
            if ((requiresURLRewriting != null) && (requiresURLRewriting.equalsIgnoreCase("true"))) {
                // URL needs to be rewritten.  For this to work, the response also  needs to be a string
                String contentEncoding = remoteResponse.getContentEncoding();
                String responseContent = remoteResponse.retrieveStringContent(RESOURCE_URL_TIMEOUT, new ByteToStringConverterImpl(contentEncoding));
                // get the content of the response
                if (responseContent != null) {
                    // perform URL rewriting on the response
                    URLRewriterImpl urlRewriter = new URLRewriterImpl();
                    urlRewriter.setURLGenerator(new ResourceURLRewritingURLGenerator(servletRequest, remoteSessionID));
                    String rewrittenContent = urlRewriter.rewriteURLs(responseContent);
                    // send the content to the servlet response
                    Writer responseWriter = servletResponse.getWriter();
                    responseWriter.write(rewrittenContent);
                } else {
                    StringBuffer warningMessage = new StringBuffer("The portlet resource, ");
                    warningMessage.append(resourceURL);
                    warningMessage.append(", was not found.");
                    LOG.warning(warningMessage.toString());
                   displayResourceError(servletRequest, servletResponse);
                }
            } else {
                // URL does not need to be rewritten...just get the content of
                // the response as a byte array
                byte[] responseContent = remoteResponse.retrieveByteContent(RESOURCE_URL_TIMEOUT);
                if (responseContent != null) {
                    // send the content to the servlet response
                    OutputStream out = servletResponse.getOutputStream();
                    out.write(responseContent);
                } else {
                    StringBuffer warningMessage = new StringBuffer("The portlet resource, ");
                    warningMessage.append(resourceURL);
                    warningMessage.append(", was not found.");
                    LOG.warning(warningMessage.toString());
                    displayResourceError(servletRequest, servletResponse);
                }
            }
        } catch (MalformedURLException exception) {
            StringBuffer warningMessage = new StringBuffer("The portlet resource, ");
            warningMessage.append(resourceURL);
            warningMessage.append(", is not a valid URL.");
            LOG.warning(warningMessage.toString());
            displayResourceError(servletRequest, servletResponse);
        } catch (IOException exception) {
            StringBuffer warningMessage = new StringBuffer("IO error while retrieving the portlet resource, ");
            warningMessage.append(resourceURL);
            warningMessage.append(".");
            LOG.warning(warningMessage.toString(), exception);
            try {
                displayResourceError(servletRequest, servletResponse);
            } catch (IllegalStateException stateException) {
                // the output stream is already in use; the error has been logged
            }
        } catch (UnsupportedProtocolException exception) {
            LOG.error("Failed to obtain RemoteSession for http protocol.", exception);

            displayResourceError(servletRequest, servletResponse);
        } catch (TimeoutException exception) {
            StringBuffer errorMessage = new StringBuffer("Request for resource at URL, ");
            errorMessage.append(resourceURL);
            errorMessage.append(", failed.  Request timed out (>");
            errorMessage.append(RESOURCE_URL_TIMEOUT / 1000);
            errorMessage.append("seconds).");
            LOG.error(errorMessage.toString(), exception);
            displayResourceError(servletRequest, servletResponse);
        } catch (InterruptedException exception) {
            StringBuffer errorMessage = new StringBuffer("Request for resource at URL, ");
            errorMessage.append(resourceURL);
            errorMessage.append(", failed.  Request was interrupted.");
            LOG.error(errorMessage.toString(), exception);
            displayResourceError(servletRequest, servletResponse);
        }
    }

    /**
     * Tells whether the URL names the host of a consumed producer's markup service.
     */
    private static boolean isOnProducerHost(URL url) throws MalformedURLException {
        Iterator applications = WsrpPortletApplicationManagerSpiImpl.getInstance().getList(null, true, null, 100);
        while (applications.hasNext()) {
            URL producer = new URL(((WsrpPortletApplicationSpiImpl) applications.next()).getMarkupInterfaceEndpoint());
            if (producer.getHost().equalsIgnoreCase(url.getHost())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Displays an error message if a resource was not found, as a small
     * HTML table with a status icon.
     *
     * @param servletRequest	 The original servlet request for the URL of the resource.
     * @param servletResponse The original servlet response for resource data.
     * @throws IOException 		if the response could not be written
     */
    private void displayResourceError(HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws IOException {
		String endUserImagePage = HtmlUtils.getPath("portal.enduser.image.path");
        PrintWriter writer = servletResponse.getWriter();
        writer.println("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" style=\"margin:1em 0em;\">");
        writer.println("<tr>");
        writer.print("<td valign=\"top\" style=\"padding-right:.5em;\"><img src=\"");
        writer.print(endUserImagePage);
        writer.println("/icons/icon_status_info_dimmed_sm.gif\" title=\"Unavailable\" alt=\"Unavailable\" width=\"20\" height=\"18\" align=\"absmiddle\"></td>");
        writer.println("<td style=\"color: #666666 !important\">");
        writer.println("The asset requested is currently unavailable.<br />  Please contact your administrator.");
        writer.println(" </td>");
        writer.println("</tr>");
        writer.println("</table>");
    }

    /**
     * Transfers response headers from the remote response to the servlet
     * response.
     *
     * @param remoteResponse  the response from the remote response.
     * @param servletResponse the response from the servlet.
     */
    private void transferResponseHeaders(HttpRemoteResponse remoteResponse, HttpServletResponse servletResponse) {
        Set headerNames = remoteResponse.getHeaderNames();
        for (Iterator headerNamesIterator = headerNames.iterator(); headerNamesIterator.hasNext();) {
            String nextHeaderName = (String) headerNamesIterator.next();
            if (HEADERS_TO_TRANSFER.contains(nextHeaderName)) {
                // add the header name and its values to the servlet response
                String[] nextHeaderValues = remoteResponse.getHeaderValues(nextHeaderName);
                if (nextHeaderValues != null) {
                    for (int i = 0; i < nextHeaderValues.length; i++) {
                        servletResponse.addHeader(nextHeaderName, nextHeaderValues[i]);
                    }
                }
            }
        }
    }

    /**
     * Rewrite a URL of a portlet resource so that the URL points to this
     * servlet.
     *
     * @param servletRequest	used to get the servlet URL for the portal server
     * @param remoteSessionID	the remote session ID, or null if there is none
     * @param urlToResource			the previous URL to the resource
     * @param requiredURLRewriting whether the resource requires URL rewriting or not
     * @return the URL that will point to the original resource
     */
    static String getProxiedResourceURL(HttpServletRequest servletRequest, String remoteSessionID, String urlToResource, String requiredURLRewriting) {
        // if the servlet hasn't been registered, register the servlet
        if (!registered) {
            try {
                ServletDispatcherServlet.registerServlet(SERVLET_NAME, WsrpResourceURLServlet.class.getName());
                registered = true;
            } catch (ServletRegistrationException exception) {
                StringBuffer warningMessage = new StringBuffer("Could not mount WSRP Resource URL Servlet to name, ");
                warningMessage.append(SERVLET_NAME);
                warningMessage.append(".  Attempting to use servlet class name in URL.");
                LOG.warning(warningMessage.toString(), exception);
            }
        }

        StringBuffer proxiedResourceURL = new StringBuffer(ServletDispatcherServlet.getFoundationServletURL(servletRequest));
        if (registered) {
            proxiedResourceURL.append(SERVLET_NAME);
        } else {
            proxiedResourceURL.append(WsrpResourceURLServlet.class.getName());
        }
        proxiedResourceURL.append("/");
        proxiedResourceURL.append("?");
        if (remoteSessionID != null) {
            proxiedResourceURL.append(REMOTE_SESSION_ID_PARAM_NAME);
            proxiedResourceURL.append("=");
            proxiedResourceURL.append(remoteSessionID);
            proxiedResourceURL.append("&");
        }
        if (requiredURLRewriting.equalsIgnoreCase("true")) {
            proxiedResourceURL.append(REQUIRES_URL_REWRITING_PARAM_NAME);
            proxiedResourceURL.append("=");
            proxiedResourceURL.append(requiredURLRewriting);
            proxiedResourceURL.append("&");
        }
        proxiedResourceURL.append(RESOURCE_URL_PARAM_NAME);
        proxiedResourceURL.append("=");
        proxiedResourceURL.append(URLEncoder.encode(urlToResource));
        return proxiedResourceURL.toString();
    }

    /**
     * ByteToStringConverterImpl is an implementation of the
     * ByteToStringConverter interface.  It is used to convert bytes to a
     * Java String based on the HTTP content's character encoding.
     * If the character encoding is equivalent to UTF8, Java's UTF-8 character
     * encoding will be used.  Otherwise, Java's ISO-8859-1 character encoding
     * will be used.
     */
    private class ByteToStringConverterImpl implements ByteToStringConverter {

        private String httpContentEncoding = null;

        /**
         * Constructs a ByteToStringConverterImpl with the given HTTP encoding.
         *
         * @param httpContentEncoding	The content encoding to use for the conversion.
         */
        public ByteToStringConverterImpl(String httpContentEncoding) {
            this.httpContentEncoding = httpContentEncoding;
        }

        /**
         * Converts a byte array to a Java <code>String</code>
         *
         * @param bytes The byte array.
         */
        public String convertBytes(byte[] bytes) {
            String stringToReturn = null;
            if (bytes != null) {
                // default Java encoding is the ISO-8859-1
                String javaEncoding = "ISO-8859-1";
                // use UTF-8 encoding if the HTTP encoding is equivalent to UTF8
                if ((httpContentEncoding != null) && (httpContentEncoding.equals("UTF8") || httpContentEncoding.equals("UTF-8"))) {
                    javaEncoding = "UTF-8";
                }
                try {
                    stringToReturn = new String(bytes, javaEncoding);
                } catch (UnsupportedEncodingException exception) {
                    // falls through and returns null
                }
            }
            return stringToReturn;
        }
    }

    /**
     * ResourceURLRewritingURLGenerator is an implementation of the
     * URLGenerator that generates a URL of a remote portlet resource
     * that is proxied through the portal.
     */
    private class ResourceURLRewritingURLGenerator implements URLGenerator {

        private HttpServletRequest servletRequest = null;
        private String remoteSessionID = null;

        public ResourceURLRewritingURLGenerator(HttpServletRequest servletRequest, String remoteSessionID) {
            this.servletRequest = servletRequest;
            this.remoteSessionID = remoteSessionID;
        }

        /**
         * Non-Http Stub Resource URL Implementation
         */
        public String getBlockingActionURL(java.util.Map map) {
            return "Blocking Action URLs in Resourced not supported";
        }

        /**
         * Non-Http Stub Resource URL Implementation
         */
        public String getRenderURL(java.util.Map params) {
            return "Render URLs in Resourced not supported";
        }

        /**
         * Generate the ResourceURL. Note that the <code>params</code> Map
         * contains the resource URL to proxy <code>wsrp-url</code> as well as
         * an indicator <code>wsrp-requiresRewrite</code> as to whether the
         * given resource requires an additional round of URL rewriting.
         *
         * @param params parameters
         * @return the generated URL
         */
        public String getResourceURL(java.util.Map params) {
            String resourceURLToReturn = null;
            String urlToResource = (String) params.get("wsrp-url");
            if (urlToResource == null) {
                // the URL to the resource that will be proxied was not supplied
                LOG.error("Resource URL to proxy was not provided.");
                resourceURLToReturn = "Resource URL not specified";
            } else {
                String requiresURLWriting = (String) params.get("wsrp-requiresRewrite");
                if (requiresURLWriting == null) {
                    requiresURLWriting = "false";
                }
                resourceURLToReturn = WsrpResourceURLServlet.getProxiedResourceURL(servletRequest, remoteSessionID, urlToResource, requiresURLWriting);
            }
            return resourceURLToReturn;
        }

        /**
         * Non-Http Stub Resource URL Implementation
         */
        public String getNamespacedToken(String token) {
            return "Namespace Token in Resource not supported.";
        }
    }

}
