/*
 * Captures a portlet's render output in a buffering wrapper around the servlet response instead of
 * letting it write straight through, then hands it out through a lazily created render result that
 * holds the title and content. It also builds action and render URLs for the portlet. Each URL
 * carries the target mode, window state and parameters from a PortletURLState, plus the current
 * state of every other portlet in the display request context, so one link restores the whole
 * page. Title, content type, namespace and cache expiration are kept per response. The title is
 * read only when the render result is first created, so setTitle must come before the first
 * getRenderResult or getContent call.
 */
package com.garderen.portal.portlet.invocation.internal;

import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.external.PortletWindowState;
import com.garderen.portal.portlet.invocation.external.PortletDisplayRequestContext;
import com.garderen.portal.portlet.invocation.external.PortletRenderResult;
import com.garderen.portal.portlet.invocation.external.PortletRequestData;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderResponse;
import com.garderen.portal.portlet.management.external.invocationspi.PortletURLState;
import com.garderen.portal.portlet.website.InvocationFailedException;
import com.garderen.portal.portlet.website.PortletRenderException;
import com.garderen.portal.portlet.website.external.uri.InvocationContextURI;
import com.garderen.portal.portlet.website.internal.uri.PortletURLBuilder;
import com.garderen.portal.portlet.website.internal.uri.PortletURLBuilderFactory;
import com.garderen.portal.website.internal.BufferingHttpServletResponseWrapper;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Locale;

import javax.servlet.http.HttpServletResponse;

/**
 * The class that handles a portlet performing a render. This class enables access to the content that was buffered during a
 * portlet's render method call.
 * 
 * 
 */
