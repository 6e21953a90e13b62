package com.ixrotia.common;

import com.ixrotia.dom.html.LinkProcessor;
import com.ixrotia.dom.html.LinkProcessorAction;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * URL, query string, link and MIME helpers. com.garderen.portal.util.WebUtils holds the XML
 * escaping.
 */
public class WebUtils extends com.garderen.portal.util.WebUtils {

    private static final String ENCODING = "UTF-8";

    /** s in application/x-www-form-urlencoded form, UTF-8. */
    public static String encodeURL(String s) {
        try {
            return s == null ? null : URLEncoder.encode(s, ENCODING);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    public static String decodeURL(String s) {
        return decodeURL(s, true);
    }

    /**
     * %XX escapes decoded as UTF-8; '+' becomes a space only where plusIsSpace is set (a path
     * keeps its '+'). s as given where it holds a broken escape.
     */
    public static String decodeURL(String s, boolean plusIsSpace) {
        if (s == null) {
            return null;
        }
        try {
            return URLDecoder.decode(plusIsSpace ? s : StringUtils.replace(s, "+", "%2B"), ENCODING);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.getMessage());
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** null where s is not a URL. */
    public static URL getURL(String s) {
        try {
            return new URL(s);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * The parameters appended as name=value pairs, values encoded: after '&' where url already
     * has a query, after '?' where it has none, and bare where url is "".
     */
    public static String addQueryString(String url, Hashtable parameters) {
        if (parameters == null || parameters.isEmpty()) {
            return url;
        }
        StringBuffer sb = new StringBuffer(url);
        String separator = url.length() == 0 ? "" : (url.indexOf('?') >= 0 ? "&" : "?");
        for (Enumeration e = parameters.keys(); e.hasMoreElements();) {
            Object name = e.nextElement();
            sb.append(separator).append(name).append('=').append(encodeURL(parameters.get(name).toString()));
            separator = "&";
        }
        return sb.toString();
    }

    /** Each name of the query string with its first value, decoded; a leading '?' is skipped. */
    public static Hashtable parseQueryString(String queryString) {
        Hashtable parameters = new Hashtable();
        String[] pairs = StringUtils.split(queryString, "?&");
        for (int i = 0; pairs != null && i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            String name = decodeURL(eq < 0 ? pairs[i] : pairs[i].substring(0, eq));
            if (!parameters.containsKey(name)) {
                parameters.put(name, eq < 0 ? "" : decodeURL(pairs[i].substring(eq + 1)));
            }
        }
        return parameters;
    }

    /** Every value of the name in the query string, decoded; an empty array where it has none. */
    public static String[] getParameterValues(String queryString, String name) {
        Vector values = new Vector();
        String[] pairs = StringUtils.split(queryString, "?&");
        for (int i = 0; pairs != null && i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            if (eq >= 0 && name.equals(decodeURL(pairs[i].substring(0, eq)))) {
                values.addElement(decodeURL(pairs[i].substring(eq + 1)));
            }
        }
        return StringUtils.getArray(values);
    }

    /** defaultValue where the table has no non-empty value for the name. */
    public static String getParameter(Hashtable parameters, String name, String defaultValue) {
        Object value = parameters.get(name);
        return StringUtils.isEmpty(value) ? defaultValue : value.toString();
    }

    public static int getParameterInt(Hashtable parameters, String name, int defaultValue) {
        return StringUtils.parseInt(getParameter(parameters, name, null), defaultValue);
    }

    public static long getParameterLong(Hashtable parameters, String name, long defaultValue) {
        return StringUtils.parseLong(getParameter(parameters, name, null), defaultValue);
    }

    /** The full URL of file in folder below the servlet that serves this request. */
    public static String getServletRequestURL(HttpServletRequest request, String folder, String file) {
        StringBuffer sb = new StringBuffer();
        sb.append(request.getScheme()).append("://").append(request.getServerName()).append(':')
            .append(request.getServerPort()).append(request.getContextPath()).append(request.getServletPath());
        if (!StringUtils.isEmpty(folder)) {
            sb.append('/').append(folder);
        }
        return sb.append('/').append(file).toString();
    }

    /** Each link of the page (href, src and the like) with the attribute that holds it. */
    public static Hashtable getLinks(String html) {
        final Hashtable links = new Hashtable();
        LinkProcessor.processLinks(false, html, new LinkProcessorAction() {
            public String process(String attribute, String url) {
                links.put(url, attribute);
                return null;
            }
        });
        return links;
    }

    /** The page with each link made absolute against its base tag or else the page's URL. */
    public static String expandLinks(URL pageURL, String html) {
        final URL base = LinkProcessor.getBaseURL(pageURL, html);
        return LinkProcessor.processLinks(true, html, new LinkProcessorAction() {
            public String process(String attribute, String url) {
                try {
                    return base == null ? null : new URL(base, url).toExternalForm();
                } catch (MalformedURLException e) {
                    return null;
                }
            }
        });
    }

    /** The page with each link replaced by its encoded form. */
    public static String encodeLinks(String html) {
        return encodeLinks("", html);
    }

    /** The page with each link routed through the proxy: proxyBaseURL followed by the encoded link. */
    public static String encodeLinks(final String proxyBaseURL, String html) {
        return LinkProcessor.processLinks(true, html, new LinkProcessorAction() {
            public String process(String attribute, String url) {
                return proxyBaseURL + encodeURL(url);
            }
        });
    }

    /** The MIME type that the JDK's file name map gives the name, query cut off. */
    public static String getMimeType(String name) {
        if (name == null) {
            return null;
        }
        int query = name.indexOf('?');
        return URLConnection.getFileNameMap().getContentTypeFor(query < 0 ? name : name.substring(0, query));
    }

    public static String getMimeType(URL url) {
        return url == null ? null : getMimeType(url.getPath());
    }

    /** A readable name for the type: "image/gif" gives "GIF image". */
    public static String getMimeDescription(String mimeType) {
        int slash = mimeType == null ? -1 : mimeType.indexOf('/');
        if (slash < 0) {
            return mimeType;
        }
        String subtype = mimeType.substring(slash + 1);
        if (subtype.startsWith("x-")) {
            subtype = subtype.substring(2);
        }
        return subtype.toUpperCase() + " " + mimeType.substring(0, slash);
    }

    public static boolean isHTMLType(String fileName) {
        return StringUtils.contains(getMimeType(fileName), "html");
    }

    public static boolean isImageType(String fileName) {
        String type = getMimeType(fileName);
        return type != null && type.startsWith("image/");
    }
}
