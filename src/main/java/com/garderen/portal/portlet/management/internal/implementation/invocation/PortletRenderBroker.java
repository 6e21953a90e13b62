package com.garderen.portal.portlet.management.internal.implementation.invocation;

import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.PortletException;
import com.garderen.portal.portlet.management.external.PortletInvocationException;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletTimedOutException;
import com.garderen.portal.portlet.management.external.PortletUnavailableException;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderRequest;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderResponse;
import com.garderen.portal.portlet.management.internal.implementation.cache.markup.Markup;
import com.garderen.portal.portlet.management.internal.implementation.cache.markup.MarkupCache;
import com.garderen.portal.portlet.management.internal.implementation.cache.markup.MarkupCacheException;
import com.garderen.portal.portlet.management.internal.implementation.cache.markup.MarkupCacheManager;
import com.garderen.portal.portlet.management.internal.managementspi.PortletSpi;
import com.garderen.portal.portlet.management.internal.managementspi.cache.CacheControl;
import com.garderen.portal.portlet.management.internal.managementspi.cache.CacheInsertionControl;
import com.garderen.portal.portlet.management.internal.managementspi.cache.CacheInvalidationControl;
import com.garderen.portal.portlet.management.internal.managementspi.cache.CacheNotifier;
import com.garderen.portal.portlet.management.internal.managementspi.cache.CacheRetrievalControl;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

/**
  * Title: PortletRenderBroker.java
  * 
  * Description: Interacts with the markup cache on behalf of a
  *   given portlet invocation service to coordinate markup
  *   cacheing operations.
  */
public final class PortletRenderBroker {
  
  private static final LogWrapper LOG = new LogWrapper(
    PortletRenderBroker.class, 
    "com.garderen.portal.portlet.management.internal.implementation"
  );

  /**
   * Prefix of the request attribute that carries cached markup from doPreRender to doRender. The
   * portlet window ID is appended, so several portlets on one page each get their own slot.
   */
  private static final String CACHED_MARKUP_REQUEST_ATTR_PREFIX = "com.garderen.portal.portlet.management.markup.cache.";
  private static PortletRenderBroker instance;
  private MarkupCache markupCache;
  
  /**
   * Lazy, synchronized singleton: concurrent first calls still create only one broker.
   */
  public static synchronized PortletRenderBroker getInstance() {

    if (instance == null) {
      instance = new PortletRenderBroker();
    } // end if

    return instance;
  } // end getInstance

  /**
    * Constructor is private because the broker is a singleton.
    */
  private PortletRenderBroker() {
    try {
      markupCache = MarkupCacheManager.getInstance().getMarkupCache();
    } // end try
    catch (MarkupCacheException mcex) {
      // Logged and rethrown, so getInstance creates no broker and a later call tries again.
      LOG.error(new PortletException("cannot initialize broker because the cache specified already exists."));
      throw new IllegalStateException("markup cache unavailable", mcex);
    } // end catch
  } // end constructor

  /**
    * Looks up cached markup on behalf of the portletSpi.  If cached markup is
    *   found it is put onto the request, otherwise pre-rendering is delegated
    *   to the portletSpi.
    * @param portletSpi the portletSpi responsible for generating the markup.
    * @param portletRenderRequest valid incoming render request.
    * @param portletRenderResponse the render response.
    * @throws PortletInvocationException if the markup cannot be retrieved
    *   from the portlet.
    * @throws PortletUnavailableException if the portlet markup cannot be
    *   retrieved at this time.
    * @throws PortletPersistenceException if the portlet markup cannot be
    *   retrieved due to a persistence error.
    * @throws PortletTimedOutException if the portlet markup timed out.
    */
  public void doPreRender(PortletSpi portletSpi, PortletRenderRequest portletRenderRequest, PortletRenderResponse portletRenderResponse) 
    throws PortletInvocationException, PortletUnavailableException, PortletPersistenceException, PortletTimedOutException {

    // A null SPI makes this a no-op. Otherwise a cache control is required, and its absence
    // throws.
    if (portletSpi != null) {
      
      // Retrieve the cache control of the portletSpi.
      CacheControl cacheControl = portletSpi.getCacheControl();
      
      // Cache control should not be NULL.  Throw null pointer exception
      // if it is NULL.
      if (cacheControl == null) {
        throw new NullPointerException("PortletRenderBroker.doRender(){cacheControl==NULL}");
      }
      
      // Retrieve the markup retrieval control for this render request.
      CacheRetrievalControl cacheRetrievalControl = cacheControl.getRetrievalControl(portletRenderRequest);
      
      // If the render request object is handled by the cache provider...
      if (cacheRetrievalControl != null && cacheRetrievalControl.isRetrievable()) {
        Object generator = cacheRetrievalControl.getKey();
        // The cache is queried with both the retrieval key and the non-targeted URI state.
        String uri = portletRenderRequest.getNonTargetedURIState(); 
 
        // Retrieve the markup from the cache.
        Markup markup = markupCache.get(generator, uri);
        
        // If no markup exists in the cache...
        if (markup == null) {
          // Delegate rendering to portletSpi.
          portletSpi.doPreRender(portletRenderRequest, portletRenderResponse);
          
        } // end if
        else {
          // Put the markup object onto the request for retrieval downstream.
          String attrKey = CACHED_MARKUP_REQUEST_ATTR_PREFIX + portletRenderRequest.getPortletWindowID();
          // On a hit, the SPI's pre-render is skipped. doRender must run later in the same request
          // to find the markup under this window-scoped key. Window ID "w1" gives attribute
          // "com.garderen.portal.portlet.management.markup.cache.w1".
          portletRenderRequest.getHttpServletRequest().setAttribute(attrKey, markup);
        } // end else
      } // end if
      else {
        // Delegate render to portletSpi.
        portletSpi.doPreRender(portletRenderRequest, portletRenderResponse);
      } // end else
    } // end if
  } // end doPreRender

