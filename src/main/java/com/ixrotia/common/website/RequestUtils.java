package com.ixrotia.common.website;

import com.ixrotia.common.StringUtils;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.metastore.servlet.MetaStoreServletMultipartRequest;
import com.ixrotia.servlets.ServletUtils;
import com.ixrotia.uid.UniqueIDFactory;
import com.garderen.portal.log.LogWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpUtils;

/**
 * <code>RequestUtils</code> is a replacement for the 
 * com.ixrotia.common.website.HttpRequestUtils class.  Compared to it,
 * this class:<p><ul>
 *    <li>Ignores isMap parameters</li>
 *    <li>Honors a charset on the Content-Type</li>
 * </ul>
 */
public class RequestUtils {
    private static final LogWrapper LOG = new LogWrapper(RequestUtils.class,
                "com.ixrotia.common.website");

    /**
     * The multipart parameter harness object.
     */
    private static final String MULTIPART_HARNESS_OBJECT =
        "vignette:websiteutils:miltipartharness";

    /**
     * The folder to store multipart files in
     */
    private static final String MULTIPART_CACHE_FOLDER = "multipartcache";

    /**
     * The folder property used to store the expiration time
     */
    private static final String MULTIPART_CACHE_FOLDER_EXPIRATION_PROPERTY =
        "expirationtime";

    /**
     * The length of time to cache the multipart
     */
    private static final long MULTIPART_CACHE_FOLDER_EXPIRATION_TIME = 3600000;

    /**
     * The multipart cache cleaner thread
     */
    private static Thread multipartCleaner;

    /**
     * The request parameter cache key name
     */
    private static final String REQUEST_PARAM_KEY = "epi:RequestUtils.requestcache";

    /**
     * Generates a dump of the request headers.
     * <p>
     * @return String of request headers.
     * @exception IllegalArgumentException if the request object is null.
     */
    public static String getRequestHeaderDump(HttpServletRequest request) {
        StringBuffer buffer = new StringBuffer(1024);
        String headerName = null;
        String headerValue = null;
        Enumeration headerValues = null;

        if (request == null) {
            throw new IllegalArgumentException("HttpRequestUtils.getRequestHeadersDump: request object was null; can't get headers!");
        }

        Enumeration e = request.getHeaderNames();

        while (e.hasMoreElements()) {
            headerName = (String) e.nextElement();
            headerValues = request.getHeaders(headerName);
            buffer.append(headerName).append(" -> {");

            while (headerValues.hasMoreElements()) {
                headerValue = (String) headerValues.nextElement();
                buffer.append("[").append(headerValue).append("]");
            }

            buffer.append("}\n");
        }

        return buffer.toString();
    }

    /**
     * Generates a dump of the request headers as HTML.
     * <p>
     * @return String of request headers.
     * @exception IllegalArgumentException if the request object is null.
     */
    public static String getRequestHeaderDumpAsHtml(HttpServletRequest request) {
        // A null request fails inside getRequestHeaderDump with IllegalArgumentException.
        String headers = getRequestHeaderDump(request);
        StringBuffer buffer = new StringBuffer(headers.length() + 20);

        // A request without headers yields an empty string. StringTokenizer skips empty lines, so
        // each output line is one header followed by <br>.
        if (!StringUtils.isEmpty(headers)) {
            StringTokenizer tokenizer = new StringTokenizer(headers, "\n");

            while (tokenizer.hasMoreElements()) {
                buffer.append(escapeHtml(tokenizer.nextToken())).append("<br>\n");
            }
        }

        return buffer.toString();
    }

    /**
     * Retrieves a single request parameter.  If the request is a generic
     * multipart request, the value comes from the multipart request;
     * otherwise the first of the cached values is returned, with isMap
     * coordinates stripped.
     *
     * @param request the http request
     * @param name the parameter name
     *
     * @return the parameter value or null
     */
    public static String getParameter(HttpServletRequest request, String name) {
        // Try loading the multipart request params
        MetaStoreServletMultipartRequest mpRequest =
            loadMultipartRequest(request);

        // The multipart path returns the harness's value as is. The isMap stripping and charset
        // handling of getCachedRequestParameters do not apply to it.
        if (mpRequest != null) {
            return mpRequest.getParameter(name);
        } else {
            return getFirstParameterValue(request, name);
        }
    }

