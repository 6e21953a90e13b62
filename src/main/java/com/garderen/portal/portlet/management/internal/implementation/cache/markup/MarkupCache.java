package com.garderen.portal.portlet.management.internal.implementation.cache.markup;

/**
 * <p>An interface for the markup cache.
 * </p>
 *
 */
public interface
    MarkupCache
{
    /**
     * <p>An attribute to toke the cache results in the portlet request attributes
     * </p>
     */
    public static final String TOKEN = "com.garderen.cachetoken";
    
    /**
     * <p>Get cached markup.
     * </p>
     * @param id the data cache code block id in the current portlet definition
     * @param uid a token calculated from the param request
     */
    public Markup
    get(
        Object id,
        String uid );
    
    /**
     * <p>Store the generated markup in the cache with a ttl
     * </p>
     * @param id the data cache code block id in the current portlet definition
     * @param markup the generated markup
     * @param ttl an integer defining the time to live of the code block in seconds
     * @throws MarkupCacheException
     */
    public void
    put(
        Object id,
        Markup markup,
        int ttl )
        throws MarkupCacheException;
    
    /**
     * <p>Store the generated markup in the cache with no specified ttl
     * </p>
     * @param id the data cache code block id in the current portlet definition
     * @param markup the generated carkup
     * @throws MarkupCacheException
     */
    public void
    put(
        Object id,
        Markup markup )
        throws MarkupCacheException;
    
    /**
     * <p>Invalidate a cached code block
     * </p>
     * @param id the data cache code block id in the current portlet definition
     */
    public void
    invalidate(
        Object id );
}