  /**
    * Coordinate on behalf of the portletSpi the cacheing of the rendered markup.
    * @param portletSpi the portletSpi responsible for generating the markup.
    * @param portletRenderRequest valid incoming render request.
    * @param portletRenderResponse rendered markup is written to this response.
    * @throws PortletInvocationException if the markup cannot be retrieved
    *   from the portlet.
    * @throws PortletUnavailableException if the portlet markup cannot be
    *   retrieved at this time.
    * @throws PortletPersistenceException if the portlet markup cannot be
    *   retrieved due to a persistence error.
    * @throws PortletTimedOutException if the portlet markup timed out.
    */
  public void doRender(PortletSpi portletSpi, PortletRenderRequest portletRenderRequest, PortletRenderResponse portletRenderResponse) 
    throws PortletInvocationException, PortletUnavailableException, PortletPersistenceException, PortletTimedOutException {

    if (portletSpi != null) {

      // Look for the cached markup object on the request.
      String attrKey = CACHED_MARKUP_REQUEST_ATTR_PREFIX + portletRenderRequest.getPortletWindowID();
      // Only a cache hit in doPreRender earlier in this request sets this attribute. Without it,
      // every call falls through to a full render by the SPI.
      Markup cachedMarkup = (Markup)portletRenderRequest.getHttpServletRequest().getAttribute(attrKey);
      
      // If markup exists, write if to the response.
      if (cachedMarkup != null) {
        // Cached markup is written directly: the SPI does not render, and nothing is re-inserted
        // or notified.
        writeToResponse(cachedMarkup, portletRenderResponse);
        
      } // end if
      else {
       
        // Delegate rendering to portletSpi.
        portletSpi.doRender(portletRenderRequest, portletRenderResponse);
        
        // Retrieve the cache control of the portletSpi.
        CacheControl cacheControl = portletSpi.getCacheControl();
        
        // Unlike the pre-render paths, a missing cache control here only logs a warning. The SPI
        // has already rendered, so only caching is skipped.
        if (cacheControl == null) {
          
          // Log warning that the cache control cannot be found.
          StringBuffer warningMessage = new StringBuffer("Cache control retrieved from portletSpi with ID, ");
          warningMessage.append(portletSpi.getID());
          warningMessage.append(", is null.  Markup cannot be cached.");
          LOG.warning(warningMessage.toString());
          
        } // end if
        else {
          // Retrieve the markup insertion control for this portlet.
          CacheInsertionControl cacheInsertionControl = cacheControl.getInsertionControl(portletRenderRequest, portletRenderResponse);
          
          // If the render request is handled by the cache provider and the
          // markup is cacheable..
          if (cacheInsertionControl != null && cacheInsertionControl.isCacheable()) {
        
            // If the response object contains markup as cannot be null....
            String markupContent = portletRenderResponse.getContent();
            // Only non-null content is cached. Insertion precedes notification, so if the put
            // throws, the provider is never notified of the key.
            if (markupContent != null) {
              
              // Create markup object.
              Markup markup = new Markup(markupContent);
              
              // Insert the markup into the cache.
              insertIntoCache(cacheInsertionControl, markup);
              
              // Retrieve the generator.
              Object key = cacheInsertionControl.getKey();
                          
              // notifyProvider does nothing when the key is null or the control has no notifier.
              notifyProvider(cacheControl, key);
              
            } // end if
          } // end if
        } // end else
      } // end else
    } // end if
  } // end doRender