    /**
     * @param request the http request
     * @return an enumeration of the request's parameter names
     */
    public static Enumeration getParameterNames(HttpServletRequest request) {
        // Try loading the multipart request params
        MetaStoreServletMultipartRequest mpRequest =
            loadMultipartRequest(request);

        if (mpRequest != null) {
            return mpRequest.getParameterNames();
        } else {
            // Only names with at least one value are cached, so parameters without values are not
            // listed here.
            return Collections.enumeration(getCachedRequestParameters(request)
                                               .keySet());
        }
    }

    /**
     * @param name the parameter name
     * @param request the http request
     * @return the values of the parameter, or null
     */
    public static String[] getParameterValues(String name,
                                              HttpServletRequest request) {
        // Try loading the multipart request params
        MetaStoreServletMultipartRequest mpRequest =
            loadMultipartRequest(request);
        String[] values = null;

        if (mpRequest != null) {
            values = mpRequest.getParameterValues(name);
        } else {
            // This is the cached array itself, so changing it changes what every later call in the
            // same request sees.
            values = (String[]) getCachedRequestParameters(request).get(name);
        }

        return values;
    }

    /**
     * Returns an enumeration of the values associated with a given name.
     *
     * @param request the http request
     * @param name the name you want the values for
     * @return an enumeration of values associated with name 
     */
    public static Enumeration getParameterValues(HttpServletRequest request,
                                                 String name) {
        String[] values = getParameterValues(name, request);

        // Never returns null; a missing parameter gives an empty enumeration.
        if (values == null) {
            return Collections.enumeration(Collections.EMPTY_LIST);
        }

        return Collections.enumeration(Arrays.asList(values));
    }

    /**
     * Returns an enumeration of the values associated with any name starting
     * with a given prefix.
     *
     * @param request the http request
     * @param prefix the prefix of the names you want the values for
     * @return an enumeration of values associated with the matching names 
     */
    public static Enumeration getParameterValuesByPrefix(HttpServletRequest request,
                                                         String prefix) {
        Vector values = new Vector(20);
        String name = null;

        Enumeration e = getParameterNames(request);

        while (e.hasMoreElements()) {
            name = (String) e.nextElement();

            // An empty prefix matches every name, while a null prefix throws NullPointerException.
            if (name.startsWith(prefix)) {
                Enumeration en = getParameterValues(request, name);

                while (en.hasMoreElements()) {
                    values.add(en.nextElement());
                }
            }
        }

        return values.elements();
    }

    /**
     * Returns a list of the values associated with any name starting
     * with a given prefix.
     *
     * @param request the http request
     * @param prefix the prefix of the names you want the values for
     * @return a list of values associated with the matching names 
     */
    public static List getParameterValuesListByPrefix(HttpServletRequest request,
                                                      String prefix) {
        Vector values = new Vector(20);
        String name = null;

        Enumeration e = getParameterNames(request);

        while (e.hasMoreElements()) {
            name = (String) e.nextElement();

            if (name.startsWith(prefix)) {
                Enumeration en = getParameterValues(request, name);

                while (en.hasMoreElements()) {
                    values.add(en.nextElement());
                }
            }
        }

        // The caller gets a new, modifiable Vector on each call.
        return values;
    }

    /**
     * @param request the http request
     * @param prefix the prefix the names must start with
     * @return an enumeration of the parameter names starting with prefix
     */
    public static Enumeration getParameterNamesByPrefix(HttpServletRequest request,
                                                        String prefix) {
        Vector values = new Vector(20);
        String name = null;
        Enumeration e = getParameterNames(request);

        while (e.hasMoreElements()) {
            name = (String) e.nextElement();

            if (name.startsWith(prefix)) {
                values.add(name);
            }
        }

        return values.elements();
    }