public class PortletRenderResponseImpl extends PortletResponseImpl implements
    PortletRenderResponse {

  private static final LogWrapper LOG = new LogWrapper(PortletRenderResponseImpl.class,
      "com.garderen.portal.portlet.invocation.internal");

  private final BufferingHttpServletResponseWrapper bufferingServletResponse;
  private final Portlet portlet;
  private final PortletDisplayRequestContext portletDisplayRequestContext;
  /**
   * Read once, when the render result is created.
   */
  private String setTitle;
  private String nameSpace;
  /**
   * Built on first use by getRenderResult and reused, so its content cache and failure survive
   * repeated calls.
   */
  private PortletRenderResult portletRenderResult = null;
  /**
   * Starts at the EXPIRATION_TIME_UNDEFINED constant until setCacheExpirationTime stores a number
   * of seconds.
   */
  private int expirationTime = EXPIRATION_TIME_UNDEFINED; //Seconds
  /**
   * Constructor.
   * 
   * @param portlet
   *          The currently rendering portlet object.
   * @param requestContext
   *          The current portlet request.
   */
  public PortletRenderResponseImpl(Portlet portlet,
      PortletDisplayRequestContext requestContext) {
    super(requestContext.getHttpServletResponse());
    this.portlet = portlet;
    this.portletDisplayRequestContext = requestContext;
    // Wraps the same servlet response given to the superclass; output the portlet writes through
    // getHttpServletResponse lands in this buffer.
    this.bufferingServletResponse = new BufferingHttpServletResponseWrapper(requestContext
        .getHttpServletResponse());
  }

  /**
   * @see com.garderen.portal.portlet.management.external.invocationspi.PortletRenderResponse#getHttpServletResponse()
   */
  public HttpServletResponse getHttpServletResponse() {
    // Returning the wrapper rather than the raw response is what makes the render output
    // bufferable and retrievable later.
    return bufferingServletResponse;
  }

  /**
   * @see com.garderen.portal.portlet.management.external.invocationspi.PortletRenderResponse#createActionURL(com.garderen.portal.portlet.management.external.invocationspi.PortletURLState)
   */
  public String createActionURL(PortletURLState urlState) {
    if (urlState == null) {
      throw new NullPointerException("URL State cannot be null");
    }
    PortletWindowState windowState = urlState.getWindowState();
    // Action URLs always start from the single base action URI; the window state still reaches the
    // URL through buildPortalURL.
    InvocationContextURI baseURI = portletDisplayRequestContext.getBaseActionURI();
    return buildPortalURL(baseURI, urlState);
  }

  /**
   * @see com.garderen.portal.portlet.management.external.invocationspi.PortletRenderResponse#createRenderURL(com.garderen.portal.portlet.management.external.invocationspi.PortletURLState)
   */
  public String createRenderURL(PortletURLState urlState) {
    if (urlState == null) {
      throw new NullPointerException("URL State cannot be null");
    }
    PortletWindowState windowState = urlState.getWindowState();
    PortletMode portletMode = urlState.getPortletMode();
    // Render URLs start from a base display URI chosen by the target window state.
    InvocationContextURI baseURI = portletDisplayRequestContext
        .getBaseDisplayURI(windowState);
    return buildPortalURL(baseURI, urlState);
  }

  /**
   * @see com.garderen.portal.portlet.management.external.invocationspi.PortletRenderResponse#canCreateSecureURL()
   */
  public boolean canCreateSecureURL() {
    return portletDisplayRequestContext.supportsSecureURLs();
  }

  private String buildPortalURL(InvocationContextURI baseURI, PortletURLState urlState) {
    PortletURLBuilder urlBuilder = getPortletURLbuilder(baseURI);

    PortletWindowState windowState = urlState.getWindowState();
    PortletMode portletMode = urlState.getPortletMode();
    // The target portlet gets the mode, window state and portlet and page parameters from the URL
    // state.
    urlBuilder.addTargetPortlet(portlet, portletMode, windowState);
    urlBuilder.setPortletParameters(portlet, urlState.getParameterMap());
    urlBuilder.setPageParameters(portlet, urlState.getPageParameterMap());
    //We need to serialize the state of the other portlet windows as well as that of the portlet that is being rendered  
    Iterator portletRequestDataIterator = portletDisplayRequestContext.getPortletRequestData();
    while(portletRequestDataIterator.hasNext()) {
      PortletRequestData nextRequestData = (PortletRequestData) portletRequestDataIterator.next();
      Portlet nextPortlet = nextRequestData.getPortlet();
      // Skips the rendering portlet so its current state does not override the target state just
      // added.
      if (!nextPortlet.equals(portlet)) {
        urlBuilder.addPortlet(nextPortlet, nextRequestData.getPortletMode(), nextRequestData.getWindowState());
        urlBuilder.setPortletParameters(nextPortlet, nextRequestData.getParameterMap());
      }
    }
        
    return urlBuilder.toString();
  }

  public String getContentType() {
    return bufferingServletResponse.getContentType();
  }

  public void setContentType(String type) {
    // Content type lives on the wrapper, so getContentType reads back what was set here.
    bufferingServletResponse.setContentType(type);
  }

  public void setTitle(String title) {
    this.setTitle = title;
  }

  private String getTitle() {    
    return setTitle;
  }

  public Locale getResponseLocale() {
    return null;
  }

  public String getNamespace() {
    if (nameSpace == null) {
      StringBuffer buffer = new StringBuffer();
      // Prefixes the UID with an underscore: a UID of 42 gives "_42"; it is built on the first
      // call and cached.
      buffer.append("_").append(portlet.getUID());
      nameSpace = buffer.toString();
    }
    return nameSpace;
  }

  public String getCharacterEncoding() {
    return bufferingServletResponse.getCharacterEncoding();
  }
  
  /**
   * Returns the rendered content, or null if it could not be retrieved.
   */
  public String getContent() {
    String contentToReturn = null;
    try {
      // Creates the render result if needed and reads its content; a failure is logged and turned
      // into a null return.
      contentToReturn = getRenderResult().getContent();
    } catch (PortletRenderException exception) {
      LOG.error("Failed to retrieve content for caching by the Portlet Management API.", exception);
      contentToReturn = null;
    }
    return contentToReturn;
  }

  public int getCacheExpirationTimeInSeconds() {
    return expirationTime;
  }
  public void setCacheExpirationTime(int seconds) {
    // Stored as given, without a range check.
    expirationTime = seconds;
  }
  
  private PortletURLBuilder getPortletURLbuilder(InvocationContextURI baseURI) {
    PortletURLBuilder builder = PortletURLBuilderFactory.getInstance()
        .getPortletURLBuilder(baseURI);
    return builder;
  }
  
  /**
   * Returns a PortletRenderResult containing the content and title of the rendered Portlet.
   * 
   * @return The result of rendering the portlet.
   */
  PortletRenderResult getRenderResult() {
    if (portletRenderResult == null) {
      // Captures the title at this moment and shares the buffering wrapper, whose content is read
      // only when asked for.
      portletRenderResult = new PortletRenderResultImpl(portlet, getTitle(), bufferingServletResponse);
    }
    return portletRenderResult;
  }
  
  /**
   * Render result that reads and caches the content buffered in the response wrapper.
   */
  private class PortletRenderResultImpl implements PortletRenderResult {

    private Portlet portlet;
    private String title;
    private BufferingHttpServletResponseWrapper bufferingResponseWrapper;
    private String cachedContent = null;
    /**
     * Remembers a read failure so every later getContent call rethrows the same exception without
     * rereading the buffer.
     */
    private PortletRenderException cachedException = null;
    /**
     * Constructor. Assigns instance variables.
     * 
     * @param portlet
     *          The portlet object that was rendered.
     * @param title
     *          The title of the portlet rendered.
     * @param bufferingResponseWrapper
     *          The response used to render to portlet's content.
     */
    public PortletRenderResultImpl(Portlet portlet, String title,
        BufferingHttpServletResponseWrapper bufferingResponseWrapper) {
      this.portlet = portlet;
      this.title = title;
      this.bufferingResponseWrapper = bufferingResponseWrapper;
    }

    public String getTitle() {
      return title;
    }

    public String getContent() throws PortletRenderException {
      if (cachedException != null) {
        throw cachedException;
      }
      if (cachedContent == null) {
        // A disabled wrapper holds no content to read.
        if (!bufferingResponseWrapper.isDisabled()) {
          try {
            // The buffer is decoded with the wrapper's character encoding; a JVM that does not
            // support it raises UnsupportedEncodingException.
            cachedContent = bufferingResponseWrapper.getContent();
          } catch (UnsupportedEncodingException exception) {
            StringBuffer logMessage = new StringBuffer("Portlet with friendly ID, ");
            logMessage.append(portlet.getFriendlyID());
            logMessage
                .append(", attempted to render using a character encoding which is not supported by the server JVM (");
            logMessage.append(bufferingResponseWrapper.getCharacterEncoding()).append(").");
            LOG.error(logMessage.toString(), exception);
            // The encoding failure is wrapped in an InvocationFailedException, stored and thrown,
            // so callers see a PortletRenderException.
            cachedException = new InvocationFailedException(exception);
            throw cachedException;
          }
        } else {
          cachedContent = ""; // Empty string will be shown.
        }
      }
      // After the first successful read, the same string is returned without touching the buffer
      // again.
      return cachedContent;
    }

  }
}