  /**
    * Invalidates the cache keys given by the portletSpi's cache control for
    *   this request, then delegates pre-rendering to the portletSpi.
    * @param portletSpi the portletSpi responsible for generating the markup.
    * @param portletRenderRequest valid incoming render request.
    * @param portletRenderResponse the render response.
    * @throws PortletInvocationException if the markup cannot be retrieved
    *   from the portlet.
    * @throws PortletUnavailableException if the portlet markup cannot be
    *   retrieved at this time.
    * @throws PortletPersistenceException if the portlet markup cannot be
    *   retrieved due to a persistence error.
    * @throws PortletTimedOutException if the portlet markup timed out.
    */
  public void doTargetedPreRender(PortletSpi portletSpi, PortletRenderRequest portletRenderRequest, PortletRenderResponse portletRenderResponse) 
    throws PortletUnavailableException, PortletPersistenceException, PortletInvocationException, PortletTimedOutException {
    
    // Unlike doPreRender, this path never reads the cache. Matching keys are invalidated first,
    // and the SPI always pre-renders afterwards.
    if (portletSpi != null) {
      
      // Retrieve the cache control of the portletSpi.
      CacheControl cacheControl = portletSpi.getCacheControl();
      
      // Cache control should not be NULL.  Throw null pointer exception
      // if it is NULL.
      if (cacheControl == null) {
        throw new NullPointerException("PortletActionBroker.doAction(){cacheControl==NULL}");
      }
      
      // Retrieve the invalidation keys from the cache control.
      CacheInvalidationControl cacheInvalidationControl = cacheControl.getInvalidationControl(
        portletRenderRequest, 
        false
      );
    
      // If keys should be invalidated...
      if (cacheInvalidationControl != null) {
        // A null invalidation control, a null key set and null keys are skipped without error.
        Set inValidationKeys = cacheInvalidationControl.getInvalidationKeys();
      
        // If keys are available...
        if (inValidationKeys != null) {
          Iterator iterator = inValidationKeys.iterator();
        
          while (iterator.hasNext()) {
            Object invalidationKey = iterator.next();
          
            // If the key is not NULL...
            if (invalidationKey != null) {
              markupCache.invalidate(invalidationKey);
            } // end if
          } // end while
        } // end if
      } // end if
      
      // Runs whether or not any keys were invalidated.
      portletSpi.doPreRender(portletRenderRequest, portletRenderResponse);
    } // end if
  } // end doTargetedPreRender

  /**
    * Insert markup into the cache given the <code>cacheInsertionControl</code>
    *   which provides the key and caching parameters.
    * @param cacheInsertionControl information necessary for caching the markup.
    * @param markup the markup to be stored.
    * @throws PortletInvocationException if the cache could not be updated.
    */
  private void insertIntoCache(CacheInsertionControl cacheInsertionControl, Markup markup) 
    throws PortletInvocationException {
    
    // If the markup is cacheable...
    if (cacheInsertionControl != null && cacheInsertionControl.isCacheable()) {

      // Cacheability is rechecked here. A null key means nothing is stored and no exception is
      // thrown.
      Object key = cacheInsertionControl.getKey();
      int expirationTimeInSeconds = cacheInsertionControl.getExpirationTimeInSeconds();
      
      // If the key is not NULL...
      if (key != null) {
        try {
          // Integer.MAX_VALUE selects the two-argument put with no expiration. Any other value is
          // passed as the expiration in seconds; for example, 300 is passed as 300.
          if (expirationTimeInSeconds == Integer.MAX_VALUE) {
            markupCache.put(key, markup);
          }
          else {
            markupCache.put(key, markup, expirationTimeInSeconds);
          }
        } // end try
        catch (MarkupCacheException mcex) {
          // A cache failure reaches the caller as an invocation error, even though the SPI has
          // already rendered the markup.
          throw new PortletInvocationException(mcex);
        } // end catch
      } // end if
    } // end if
  } // end insertIntoCache

  /**
    * Inform the cache provider if there is a notifier available.
    * @param controls the provider controls holding the cache notifier.
    * @param key the key to be stored.
    */
  private void notifyProvider(CacheControl controls, Object key) {

    // Retrieve the provider notifier, if available.
    CacheNotifier notifier = controls.getCacheNotifier();
    
    // If a notifier and a key are found...
    if (notifier != null && key != null) {
      
      // Notify the provide of the new key.
      notifier.put(key);
    } // end if
  } // end notifyProvider

  /**
    * Writes the portlet markup to the response.
    * @param markup portlet markup to write.
    * @param portletRenderResponse the portlet response.
    * @return true if write was successful or false if not.
    * @throws PortletInvocationException if an IO error occurs.
    */
  private boolean writeToResponse(Markup markup, PortletRenderResponse portletRenderResponse) 
    throws PortletInvocationException {

    // Stays false when the markup or its content is null, and nothing is written then.
    boolean wrote = false;
    String portletFragment = null;
    
    if (markup != null) {
      portletFragment = markup.getMarkup();
    } // end if
    
    if (portletFragment != null) {
      HttpServletResponse httpServletResponse = portletRenderResponse.getHttpServletResponse();
      
      try {
        // Only getWriter can throw IOException here, and it is rethrown as
        // PortletInvocationException. PrintWriter.write does not report write errors by throwing.
        PrintWriter printWriter = httpServletResponse.getWriter();
   
        printWriter.write(portletFragment);
        wrote = true;
  
      } // end try
      catch (IOException ioex) {
        throw new PortletInvocationException(ioex);
      } // end catch
    } // end if

    return wrote;
  } // end writeToResponse
} // end PortletRenderBroker