    /**
     * Retrieves the first value for a given parameter name
     *
     * @param request The http request
     * @param name The name of the parameter you want the value for
     *
     * @return the first value associated with name or null 
     */
    public static String getFirstParameterValue(HttpServletRequest request,
                                                String name) {
        String[] values = (String[]) getCachedRequestParameters(request)
                                             .get(name);

        // A name present with no values is treated like a missing one.
        if ((values == null) || (values.length == 0)) {
            return null;
        } else {
            return values[0];
        }
    }

    /**
     * Returns the multipart harness cached in the request, creating it on first use. The uploaded
     * data goes into a new system folder, multipartcache/<uid>, stamped to expire one hour later.
     * If parsing fails with IOException, null is returned and the attribute stays unset, so a
     * later call tries again with a fresh folder.
     */
    public static MetaStoreServletMultipartRequest getMetaStoreServletMultipartRequest(HttpServletRequest request) {
        // Get the harness
        MetaStoreServletMultipartRequest mpRequest = (MetaStoreServletMultipartRequest) ServletUtils.getAttribute(request,
                                                                                                                  MULTIPART_HARNESS_OBJECT);

        if (mpRequest == null) {
            MetaStoreFolder system = MetaStore.getDefaultMetaStore()
                                              .getSystemFolder();
            String newFolderPath = new StringBuffer().append(MULTIPART_CACHE_FOLDER)
                                                     .append("/")
                                                     .append(UniqueIDFactory.makeUID())
                                                     .toString();
            MetaStoreFolder target = system.getFolder(newFolderPath, true);
            // Example: a folder created at 1,000,000 ms expires at 4,600,000 ms. The stamp is
            // written before parsing, so a folder left by a failed parse still carries it.
            target.setProperty(MULTIPART_CACHE_FOLDER_EXPIRATION_PROPERTY,
                               String.valueOf(System.currentTimeMillis() +
                    MULTIPART_CACHE_FOLDER_EXPIRATION_TIME));

            try {
                mpRequest = new MetaStoreServletMultipartRequest(request,
                                                                 target,
                                                                 request.getContentLength() +
                        1);
                // Cached so that later calls for the same request reuse the parsed data instead of
                // reading the body again.
                ServletUtils.setAttribute(request, MULTIPART_HARNESS_OBJECT,
                                          mpRequest);
                // The cleaner is started only after a harness was built; once the thread exists
                // this call does nothing.
                startMultipartCacheCleaner();
            } catch (IOException e) {
                LOG.error("Multipart storage failure", e);
            }
        }

        return mpRequest;
    }

    /**
     * If the request is a multipart request, load it into a MetaStoreServletMultipartRequest and 
     * cache it in the request
     *
     * @param request the http request
     */
    private static MetaStoreServletMultipartRequest loadMultipartRequest(HttpServletRequest request) {
        MetaStoreServletMultipartRequest mpRequest = null;
        String contentType = request.getContentType();

        // Try loading the multipart request params
        if ((contentType != null) &&
                contentType.startsWith("multipart/form-data")) {
            // Only a request with exactly one parameter is handled here
            Enumeration paramEnum = request.getParameterNames();

            // The && order matters. nextElement consumes the first name, and the last test then
            // checks that no second name follows. With zero names or more than one, the harness is
            // skipped and callers fall back to the cached container parameters.
            if (paramEnum.hasMoreElements() &&
                    (paramEnum.nextElement() != null) &&
                    !paramEnum.hasMoreElements()) {
                // It's the first property, it's not null, and there are no more after it, so it's assumed the correct property
                String epiContent = request.getParameter("epi-content");

                // The constant comes first, so a missing epi-content parameter simply yields
                // false.
                if ("GENERIC".equals(epiContent)) {
                    mpRequest = getMetaStoreServletMultipartRequest(request);
                }
            }
        }

        return mpRequest;
    }

