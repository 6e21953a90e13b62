package com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.invocation;

import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.authorization.Permission;
import com.ixrotia.authorization.PermissionList;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.external.PortletWindowState;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRequest;
import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.WsrpPortletApplicationSpiImpl;
import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.WsrpPortletSpiImpl;
import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.WsrpPortletTypeSpiImpl;
import com.garderen.portal.portlet.management.internal.managementspi.extension.wsrp.WsrpPortletApplicationSpi;
import com.garderen.portal.portlet.wsrpconsumer.external.VgnModes;
import com.garderen.portal.portlet.wsrpconsumer.external.VgnWindowStates;
import com.garderen.portal.portlet.wsrpconsumer.external.WsrpConsumer;
import com.garderen.portal.portlet.wsrpconsumer.external.WsrpRenderRequest;
import com.garderen.portal.wsrp.util.ExtensionValue;
import com.garderen.portal.wsrp.util.ExtensionWrapper;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import oasis.names.tc.wsrp.v1.types.ClientData;
import oasis.names.tc.wsrp.v1.types.Contact;
import oasis.names.tc.wsrp.v1.types.EmployerInfo;
import oasis.names.tc.wsrp.v1.types.Extension;
import oasis.names.tc.wsrp.v1.types.MarkupContext;
import oasis.names.tc.wsrp.v1.types.MarkupParams;
import oasis.names.tc.wsrp.v1.types.NamedString;
import oasis.names.tc.wsrp.v1.types.Online;
import oasis.names.tc.wsrp.v1.types.PersonName;
import oasis.names.tc.wsrp.v1.types.PortletDescription;
import oasis.names.tc.wsrp.v1.types.Postal;
import oasis.names.tc.wsrp.v1.types.RuntimeContext;
import oasis.names.tc.wsrp.v1.types.Telecom;
import oasis.names.tc.wsrp.v1.types.TelephoneNum;
import oasis.names.tc.wsrp.v1.types.UserContext;
import oasis.names.tc.wsrp.v1.types.UserProfile;

import org.apache.wsrp4j.consumer.WSRPPortletSession;

/**
 * Implementation of WsrpRenderRequest built from a local portlet request.
 * 
 */
public class WsrpRenderRequestImpl implements WsrpRenderRequest
{
    /**
     * Log instance.
     */
    private static final LogWrapper LOG = new LogWrapper(WsrpRenderRequest.class, "com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.invocation");

    /**
     * XSD namespace.
     */
    private static final String XSD_NAMESPACE = "http://www.w3.org/2001/XMLSchema";

    /**
     * String XSD name.
     */
    private static final String XSD_STRING_NAME = "string";

    /**
     * Portal context extension group name.
     */
    private static final String PORTAL_CONTEXT_EXTENSION_GROUP = "PortalContext";

    /**
     * Locale delimeter.
     */
    private static final String LOCALE_DELIMETER = "-";

    /**
     * SSO header name key
     */
    private static final String BUILDER_SSO_HEADER_NAME_KEY = "builder.security.sso_header_name";

    /**
     * Flag as to whether SSO should be by userid
     */
    private static final String BUILDER_SSO_BY_USERID_KEY = "builder.security.enable_user_based_sso";

    /**
     * SSO ticket extension key
     */
    private static final String SSO_TICKET_EXTENSION_KEY_NAME = "ticket";

    /**
     * SSO ticket extension group
     */
    private static final String SSO_TICKET_EXTENSION_GROUP_NAME = "SSO";

    private static final String PERSON_NAME_PROPERTY_NAME_PREFIX = "name";

    private static final String HOME_INFO_PROPERTY_NAME_PREFIX = "homeInfo";

    private static final String BUSINESS_INFO_PROPERTY_NAME_PREFIX = "businessInfo";

    private static final String EMPLOYER_INFO_PROPERTY_NAME_PREFIX = "employerInfo";

    private static final String POSTAL_PROPERTY_NAME_KEYWORD = "postal";

    private static final String TELECOM_PROPERTY_NAME_KEYWORD = "telecom";

    private static final String ONLINE_PROPERTY_NAME_KEYWORD = "online";

    // WSRP user profile item names

    private static final String LOGON = "vignette/logon";

    private static final String REALM = "vignette/realm";

    private static final String FIRST_NAME = "name/given";

    private static final String MIDDLE_NAME = "name/middle";

    private static final String LAST_NAME = "name/family";

    private static final String GENDER = "gender";

    private static final String HOME_STREET_ADDRESS = "homeInfo/postal/street";

    private static final String HOME_CITY = "homeInfo/postal/city";

    private static final String HOME_STATE = "homeInfo/postal/stateprov";

    private static final String HOME_ZIP_CODE = "homeInfo/postal/postalcode";

    private static final String HOME_COUNTRY = "homeInfo/postal/country";

    private static final String HOME_PHONE = "homeInfo/telecom/telephone/number";

    private static final String HOME_MOBILE = "homeInfo/telecom/mobile/number";

    private static final String EMPLOYER = "employerInfo/employer";

    private static final String BUSINESS_PHONE = "businessInfo/telecom/telephone/number";

    private static final String BUSINESS_FAX = "businessInfo/telecom/fax/number";

    private static final String BUSINESS_EMAIL = "businessInfo/online/email";

    private static final Map WSRP_TO_SPI_USER_PROPERTY_NAME_MAP;

