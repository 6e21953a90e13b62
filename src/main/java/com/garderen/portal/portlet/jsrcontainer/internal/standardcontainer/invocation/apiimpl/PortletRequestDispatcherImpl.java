/*
 * Runs a servlet resource inside a portlet render by wrapping the portlet's underlying HTTP
 * request and response and calling the servlet dispatcher's include. The query string after '?' in
 * the dispatch URI is URL-decoded into a map of String arrays and handed to the request wrapper as
 * extra parameters. That map is built on the first include and cached in the instance, so later
 * includes through the same dispatcher reuse it. During each include the portlet config, request
 * and response are stored as request attributes and removed again afterwards.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.invocation.apiimpl;

import com.garderen.portal.log.LogWrapper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.portlet.PortletConfig;
import javax.portlet.PortletContext;
import javax.portlet.PortletException;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Implementation of the PortletRequestDispatcher
 * interface.
 */
public class PortletRequestDispatcherImpl implements PortletRequestDispatcher
{

    private static final LogWrapper LOG =
        new LogWrapper(
            PortletRequestDispatcherImpl.class,
            "com.vignetet.portlet.portlet.jsrcontainer");

    /**
     * Charset used to turn the query string into bytes and back when the servlet request reports
     * no character encoding.
     */
    private static final String DEFAULT_QUERY_STRING_CHAR_ENCODING = "ISO-8859-1";

    /**
     * These three attribute names expose the portlet objects to the included resource, and they
     * are set only for the duration of an include call.
     */
    private static final String PORTLET_CONFIG_ATTRIBUTE_NAME = "javax.portlet.config";

    private static final String PORTLET_REQUEST_ATTRIBUTE_NAME = "javax.portlet.request";

    private static final String PORTLET_RESPONSE_ATTRIBUTE_NAME = "javax.portlet.response";

    private final PortletContext portletContext;

    private final RequestDispatcher servletRequestDispatcher;

    private final String dispatchURI;

    /**
     * Maps each parameter name to a String[] of its values in query-string order; null until the
     * first include when the URI-based constructor was used.
     */
    private Map includedQueryParameters;

    /**
     * Instantiates an instance of the request dispatcher in the case where the dispatcher
     * will be used to name a resource in a portlet context.
     * @param servletRequestDispatcher the servlet dispatcher for the resource
     * @param portletContext the portlet context of the resource
     */
    public PortletRequestDispatcherImpl(
        RequestDispatcher servletRequestDispatcher,
        PortletContext portletContext)
    {
        if (servletRequestDispatcher == null)
        {
            throw new IllegalArgumentException("ServletRequestDispatcher cannot be null.");
        }
        this.servletRequestDispatcher = servletRequestDispatcher;
        this.portletContext = portletContext;
        dispatchURI = "";
        // Presetting an empty map means include never parses a query string for dispatchers built
        // with this constructor.
        includedQueryParameters = new HashMap();
    }

    /**
     * Instantiates an instance of the request dispatcher in the case where the dispatcher
     * will be used to name a resource relative to the current portlet URI.
     * @param servletRequestDispatcher the servlet dispatcher for the resource
     * @param portletContext the portlet context of the resource
     * @param dispatchURI the name of the resource relative to the current portlet URI.
     */
    public PortletRequestDispatcherImpl(
        RequestDispatcher servletRequestDispatcher,
        PortletContext portletContext,
        String dispatchURI)
    {
        if (servletRequestDispatcher == null)
        {
            throw new IllegalArgumentException("ServletRequestDispatcher cannot be null.");
        }
        if (dispatchURI == null)
        {
            throw new IllegalArgumentException("DispatchURI cannot be null.");
        }
        this.servletRequestDispatcher = servletRequestDispatcher;
        this.portletContext = portletContext;
        // The parameter map is left null here so that the first include parses the query part of
        // dispatchURI.
        this.dispatchURI = dispatchURI;
    }