    /**
     * Starts a multipart cache cleaner
     */
    private static void startMultipartCacheCleaner() {
        // If it's already running, don't run another one
        if (multipartCleaner == null) {
            // The second null check inside the lock keeps two racing callers from each starting a
            // thread.
            synchronized (MULTIPART_HARNESS_OBJECT) {
                if (multipartCleaner == null) {
                    multipartCleaner = new Thread("Multipart Cache Cleaner") {
                            public void run() {
                                // The thread never exits, and each pass sleeps one hour before
                                // sweeping. An interrupt is swallowed and only brings the sweep
                                // forward.
                                while (true) {
                                    // Run once an hour
                                    try {
                                        Thread.sleep(MULTIPART_CACHE_FOLDER_EXPIRATION_TIME);
                                    } catch (InterruptedException ie) {
                                    }

                                    MetaStoreFolder system = MetaStore.getDefaultMetaStore()
                                                                      .getSystemFolder();
                                    MetaStoreFolder target = system.getFolder(MULTIPART_CACHE_FOLDER,
                                                                              true);
                                    // Get all the folders that hold multipart files
                                    MetaStoreFolder[] folders = target.getChildFolders();

                                    // Nothing cached yet, so go back to sleep.
                                    if ((folders == null) ||
                                            (folders.length <= 0)) {
                                        continue;
                                    }

                                    // Go through each of the folders
                                    for (int i = 0; i < folders.length; i++) {
                                        String prop = folders[i].getProperty(MULTIPART_CACHE_FOLDER_EXPIRATION_PROPERTY);

                                        try {
                                            // A missing property reaches parseLong as null and
                                            // throws NumberFormatException, so folders without a
                                            // stamp are deleted too.
                                            long time = Long.parseLong(prop);

                                            // If it expired, remove it
                                            if (time < System.currentTimeMillis()) {
                                                folders[i].delete();
                                            }
                                        } catch (NumberFormatException nfe) {
                                            // Bogus value, remove the folder
                                            folders[i].delete();
                                        }
                                    }
                                }
                            }
                        };

                    multipartCleaner.setPriority(Thread.MIN_PRIORITY);
                    // Daemon, so this endless loop does not keep the JVM from exiting.
                    multipartCleaner.setDaemon(true);
                    multipartCleaner.start();
                }
            }
        }
    }

    /**
     * <code>isIsMapUsed(HttpServletRequest request)</code> detects whether
     * a {@link HttpServletRequest} was initiated by an image submission
     * (isMap) input.
     *
     * @param request in question.
     * @return boolean true if the query string ends with an isMap coordinate.
     * @see #getParameterName(HttpServletRequest, String)
     * @see #getIsMapValue(HttpServletRequest)
     * @see #containsParameter(HttpServletRequest, String, boolean)
     */
    public static boolean isIsMapUsed(HttpServletRequest request) {
        String queryString = request.getQueryString();

        // True when the last '?' comes after the last '='. Example: "a=1?10,20" has '?' at 3 and
        // '=' at 1, so true; "a=1" has no '?' (-1), so false.
        if ((queryString != null) &&
                (queryString.lastIndexOf('?') > queryString.lastIndexOf('='))) {
            return true;
        }

        return false;
    }

    /**
     * <code>getIsMapValue</code> obtains the image submission coordinate.
     *
     * @param request is the {@link HttpServletRequest} under observation.
     * @return String is the isMap's coordinate value.
     * @see #getParameterName(HttpServletRequest, String)
     * @see #isIsMapUsed(HttpServletRequest)
     * @see #containsParameter(HttpServletRequest, String, boolean)
     */
    public static String getIsMapValue(HttpServletRequest request) {
        String queryString = request.getQueryString();

        if (queryString != null) {
            // With no '?', lastIndexOf gives -1, so the whole query string is returned.
            return queryString.substring(queryString.lastIndexOf('?') + 1);
        }

        return "";
    }