    /**
     * Maps WSRP user profile item names to management SPI user property names. LOGON is
     * deliberately absent, because addUserProfileItem reads it from the remote user instead. Any
     * requested item missing from this map is silently skipped.
     */
    static
    {
        WSRP_TO_SPI_USER_PROPERTY_NAME_MAP = new HashMap();
        // Maps WSRP user profile item names to management SPI user property names.
        WSRP_TO_SPI_USER_PROPERTY_NAME_MAP.put(REALM, "domain");
        WSRP_TO_SPI_USER_PROPERTY_NAME_MAP.put(BUSINESS_EMAIL, "user.business-info.online.email");
        WSRP_TO_SPI_USER_PROPERTY_NAME_MAP.put(FIRST_NAME, "user.name.given");
        WSRP_TO_SPI_USER_PROPERTY_NAME_MAP.put(MIDDLE_NAME, "user.name.middle");
        WSRP_TO_SPI_USER_PROPERTY_NAME_MAP.put(LAST_NAME, "user.name.family");
        WSRP_TO_SPI_USER_PROPERTY_NAME_MAP.put(GENDER, "user.gender");
        WSRP_TO_SPI_USER_PROPERTY_NAME_MAP.put(HOME_STREET_ADDRESS, "user.home-info.postal.street");
        WSRP_TO_SPI_USER_PROPERTY_NAME_MAP.put(HOME_CITY, "user.home-info.postal.city");
        WSRP_TO_SPI_USER_PROPERTY_NAME_MAP.put(HOME_STATE, "user.home-info.postal.stateprov");
        WSRP_TO_SPI_USER_PROPERTY_NAME_MAP.put(HOME_ZIP_CODE, "user.home-info.postal.postalcode");
        WSRP_TO_SPI_USER_PROPERTY_NAME_MAP.put(HOME_COUNTRY, "user.home-info.postal.country");
        WSRP_TO_SPI_USER_PROPERTY_NAME_MAP.put(EMPLOYER, "user.employer");
        WSRP_TO_SPI_USER_PROPERTY_NAME_MAP.put(BUSINESS_PHONE, "user.business-info.telecom.telephone.number");
        WSRP_TO_SPI_USER_PROPERTY_NAME_MAP.put(BUSINESS_FAX, "user.business-info.telecom.fax.number");
        WSRP_TO_SPI_USER_PROPERTY_NAME_MAP.put(HOME_PHONE, "user.home-info.telecom.telephone.number");
        WSRP_TO_SPI_USER_PROPERTY_NAME_MAP.put(HOME_MOBILE, "user.home-info.telecom.mobile.number");
    }

    /**
     * Associated WSRP portlet.
     */
    private WsrpPortletSpiImpl wsrpPortlet;

    /**
     * Associated WSRP portlet session.
     */
    private WSRPPortletSession wsrpPortletSession;

    /**
     * Portlet request.
     */
    private PortletRequest portletRequest;

    /**
     * Creates a new WsrpRenderRequestImpl object.
     * 
     * @param wsrpPortlet The WSRP portlet.
     * @param portletRenderRequest The local portlet request.
     */
    public WsrpRenderRequestImpl(WsrpPortletSpiImpl wsrpPortlet, PortletRequest portletRenderRequest)
    {
        this.wsrpPortlet = wsrpPortlet;
        if (wsrpPortlet == null)
        {
            throw new IllegalArgumentException("wsrpPortlet cannot be null");
        }
        // The session is fetched once here and cached for getSessionID. buildRuntimeContext asks
        // wsrpPortlet for the session again on each call.
        wsrpPortletSession = wsrpPortlet.getSession(portletRenderRequest);
        this.portletRequest = portletRenderRequest;
        if (portletRenderRequest == null)
        {
            // A null request is rejected with NullPointerException, unlike the
            // IllegalArgumentException used for a null portlet.
            throw new NullPointerException("WsrpRenderRequestImpl::CONSTRUCTOR(WSRPPortletSession, PortletRenderRequest)");
        }
    }

    /**
     * @see com.garderen.portal.portlet.wsrpconsumer.external.WsrpRenderRequest#getPortletInstanceKey()
     */
    public String getPortletInstanceKey()
    {
        return portletRequest.getPortletWindowID();
    }

    /**
     * @see com.garderen.portal.portlet.wsrpconsumer.external.WsrpRenderRequest#getSessionID()
     */
    public String getSessionID()
    {
        return wsrpPortletSession.getSessionID();
    }

    /**
     * @see com.garderen.portal.portlet.wsrpconsumer.external.WsrpRenderRequest#getNavigationalState()
     */
    public String getNavigationalState()
    {
        // This parameter name must match the one read in buildMarkupParams.
        return portletRequest.getParameter("wsrp-navigationalState");
    }

    /**
     * @see com.garderen.portal.portlet.wsrpconsumer.external.WsrpRenderRequest#getMode()
     */
    public String getMode()
    {
        return portletRequest.getPortletMode().toString();
    }

    /**
     * @see com.garderen.portal.portlet.wsrpconsumer.external.WsrpRenderRequest#getInteractionState()
     */
    public String getInteractionState()
    {
        // A render request carries no interaction state, so this always returns null.
        return null;
    }

    /**
     * @see com.garderen.portal.portlet.wsrpconsumer.external.WsrpRenderRequest#getFormParameters()
     */
    public NamedString[] getFormParameters()
    {
        // A render request carries no form parameters, so this always returns null.
        return null;
    }

    /**
     * @see com.garderen.portal.portlet.wsrpconsumer.external.WsrpRenderRequest#getCachedMarkup()
     */
    public MarkupContext getCachedMarkup()
    {
        // No cached markup is ever supplied by this request.
        return null;
    }

