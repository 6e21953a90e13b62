package com.ixrotia.taglib.html;

import com.ixrotia.cache.CacheException;
import com.ixrotia.cache.CacheRegion;
import com.garderen.portal.log.LogWrapper;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Stores the rendered body in a CacheRegion under propertyName and replays it on later uses
 * without evaluating the body. Without both a region and a name, the body is rendered every time.
 */
public class JspCachingTag
    extends BodyTagSupport
{

    private static final LogWrapper LOG = new LogWrapper(JspCachingTag.class, "com.ixrotia.taglib.html");

    private CacheRegion region = null;
    private String propertyName = null;
    private String cachedContents = null;


    public int doStartTag()
        throws JspException
    {
        if (region != null && propertyName != null) {
            // A null lookup is a cache miss. On a hit, doAfterBody never runs, and doEndTag prints
            // this value.
            cachedContents = (String) region.get(propertyName);
            // if we have a cache, we don't want to evaluate the inner contents
            if (cachedContents != null)
                return SKIP_BODY;
        }
        // if we don't have a region or propertyName or cache, evaluate the
        // inner contents and generate cache for them
        return EVAL_BODY_BUFFERED;
    }

    public int doAfterBody()
        throws JspException
    {
        // The body is captured even when there is nowhere to cache it, so doEndTag can still print
        // it.
        cachedContents = getBodyContent().getString();
        if (region != null && propertyName != null) {
            if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                LOG.debug("Rebuilding CSS cache for " + propertyName);
            }
            try {
                // A failed put is ignored. The page still gets the content; only the caching is
                // lost.
                region.put(propertyName, cachedContents);
            }
            catch (CacheException ce) {
            }
        }
        // Returning SKIP_BODY evaluates the body only once.
        return SKIP_BODY;
    }

    public int doEndTag()
        throws JspException
    {
        if (LOG.willLogAtLevel(LogWrapper.DEBUG))
            LOG.debug("using CSS cache for " + propertyName);
        JspWriter out = pageContext.getOut();
        try {
            out.print(cachedContents);
        }
        catch (IOException e) {
            LOG.error(e);
            throw new JspException(e.getMessage());
        }
        return EVAL_PAGE;
    }

    /**
     * Return the cache region for this <code>JspCachingTag</code>.
     *
     * @return the cache region for this tag.
     */
    public CacheRegion getCacheRegion()
    {
        return region;
    }

    /**
     * Set the cache region for this <code>JspCachingTag</code>.
     *
     * @param region the cache region to set for this tag.
     */
    public void setCacheRegion(CacheRegion region)
    {
        this.region = region;
    }

    /**
     * Return the property name for this <code>JspCachingTag</code>.
     *
     * @return the property name for this tag.
     */
    public String getPropertyName()
    {
        return propertyName;
    }

    /**
     * Set the property name for this <code>JspCachingTag</code>.
     *
     * @param propertyName the property name to set for this tag.
     */
    public void setPropertyName(String propertyName)
    {
        this.propertyName = propertyName;
    }

    /**
     * Release resources for this <code>JspCachingTag</code>.
     */
    @Override
    public void release()
    {
        cachedContents = null;
        propertyName = null;
        region = null;
    }
}
