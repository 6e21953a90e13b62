package com.garderen.portal.portlet.website.internal.uri;

import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.uid.UIDException;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.external.PortletWindowState;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletCommunicationContext;
import com.garderen.portal.portlet.management.external.PortletManager;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.backwardscompatibility.PortalBeanRegistry;
import com.garderen.portal.portlet.management.external.extension.portalbean.PortalBeanPortletManager;
import com.garderen.portal.portlet.website.external.uri.InvocationContextURI;
import com.garderen.portal.portlet.website.external.uri.PortletRequestURIContext;
import com.garderen.portal.website.internal.ParameterCharsetSensitiveRequestWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/**
 * This class reads and interprets the non-URL portions of the
 * portlets' information used to generate the portal URI.
 */
public class PortletURIInterpreter implements PortletRequestURIContext,
        PortletURLBuilder {

    private static final LogWrapper LOG = new LogWrapper(
            com.garderen.portal.portlet.website.internal.uri.PortletURIInterpreter.class,
            "com.garderen.portal.portlet.website");

    /**
     * Each code map must mirror its reverse map, or a state written into a URI cannot be read
     * back.
     */
    private static final Map WINDOW_STATE_TO_URI_CODE_MAP = new HashMap();
    private static final Map URI_CODE_TO_WINDOW_STATE_MAP;

    private static final Map PORTLET_MODE_TO_URI_CODE_MAP;
    private static final Map URI_CODE_TO_PORTLET_MODE_MAP;

    private static final String PORTLET_STATE_PARAMETER_NAME = "javax.portlet.pst";

    private static final String TARGET_PORTLET_STATE_PARAMETER_NAME = "javax.portlet.tpst";
    private static final String PORTLET_STATE_PARAMETER_DELIMITER = "_";
    private static final String PORTLET_STATE_PARAMETER_WINDOW_STATE_TOKEN = "ws";
    private static final String PORTLET_STATE_PARAMETER_PORTLET_MODE_TOKEN = "pm";

    private static final String PORTLET_RENDER_PARAMETER_PREFIX_TOKEN = "javax.portlet.prp";
    private static final String PORTLET_RENDER_PARAMETER_DELIMITER = "_";

    private static final String BEGIN_CACHE_TOKEN_PARAMETER_NAME = "javax.portlet.begCacheTok";
    private static final String END_CACHE_TOKEN_PARAMETER_NAME = "javax.portlet.endCacheTok";

    private static final String QUERY_PARAMETER_DELIM = "&";
    private static final String QUERY_PARAMETER_NAME_VALUE_DELIM = "=";

    private static final String CONTROLLER_VERSION_SUPPORT_PROP_NAME = "portal.controller.version_support";
    private static final String LEGACY_CONTROLLER_VERSION = "4.x";
    private static final String LEGACY_BEAN_ID_PARAM_NAME = "beanID";
    private static final String LEGACY_VIEW_ID_PARAM_NAME = "viewID";

    private static final String HTTP_POST_METHOD = "POST";
    private static final String DEFAULT_FORM_SUBMISSION_CONTENT_TYPE = "application/x-www-form-urlencoded";
    private static final String SEND_NON_NAMESPACED_PARAMETERS_TO_TARGET_FLAG = "com.garderen.portal.portlet.target_receives_unnamespaced_params";

    private HttpServletRequest servletRequest; // the servlet request

    /**
     * portletStates is keyed by UID. queryParameterMaps serves both as the read cache and as the
     * render data written by toString.
     */
    private final Map portletStates = new HashMap(); // portlet uid -> portletStateBean
    private final Map queryParameterMaps = new HashMap(); // portlet uid -> query parameter map
    private String targetPortletUID = null;
    private Set cachedPortletUIDs;

    private Map cachedURIStateStrings = new HashMap();

    static {
        WINDOW_STATE_TO_URI_CODE_MAP.put(PortletWindowState.MAXIMIZED, "MX");
        WINDOW_STATE_TO_URI_CODE_MAP.put(PortletWindowState.MINIMIZED, "MN");
        WINDOW_STATE_TO_URI_CODE_MAP.put(PortletWindowState.RAW, "RW");
        WINDOW_STATE_TO_URI_CODE_MAP.put(PortletWindowState.SOLO, "SO");

        URI_CODE_TO_WINDOW_STATE_MAP = new HashMap();
        URI_CODE_TO_WINDOW_STATE_MAP.put("MX", PortletWindowState.MAXIMIZED);
        URI_CODE_TO_WINDOW_STATE_MAP.put("MN", PortletWindowState.MINIMIZED);
        URI_CODE_TO_WINDOW_STATE_MAP.put("RW", PortletWindowState.RAW);
        URI_CODE_TO_WINDOW_STATE_MAP.put("SO", PortletWindowState.SOLO);
    }

    static {
        PORTLET_MODE_TO_URI_CODE_MAP = new HashMap();
        PORTLET_MODE_TO_URI_CODE_MAP.put(PortletMode.EDIT, "ED");
        PORTLET_MODE_TO_URI_CODE_MAP.put(PortletMode.HELP, "HP");
        PORTLET_MODE_TO_URI_CODE_MAP.put(PortletMode.ABOUT, "AB");
        PORTLET_MODE_TO_URI_CODE_MAP.put(PortletMode.PREVIEW, "PV");
        PORTLET_MODE_TO_URI_CODE_MAP.put(PortletMode.EDIT_DEFAULTS, "DF");
        PORTLET_MODE_TO_URI_CODE_MAP.put(PortletMode.CONFIG, "CG");

        URI_CODE_TO_PORTLET_MODE_MAP = new HashMap();
        URI_CODE_TO_PORTLET_MODE_MAP.put("ED", PortletMode.EDIT);
        URI_CODE_TO_PORTLET_MODE_MAP.put("HP", PortletMode.HELP);
        URI_CODE_TO_PORTLET_MODE_MAP.put("AB", PortletMode.ABOUT);
        URI_CODE_TO_PORTLET_MODE_MAP.put("PV", PortletMode.PREVIEW);
        URI_CODE_TO_PORTLET_MODE_MAP.put("DF", PortletMode.EDIT_DEFAULTS);
        URI_CODE_TO_PORTLET_MODE_MAP.put("CG", PortletMode.CONFIG);
    }

    private InvocationContextURI baseURI;

    /**
     * Builds URIs.
     * @param baseURI the URI to operate on.
     */
    public PortletURIInterpreter(InvocationContextURI baseURI) {
        this.baseURI = baseURI;
    }

    /**
     * Creates a new instance.
     * @param servletRequest the servlet request whose URI data will be interpreted.
     */
    public PortletURIInterpreter(HttpServletRequest servletRequest) {
        extractPortletState(servletRequest);
        this.servletRequest = servletRequest;
    }

    private void extractPortletState(HttpServletRequest servletRequest) {
        String[] portletStateParameters = servletRequest
                .getParameterValues(PORTLET_STATE_PARAMETER_NAME);
        if (portletStateParameters != null) {
            for (int i = 0; i < portletStateParameters.length; i++) {
                String nextStateParameter = portletStateParameters[i];

                PortletState nextPortletState = parseStateParameter(nextStateParameter);
                // Several pst values are allowed; a later value for the same UID replaces the
                // earlier one. Parse errors escape the constructor as IllegalArgumentException.
                portletStates.put(nextPortletState.getPortletUID(),
                                  nextPortletState);
            }
        }

        // Read after the pst values, so the target's state wins over a pst entry with the same
        // UID.
        String targetPortletStateParameter = servletRequest
                .getParameter(TARGET_PORTLET_STATE_PARAMETER_NAME);
        if (targetPortletStateParameter != null) {
            PortletState targetPortletState = parseStateParameter(targetPortletStateParameter);
            targetPortletUID = targetPortletState.getPortletUID();
            portletStates.put(targetPortletUID, targetPortletState);
        }
    }

    /**
     * Format is UID, then optional "ws" and "pm" pairs joined by "_", e.g. "p1_ws_MX_pm_ED" gives
     * p1, MAXIMIZED, EDIT. StringTokenizer skips empty tokens, so "p1__ws_MX" parses the same. A
     * UID containing "_" makes its second piece look like a code, and any code other than ws or pm
     * throws. A value made only of underscores makes nextToken throw NoSuchElementException.
     */
    private PortletState parseStateParameter(String stateParameterToParse) {
        if (stateParameterToParse == null) {
            throw new NullPointerException("State parameter cannot be null");
        }
        else if (stateParameterToParse.equals("")) {
            throw new IllegalArgumentException(
                    "State parameter cannot be empty");
        }

        StringTokenizer portletStateTokenizer = new StringTokenizer(
                stateParameterToParse, PORTLET_STATE_PARAMETER_DELIMITER);
        String portletUID = portletStateTokenizer.nextToken();
        PortletWindowState windowState = null;
        PortletMode portletMode = null;
        while (portletStateTokenizer.hasMoreElements()) {
            String nextStateCode = portletStateTokenizer.nextToken();

            // The codes "ws" and "pm" match in any case, but their values must match the map keys
            // exactly, e.g. "mx" is unknown. A repeated pair overrides the earlier one.
            if (nextStateCode
                    .equalsIgnoreCase(PORTLET_STATE_PARAMETER_WINDOW_STATE_TOKEN)) {
                if (!portletStateTokenizer.hasMoreElements()) {
                    StringBuffer errorMessage = new StringBuffer(
                            "Malformed portlet state request parameter, ");
                    errorMessage.append(stateParameterToParse);
                    errorMessage
                            .append(".  No window state following window state code, ");
                    errorMessage
                            .append(PORTLET_STATE_PARAMETER_WINDOW_STATE_TOKEN);
                    errorMessage.append(".");

                    throw new IllegalArgumentException(errorMessage.toString());
                }

                String portletWindowStateToken = portletStateTokenizer.nextToken();

                if (URI_CODE_TO_WINDOW_STATE_MAP.containsKey(portletWindowStateToken)) {
                    windowState = (PortletWindowState)URI_CODE_TO_WINDOW_STATE_MAP.get(portletWindowStateToken);
                }
                else {
                    //don't allow unknown window state tokens to kill processing, just log a warning and ignore
                    StringBuffer warningMessage = new StringBuffer("The portal uri is malformed.");
                    warningMessage.append("  It contains an unknown portlet window state token, ");
                    warningMessage.append(portletWindowStateToken);
                    warningMessage.append(".  Token will be ignored.");

                    LOG.warning(warningMessage.toString());

                    // An unknown value also clears a value set by an earlier pair, leaving null,
                    // which the getters return as "not set".
                    windowState = null;
                }
            }
            else if (nextStateCode.equalsIgnoreCase(PORTLET_STATE_PARAMETER_PORTLET_MODE_TOKEN)) {
                if (!portletStateTokenizer.hasMoreElements()) {
                    StringBuffer errorMessage = new StringBuffer(
                            "Malformed portlet state request parameter, ");
                    errorMessage.append(stateParameterToParse);
                    errorMessage.append(".  No portlet mode following portlet mode code, ");
                    errorMessage.append(PORTLET_STATE_PARAMETER_PORTLET_MODE_TOKEN);
                    errorMessage.append(".");

                    throw new IllegalArgumentException(errorMessage.toString());
                }

                String portletModeToken = portletStateTokenizer.nextToken();

                if (URI_CODE_TO_PORTLET_MODE_MAP.containsKey(portletModeToken)) {
                    portletMode = (PortletMode)URI_CODE_TO_PORTLET_MODE_MAP.get(portletModeToken);
                }
                else {
                    //don't allow unknown portlet mode tokens to kill processing, just log a warning and ignore
                    StringBuffer warningMessage = new StringBuffer("The portal uri is malformed.");
                    warningMessage.append("  It contains an unknown portlet mode token, ");
                    warningMessage.append(portletModeToken);
                    warningMessage.append(".  Token will be ignored.");

                    LOG.warning(warningMessage.toString());

                    portletMode = null;
                }
            }
            else {
                StringBuffer errorMessage = new StringBuffer("Malformed portlet state request parameter, ");
                errorMessage.append(stateParameterToParse);
                errorMessage.append(".");

                throw new IllegalArgumentException(errorMessage.toString());
            }
        }

        // Either field may be null here, when its pair was absent or unknown.
        return new PortletState(portletUID, portletMode, windowState);
    }

    /**
     * Both state fields must be non-null. NORMAL and VIEW are left out because they have no URI
     * code and parsing then leaves them null, e.g. p1 with MAXIMIZED and VIEW gives "p1_ws_MX".
     */
    private String buildStateParameterValue(String portletUID,
            PortletState portletState) {
        StringBuffer stateParameterValue = new StringBuffer(portletUID);
        PortletWindowState portletWindowState = portletState
                .getPortletWindowState();

        if (!portletWindowState.equals(PortletWindowState.NORMAL)) {
            stateParameterValue.append(PORTLET_STATE_PARAMETER_DELIMITER);
            stateParameterValue
                    .append(PORTLET_STATE_PARAMETER_WINDOW_STATE_TOKEN);
            stateParameterValue.append(PORTLET_STATE_PARAMETER_DELIMITER);
            stateParameterValue.append(WINDOW_STATE_TO_URI_CODE_MAP
                    .get(portletWindowState));
        }

        PortletMode portletMode = portletState.getPortletMode();

        if (!portletMode.equals(PortletMode.VIEW)) {
            stateParameterValue.append(PORTLET_STATE_PARAMETER_DELIMITER);
            stateParameterValue
                    .append(PORTLET_STATE_PARAMETER_PORTLET_MODE_TOKEN);
            stateParameterValue.append(PORTLET_STATE_PARAMETER_DELIMITER);
            stateParameterValue.append(PORTLET_MODE_TO_URI_CODE_MAP
                    .get(portletMode));
        }

        return stateParameterValue.toString();
    }

    /**
     * Returns the portlet mode for the portlet desired portlet.
     * @param portlet the portlet whose mode should be determined.
     * @return the portlet mode for the portlet desired
     *         portlet.  <b>null</b> will be returned if the portlet mode was never set for this portlet.
     */
    public PortletMode getPortletMode(Portlet portlet) {
        if (portlet == null) {
            throw new NullPointerException("portlet cannot be null");
        }

        PortletMode modeToReturn = null;

        String portletUID = portlet.getUID();

        // Null when the portlet has no state entry or its mode was absent or unknown in the URI.
        if (portletStates.containsKey(portletUID)) {
            modeToReturn = ((PortletState) portletStates.get(portletUID))
                    .getPortletMode();
        }

        return modeToReturn;
    }

    /**
     * Returns the window state for the desired portlet.
     * @param portlet the portlet whose window state should be determined.
     * @return the portlet window state for the desired
     *         portlet.  <b>null</b> will be returned if the portlet window state was never set for this portlet.
     */
    public PortletWindowState getWindowState(Portlet portlet) {
        if (portlet == null) {
            throw new NullPointerException("portlet cannot be null");
        }

        PortletWindowState windowStateToReturn = null;

        String portletUID = portlet.getUID();

        // Null when the portlet has no state entry or its window state was absent or unknown in
        // the URI.
        if (portletStates.containsKey(portletUID)) {
            windowStateToReturn = ((PortletState) portletStates
                    .get(portletUID)).getPortletWindowState();
        }

        return windowStateToReturn;
    }

    /**
     * Returns the value of a portlet's render parameter.  If the parameter has more
     * than one value, the first is returned.
     * @param parameterName the name of the portlet's render parameter
     * @param portlet the portlet whose render parameter should be obtained.
     * @return the portlet's render parameter; <b>null</b> if the request does not have that render parameter set
     */
    public String getParameter(Portlet portlet, String parameterName) {
        if (parameterName == null) {
            throw new NullPointerException("Parameter Name cannot be null");
        }

        if (portlet == null) {
            throw new NullPointerException("Portlet cannot be null");
        }

        String valueToReturn = null;

        String[] parameterValues = getParameterValues(portlet, parameterName);
        // A missing parameter or an empty value array both give null.
        if ((parameterValues != null) && (parameterValues.length > 0)) {
            valueToReturn = parameterValues[0];
        }

        return valueToReturn;
    }

    /**
     * Returns an Enumeration of String objects containing the names of the portlet's render parameters
     * @param portlet the portlet whose render parameters should be retrieved.
     * @return an Enumeration of all the portlet parameter names. The Enumeration will be empty if the portlet does not have render parameters.
     */
    public Enumeration getParameterNames(Portlet portlet) {
        if (portlet == null) {
            throw new NullPointerException("Portlet cannot be null");
        }

        return Collections.enumeration(getParameterMap(portlet).keySet());
    }

    /**
     * Returns a java.util.Map of the render parameters of this request.
     * @param portlet the portlet whose render parameters should be retrieved.
     * @return a java.util.Map containing parameter names as keys and parameter values as map values;
     *  the keys in the parameter map are of type String and the values in the parameter map are of type String array
     */
    public Map getParameterMap(Portlet portlet) {
        if (portlet == null) {
            throw new NullPointerException("Portlet cannot be null");
        }

        String portletUID = portlet.getUID();

        // The map built on the first call for a UID is kept and returned on every later call, so
        // the request is scanned once per portlet. setPortletParameter and setPortletParameters
        // write into this same map, so values set through them take the place of what would have
        // been read from the request.
        if (!queryParameterMaps.containsKey(portletUID)) {
            Map queryParameterMap = null;

            HttpServletRequest correctedServletRequest = new ParameterCharsetSensitiveRequestWrapper(
                    servletRequest);
            String contentType = correctedServletRequest.getContentType();
            String httpMethod = correctedServletRequest.getMethod();

            // The target gets the request-wide parameters only for a POST whose content type
            // equals application/x-www-form-urlencoded exactly, or when the flag parameter parses
            // as true. A content type with a charset suffix does not match, and an absent flag
            // counts as false.
            if (((contentType != null) && contentType.equals(DEFAULT_FORM_SUBMISSION_CONTENT_TYPE) && httpMethod
                    .equalsIgnoreCase(HTTP_POST_METHOD))
                    || Boolean.valueOf(
                    correctedServletRequest
                    .getParameter(SEND_NON_NAMESPACED_PARAMETERS_TO_TARGET_FLAG))
                            .booleanValue()) {

                // only the targeted portlet receives the non-namespaced request parameters
                if (portletUID.equals(getTargetPortletUID())) {
                    queryParameterMap = new HashMap();

                    // we want non-prefixed request parameters for
                    // the main portlet request.
                    String portletParameterNamePrefix = getRenderRequestParameterNamePrefix(portletUID);

                    Enumeration rawParameterNames = correctedServletRequest.getParameterNames();
                    while (rawParameterNames.hasMoreElements()) {
                        String nextParameterName = (String) rawParameterNames
                                .nextElement();
                        if (nextParameterName
                                .startsWith(portletParameterNamePrefix)) {
                            String actualParamName = nextParameterName.substring(portletParameterNamePrefix.length());
                            // A stripped name can only collide with a plain parameter already
                            // copied at 417. The namespaced values go first and the earlier ones
                            // follow, e.g. prp value "a" and plain value "b" give {"a","b"}. If
                            // the plain name comes later in the enumeration, 417 replaces the
                            // namespaced values instead.
                            if(queryParameterMap.containsKey(actualParamName)) {
                                String[] currentValues = (String[])queryParameterMap.get(actualParamName);
                                String[] additionalValues = correctedServletRequest.getParameterValues(nextParameterName);
                                int combinedLength = currentValues.length + additionalValues.length;
                                String[] combinedValues = new String[combinedLength];
                                System.arraycopy(additionalValues,0, combinedValues,0, additionalValues.length);
                                System.arraycopy(currentValues,0, combinedValues,additionalValues.length, currentValues.length);
                                queryParameterMap.put(actualParamName, combinedValues);
                            }
                            else {
                                queryParameterMap.put(actualParamName,
                                                      correctedServletRequest.getParameterValues(nextParameterName));
                            }
                        } else if (!nextParameterName.startsWith("javax.portlet.")) {
                               // Plain names reach the target unchanged. Every other
                               // javax.portlet. parameter is kept out, including state, cache
                               // tokens and other portlets' render parameters.
                               queryParameterMap.put(nextParameterName, correctedServletRequest.getParameterValues(nextParameterName));
                        }
                    }
                } else {
                    // Non-target portlets see only their own namespaced parameters, even in the
                    // form-submission case.
                    queryParameterMap = new UnmodifiablePrefixedKeyMap(
                            correctedServletRequest.getParameterMap(),
                            getRenderRequestParameterNamePrefix(portletUID));
                }
            } else {
                queryParameterMap = new UnmodifiablePrefixedKeyMap(
                        correctedServletRequest.getParameterMap(),
                        getRenderRequestParameterNamePrefix(portletUID));
            }

            queryParameterMaps.put(portletUID, queryParameterMap);
        }

        return (Map) queryParameterMaps.get(portletUID);
    }

    /**
     * Returns an array of String objects containing all of the values the given render parameter has, or <b>null</b> if the parameter does not exist.
     * @param portlet the portlet whose render parameter should be obtained.
     * @param parameterName a String specifying the name of the parameter
     * @return an array of String objects containing the parameter's values;
     *  <b>null</b> if the parameter does not exist
     */
    public String[] getParameterValues(Portlet portlet, String parameterName) {
        if (parameterName == null) {
            throw new NullPointerException("Parameter Name cannot be null");
        }
        if (portlet == null) {
            throw new NullPointerException("Portlet cannot be null");
        }

        return (String[]) getParameterMap(portlet).get(parameterName);
    }

    /**
     * For UID "p1" this gives "javax.portlet.prp_p1_"; the trailing "_" keeps UID "p1" from
     * matching names of "p10".
     */
    private String getRenderRequestParameterNamePrefix(String portletUID) {
        StringBuffer parameterNamePrefix = new StringBuffer(
                PORTLET_RENDER_PARAMETER_PREFIX_TOKEN);
        parameterNamePrefix.append(PORTLET_RENDER_PARAMETER_DELIMITER);
        parameterNamePrefix.append(portletUID);
        parameterNamePrefix.append(PORTLET_RENDER_PARAMETER_DELIMITER);

        return parameterNamePrefix.toString();
    }

    /**
     * Expects "javax.portlet.prp_<uid>_<name>" and returns the text between the first two "_",
     * e.g. "javax.portlet.prp_p1_color" gives "p1". If there is no second "_", substring throws
     * StringIndexOutOfBoundsException.
     */
    private String extractUIDFromRenderRequestParameterName(String paramName) {
        int indexOfFirstDelimiter = paramName
                .indexOf(PORTLET_RENDER_PARAMETER_DELIMITER);
        int indexOfSecondDelimiter = paramName.indexOf(
                PORTLET_RENDER_PARAMETER_DELIMITER, indexOfFirstDelimiter + 1);

        return paramName.substring(indexOfFirstDelimiter + 1,
                                   indexOfSecondDelimiter);
    }

    /**
     * Returns the portlet external state of this URI/URI request context, without the namespaced parameters for the specified portlet.
     * @param portlet the portlet whose URI text should be excluded.
     * @return the portlet external state of this URI request after excluding the specified portlet
     */
    public String getAllURIStateWithoutPortlet(Portlet portlet) {
        // Cached per Portlet object rather than per UID. A request with no query string yields ""
        // and that result is not cached.
        String URIStateToReturn = (String) cachedURIStateStrings.get(portlet);

        if (URIStateToReturn == null) {

            String queryString = servletRequest.getQueryString();
            if (queryString != null) {
                StringBuffer allURIStateWithoutPortlet = new StringBuffer(
                        queryString.length());

                String portletUID = portlet.getUID();
                String prefixOfRenderParameterToExclude = getRenderRequestParameterNamePrefix(portletUID);
                // For UID "p1" this is "javax.portlet.pst=p1". Matching is done on the raw query
                // text, so only names written literally, not percent-encoded, are recognized.
                String prefixOfStateParameterToExclude = PORTLET_STATE_PARAMETER_NAME
                        + QUERY_PARAMETER_NAME_VALUE_DELIM + portletUID;

                StringTokenizer portletStateTokenizer = new StringTokenizer(
                        queryString, QUERY_PARAMETER_DELIM);
                while (portletStateTokenizer.hasMoreTokens()) {
                    String nextToken = portletStateTokenizer.nextToken();

                    // The target's state is turned into an ordinary state entry, e.g.
                    // "javax.portlet.tpst=p2_ws_MX" becomes "&javax.portlet.pst=p2_ws_MX". Tokens
                    // other than state, render and end-cache tokens are dropped, and a non-empty
                    // result always starts with "&".
                    if (nextToken.startsWith(TARGET_PORTLET_STATE_PARAMETER_NAME)) {
                        allURIStateWithoutPortlet.append(QUERY_PARAMETER_DELIM);
                        allURIStateWithoutPortlet
                                .append(PORTLET_STATE_PARAMETER_NAME);
                        allURIStateWithoutPortlet
                            .append(nextToken
                                    .substring(TARGET_PORTLET_STATE_PARAMETER_NAME
                                        .length()));
                    } else if ((nextToken
                            .startsWith(PORTLET_STATE_PARAMETER_NAME) || nextToken
                                    .startsWith(PORTLET_RENDER_PARAMETER_PREFIX_TOKEN))
                            && !nextToken
                                    .startsWith(prefixOfRenderParameterToExclude)
                            && !(nextToken.equals(prefixOfStateParameterToExclude) || nextToken
                                    .startsWith(prefixOfStateParameterToExclude + PORTLET_STATE_PARAMETER_DELIMITER))) {
                        allURIStateWithoutPortlet.append(QUERY_PARAMETER_DELIM);
                        allURIStateWithoutPortlet.append(nextToken);
                    } else if (nextToken
                            .startsWith(END_CACHE_TOKEN_PARAMETER_NAME)) {
                        // Only the end-cache name is kept; its value is dropped and written as
                        // "&javax.portlet.endCacheTok=".
                        allURIStateWithoutPortlet.append(QUERY_PARAMETER_DELIM);
                        allURIStateWithoutPortlet
                            .append(END_CACHE_TOKEN_PARAMETER_NAME);
                        allURIStateWithoutPortlet.append(QUERY_PARAMETER_NAME_VALUE_DELIM);
                    }
                }
                URIStateToReturn = allURIStateWithoutPortlet.toString();
                cachedURIStateStrings.put(portlet, URIStateToReturn);
            } else {
                URIStateToReturn = "";
            }
        }

        return URIStateToReturn;
    }

    private String buildRenderParameterName(String portletUID,
            String rawParameterName) {
        StringBuffer renderParameterName = new StringBuffer(
                getRenderRequestParameterNamePrefix(portletUID));
        renderParameterName.append(rawParameterName);
        return renderParameterName.toString();
    }

    /**
     * Returns the wrapped targeted portlet UID , if any.
     * @return the wrapped targeted portlet UID.
     */
    public String getTargetPortletUID() {
        return targetPortletUID;
    }

    /**
     * Returns a Collection of String objects containing all portlet instance UIDs contained in this context.
     * @return a Collection of String objects containing all portlet instance UIDs contained in this context.
     */
    public Collection getPortletUIDs() {
        // Computed once, so portlets added or targeted after the first call are not reflected.
        if (cachedPortletUIDs == null) {
            cachedPortletUIDs = new HashSet();

            // extract all the portlet UIDs from the portlet state data
            cachedPortletUIDs.addAll(portletStates.keySet());

            // and all the portlet UIDs from the render parameters
            Enumeration parameterNames = servletRequest.getParameterNames();

            while (parameterNames.hasMoreElements()) {
                String nextParameterName = (String) parameterNames
                        .nextElement();

                if (nextParameterName
                        .startsWith(PORTLET_RENDER_PARAMETER_PREFIX_TOKEN)) {
                    cachedPortletUIDs
                            .add(extractUIDFromRenderRequestParameterName(nextParameterName));
                }
            }
        }

        return cachedPortletUIDs;
    }

    /**
     * Add a portlet as targeted query parameter to the normal URI.
     * @param portlet the portlet whose URI text should be generated.
     * @param portletMode the portlet mode the user has request used to be render the portlet.
     * @param windowState the window state the user  has requested to used to be render the portlet.
     */
    public void addTargetPortlet(Portlet portlet, PortletMode portletMode,
            PortletWindowState windowState) {
        if (portlet == null) {
            throw new NullPointerException("portlet cannot be null");
        }

        if (portletMode == null) {
            throw new NullPointerException("portlet mode cannot be null");
        }

        if (windowState == null) {
            throw new NullPointerException(
                    "portlet window state cannot be null");
        }

        // A previous target's state stays in portletStates and is then written as an ordinary pst
        // value.
        targetPortletUID = portlet.getUID();
        portletStates
                .put(targetPortletUID, new PortletState(targetPortletUID,
                        portletMode, windowState));
    }

    /**
     * Add a portlet as a query parameter to the normal URI.
     * @param portlet the portlet whose URI text should be generated.
     * @param portletMode the portlet mode the user has request used to be render the portlet.
     * @param windowState the window state the user  has requested to used to be render the portlet.
     */
    public void addPortlet(Portlet portlet, PortletMode portletMode,
            PortletWindowState windowState) {
        if (portlet == null) {
            throw new NullPointerException("portlet cannot be null");
        }

        if (portletMode == null) {
            throw new NullPointerException("portlet mode cannot be null");
        }

        if (windowState == null) {
            throw new NullPointerException(
                    "portlet window state cannot be null");
        }

        String portletUID = portlet.getUID();
        portletStates.put(portletUID, new PortletState(portletUID, portletMode,
                windowState));
    }

    /**
     * Set a render parameter as a query parameter of the portlet
     * @param portlet the portlet whose  render parameter should be added.
     * @param parameterName a String specifying the name of the parameter
     * @param parameterValue a String specifying the value of the parameter
     */
    public void setPortletParameter(Portlet portlet, String parameterName,
            String parameterValue) {
        if (portlet == null) {
            throw new IllegalArgumentException("Portlet cannot be null.");
        }

        if (parameterName == null) {
            throw new IllegalArgumentException("Parameter Name cannot be null.");
        }

        if (parameterValue == null) {
            throw new IllegalArgumentException(
                    "Parameter Value cannot be null.");
        }

        setPortletParameter(portlet, parameterName,
                            new String[] {parameterValue});
    }

    /**
     * Set a render parameter as a query parameter of the portlet
     * @param portlet the portlet whose  render parameter should be added.
     * @param parameterName a String specifying the name of the parameter
     * @param parameterValues an array of String specifying the values of the parameter
     */
    public void setPortletParameter(Portlet portlet, String parameterName,
            String[] parameterValues) {
        if (portlet == null) {
            throw new IllegalArgumentException("Portlet cannot be null.");
        }

        if (parameterName == null) {
            throw new IllegalArgumentException("Parameter Name cannot be null.");
        }

        if (parameterValues == null) {
            throw new IllegalArgumentException(
                    "Parameter Values cannot be null.");
        }

        String portletUID = portlet.getUID();
        Map parameterMap = (Map) queryParameterMaps.get(portletUID);

        // A new map is created only when none exists; otherwise the parameter is added to the map
        // already held for this UID.
        if (parameterMap == null) {
            parameterMap = new HashMap();
            queryParameterMaps.put(portletUID, parameterMap);
        }

        parameterMap.put(parameterName, parameterValues);
    }

    /**
     * Set a map of render parameters as query parameters of the portlet
     * @param portlet the portlet whose  render parameters should be added.
     * @param parameters A Map of request parameters
     */
    public void setPortletParameters(Portlet portlet, Map parameters) {
        if (portlet == null) {
            throw new IllegalArgumentException("Portlet cannot be null.");
        }

        if (parameters == null) {
            throw new IllegalArgumentException("Parameters cannot be null.");
        }

        // The caller's map is stored by reference, so later changes to it appear in the generated
        // URI.
        queryParameterMaps.put(portlet.getUID(), parameters);
    }

    /**
     * Returns the String representation of this query URI.
     * @return the String representation of this query URI
     */
    public String toString() {
        addTargetPortletQueryParameters();

        // add the caching tags
        baseURI.setParameter(BEGIN_CACHE_TOKEN_PARAMETER_NAME,
                "com.garderen.cachetoken");

        addNonTargetPortletQueryParameters();

        baseURI.setParameter(END_CACHE_TOKEN_PARAMETER_NAME,
                "com.garderen.cachetoken");

        return baseURI.toString();
    }

    private void addTargetPortletQueryParameters() {
        if (targetPortletUID != null) {
            // The target UID always has an entry here, since every path that sets it also stores
            // its state.
            PortletState targetPortletState = (PortletState) portletStates
                    .get(targetPortletUID);

            String targetStateParameterValue = buildStateParameterValue(
                    targetPortletState.getPortletUID(), targetPortletState);
            baseURI.setParameter(TARGET_PORTLET_STATE_PARAMETER_NAME,
                                 targetStateParameterValue);

            // add the portlet's render parameters
            addPortletRenderParameters(targetPortletUID);

            // The system property is read on every call and must equal "4.x" exactly.
            if(isLegacySupportRequired()) {
                addLegacySecondaryViewParameters(targetPortletState);
            }
        }
    }

    private boolean isLegacySupportRequired() {
        String versionSupport = System.getProperty(CONTROLLER_VERSION_SUPPORT_PROP_NAME);

        boolean legacySupportRequired;

        if((versionSupport != null) && versionSupport.equals(LEGACY_CONTROLLER_VERSION)) {
            legacySupportRequired = true;
        }
        else {
            legacySupportRequired = false;
        }

        return legacySupportRequired;
    }

    private void addLegacySecondaryViewParameters(PortletState portletState) {
        // Legacy parameters are added only for a non-NORMAL target served by the portal bean
        // provider.
        if(!portletState.getPortletWindowState().equals(PortletWindowState.NORMAL)) {
            try {
                String portletUID = portletState.getPortletUID();

                Portlet portlet = (Portlet)PortletManager.getInstance().getObjectFromUID(portletUID);

                if(portlet.getPortletServiceProvider().equals(PortalBeanPortletManager.PROVIDER)) {

                    String viewIDValue = null, beanIDValue = null;
                    if(queryParameterMaps.containsKey(portletUID)) {
                        Map queryParameterMap = (Map)queryParameterMaps.get(portletUID);

                        // Only the first value of viewID and beanID is used. An explicit render
                        // parameter wins over the derived value.
                        if(queryParameterMap.containsKey(LEGACY_VIEW_ID_PARAM_NAME)) {
                            String[] viewIDValues = (String[])queryParameterMap.get(LEGACY_VIEW_ID_PARAM_NAME);
                            if(viewIDValues.length > 0) {
                                viewIDValue = viewIDValues[0];
                            }
                        }

                        if(queryParameterMap.containsKey(LEGACY_BEAN_ID_PARAM_NAME)) {
                            String[] beanIDValues = (String[])queryParameterMap.get(LEGACY_BEAN_ID_PARAM_NAME);
                            if(beanIDValues.length > 0) {
                                beanIDValue = beanIDValues[0];
                            }
                        }
                    }

                    if(beanIDValue == null) {
                        PortalBean wrappedBean = PortalBeanRegistry.getInstance().getPortalBeanFromPortlet(portlet);
                        beanIDValue = String.valueOf(wrappedBean.getID());
                    }
                    baseURI.setParameter(LEGACY_BEAN_ID_PARAM_NAME, beanIDValue);

                    // Without an explicit viewID, only EDIT mode gets one; other modes send no
                    // viewID.
                    if((viewIDValue == null) && portletState.getPortletMode().equals(PortletMode.EDIT)) {
                        viewIDValue = "USER_BEAN_EDIT_VIEW"; // NOTE: hardcoded backwards compatibility value for specifying edit mode
                    }

                    if(viewIDValue != null) {
                        baseURI.setParameter(LEGACY_VIEW_ID_PARAM_NAME, viewIDValue);
                    }
                }
            }
            catch (UIDException exception) {
                // Lookup failures are logged and the URI is still built, without beanID and
                // viewID.
                LOG.error("Could not add viewID and beanID parameters for legacy support.", exception);
            }
            catch (PortletResourceNotFoundException exception) {
                LOG.error("Could not add viewID and beanID parameters for legacy support.", exception);
            }
        }
    }

    private void addPortletRenderParameters(String portletUID) {
        if(queryParameterMaps.containsKey(portletUID)) {
            Map queryParameterMap = (Map) queryParameterMaps.get(portletUID);
            Iterator parameterIterator = queryParameterMap.entrySet()
                    .iterator();
            while (parameterIterator.hasNext()) {
                Map.Entry nextParameter = (Map.Entry) parameterIterator.next();
                String parameterName = (String) nextParameter.getKey();

                String portletRenderParameterName = buildRenderParameterName(portletUID,
                                                    parameterName);
                String[] parameterValues = (String[]) (nextParameter.getValue());

                // Values must be String[]; a map passed to setPortletParameters with other value
                // types fails with ClassCastException here.
                baseURI.setParameter(portletRenderParameterName, parameterValues);
            }
        }
    }

    private void addNonTargetPortletQueryParameters() {
        // add the non-target portlet state parameters
        ArrayList portletStateParameterValues = new ArrayList(portletStates
                .size());
        Iterator portletStateIterator = portletStates.entrySet().iterator();
        while (portletStateIterator.hasNext()) {
            Map.Entry nextPortletStateEntry = (Map.Entry) portletStateIterator
                    .next();
            PortletState nextPortletState = (PortletState) nextPortletStateEntry
                    .getValue();

            // Only non-target portlets whose state differs from NORMAL/VIEW get a pst value.
            // HashMap iteration leaves the order of the values unspecified.
            if (!(nextPortletState.getPortletUID().equals(targetPortletUID))
                    && (!nextPortletState.getPortletWindowState().equals(
                            PortletWindowState.NORMAL) || !nextPortletState
                    .getPortletMode().equals(PortletMode.VIEW))) {
                String portletStateParameterValue = buildStateParameterValue(
                        nextPortletState.getPortletUID(), nextPortletState);
                portletStateParameterValues.add(portletStateParameterValue);
            }
        }

        String[] portletStateParameterValuesArray = new String[portletStateParameterValues
                .size()];
        // An empty array is passed when no other portlet has a non-default state.
        baseURI.setParameter(PORTLET_STATE_PARAMETER_NAME,
                             (String[]) portletStateParameterValues
                     .toArray(portletStateParameterValuesArray));

        // add the non-target portlet render parameters
        Iterator portletUIDsWithParmetersIterator = queryParameterMaps.keySet()
                .iterator();
        while (portletUIDsWithParmetersIterator.hasNext()) {
            String nextPortletUID = ((String) portletUIDsWithParmetersIterator
                    .next());

            if (!nextPortletUID.equals(targetPortletUID)) {
                addPortletRenderParameters(nextPortletUID);
            }
        }
    }

    /**
     * Returns <code>true</code> if a portlet is targeted; <code>false</code> otherwise.
     * @return <code>true</code> if a portlet is targeted; <code>false</code> otherwise.
     */
    public boolean isPortletTargeted() {
        return (targetPortletUID != null);
    }

    /**
     * Assigns a flag to determine whether secure URLs must be used
     * when generating links or not.
     * @param secure <code>true</code> if the URL must be secure; <code>false</code> otherwise.
     * @throws IllegalArgumentException if a secure URL cannot be generated and the flag is true.
     */
    public void setSecure(boolean secure) {
        // Rejected before baseURI is touched; setting false is always passed through.
        if(secure && !canSetSecure()) {
            throw new IllegalArgumentException("Secure URLs not supported.");
        }
        else {
            baseURI.setSecure(secure);
        }
    }

    /**
     * Returns true if this Portlet URL builder can generate URLs
     * that are secure.
     * @return <code>true</code> if this Portlet URL builder can generate URLs
     * that are secure; <code>false</code> otherwise.
     */
    public boolean canSetSecure() {
        return baseURI.canSetSecure();
    }

    /**
     * Sets portlet page contextual parameter values to be associated with the URI,
     * using the portlet's broadcasting context.
     * @param portlet the portlet whose broadcasting context is used.
     * @param parameters a Map of contextual parameter names to values.
     * @throws IllegalArgumentException if the portlet or the parameters are null.
     */
    public void setPageParameters(Portlet portlet, Map parameters) {
        if (portlet == null) {
            throw new IllegalArgumentException("Portlet cannot be null.");
        }
        if (parameters == null) {
            throw new IllegalArgumentException("Parameters cannot be null.");
        }

        try {
        // Page parameters are set only when the provider supports contextual interaction and a
        // broadcasting context name exists. Entries with a null key or value are skipped, and
        // non-String entries throw ClassCastException.
        if (portlet.getPortletServiceProvider().supportsContextualInteraction()) {
            PortletCommunicationContext portletCommunicationContext = portlet.getPortletCommunicationContext();
            String broadcastingContextName = portletCommunicationContext.getBroadcastingContextName();

            if (broadcastingContextName != null) {

                Iterator contextualParameterIterator = parameters.entrySet().iterator();
                while (contextualParameterIterator.hasNext()) {
                    Map.Entry mapEntry = (Map.Entry) contextualParameterIterator.next();
                    String contextualParameterKey = (String) mapEntry.getKey();
                    String contextualParameterValue = (String) mapEntry.getValue();
                    if((contextualParameterKey != null) && (contextualParameterValue != null)) {
                        baseURI.setPageParameter(broadcastingContextName, contextualParameterKey, contextualParameterValue);
                    }
                }
            }
        }
        } catch (PortletPersistenceException ppex) {
            // Logged, not rethrown.
            LOG.error(ppex);
        }
    }

    /**
     * Parsed states may hold null mode or window state; states created by addPortlet and
     * addTargetPortlet never do.
     */
    private class PortletState {
        private String portletUID;
        private PortletMode portletMode;
        private PortletWindowState windowState;

        private PortletState(String portletUID, PortletMode portletMode,
                PortletWindowState windowState) {
            this.portletUID = portletUID;
            this.portletMode = portletMode;
            this.windowState = windowState;
        }

        private String getPortletUID() {
            return portletUID;
        }

        private PortletMode getPortletMode() {
            return portletMode;
        }

        private PortletWindowState getPortletWindowState() {
            return windowState;
        }
    }
}