    /**
     * @see com.garderen.portal.portlet.wsrpconsumer.external.WsrpRenderRequest#getWindowState()
     */
    public String getWindowState()
    {
        return portletRequest.getPortletWindowState().toString();
    }

    /**
     * @see com.garderen.portal.portlet.wsrpconsumer.external.WsrpRenderRequest#getClientData()
     */
    public String getClientData()
    {
        // The user agent header is returned as is, and is null when the client did not send one.
        return portletRequest.getHttpServletRequest().getHeader("user-agent");
    }

    /**
     * Joins pairs query-string style, with names and values appended verbatim. Example: an empty
     * buffer plus ("a","1") gives "a=1"; then ("b","2") gives "a=1&b=2".
     */
    private void addParameterToNavState(StringBuffer navStateBuffer, String paramName, String paramValue)
    {
        if (navStateBuffer.length() != 0)
        {
            navStateBuffer.append("&");
        }
        navStateBuffer.append(paramName);
        navStateBuffer.append("=");
        navStateBuffer.append(paramValue);

    }

    /**
     * Builds a navigational state from the extensions of this portlet's description. Each
     * extension in group "request_parameters" or "session_parameters" carries the name of a value
     * to look up. Other groups are ignored. With no description or no extensions the result is "".
     */
    private String createBuilderFrontDoorNavState() throws PortletPersistenceException
    {
        // get portlet description for this handle
        WsrpPortletTypeSpiImpl portletType = (WsrpPortletTypeSpiImpl) wsrpPortlet.getPortletTypeSpi();
        String portletHandle = portletType.getRemotePortlet().getPortletKey().getPortletHandle();

        WsrpPortletApplicationSpiImpl wsrpPortletApplication = wsrpPortlet.getWsrpPortletApplication();
        PortletDescription portletDescription = wsrpPortletApplication.getPortletDescription(portletHandle);

        StringBuffer navStateBuffer = new StringBuffer();

        if (portletDescription != null)
        {
            Extension[] extensions = portletDescription.getExtensions();
            if (extensions != null)
            {
                ExtensionWrapper extensionWraper = new ExtensionWrapper(extensions);
                ExtensionValue[] extensionValues = extensionWraper.getExtensionValues();

                HttpServletRequest servletRequest = portletRequest.getHttpServletRequest();

                for (int j = 0; j < extensionValues.length; j++)
                {
                    ExtensionValue nextExtensionValue = extensionValues[j];

                    // verify if it's element containing req/session param name
                    if (nextExtensionValue.getExtensionGroup() != null && nextExtensionValue.getExtensionGroup().equals("request_parameters"))
                    {
                        // got req param name

                        // get req param's value
                        String requestParameterName = nextExtensionValue.getValue();

                        // A page parameter takes precedence over a servlet request parameter of
                        // the same name. A name found in neither is left out of the navigational
                        // state.
                        String associatedParameter = portletRequest.getPageParameter(requestParameterName);
                        if (associatedParameter == null)
                        {
                            associatedParameter = servletRequest.getParameter(requestParameterName);
                        }

                        // add in nav state
                        if (associatedParameter != null)
                        {
                            addParameterToNavState(navStateBuffer, requestParameterName, associatedParameter);
                        }

                        // check if it's a s-param
                    }
                    else if (nextExtensionValue.getExtensionGroup() != null && nextExtensionValue.getExtensionGroup().equals("session_parameters"))
                    {

                        String value = nextExtensionValue.getValue();
                        // HttpServletRequest.getSession() with no argument creates an HTTP session
                        // if none exists. So a session_parameters extension can start a session as
                        // a side effect.
                        HttpSession session = servletRequest.getSession();
                        Object associatedAttribute = session.getAttribute(value);

                        if (associatedAttribute != null)
                        {
                            // Session attributes are sent as their toString() form, whatever their
                            // type.
                            addParameterToNavState(navStateBuffer, value, associatedAttribute.toString());
                        }
                    }
                }
            }
        }

        return navStateBuffer.toString();
    }

    /**
     * @see com.garderen.portal.portlet.wsrpconsumer.external.WsrpRenderRequest#getMarkupParams()
     */
    public MarkupParams getMarkupParams()
    {
        // The producer-type lookup runs only when the request carried no "wsrp-navigationalState"
        // parameter. Any PortletPersistenceException is logged, and the params are still returned
        // without a navigational state. A render is never failed here.
        MarkupParams markupParamsToReturn = buildMarkupParams();

        // nav state returned is null, so check to see if this portlet is a Builder front door
        // if it is, parse out the provider navstates and add them in
        if (markupParamsToReturn.getNavigationalState() == null && wsrpPortlet != null)
        {
            try
            {
                WsrpPortletApplicationSpiImpl wsrpPortletApplication = wsrpPortlet.getWsrpPortletApplication();
                if (wsrpPortletApplication.getProducerType() == WsrpPortletApplicationSpi.PRODUCER_TYPE_BUILDER)
                {
                    String navState = createBuilderFrontDoorNavState();
                    // createBuilderFrontDoorNavState returns an empty string, not null, when
                    // nothing matches. So for producer type 1 the producer then receives "" rather
                    // than no navigational state.
                    markupParamsToReturn.setNavigationalState(navState);
                }
            }
            catch (PortletPersistenceException exception)
            {
                StringBuffer errorMessage = new StringBuffer("Failed to create Builder front door navigational state");
                errorMessage.append(" for portlet with UID, ");
                errorMessage.append(wsrpPortlet.getID());
                errorMessage.append(".");
                LOG.error(errorMessage.toString(), exception);
            }
        }

        return markupParamsToReturn;
    }

