package com.garderen.portal.website.internal.uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/**
 * Reads a URI written by URIConstructor (or just its path info) into a URIContext: each path
 * segment "name.value" whose name the context allows becomes a path-info value, other segments
 * are skipped; a query string becomes query-string parameters.
 */
public class URIParser
{
    private URIParser()
    {
    }

    /** Parses the request's path info (which the container has decoded) and query string into the context. */
    public static URIContext parse(HttpServletRequest request, URIContext context)
    {
        parse(request.getPathInfo(), context, null);
        if (request.getQueryString() != null)
            parseQueryString(request.getQueryString(), context, request.getCharacterEncoding());
        return context;
    }

    /**
     * Parses a path info or a URI into the context.
     *
     * @param encoding the character encoding in which the path's values are escaped; null for a
     *        path that is already decoded, such as a request's path info. A query string is
     *        always decoded (UTF-8 when no encoding is given).
     */
    public static URIContext parse(String uri, URIContext context, String encoding)
    {
        if (uri == null)
            return context;
        int anchor = uri.indexOf('#');
        if (anchor != -1)
        {
            context.setAnchor(uri.substring(anchor + 1));
            uri = uri.substring(0, anchor);
        }
        int query = uri.indexOf('?');
        if (query != -1)
        {
            parseQueryString(uri.substring(query + 1), context, encoding);
            uri = uri.substring(0, query);
        }
        StringTokenizer segments = new StringTokenizer(uri, "/");
        while (segments.hasMoreTokens())
        {
            String segment = segments.nextToken();
            int dot = segment.indexOf('.');
            if (dot > 0)
            {
                String name = segment.substring(0, dot);
                String value = segment.substring(dot + 1);
                if (context.isURISubComponentAllowed(name))
                    context.addPathInfoParameter(name, (encoding == null) ? value : decode(value, encoding));
            }
        }
        return context;
    }

    private static void parseQueryString(String queryString, URIContext context, String encoding)
    {
        StringTokenizer pairs = new StringTokenizer(queryString, "&");
        while (pairs.hasMoreTokens())
        {
            String pair = pairs.nextToken();
            int equals = pair.indexOf('=');
            String name = decode((equals == -1) ? pair : pair.substring(0, equals), encoding);
            String value = (equals == -1) ? "" : decode(pair.substring(equals + 1), encoding);
            context.addQueryStringParameter(name, value);
        }
    }

    private static String decode(String value, String encoding)
    {
        try
        {
            return URLDecoder.decode(value, (encoding == null) ? "UTF-8" : encoding);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalArgumentException(e.getMessage());
        }
        catch (IllegalArgumentException e)
        {
            return value;
        }
    }
}
