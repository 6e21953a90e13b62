package com.garderen.portal.website.linking.internal;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Page-context parameters travel as the path-info values "ctx", one value per parameter, written
 * "context:name=value" with each part URL-encoded.
 */
public class PageContextURIParser
{
    private PageContextURIParser()
    {
    }

    /** Returns the parameters (name to value) of one context, or null when it has none. */
    public static Map parse(String[] values, String context)
    {
        return (Map) parse(values).get(context);
    }

    /** Returns every context's parameters: context name to a map of name to value. */
    public static Map parse(String[] values)
    {
        Map contexts = new HashMap();
        for (int i = 0; values != null && i < values.length; i++)
        {
            int colon = values[i].indexOf(':');
            int equals = values[i].indexOf('=', colon + 1);
            if (colon == -1 || equals == -1)
                continue;
            String context = decode(values[i].substring(0, colon));
            Map parameters = (Map) contexts.get(context);
            if (parameters == null)
            {
                parameters = new HashMap();
                contexts.put(context, parameters);
            }
            parameters.put(decode(values[i].substring(colon + 1, equals)), decode(values[i].substring(equals + 1)));
        }
        return contexts;
    }

    /** Returns the values with the context's parameter set to value, replacing an earlier one. */
    public static String[] set(String[] values, String context, String name, String value)
    {
        String prefix = encode(context) + ':' + encode(name) + '=';
        List result = new ArrayList();
        for (int i = 0; values != null && i < values.length; i++)
        {
            if (!values[i].startsWith(prefix))
                result.add(values[i]);
        }
        result.add(prefix + encode(value));
        return (String[]) result.toArray(new String[result.size()]);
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

    private static String decode(String value)
    {
        try
        {
            return URLDecoder.decode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e.getMessage());
        }
    }
}