    /**
     * @see com.garderen.portal.portlet.wsrpconsumer.external.WsrpRenderRequest#getRuntimeContext()
     */
    public RuntimeContext getRuntimeContext()
    {
        return buildRuntimeContext();
    }

    /**
     * @see com.garderen.portal.portlet.wsrpconsumer.external.WsrpRenderRequest#getUserContext()
     */
    public UserContext getUserContext()
    {
        return buildUserContext();
    }

    /**
     * @see com.garderen.portal.portlet.wsrpconsumer.external.WsrpRenderRequest#isWindowStateAllowed(java.lang.String)
     */
    public boolean isWindowStateAllowed(String windowState)
    {
        // The WSRP window-state string is mapped to a local PortletWindowState, as in
        // buildMarkupParams. A state with no local mapping is not allowed.
        PortletWindowState localWindowState = VgnWindowStates.getVgnPortletStateFromString(windowState);
        return localWindowState != null && portletRequest.isWindowStateAllowed(localWindowState);
    }

    /**
     * @see com.garderen.portal.portlet.wsrpconsumer.external.WsrpRenderRequest#isModeAllowed(java.lang.String)
     */
    public boolean isModeAllowed(String mode)
    {
        // The WSRP mode string is mapped to a local PortletMode, as in buildMarkupParams. A mode
        // with no local mapping is not allowed.
        PortletMode localMode = VgnModes.getVgnPortletModeFromString(mode);
        return localMode != null && portletRequest.isPortletModeAllowed(localMode);
    }

    /**
     * @see com.garderen.portal.portlet.wsrpconsumer.external.WsrpRenderRequest#getHttpSessionID()
     */
    public String getHttpSessionID()
    {
        // getSession(true) creates an HTTP session if the request has none.
        return portletRequest.getHttpServletRequest().getSession(true).getId();
    }

    /**
     * Utility method to build a WSRP toolkit MarkupParams from a local portlet request.
     * 
     * @return The MarkupParams.
     */
    protected MarkupParams buildMarkupParams()
    {
        WsrpConsumer consumer = WsrpConsumer.getInstance();

        // Fill out a new MarkupParams.

        MarkupParams markupParams = new MarkupParams();

        // Client data extensions are only added for Builder producers

        ClientData client = new ClientData();
        client.setUserAgent(portletRequest.getHttpServletRequest().getHeader("user-agent"));

        // A failure to reach the portlet application only drops the site extensions. The user
        // agent set above is still sent.
        try
        {
            WsrpPortletApplicationSpiImpl wsrpPortletApplication = wsrpPortlet.getWsrpPortletApplication();
            if (wsrpPortletApplication.getProducerType() == WsrpPortletApplicationSpi.PRODUCER_TYPE_BUILDER)
            {
                addClientDataExtension(client);
            }
        }
        catch (PortletPersistenceException exception)
        {
            StringBuffer errorMessage = new StringBuffer("Failed to create client data extensions for portlet with UID, ");
            errorMessage.append(wsrpPortlet.getID());
            errorMessage.append(".");
            LOG.error(errorMessage.toString(), exception);
        }

        markupParams.setClientData(client);

        // Set locales.

        Iterator it = portletRequest.getLocales().iterator();
        // Each locale becomes language, "-", country. For example, Locale("en","US") gives
        // "en-US". Variants are never included.
        ArrayList localeNames = new ArrayList();
        while (it.hasNext())
        {
            Locale nextLocale = (Locale) it.next();
            StringBuffer nextLocaleName = new StringBuffer();

            // Language
            String nextLocaleLanguage = nextLocale.getLanguage();
            if (nextLocaleLanguage != "")
            {
                nextLocaleName.append(nextLocaleLanguage);
            }

            // Country
            String nextLocaleCountry = nextLocale.getCountry();
            if (nextLocaleCountry != "")
            {
                if (nextLocaleName.length() > 0)
                {
                    nextLocaleName.append(LOCALE_DELIMETER);
                }
                nextLocaleName.append(nextLocaleCountry);
            }

            if (nextLocaleName.length() > 0)
            {
                localeNames.add(nextLocaleName.toString());
            }
        }
        markupParams.setLocales((String[]) localeNames.toArray(new String[0]));

        // Set character set encodings
        markupParams.setMarkupCharacterSets(consumer.getCharacterEncodingSet());

        // Set MIME-type
        markupParams.setMimeTypes(consumer.getMimeTypes());

        // Set portlet mode.
        markupParams.setMode(VgnModes.getWsrpModeFromVgnPortletMode(portletRequest.getPortletMode()).toString());

        // Set window state.
        markupParams.setWindowState(VgnWindowStates.getWsrpStateFromVgnPortletState(portletRequest.getPortletWindowState()).toString());

        // Set navigational state if exists.
        if (portletRequest.getParameter("wsrp-navigationalState") != null)
        {
            markupParams.setNavigationalState(portletRequest.getParameter("wsrp-navigationalState"));
        }

        // Pass on whether the client connection is secure.
        markupParams.setSecureClientCommunication(portletRequest.isSecure());

        // Set valid modes and window states.
        // These properties depend on the user's permissions so need to be filtered.

        // Mode.

        String[] consumerSupportedModes = consumer.getSupportedModes();
        // Valid new modes are consumer-supported modes that map to a local mode the user is
        // allowed to enter. Modes with no local mapping are dropped. Entries keep their WSRP
        // string form and the consumer's order.
        ArrayList validNewModes = new ArrayList(consumerSupportedModes.length);
        for (int i = 0; i < consumerSupportedModes.length; i++)
        {
            PortletMode nextConsumerSupportedMode = VgnModes.getVgnPortletModeFromString(consumerSupportedModes[i]);
            if (nextConsumerSupportedMode != null && portletRequest.isPortletModeAllowed(nextConsumerSupportedMode))
            {
                validNewModes.add(consumerSupportedModes[i]);
            }

        }
        markupParams.setValidNewModes((String[]) validNewModes.toArray(new String[0]));

        // Window state.

        String[] consumerSupportedWindowStates = consumer.getSupportedWindowStates();
        // Same filtering as for modes, applied to window states.
        ArrayList validNewWindowStates = new ArrayList(consumerSupportedWindowStates.length);
        for (int i = 0; i < consumerSupportedWindowStates.length; i++)
        {
            PortletWindowState nextConsumerSupportedWindowState = VgnWindowStates.getVgnPortletStateFromString(consumerSupportedWindowStates[i]);
            if (nextConsumerSupportedWindowState != null && portletRequest.isWindowStateAllowed(nextConsumerSupportedWindowState))
            {
                validNewWindowStates.add(consumerSupportedWindowStates[i]);
            }
        }
        markupParams.setValidNewWindowStates((String[]) validNewWindowStates.toArray(new String[0]));

        return markupParams;
    }