    /**
     * <code>getParameterName(HttpServletRequest request,
     *       String key)</code> returns the parameter value
     * submitted by the HTTP Request.   The request's field may have
     * been submitted from a submit button in the form, or as an image button.
     * This method checks the plain name as well as the image button's
     * <code>.x</code> and <code>.y</code> names.
     *
     * <p><code>key</code> is the base name of the
     *     submit/image button.   For example, a form submit button
     * that contains a name="submitSettings" attribute would use
     * "submitSettings" as the <code>key</code>.
     *
     * @param key is the name attribute of the input button.
     * @param request is the request currently in context.
     * @return String is either the value of the parameter, or the value of
     * the image button version.   If neither are found
     * then the returned value is <code>null</code>.
     * @see #isIsMapUsed(HttpServletRequest)
     * @see #getIsMapValue(HttpServletRequest)
     */
    public static String getParameterName(HttpServletRequest request,
                                           String key) {
        // All three names are read before any test. The plain name wins over .x, which wins over
        // .y.
        String name = getParameter(request, key);
        String nameX = getParameter(request, key + ".x");
        String nameY = getParameter(request, key + ".y");

        if (name != null) {
            return name;
        }

        if (nameX != null) {
            return nameX;
        }

        if (nameY != null) {
            return nameY;
        }

        return null;
    }

    /**
     * <code>containsParameter(HttpServletRequest request,
     *       String key, boolean isImageSubmitParameter)</code>
     * returns a boolean indicating the existence of the parameter.
     * If the parameter is an image submit button, the image button's
     * <code>.x</code> and <code>.y</code> names are checked as well.
     * Otherwise an empty parameter value counts as absent.
     *
     * @param request is the current request in context
     * @param key is the name of the parameter in question.
     * @param isImageSubmitParameter is the flag used to determine is the
     * key is a button name.
     * @return boolean indicating if the key was passed down
     * by the HTTP request.
     * @see #getParameterName(HttpServletRequest, String)
     * @see #isIsMapUsed(HttpServletRequest)
     * @see #getIsMapValue(HttpServletRequest)
     */
    public static boolean containsParameter(HttpServletRequest request,
                                            String key,
                                            boolean isImageSubmitParameter) {
        if (isImageSubmitParameter) {
            return getParameterName(request, key) != null;
        } else {
            // Here an empty value counts as absent, unlike the image-button branch, which only
            // needs a non-null value.
            return !StringUtils.isEmpty(getParameter(request, key));
        }
    }

    /**
     * Generates a dump of the request parameters.
     * <p>
     * @return String of request parameters.
     * @exception IllegalArgumentException if the request object is null.
     */
    public static String getParameterDump(HttpServletRequest request) {
        if (request == null) {
            throw new IllegalArgumentException("RequestUtils.getParameterDumpAsHtml: request was null!");
        }

        StringBuffer buffer = new StringBuffer(1024);
        String name = null;
        Enumeration values = null;
        Enumeration e = getParameterNames(request);

        while (e.hasMoreElements()) {
            name = (String) e.nextElement();
            values = getParameterValues(request, name);
            buffer.append(name).append(" -> {");

            while (values.hasMoreElements()) {
                buffer.append("[").append((String) values.nextElement())
                      .append("]");
            }

            buffer.append("}\n");
        }

        return buffer.toString();
    }

    /**
     * Generates a dump of the request parameters as HTML.
     * <p>
     * @return String of request parameters.
     * @exception IllegalArgumentException if the request object is null.
     */
    public static String getParameterDumpAsHtml(HttpServletRequest request) {
        String parameters = getParameterDump(request);
        StringBuffer buffer = new StringBuffer(parameters.length() + 20);

        if (!StringUtils.isEmpty(parameters)) {
            StringTokenizer tokenizer = new StringTokenizer(parameters, "\n");

            while (tokenizer.hasMoreElements()) {
                buffer.append(escapeHtml(tokenizer.nextToken())).append("<br>\n");
            }
        }

        return buffer.toString();
    }

    /**
     * Escapes the characters that HTML treats as markup.
     */
    private static String escapeHtml(String text) {
        // Only the four characters below are replaced; every other character, the apostrophe
        // included, is copied unchanged.
        StringBuffer escaped = new StringBuffer(text.length());

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);