    /**
     * Works only with the container's own request and response types, since both arguments are
     * cast to the internal classes to reach the underlying servlet objects and the portlet config.
     */
    public void include(RenderRequest request, RenderResponse response)
    throws PortletException, IOException
    {

        InternalRenderRequest internalRequest = (InternalRenderRequest) request;
        InternalRenderResponse internalResponse = (InternalRenderResponse) response;

        HttpServletRequest servletRequest = internalRequest.getHttpServletRequest();
        HttpServletResponse servletResponse = internalResponse.getHttpServletResponse();

        // Parsing happens once per dispatcher instance, using the character encoding of whichever
        // request arrives first.
        if (includedQueryParameters == null)
        {
            if (this.dispatchURI != null)
            {
                try
                {
                    this.includedQueryParameters = extractQueryParameters(
                        servletRequest,
                        this.dispatchURI);
                }
                catch (IllegalArgumentException exception)
                {
                    // A malformed escape such as a trailing "%4" surfaces here as an
                    // IllegalArgumentException and is rethrown as a PortletException.
                    throw new PortletException(exception);
                }
            } else
            {
                this.includedQueryParameters = new HashMap();
            }
        }

        HttpServletRequest dispatchRequest =
            new DispatchedHttpServletRequest(
                request,
                servletRequest,
                portletContext,
                includedQueryParameters);
        HttpServletResponse dispatchResponse =
            new DispatchedHttpServletResponse(request, response, servletResponse);

        PortletConfig portletConfig = internalRequest.getPortletConfig();
        // Set on the wrapper after it is built so the included servlet or JSP can look up the
        // portlet objects by their standard attribute names.
        dispatchRequest.setAttribute(PORTLET_CONFIG_ATTRIBUTE_NAME, portletConfig);
        dispatchRequest.setAttribute(PORTLET_REQUEST_ATTRIBUTE_NAME, request);
        dispatchRequest.setAttribute(PORTLET_RESPONSE_ATTRIBUTE_NAME, response);

        try
        {
            servletRequestDispatcher.include(dispatchRequest, dispatchResponse);
        }
        catch (ServletException exception)
        {
            throw new PortletException(exception);
        }
        finally
        {
            // Removal sits in finally so the attributes do not remain on the request after the
            // include, whether it returned or threw.
            dispatchRequest.removeAttribute(PORTLET_CONFIG_ATTRIBUTE_NAME);
            dispatchRequest.removeAttribute(PORTLET_REQUEST_ATTRIBUTE_NAME);
            dispatchRequest.removeAttribute(PORTLET_RESPONSE_ATTRIBUTE_NAME);
        }
    }

    /**
     * For "/view.jsp?a=1&b=x+y&a=%41" the query part "a=1&b=x+y&a=%41" yields a -> ["1", "A"] and
     * b -> ["x y"]; a URI without '?' or ending in '?' yields an empty map.
     */
    private Map extractQueryParameters(HttpServletRequest request, String dispatchURI)
    {
        Map queryParameters;
        int indexOfQueryStringDelim = dispatchURI.indexOf('?');
        if (indexOfQueryStringDelim < 0 || indexOfQueryStringDelim == dispatchURI.length() - 1)
        {
            queryParameters = Collections.EMPTY_MAP;
        } else
        {
            String queryString = dispatchURI.substring(indexOfQueryStringDelim + 1);
            String encoding = request.getCharacterEncoding();
            if (encoding == null)
            {
                encoding = DEFAULT_QUERY_STRING_CHAR_ENCODING;
            }
            try
            {
                // Encoding and decoding with the same charset means a percent-escaped byte is
                // interpreted in that charset when the token becomes a String.
                byte[] queryStringBytes = queryString.getBytes(encoding);
                queryParameters = extractQueryParameters(queryStringBytes, encoding);
            }
            catch (UnsupportedEncodingException exception)
            {
                // An unknown charset name makes the include proceed with no extra parameters
                // rather than failing.
                LOG.warning("Failed to parse query parameters in include URL", exception);
                queryParameters = new HashMap();
            }
        }
        return queryParameters;
    }