    /**
     * Adds site extensions to the client data for Builder producers.
     * 
     * @param clientData The client data to add the extensions.
     */
    private void addClientDataExtension(ClientData clientData)
    {
        // One slot per site property, in the fixed order UID, DNS, title. Only the first value of
        // each property is used. A property with no values leaves its slot unfilled, so the array
        // always has length 3.
        ExtensionValue[] clientDataExtensionValues = new ExtensionValue[3];
        int currentExtensionIndex = 0;
        Enumeration siteUIDPropertyValues = portletRequest.getProperties("com.garderen.portal.site.uid");
        if (siteUIDPropertyValues.hasMoreElements())
        {
            ExtensionValue siteUIDExtensionValue = new ExtensionValue();
            siteUIDExtensionValue.setExtensionType(XSD_NAMESPACE + ":" + XSD_STRING_NAME);
            siteUIDExtensionValue.setKey("consumer_site.id");
            siteUIDExtensionValue.setValue((String) siteUIDPropertyValues.nextElement());
            siteUIDExtensionValue.setExtensionGroup(PORTAL_CONTEXT_EXTENSION_GROUP);
            clientDataExtensionValues[currentExtensionIndex++] = siteUIDExtensionValue;
        }
        Enumeration siteDNSPropertyValues = portletRequest.getProperties("com.garderen.portal.site.dns");
        if (siteDNSPropertyValues.hasMoreElements())
        {
            ExtensionValue siteDNSExtensionValue = new ExtensionValue();
            siteDNSExtensionValue.setExtensionType(XSD_NAMESPACE + ":" + XSD_STRING_NAME);
            siteDNSExtensionValue.setKey("consumer_site.dns");
            siteDNSExtensionValue.setValue((String) siteDNSPropertyValues.nextElement());
            siteDNSExtensionValue.setExtensionGroup(PORTAL_CONTEXT_EXTENSION_GROUP);
            clientDataExtensionValues[currentExtensionIndex++] = siteDNSExtensionValue;
        }
        Enumeration siteTitlePropertyValues = portletRequest.getProperties("com.garderen.portal.site.title");
        if (siteTitlePropertyValues.hasMoreElements())
        {
            ExtensionValue siteTitleExtensionValue = new ExtensionValue();
            siteTitleExtensionValue.setExtensionType(XSD_NAMESPACE + ":" + XSD_STRING_NAME);
            siteTitleExtensionValue.setKey("consumer_site.name");
            siteTitleExtensionValue.setValue((String) siteTitlePropertyValues.nextElement());
            siteTitleExtensionValue.setExtensionGroup(PORTAL_CONTEXT_EXTENSION_GROUP);
            clientDataExtensionValues[currentExtensionIndex++] = siteTitleExtensionValue;
        }
        ExtensionWrapper extensionWrapper = new ExtensionWrapper(clientDataExtensionValues);
        // This overwrites any extensions already on the client data.
        clientData.setExtensions(extensionWrapper.getExtensions());

    }

    /**
     * Utility method to build a WSRP toolkit RuntimeContext from a local portlet request.
     * 
     * @return The runtime context.
     */
    protected RuntimeContext buildRuntimeContext()
    {
        RuntimeContext runtimeContext = new RuntimeContext();

        // Set the portlet window ID as the portlet instance key.
        runtimeContext.setPortletInstanceKey(portletRequest.getPortletWindowID());

        // Set the WSRP-specific portlet session id.
        WSRPPortletSession portletSession = wsrpPortlet.getSession(portletRequest);
        runtimeContext.setSessionID(portletSession.getSessionID());

        // for simplicity we currently only support "wsrp:none" or "wsrp:password". We do
        // not support "wsrp:rememberme" or users specific authentication methods
        // beyond basic or form-based authentication.
        runtimeContext.setUserAuthentication((portletRequest.getAuthType() != null) ? "wsrp:password" : "wsrp:none");

        return runtimeContext;
    }