            switch (c) {
            case '&':
                escaped.append("&amp;");
                break;
            case '<':
                escaped.append("&lt;");
                break;
            case '>':
                escaped.append("&gt;");
                break;
            case '"':
                escaped.append("&quot;");
                break;
            default:
                escaped.append(c);
            }
        }

        return escaped.toString();
    }

    /**
     * Obtains the request parameters as a map.  The internal maps
     * value return is String[].   The map is also Immutable, and cached
     * in the request to save time.
     *
     * @param request the current http servlet request.
     * @return a Immutable Map of parameters.
     */
    private static Map getCachedRequestParameters(HttpServletRequest request) {
        // Built once per request and stored as an attribute. Later calls in the same request
        // return this map even if the request's parameters change.
        Map result = (Map) request.getAttribute(REQUEST_PARAM_KEY);
        
        if (result == null) {
            result = new HashMap();

            String isMapString = null;

            // Example: query "a=1?10,20" gives isMapString "?10,20", and the value "1?10,20" is
            // cut back to "1".
            if (isIsMapUsed(request)) {
                isMapString = new StringBuffer().append("?")
                                                .append(getIsMapValue(request))
                                                .toString();
            }

            // First the stream
            Enumeration names = request.getParameterNames();

            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                String[] values = request.getParameterValues(name);

                // Put all the values away
                if ((values != null) && (values.length > 0)) {
                    // The key is the charset-adjusted name, so lookups must use adjusted names.
                    name = CharacterEncodingUtils.accountForCharset(request,
                                                                    name);

                    String[] processedValues = new String[values.length];

                    for (int i = 0; i < values.length; i++) {
                        String rawValue = values[i];

                        if ((isMapString != null) &&
                                rawValue.endsWith(isMapString)) {
                            rawValue = rawValue.substring(0,
                                                          rawValue.length() -
                                    isMapString.length());
                        }

                        processedValues[i] = CharacterEncodingUtils.accountForCharset(request,
                                                                                      rawValue);
                    }

                    result.put(name, processedValues);
                }
            }

            // Then the query string
            String query = request.getQueryString();

            if ((query != null) && (query.length() > 0)) {
                // Everything from the last '?' on is dropped before parsing, whether or not
                // isMapString was set.
                int index = query.lastIndexOf('?');

                if (index != -1) {
                    query = query.substring(0, index);
                }

                // parseQueryString throws IllegalArgumentException on a malformed query. Such a
                // query is skipped here, and the container's parameters above are kept.
                Hashtable ht;

                try {
                    ht = HttpUtils.parseQueryString(query);
                } catch (IllegalArgumentException iae) {
                    ht = new Hashtable();
                }
                Set entries = ht.entrySet();

                for (Iterator iterator = entries.iterator();
                        iterator.hasNext();) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    String name = (String) entry.getKey();
                    String[] values = (String[]) entry.getValue();

                    if ((values != null) && (values.length > 0)) {
                        name = CharacterEncodingUtils.accountForCharset(request,
                                                                        name);

                        for (int i = 0; i < values.length; i++) {
                            if ((isMapString != null) &&
                                    values[i].endsWith(isMapString)) {
                                // These arrays belong to the local Hashtable, so editing them in
                                // place affects nothing outside this method.
                                values[i] = values[i].substring(0,
                                                                values[i].length() -
                                        isMapString.length());
                            }

                            values[i] = CharacterEncodingUtils.accountForCharset(request,
                                                                                 values[i]);
                        }

                        String[] currentValues = (String[]) result.get(name);

                        // A name found in both sources keeps its values in their order and count,
                        // and a query-string value is appended only when it is not already there.
                        if ((currentValues != null) &&
                                (currentValues.length > 0)) {
                            List list = new ArrayList(Arrays.asList(currentValues));
                            for (int i = 0; i < values.length; i++) {
                                if (!list.contains(values[i])) {
                                    list.add(values[i]);
                                }
                            }
                            values = (String[]) list.toArray(new String[list.size()]);
                        }

                        result.put(name, values);
                    }
                }
            }

            // The map cannot be changed, but the String[] values inside it can; callers must not
            // write to them.
            result = Collections.unmodifiableMap(result);
            request.setAttribute(REQUEST_PARAM_KEY, result);
        }

        return result;
    }

}