    // Decodes the URL-encoded bytes in place, reusing the front of the array
    // as the buffer for the token being read.
    private Map extractQueryParameters(byte[] queryStringBytes, String encoding)
    throws UnsupportedEncodingException
    {
        // The write position numCharsInNextToken never passes the read position, because each byte
        // read writes at most one byte, so overwriting the array does not disturb bytes still to
        // be read.
        Map queryParameters = new HashMap();
        int currentParseIndex = 0;
        int numCharsInNextToken = 0;
        String nextKey = null;
        String nextValue = null;
        while (currentParseIndex < queryStringBytes.length)
        {
            byte nextChar = queryStringBytes[currentParseIndex++];
            switch (nextChar)
            {
                // An '&' ends a key=value pair only when a key is pending; otherwise it is kept as
                // part of the key text, so "a&b=1" gives key "a&b" with value "1".
                case '&' :

                    nextValue = new String(queryStringBytes, 0, numCharsInNextToken, encoding);
                    if (nextKey != null)
                    {
                        addQueryParameterValueToMap(queryParameters, nextKey, nextValue);
                        nextKey = null;
                        numCharsInNextToken = 0;
                    } else
                    {
                        queryStringBytes[numCharsInNextToken++] = nextChar;
                    }
                    break;

                case '=' :

                    // Only the first '=' of a pair splits key from value; later ones stay in the
                    // value, so "k=x=y" gives k -> ["x=y"].
                    if (nextKey == null)
                    {
                        nextKey = new String(queryStringBytes, 0, numCharsInNextToken, encoding);
                        numCharsInNextToken = 0;
                    } else
                    {
                        queryStringBytes[numCharsInNextToken++] = nextChar;
                    }
                    break;

                case '+' :

                    queryStringBytes[numCharsInNextToken++] = ' ';
                    break;

                case '%' :

                    // The read index is already past '%', so two more bytes must remain for the
                    // hex digits.
                    if (currentParseIndex + 2 > queryStringBytes.length)
                    {
                        throw new IllegalArgumentException("Incomplete escape sequence in include query string.");
                    }
                    // No break follows: the decoded byte falls through to the default case and is
                    // stored like an ordinary byte, e.g. "%41" becomes 65, the character 'A'.
                    nextChar =
                        (byte) ((convertHexDigit(queryStringBytes[currentParseIndex++])
                            << 4) + (convertHexDigit(queryStringBytes[currentParseIndex++])));

                default :

                    queryStringBytes[numCharsInNextToken++] = nextChar;
                    break;
            }
        }
        // The last pair has no trailing '&', so it is flushed here; a final token with no '=' is
        // dropped and only logged.
        if (nextKey != null)
        {
            nextValue = new String(queryStringBytes, 0, numCharsInNextToken, encoding);
            addQueryParameterValueToMap(queryParameters, nextKey, nextValue);
        } else
        {
            LOG.warning("PortletRequestDispatch query string is of incorrect format.  Last key has missing value.");
        }
        return queryParameters;
    }

    private void addQueryParameterValueToMap(Map mapToUpdate, String key, String value)
    {
        // Repeated names grow the array by one through copying, so values stay in the order they
        // appeared.
        if (mapToUpdate.containsKey(key))
        {
            String[] currentValues = (String[]) mapToUpdate.get(key);
            String[] newValues = new String[currentValues.length + 1];
            System.arraycopy(currentValues, 0, newValues, 0, currentValues.length);
            newValues[currentValues.length] = value;
            mapToUpdate.put(key, newValues);
        } else
        {
            mapToUpdate.put(key, new String[] { value });
        }
    }

    /**
     * Turns one ASCII hex digit, in either case, into 0 to 15; any other byte gives 0, so "%G1"
     * decodes to byte 1.
     */
    private static byte convertHexDigit(byte byteToConvert)
    {
        byte byteToReturn = 0;
        if (byteToConvert >= '0' && byteToConvert <= '9')
        {
            byteToReturn = (byte) (byteToConvert - '0');
        }
        if (byteToConvert >= 'a' && byteToConvert <= 'f')
        {
            byteToReturn = (byte) (byteToConvert - 'a' + 10);
        }
        if (byteToConvert >= 'A' && byteToConvert <= 'F')
        {
            byteToReturn = (byte) (byteToConvert - 'A' + 10);
        }
        return byteToReturn;
    }

}