    /**
     * Utility method to build a WSRP toolkit UserContext from a local portlet request.
     * 
     * @return The user context.
     */
    protected UserContext buildUserContext()
    {
        // Fill out the UserContext.
        UserContext userContext = new UserContext();

        // Set user ID.
        userContext.setUserContextKey(portletRequest.getUserID());

        // Fill out the user profile.
        buildUserProfile(userContext);

        // Add user categories.
        addUserCategories(userContext);

        // Single sign-on
        try
        {
            // The SSO ticket is only attempted for producer type 1 and only when the request has
            // an auth type. A persistence failure drops the ticket, but the user context is still
            // returned.
            WsrpPortletApplicationSpiImpl wsrpPortletApplication = wsrpPortlet.getWsrpPortletApplication();
            if (wsrpPortletApplication.getProducerType() == WsrpPortletApplicationSpi.PRODUCER_TYPE_BUILDER)
            {
                if (portletRequest.getAuthType() != null)
                {
                    addSSOTicket(userContext);
                }
            }
        }
        catch (PortletPersistenceException exception)
        {
            StringBuffer errorMessage = new StringBuffer("Failed to include SSO Ticket");
            errorMessage.append(" for portlet with UID, ");
            errorMessage.append(wsrpPortlet.getID());
            errorMessage.append(".");
            LOG.error(errorMessage.toString(), exception);
        }

        return userContext;
    }

    /**
     * Add SSO ticket as ExtensionValue,
     * 
     * @param userContext
     */
    private void addSSOTicket(UserContext userContext)
    {
        // The system properties are read on every call, so a change takes effect on the next
        // render. When the user-ID property is "true" (any case), the header-name property is
        // ignored entirely.
        String ticket = null;

        // First determine the mechanism for SSO chosen by the administrator. Currently two methods
        // are supported.

        if ("true".equalsIgnoreCase(System.getProperty(BUILDER_SSO_BY_USERID_KEY)))
        {
            // If the system property BUILDER_SSO_BY_USERID_KEY is set to "true" then the user
            // ID is used for the SSO ticket.

            ticket = portletRequest.getRemoteUser();
        }
        else
        {
            // If the user ID is not used for the SSO ticket then a custom value is supplied in the
            // HTTP header. In this case, the system property BUILDER_SSO_HEADER_NAME_KEY stores the
            // name of the HTTP header field containing the ticket.

            String ssoHeaderName = System.getProperty(BUILDER_SSO_HEADER_NAME_KEY);
            if (ssoHeaderName != null && ssoHeaderName.length() > 0)
            {
                ticket = portletRequest.getHttpServletRequest().getHeader(ssoHeaderName);
            }
        }

        // did we find a SSO ticket parameter?
        if (ticket != null && ticket.length() > 0)
        {
            // Create an ExtensionValue to use for SSO

            ExtensionValue ssoTicketExtension = new ExtensionValue();
            ssoTicketExtension.setExtensionType(XSD_NAMESPACE + ":" + XSD_STRING_NAME);
            ssoTicketExtension.setKey(SSO_TICKET_EXTENSION_KEY_NAME);
            ssoTicketExtension.setValue(ticket);
            ssoTicketExtension.setExtensionGroup(SSO_TICKET_EXTENSION_GROUP_NAME);

            ExtensionValue[] ssoTicketExtensionArray =
            {
                ssoTicketExtension
            };
            ExtensionWrapper ssoTicketExtensionWrapper = new ExtensionWrapper(ssoTicketExtensionArray);

            // Add SSO extension to the userContext
            userContext.setExtensions(ssoTicketExtensionWrapper.getExtensions());
        }
    }

    /**
     * Utility method to add user categories to a user context.
     * 
     * @param userContext The user context to add the user categories.
     */
    private void addUserCategories(UserContext userContext)
    {
        // User categories are the permission IDs of the portlet type's custom authorization space
        // for which the user is in role. With no space the result is an empty array.
        ArrayList userCategories = new ArrayList();
        WsrpPortletTypeSpiImpl portletType = (WsrpPortletTypeSpiImpl) wsrpPortlet.getPortletTypeSpi();
        try
        {
            AuthorizationSpace wsrpPortletTypeAuthSpace = portletType.getCustomAuthorizationSpace();
            if (wsrpPortletTypeAuthSpace != null)
            {
                PermissionList pl = wsrpPortletTypeAuthSpace.getAllPermissions();
                Iterator plIterator = pl.iterator();
                while (plIterator.hasNext())
                {
                    Permission permission = (Permission) plIterator.next();
                    String nextUserCategory = permission.getID();

                    if (portletRequest.isUserInRole(nextUserCategory))
                    {
                        userCategories.add(nextUserCategory);
                    }
                }
            }
            // This is inside the try, so after an AuthorizationSpaceException the categories are
            // left unset rather than empty.
            userContext.setUserCategories((String[]) userCategories.toArray(new String[0]));
        }
        catch (AuthorizationSpaceException ex)
        {
            StringBuffer errorMessage = new StringBuffer("Failed to retrieve wsrp user categories for user, ");
            errorMessage.append(portletRequest.getUserID());
            errorMessage.append(".");
            LOG.error(errorMessage.toString(), ex);
        }
    }

