/*
 * Holds a URI as separate parts whose two parameter maps keep a String[] per name, with set
 * methods that replace a name's values and add methods that append to them; equality and hash come
 * from the URI that URIConstructor writes.
 */
package com.garderen.portal.website.internal.uri;

import java.util.HashMap;
import java.util.Map;

/**
 * The parts of a portal URI: context path, servlet path, path-info parameters (one path segment
 * "name.value" each, for the names that getPathInfoConstants() allows) and query-string
 * parameters. Both parameter maps hold String[] values. URIParser fills it; URIConstructor turns
 * it back into a URI.
 */
public class URIContext
{
    private String contextPath;
    private String servletPath;
    /**
     * Never null after construction, because the setters swap a null map for a new HashMap.
     */
    private Map pathInfoMap;
    private Map queryStringMap;
    private String anchor;

    public URIContext()
    {
        this(null, null, null, null, null);
    }

    public URIContext(String contextPath, String servletPath, Map pathInfoMap, Map queryStringMap, String anchor)
    {
        this.contextPath = contextPath;
        this.servletPath = servletPath;
        setPathInfoMap(pathInfoMap);
        setQueryStringMap(queryStringMap);
        this.anchor = anchor;
    }

    /** The path-info parameter names, in the order they are written. */
    public String[] getPathInfoConstants()
    {
        // None here, so a plain URIContext writes no path-info and allows no sub-component;
        // PortalURIContext overrides this list.
        return new String[0];
    }

    /**
     * A linear, case-sensitive match of the name against getPathInfoConstants().
     */
    public boolean isURISubComponentAllowed(String name)
    {
        String[] names = getPathInfoConstants();
        for (int i = 0; i < names.length; i++)
        {
            if (names[i].equals(name))
                return true;
        }
        return false;
    }

    public void setURISubComponent(String name, String value)
    {
        setPathInfoParameter(name, value);
    }

    public String getContextPath()
    {
        return contextPath;
    }

    public void setContextPath(String contextPath)
    {
        this.contextPath = contextPath;
    }

    public String getServletPath()
    {
        return servletPath;
    }

    public void setServletPath(String servletPath)
    {
        this.servletPath = servletPath;
    }

    public String getAnchor()
    {
        return anchor;
    }

    public void setAnchor(String anchor)
    {
        this.anchor = anchor;
    }

    public Map getPathInfoMap()
    {
        return pathInfoMap;
    }

    public void setPathInfoMap(Map pathInfoMap)
    {
        // The given map is kept as is, not copied, so later changes through either reference
        // affect both.
        this.pathInfoMap = (pathInfoMap == null) ? new HashMap() : pathInfoMap;
    }

    public Map getQueryStringMap()
    {
        return queryStringMap;
    }

    public void setQueryStringMap(Map queryStringMap)
    {
        this.queryStringMap = (queryStringMap == null) ? new HashMap() : queryStringMap;
    }

    public String getPathInfoParameter(String name)
    {
        String[] values = getPathInfoParameterValues(name);
        // The first value only, or null when the name is absent or its array is empty.
        return (values == null || values.length == 0) ? null : values[0];
    }

    public String[] getPathInfoParameterValues(String name)
    {
        return (String[]) pathInfoMap.get(name);
    }

    /** A null value removes the parameter. */
    public void setPathInfoParameter(String name, String value)
    {
        if (value == null)
            pathInfoMap.remove(name);
        else
            pathInfoMap.put(name, new String[] { value });
    }

    public void addPathInfoParameter(String name, String value)
    {
        // Appends; a null value becomes a null element, which URIConstructor skips when writing.
        pathInfoMap.put(name, append((String[]) pathInfoMap.get(name), new String[] { value }));
    }

    public String getQueryStringParameter(String name)
    {
        String[] values = (String[]) queryStringMap.get(name);
        return (values == null || values.length == 0) ? null : values[0];
    }

    public void addQueryStringParameter(String name, String value)
    {
        addQueryStringParameter(name, new String[] { value });
    }

    public void addQueryStringParameter(String name, String[] values)
    {
        // An existing {"a"} plus {"b", "c"} gives {"a", "b", "c"}; with no existing entry the
        // given array itself is stored.
        queryStringMap.put(name, append((String[]) queryStringMap.get(name), values));
    }

    public void removeQueryStringParameter(String name)
    {
        queryStringMap.remove(name);
    }

    private static String[] append(String[] first, String[] second)
    {
        // Returns second itself when first is null, so the caller's array ends up in the map.
        if (first == null)
            return second;
        String[] all = new String[first.length + second.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }

    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof URIContext))
            return false;
        // Two contexts are equal when they write the same URI: URIConstructor sorts query names,
        // so adding "b" then "a" equals adding "a" then "b", and path-info names outside
        // getPathInfoConstants() are ignored.
        return URIConstructor.construct(this).equals(URIConstructor.construct((URIContext) o));
    }

    public int hashCode()
    {
        // Hashes the same written string that equals compares, so equal contexts hash alike; both
        // build the URI on every call.
        return URIConstructor.construct(this).hashCode();
    }
}
