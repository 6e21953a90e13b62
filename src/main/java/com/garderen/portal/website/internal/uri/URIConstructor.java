package com.garderen.portal.website.internal.uri;

import com.garderen.portal.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes a URIContext as a URI: context path, servlet path, one "/name.value" segment per
 * path-info value in the order of getPathInfoConstants(), a closing "/", then the query string
 * and the anchor. URIParser reads it back.
 */
public class URIConstructor
{
    private URIConstructor()
    {
    }

    public static String construct(URIContext context)
    {
        StringBuffer uri = new StringBuffer(64);
        if (context.getContextPath() != null)
            uri.append(context.getContextPath());
        if (context.getServletPath() != null)
            uri.append(context.getServletPath());
        String[] names = context.getPathInfoConstants();
        for (int i = 0; i < names.length; i++)
        {
            String[] values = context.getPathInfoParameterValues(names[i]);
            for (int j = 0; values != null && j < values.length; j++)
            {
                if (values[j] != null)
                    uri.append('/').append(names[i]).append('.').append(encodePathValue(values[j]));
            }
        }
        uri.append('/');
        char separator = '?';
        Iterator entries = new TreeMap(context.getQueryStringMap()).entrySet().iterator();
        while (entries.hasNext())
        {
            Map.Entry entry = (Map.Entry) entries.next();
            String[] values = (String[]) entry.getValue();
            for (int j = 0; values != null && j < values.length; j++)
            {
                uri.append(separator).append(encode((String) entry.getKey())).append('=');
                if (values[j] != null)
                    uri.append(encode(values[j]));
                separator = '&';
            }
        }
        if (context.getAnchor() != null)
            uri.append('#').append(context.getAnchor());
        return uri.toString();
    }

    /** A path segment takes "%20" for a space, where a query string takes "+". */
    private static String encodePathValue(String value)
    {
        return StringUtils.replace(encode(value), "+", "%20");
    }

    private static String encode(String value)
    {
        try
        {
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e.getMessage());
        }
    }
}