    /**
     * Utility method to set the user profile for a user context.
     * 
     * @param userContext The user context.
     */
    private void buildUserProfile(UserContext userContext)
    {
        // These lookups sit outside the try, so only getWsrpPortletApplication and
        // getPortletDescription failures are caught and logged here.
        WsrpPortletTypeSpiImpl portletType = (WsrpPortletTypeSpiImpl) wsrpPortlet.getPortletTypeSpi();
        String portletHandle = portletType.getRemotePortlet().getPortletKey().getPortletHandle();

        try
        {
            WsrpPortletApplicationSpiImpl wsrpPortletApplication = wsrpPortlet.getWsrpPortletApplication();
            PortletDescription portletDescription = wsrpPortletApplication.getPortletDescription(portletHandle);

            if (portletDescription != null)
            {
                // Only build the user profile if the producer indicates he needs it.
                String[] userProfileItems = portletDescription.getUserProfileItems();
                // A profile is attached whenever the producer lists at least one item. It stays
                // attached even if none of the items yield a value, so the producer can receive an
                // empty profile.
                if (userProfileItems != null && userProfileItems.length > 0)
                {
                    UserProfile userProfile = new UserProfile();
                    userContext.setProfile(userProfile);

                    for (int i = 0; i < userProfileItems.length; i++)
                    {
                        addUserProfileItem(userProfile, userProfileItems[i]);
                    }
                }
            }
        }
        catch (PortletPersistenceException exception)
        {
            LOG.error("Failed to build WSRP User Profile.  Could not retrieve pop.", exception);
        }
    }

    /**
     * Add a single property component to the user profile, if the property is mapped and exists.
     * 
     * @param userProfile The user profile.
     * @param wsrpUserPropertyName The WSRP user property name.
     */
    private void addUserProfileItem(UserProfile userProfile, String wsrpUserPropertyName)
    {
        // Only LOGON bypasses the name map. Every other item needs both a map entry and an
        // existing SPI property, or nothing is added for it.
        String userPropertyValue = null;

        // Find the actual user property value. Find special cases within this conditional.
        if (wsrpUserPropertyName.equals(LOGON))
        {
            userPropertyValue = portletRequest.getRemoteUser();
        }
        else
        {
            // Get the Management SPI User Property

            String managementSpiPropertyName = (String) WSRP_TO_SPI_USER_PROPERTY_NAME_MAP.get(wsrpUserPropertyName);
            if (managementSpiPropertyName != null && portletRequest.userPropertyExists(managementSpiPropertyName))
            {
                userPropertyValue = portletRequest.getUserProperty(managementSpiPropertyName);
            }
        }

        // Set the user profile property or add to proxy extensions.
        if (userPropertyValue != null)
        {
            setUserPropertyValue(userProfile, wsrpUserPropertyName, userPropertyValue);
        }
    }

    /**
     * Utility method to set a user profile component. This may mean either 1.) setting values in a
     * standard component of the user profile, or 2.) adding a property to the custom user profile
     * extensions.
     * 
     * @param userProfile The user profile.
     * @param wsrpUserPropertyName The property name.
     * @param userPropertyValue The value of the property.
     */
    private void setUserPropertyValue(UserProfile userProfile, String wsrpUserPropertyName, String userPropertyValue)
    {
        // Dispatch is by path prefix. For example, "name/given" goes to the person name, and
        // "homeInfo/postal/city" goes to home info. The prefixes are disjoint, so the order of
        // these tests does not matter. A name matching no branch is dropped.
        if (wsrpUserPropertyName.startsWith(PERSON_NAME_PROPERTY_NAME_PREFIX))
        {
            setPersonNamePropertyValue(userProfile, wsrpUserPropertyName, userPropertyValue);
        }
        else if (wsrpUserPropertyName.startsWith(HOME_INFO_PROPERTY_NAME_PREFIX))
        {
            setHomeInfoPropertyValue(userProfile, wsrpUserPropertyName, userPropertyValue);
        }
        else if (wsrpUserPropertyName.startsWith(BUSINESS_INFO_PROPERTY_NAME_PREFIX))
        {
            setBusinessInfoPropertyValue(userProfile, wsrpUserPropertyName, userPropertyValue);
        }
        else if (wsrpUserPropertyName.startsWith(EMPLOYER_INFO_PROPERTY_NAME_PREFIX))
        {
            setEmployerInfoPropertyValue(userProfile, wsrpUserPropertyName, userPropertyValue);
        }
        else if (wsrpUserPropertyName.equals(GENDER))
        {
            // Do not send Gender if the user property value is " ".
            if (!userPropertyValue.equals(" "))
            {
                userProfile.setGender(userPropertyValue);
            }
        }
        else if (wsrpUserPropertyName.equals(LOGON))
        {
            // Set logon using proxy user profile extension.

            ExtensionValue logonProperty = new ExtensionValue();
            logonProperty.setExtensionGroup("customUserProfileItems");
            logonProperty.setExtensionType(XSD_NAMESPACE + ":" + XSD_STRING_NAME);
            logonProperty.setKey(LOGON);
            logonProperty.setValue(userPropertyValue);

            ExtensionValue[] extensionValues =
            {
                logonProperty
            };
            ExtensionWrapper extensionWrapper = new ExtensionWrapper(extensionValues);

            // This replaces any user profile extensions, so LOGON is the only custom item the
            // profile can carry.
            userProfile.setExtensions(extensionWrapper.getExtensions());
        }
    }

    /**
     * Sets WSRP user profile person name value.
     * 
     * @param userProfile The user profile.
     * @param wsrpUserPropertyName The property name.
     * @param userPropertyValue The property value.
     */
    private void setPersonNamePropertyValue(UserProfile userProfile, String wsrpUserPropertyName, String userPropertyValue)
    {
        // The PersonName is created lazily and reused. The given, middle and family items
        // therefore accumulate into one object across calls.
        PersonName personName = userProfile.getName();
        if (personName == null)
        {
            personName = new PersonName();
            userProfile.setName(personName);
        }

        if (wsrpUserPropertyName.equals(FIRST_NAME))
        {
            personName.setGiven(userPropertyValue);
        }
        else if (wsrpUserPropertyName.equals(MIDDLE_NAME))
        {
            personName.setMiddle(userPropertyValue);
        }
        else if (wsrpUserPropertyName.equals(LAST_NAME))
        {
            personName.setFamily(userPropertyValue);
        }
    }

    /**
     * Sets WSRP user profile home info value.
     * 
     * @param userProfile The user profile.
     * @param wsrpUserPropertyName The property name.
     * @param userPropertyValue The property value.
     */
    private void setHomeInfoPropertyValue(UserProfile userProfile, String wsrpUserPropertyName, String userPropertyValue)
    {
        Contact homeInfo = userProfile.getHomeInfo();
        if (homeInfo == null)
        {
            homeInfo = new Contact();
            userProfile.setHomeInfo(homeInfo);
        }

        // Postal
        if (wsrpUserPropertyName.indexOf(POSTAL_PROPERTY_NAME_KEYWORD) != -1)
        {
            Postal postal = homeInfo.getPostal();
            if (postal == null)
            {
                postal = new Postal();
                homeInfo.setPostal(postal);
            }

            if (wsrpUserPropertyName.equals(HOME_STREET_ADDRESS))
            {
                postal.setStreet(userPropertyValue);
            }
            else if (wsrpUserPropertyName.equals(HOME_CITY))
            {
                postal.setCity(userPropertyValue);
            }
            else if (wsrpUserPropertyName.equals(HOME_STATE))
            {
                postal.setStateprov(userPropertyValue);
            }
            else if (wsrpUserPropertyName.equals(HOME_ZIP_CODE))
            {
                postal.setPostalcode(userPropertyValue);
            }
            else if (wsrpUserPropertyName.equals(HOME_COUNTRY))
            {
                postal.setCountry(userPropertyValue);
            }
        }
        // Telecom
        else if (wsrpUserPropertyName.indexOf(TELECOM_PROPERTY_NAME_KEYWORD) != -1)
        {
            Telecom telecom = homeInfo.getTelecom();
            if (telecom == null)
            {
                telecom = new Telecom();
                homeInfo.setTelecom(telecom);
            }

            if (wsrpUserPropertyName.equals(HOME_PHONE))
            {
                // A fresh TelephoneNum with only the number is set each time, replacing any
                // earlier home phone.
                TelephoneNum homePhone = new TelephoneNum();
                homePhone.setNumber(userPropertyValue);
                telecom.setTelephone(homePhone);
            }
            else if (wsrpUserPropertyName.equals(HOME_MOBILE))
            {
                TelephoneNum mobilePhone = new TelephoneNum();
                mobilePhone.setNumber(userPropertyValue);
                telecom.setMobile(mobilePhone);
            }
        }
    }

    /**
     * Sets WSRP user profile business info value.
     * 
     * @param userProfile The user profile.
     * @param wsrpUserPropertyName The property name.
     * @param userPropertyValue The property value.
     */
    private void setBusinessInfoPropertyValue(UserProfile userProfile, String wsrpUserPropertyName, String userPropertyValue)
    {
        Contact businessInfo = userProfile.getBusinessInfo();
        if (businessInfo == null)
        {
            businessInfo = new Contact();
            userProfile.setBusinessInfo(businessInfo);
        }

        // Telecom
        if (wsrpUserPropertyName.indexOf(TELECOM_PROPERTY_NAME_KEYWORD) != -1)
        {
            Telecom telecom = businessInfo.getTelecom();
            if (telecom == null)
            {
                telecom = new Telecom();
                businessInfo.setTelecom(telecom);
            }

            if (wsrpUserPropertyName.equals(BUSINESS_PHONE))
            {
                // Replaces any earlier business telephone with a number-only TelephoneNum.
                TelephoneNum businessPhone = new TelephoneNum();
                businessPhone.setNumber(userPropertyValue);
                telecom.setTelephone(businessPhone);
            }
            else if (wsrpUserPropertyName.equals(BUSINESS_FAX))
            {
                TelephoneNum businessFax = new TelephoneNum();
                businessFax.setNumber(userPropertyValue);
                telecom.setFax(businessFax);
            }
        }
        // Online
        else if (wsrpUserPropertyName.indexOf(ONLINE_PROPERTY_NAME_KEYWORD) != -1)
        {
            Online online = businessInfo.getOnline();
            if (online == null)
            {
                online = new Online();
                businessInfo.setOnline(online);
            }

            // Only the business email is mapped under online.
            if (wsrpUserPropertyName.equals(BUSINESS_EMAIL))
            {
                online.setEmail(userPropertyValue);
            }
        }
    }

    /**
     * Sets WSRP user profile employer info value.
     * 
     * @param userProfile The user profile.
     * @param wsrpUserPropertyName The property name.
     * @param userPropertyValue The property value.
     */
    private void setEmployerInfoPropertyValue(UserProfile userProfile, String wsrpUserPropertyName, String userPropertyValue)
    {
        // EmployerInfo is created as soon as any employerInfo item has a value, even one other
        // than EMPLOYER.
        EmployerInfo employerInfo = userProfile.getEmployerInfo();
        if (employerInfo == null)
        {
            employerInfo = new EmployerInfo();
            userProfile.setEmployerInfo(employerInfo);
        }

        if (wsrpUserPropertyName.equals(EMPLOYER))
        {
            employerInfo.setEmployer(userPropertyValue);
        }
    }
}
