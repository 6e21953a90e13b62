/*
 * Acts as the portal's single WSRP consumer environment: it reports the modes, window states, MIME
 * types, locales and encodings the portal offers, and it holds one cache of SOAP markup binding
 * stubs shared by all callers. getUserMarkupPort and getGroupMarkupPort join their ids with dots
 * into a cache key, then return the cached stub or build one with createMarkupStub and store it.
 * The remote session id methods read a property from the stub those methods return,
 * setRemoteHttpSessionID writes it, and removeMarkupStub rebuilds the same key format to drop an
 * entry. The constructor must set up the cache and the consumer ID before any of this runs.
 */
package com.garderen.portal.portlet.wsrpconsumer.external;

import com.ixrotia.common.Installation;
import com.ixrotia.common.website.CharacterEncodingUtils;
import com.ixrotia.common.website.I18nUtils;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreFolder;
import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.cache.LiveUntilUnusedStrategy;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.portlet.wsrpconsumer.internal.URLRewriterImpl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.naming.NamingException;
import javax.xml.rpc.ServiceException;

import oasis.names.tc.wsrp.v1.bind.WSRP_v1_Markup_Binding_SOAPStub;
import oasis.names.tc.wsrp.v1.types.StateChange;
import oasis.names.tc.wsrp.v1.wsdl.WSRPServiceLocator;

import org.apache.wsrp4j.consumer.ConsumerEnvironment;
import org.apache.wsrp4j.consumer.PortletDriverRegistry;
import org.apache.wsrp4j.consumer.PortletRegistry;
import org.apache.wsrp4j.consumer.ProducerRegistry;
import org.apache.wsrp4j.consumer.SessionHandler;
import org.apache.wsrp4j.consumer.URLRewriter;
import org.apache.wsrp4j.consumer.URLTemplateComposer;
import org.apache.wsrp4j.consumer.UserRegistry;
import org.apache.wsrp4j.exception.WSRPException;

/**
 * This is a singleton class which implements
 * the methods of org.apache.wsrp4j.consumer.ConsumerEnvironment.
 * It is used for storing/retrieving  consumer information.
 *
 */
public class WsrpConsumer implements ConsumerEnvironment
{
	/** Logger. */
	private static final LogWrapper LOG = new LogWrapper(WsrpConsumer.class, "com.garderen.portal.portlet.wsrpconsumer");

	/** Supported modes. */
	public static final String[] SUPPORTED_MODES = { "wsrp:view", "vignette:config", "vignette:about",
													 "wsrp:edit", "vignette:edit_defaults", "wsrp:help",
													 "wsrp:preview" };

	/** Supported Window States. */
	public static final String[] SUPPORTED_WINDOW_STATES = { "wsrp:normal", "wsrp:maximized", "wsrp:minimized",
															 "wsrp:solo", "vignette:raw" };

	/** Supported mime types. */
	public static final String[] SUPPORTED_MIME_TYPES = {"text/html",
														 "text/plain",
														 "application/xhtml+xml",
														 "text/vnd.wap.wml"};

	/** Consumer agent. */
	public static final String CONSUMER_AGENT = "Vignette Portal " + Installation.getVersionOnly();

	/**
	 * Portal logon name user data key.
	 */
	public static final String LOGON_USER_PROPERTY_NAME = "vignette/logon";

	/**
	 * Portal realm user data key.
	 */
	public static final String REALM_PROPERTY_NAME = "vignette/realm";

	/**
	 * Custom user data keys stub array.
	 */
	private static final String [] CUSTOM_USER_PROFILE_DATA = {
		LOGON_USER_PROPERTY_NAME,
		REALM_PROPERTY_NAME
	};

	/** Path to the metastore folder holding the clustertag property. */
	private static final String METRICS_METASTORE_FOLDER_PATH = "metrics/";

	/** Name of the clustertag property. */
	private static final String METRIC_CLUSTER_TAG_PROPERTY_NAME = "clustertag";

	/**
	 * Name under which the cache factory creates the stub cache in the constructor.
	 */
	private static final String MARKUP_BINDING_CACHE_NAME = "wsrp.markup_binding.cache";

	/**
	 * Timeout given to the LiveUntilUnusedStrategy that governs entries in the stub cache.
	 */
	private static final long MARKUP_BINDING_CACHE_TIMEOUT = 3600000;

	/**
	 * Guards the group-scoped cache work in getGroupMarkupPort; it is a different monitor from the
	 * instance lock held by getUserMarkupPort, so user and group lookups do not wait on each
	 * other.
	 */
	private static final Object GROUP_SCOPED_MARKUP_BINDING_CACHE_LOCK = new Object();

	/**
	 * Reference to the singleton instance of this class.
	 */
	private static WsrpConsumer wsrpConsumer =  new WsrpConsumer();

	/**
	 * Getter for the singleton instance.
	 * @return WsrpConsumer the singleton instance
	 */
	public static WsrpConsumer getInstance()
	{
		// The instance is created during static initialisation, so the constructor's cache and
		// metastore work runs when the class is first loaded.
		return wsrpConsumer;
	}

    /** The property name for storing the remote session id **/
    private static final String REMOTE_SESSION_ID_PROP_NAME = "com.garderen.portal.wsrp.remote_session_id";

    /**
	 * Private constructor.
	 * Initializes the variables required for this class.
	 */
	private WsrpConsumer()
	{
	    // The array fields take the shared constant arrays themselves, so the getters hand out
	    // those same arrays to every caller.
	    consumerAgent = CONSUMER_AGENT;
	    stateChange = StateChange.readWrite;
	    mimeTypes = SUPPORTED_MIME_TYPES;
	    // Locales and encodings are resolved once here; the matching getters recompute their
	    // values on each call.
	    locales = getSupportedLocales();
	    modes = SUPPORTED_MODES;
	    windowStates = SUPPORTED_WINDOW_STATES;
	    encodings = getCharacterEncodingSet();

		// Naming and cache errors are only logged, so markupBindingCache stays unset and every
		// later markup port or stub removal call uses it unchecked.
		try
		{
			PortalInitialContext portalInitialcontext = new PortalInitialContext();
			CacheFactory cacheFactory = (CacheFactory) portalInitialcontext.lookup(CacheFactory.CONTEXT_URI);
			List cacheStrategies = new LinkedList();
			cacheStrategies.add(new LiveUntilUnusedStrategy(MARKUP_BINDING_CACHE_TIMEOUT));
			this.markupBindingCache = cacheFactory.createCache(MARKUP_BINDING_CACHE_NAME, cacheStrategies);
		}
		catch (NamingException exception)
		{
			LOG.error("Failed to locate caching service", exception);
		}
		catch (CacheException exception)
		{
			LOG.error("Failed to create cache for WSRP Markup Binding Stubs", exception);
		}

		MetaStore metaStore = MetaStore.getDefaultMetaStore();
		MetaStoreFolder metricsFolder = metaStore.getSystemFolder().getFolder(METRICS_METASTORE_FOLDER_PATH, true);
		// The consumer ID joins a fixed prefix with the metrics folder's cluster tag property, so
		// every node with the same tag reports the same ID.
		this.ID = "Vignette_Application_Portal_" + metricsFolder.getProperty(METRIC_CLUSTER_TAG_PROPERTY_NAME);
	}

	/* (non-Javadoc)
	 * @see org.apache.wsrp4j.consumer.ConsumerEnvironment#getSessionHandler()
	 */
	public SessionHandler getSessionHandler()
	{
		// Returns null, as do the other registry getters below; nothing here supplies these
		// collaborators.
		return null;
	}

	/* (non-Javadoc)
	 * @see org.apache.wsrp4j.consumer.ConsumerEnvironment#getPortletRegistry()
	 */
	public PortletRegistry getPortletRegistry()
	{
		return null;
	}

	/* (non-Javadoc)
	 * @see org.apache.wsrp4j.consumer.ConsumerEnvironment#getPortletDriverRegistry()
	 */
	public PortletDriverRegistry getPortletDriverRegistry()
	{
		return null;
	}

	/* (non-Javadoc)
	 * @see org.apache.wsrp4j.consumer.ConsumerEnvironment#getProducerRegistry()
	 */
	public ProducerRegistry getProducerRegistry()
	{
		return null;
	}
	/* (non-Javadoc)
	 * @see org.apache.wsrp4j.consumer.ConsumerEnvironment#getUserRegistry()
	 */
	public UserRegistry getUserRegistry()
	{
		return null;
	}

	/**
	 * Lookup the consumer ID (metrics).
	 */
	private String ID = null;

	/**
	 * Retrieves the id.
	 *
	 * @return The id.
	 */
	public String getID() {
		return this.ID;
	}

	// Variables to store the consumer information

    /**
     * Consumer agent
     */
	private String consumerAgent = null;

    /**
     * User authentication
     */
	private String userAuthentication = null;

    /**
     * Supported mime types
     */
	private String[] mimeTypes = null;

    /**
     * Supported locales
     */
	private String[] locales = null;

    /**
     * Supported modes
     */
	private String[] modes = null;

    /**
     * Supported window states
     */
	private String[] windowStates = null;

    /**
     * Supported character encoding
     */
	private String[] encodings = null;

    /**
     * Supported portlet state change.
     */
	private StateChange stateChange = null;

	// methods for retrieving consumer information
	/* (non-Javadoc)
	 * @see org.apache.wsrp4j.consumer.ConsumerEnvironment#getTemplateComposer()
	 */
	public URLTemplateComposer getTemplateComposer()
	{
		return null;
	}

	/* (non-Javadoc)
	 * @see org.apache.wsrp4j.consumer.ConsumerEnvironment#getURLRewriter()
	 */
	public URLRewriter getURLRewriter()
	{
		// Builds a new rewriter on every call; instances are never shared or cached.
		return new URLRewriterImpl();
	}

	// Methods for retrieving consumer information
	/* (non-Javadoc)
	 * @see org.apache.wsrp4j.consumer.ConsumerEnvironment#getConsumerAgent()
	 */
	public String getConsumerAgent()
	{
		return consumerAgent;
	}
	/* (non-Javadoc)
	 * @see org.apache.wsrp4j.consumer.ConsumerEnvironment#getUserAuthentication()
	 */
	public String getUserAuthentication()
	{
		// Always null, whatever setUserAuthentication last stored.
		return null;
	}
	/* (non-Javadoc)
	 * @see org.apache.wsrp4j.consumer.ConsumerEnvironment#getSupportedLocales()
	 */
	public String[] getSupportedLocales()
	{

	    // Maps each registered locale to its three-letter language code, for example
	    // Locale.ENGLISH to "eng"; two locales with the same language, such as en_US and en_GB,
	    // both add "eng", so the result can hold duplicates.
	    ArrayList localesList = new ArrayList();
		Iterator i = I18nUtils.getRegisteredLocales().iterator();
		// convert the registered locales to ISO3 language codes
		while (i.hasNext())
		{
		    Locale locale = (Locale)i.next();
		    localesList.add(locale.getISO3Language());
		}

		// Convert ArrayList to String[].
		return (String[])localesList.toArray(new String[0]);
	}
	/* (non-Javadoc)
	 * @see org.apache.wsrp4j.consumer.ConsumerEnvironment#getSupportedModes()
	 */
	public String[] getSupportedModes()
	{
	    return modes;
	}
	/* (non-Javadoc)
	 * @see org.apache.wsrp4j.consumer.ConsumerEnvironment#getSupportedWindowStates()
	 */
	public String[] getSupportedWindowStates()
	{
	    return windowStates;
	}
	/* (non-Javadoc)
	 * @see org.apache.wsrp4j.consumer.ConsumerEnvironment#getPortletStateChange()
	 */
	public StateChange getPortletStateChange()
	{
	    return stateChange;
	}
	/* (non-Javadoc)
	 * @see org.apache.wsrp4j.consumer.ConsumerEnvironment#getCharacterEncodingSet()
	 */
	public String[] getCharacterEncodingSet()
	{
		// Builds a one-element array from the current portal encoding on each call, so
		// setCharacterEncodingSet has no effect on this result.
		return new String[] { CharacterEncodingUtils.getCharacterEncoding() };
	}
	/* (non-Javadoc)
	 * @see org.apache.wsrp4j.consumer.ConsumerEnvironment#getMimeTypes()
	 */
	public String[] getMimeTypes()
	{
	    return mimeTypes;
	}

	// Methods for setting consumer information
	/* (non-Javadoc)
	 * @see org.apache.wsrp4j.consumer.ConsumerEnvironment#setConsumerAgent(java.lang.String)
	 */
	public void setConsumerAgent(String name)
	{
	    // The instance is a process-wide singleton, so this setter changes the agent for every
	    // caller and takes no lock.
	    this.consumerAgent = name;
	}

	/* (non-Javadoc)
	 * @see org.apache.wsrp4j.consumer.ConsumerEnvironment#setUserAuthentication(java.lang.String)
	 */
	public void setUserAuthentication(String authMethod)
	{
	    this.userAuthentication = authMethod;
	}

	/* (non-Javadoc)
	 * @see org.apache.wsrp4j.consumer.ConsumerEnvironment#setMimeTypes(java.lang.String[])
	 */
	public void setMimeTypes(String[] mimeTypes)
	{
	}

	/* (non-Javadoc)
	 * @see org.apache.wsrp4j.consumer.ConsumerEnvironment#setSupportedLocales(java.lang.String[])
	 */
	public void setSupportedLocales(String[] locales)
	{
	}

	/* (non-Javadoc)
	 * @see org.apache.wsrp4j.consumer.ConsumerEnvironment#setSupportedModes(java.lang.String[])
	 */
	public void setSupportedModes(String[] modes)
	{
	}

	/* (non-Javadoc)
	 * @see org.apache.wsrp4j.consumer.ConsumerEnvironment#setSupportedWindowStates(java.lang.String[])
	 */
	public void setSupportedWindowStates(String[] states)
	{
	    // Replaces the array for every caller of getSupportedWindowStates.
	    this.windowStates = states;
	}

	/* (non-Javadoc)
	 * @see org.apache.wsrp4j.consumer.ConsumerEnvironment#setPortletStateChange(oasis.names.tc.wsrp.v1.types.StateChange)
	 */
	public void setPortletStateChange(StateChange portletStateChange)
	{
	    this.stateChange = portletStateChange;
	}

	/* (non-Javadoc)
	 * @see org.apache.wsrp4j.consumer.ConsumerEnvironment#setCharacterEncodingSet(java.lang.String[])
	 */
	public void setCharacterEncodingSet(String[] charEncoding)
	{
	    this.encodings = charEncoding;
	}

	private Cache markupBindingCache;

	/**
	 * Passes newSession false, so a cache miss makes and caches a new stub; that stub has no
	 * session property yet, so the result is null. Validation or creation errors are logged and
	 * also give null.
	 */
	public String getUserRemoteHttpSessionID(String userID, String localSessionID, String producerID, String markupEndpointURL) {
		String sessionToReturn = null;
		try
		{
			WSRP_v1_Markup_Binding_SOAPStub markupPort = getUserMarkupPort(userID, localSessionID, producerID, markupEndpointURL, false);
			sessionToReturn = (String)markupPort._getProperty(REMOTE_SESSION_ID_PROP_NAME);
		}
		catch (WSRPException exception)
		{
			LOG.error("Failed to retrieve remote session id.", exception);
		}

		return sessionToReturn;
	}

	/**
	 * Because stubs stay in the cache, a value written here is what later remote session id
	 * lookups with the same ids read back.
	 */
	void setRemoteHttpSessionID(WSRP_v1_Markup_Binding_SOAPStub markupPort, String sessionID)
	{
			markupPort._setProperty(REMOTE_SESSION_ID_PROP_NAME, sessionID);
	}

	/**
	 * Synchronized on the singleton, so all user-scoped lookups run one at a time. Cache errors
	 * are logged, not thrown, and the stub is still returned even if it could not be stored.
	 */
	public synchronized WSRP_v1_Markup_Binding_SOAPStub getUserMarkupPort(String userID, String localeSessionID, String producerID, String markupEndpointURL, boolean newSession) throws WSRPException {
		// The checks run in this order, so the first empty argument found decides which exception
		// message is thrown.
		if ((userID == null) || "".equals(userID))
		{
			throw new WSRPException("Empty user id");
		}

		if ((localeSessionID == null) || "".equals(localeSessionID))
		{
			throw new WSRPException("Empty locale session id");
		}

		if ((producerID == null) || "".equals(producerID))
		{
			throw new WSRPException("Empty producer id");
		}

		if ((markupEndpointURL == null) || "".equals(markupEndpointURL))
		{
			throw new WSRPException("Empty user markupEndpointURL");
		}

		// Three dot-joined parts, for example user "u1", session "s9" and producer "prodA" give
		// "u1.s9.prodA"; removeMarkupStub must rebuild exactly this form.
		String cacheKey = userID + "." + localeSessionID + "." + producerID;
		WSRP_v1_Markup_Binding_SOAPStub bindingToReturn = null;

		if (newSession)
		{
			// A new session always gets a fresh stub, and the put below overwrites any stub
			// already cached under the key, dropping the old producer session.
			bindingToReturn = createMarkupStub(markupEndpointURL);
			try
			{
				this.markupBindingCache.put(cacheKey, bindingToReturn);
			}
			catch (CacheException exception)
			{
				StringBuffer errorMessage = new StringBuffer("Failed to store WSRP Markup Binding Stub in cache.");
				errorMessage.append("  Producer side Http Session may be created on next request.");
				LOG.error(errorMessage.toString(), exception);
			}

		}
		else
		{
			try
			{
				// If the lookup throws, bindingToReturn stays null and the miss branch below
				// builds a replacement stub.
				bindingToReturn = (WSRP_v1_Markup_Binding_SOAPStub)this.markupBindingCache.get(cacheKey);
			}
			catch (CacheException exception)
			{
				StringBuffer errorMessage = new StringBuffer("Failed to retrieve WSRP Markup Binding Stub from cache.");
				errorMessage.append("  Producer side Http Session may be created on this request.");
				LOG.error(errorMessage.toString(), exception);
			}

			// The stub is built before it is stored, so a store failure still returns a usable
			// stub, but the next call misses the cache and starts another session.
			if(bindingToReturn == null)
			{
				bindingToReturn = createMarkupStub(markupEndpointURL);
				try
				{
					this.markupBindingCache.put(cacheKey, bindingToReturn);
				}
				catch (CacheException exception)
				{
					StringBuffer errorMessage = new StringBuffer("Failed to store WSRP Markup Binding Stub in cache.");
					errorMessage.append("  Producer side Http Session may be created on next request.");
					LOG.error(errorMessage.toString(), exception);
				}
			}
		}

		return bindingToReturn;
	}

	/**
	 * Mirrors getUserRemoteHttpSessionID with the group-scoped key; null is returned when nothing
	 * set the property or any lookup step failed.
	 */
	public String getGroupRemoteHttpSessionID(String userID, String localSessionID, String groupID,
	String producerID, String markupEndpointURL) {
		String sessionToReturn = null;
		try
		{
			WSRP_v1_Markup_Binding_SOAPStub markupPort = getGroupMarkupPort(userID, localSessionID, groupID, producerID, markupEndpointURL, false);
			sessionToReturn = (String)markupPort._getProperty(REMOTE_SESSION_ID_PROP_NAME);
		}
		catch (WSRPException exception)
		{
			LOG.error("Failed to retrieve remote session id.", exception);
		}

		return sessionToReturn;
	}

	/**
	 * Argument checks run outside the lock; only the cache read, creation and store below are
	 * serialised on GROUP_SCOPED_MARKUP_BINDING_CACHE_LOCK.
	 */
	public WSRP_v1_Markup_Binding_SOAPStub getGroupMarkupPort(String userID, String localSessionID, String groupID, String producerID, String markupEndpointURL, boolean newSession) throws WSRPException {
		if ((userID == null) || "".equals(userID))
		{
			throw new WSRPException("Empty user id");
		}
		
		if ((localSessionID == null) || "".equals(localSessionID))
		{
			throw new WSRPException("Empty local session id");
		}
		
		if ((groupID == null) || "".equals(groupID))
		{
			throw new WSRPException("Empty group id");
		}
		
		if ((producerID == null) || "".equals(producerID))
		{
			throw new WSRPException("Empty producer id");
		}

		if ((markupEndpointURL == null) || "".equals(markupEndpointURL))
		{
			throw new WSRPException("Empty user markupEndpointURL");
		}

		// Four dot-joined parts, for example "u1.s9.g3.prodA"; the group id sits between the
		// session and the producer, matching the form removeMarkupStub builds when a group id is
		// given.
		String cacheKey = userID + "." + localSessionID + "." + groupID + "." + producerID;
		WSRP_v1_Markup_Binding_SOAPStub bindingToReturn = null;

		// Holding the lock across read, create and put means two concurrent misses for the same
		// key cannot each store a different stub.
		synchronized (GROUP_SCOPED_MARKUP_BINDING_CACHE_LOCK)
		{
			if (newSession)
			{
				// As in the user-scoped path, a new session overwrites any cached stub under this
				// key.
				bindingToReturn = createMarkupStub(markupEndpointURL);
				try
				{
					this.markupBindingCache.put(cacheKey, bindingToReturn);
				}
				catch (CacheException exception)
				{
					StringBuffer errorMessage = new StringBuffer("Failed to store WSRP Markup Binding Stub in cache.");
					errorMessage.append("  Producer side Http Session may be created on next request.");
					LOG.error(errorMessage.toString(), exception);
				}

			}
			else
			{
				try
				{
					// A failed read leaves null, so the miss branch below creates and stores a new
					// stub.
					bindingToReturn = (WSRP_v1_Markup_Binding_SOAPStub)this.markupBindingCache.get(cacheKey);
				}
				catch (CacheException exception)
				{
					StringBuffer errorMessage = new StringBuffer("Failed to retrieve WSRP Markup Binding Stub from cache.");
					errorMessage.append("  Producer side Http Session may be created on this request.");
					LOG.error(errorMessage.toString(), exception);
				}

				if(bindingToReturn == null)
				{
					// Creation errors propagate as WSRPException out of the synchronized block;
					// store errors are logged and the uncached stub is still returned.
					bindingToReturn = createMarkupStub(markupEndpointURL);
					try
					{
						this.markupBindingCache.put(cacheKey, bindingToReturn);
					}
					catch (CacheException exception)
					{
						StringBuffer errorMessage = new StringBuffer("Failed to store WSRP Markup Binding Stub in cache.");
						errorMessage.append("  Producer side Http Session may be created on next request.");
						LOG.error(errorMessage.toString(), exception);
					}
				}
			}
		}

		return bindingToReturn;
	}

	/**
	 * Builds a stub on each call, with no caching here; callers decide whether to keep it.
	 */
	public WSRP_v1_Markup_Binding_SOAPStub createMarkupStub(String endpoint) throws WSRPException {
		WSRPServiceLocator locator = new WSRPServiceLocator();
		// With session maintenance on, an Axis stub keeps the HTTP cookies the producer returns,
		// so repeated calls through one stub stay in one producer session; this is why stubs are
		// cached per user and session.
		locator.setMaintainSession(true);
		WSRP_v1_Markup_Binding_SOAPStub stub = null;

		try
		{
			// A malformed endpoint throws MalformedURLException, and a locator failure throws
			// ServiceException; both are turned into WSRPException carrying only the original
			// message.
			stub = (WSRP_v1_Markup_Binding_SOAPStub)locator.getWSRPBaseService(new URL(endpoint));
		}
		catch (ServiceException e)
		{
			throw new WSRPException("Unable to create markup binding: " + e.getMessage());
		}
		catch (MalformedURLException e)
		{
			throw new WSRPException("Unable to create markup binding: " + e.getMessage());
		}
		return stub;
	}

	/**
	 * A null or empty groupID selects the three-part user key, otherwise the four-part group key;
	 * portletID plays no part in the key. No lock is taken here.
	 */
	public void removeMarkupStub(String userID, String localSessionID, String groupID, String portletID, String producerID) {
		String cacheKey;
		if (groupID != null && !"".equals(groupID))
		{
			cacheKey = userID + "." + localSessionID + "." + groupID + "." + producerID;
		}
		else
		{
			cacheKey = userID + "." + localSessionID + "." + producerID;
		}

		try 
		{
			// Invalidate errors are logged, not thrown, so the old stub and its producer session
			// can survive.
			markupBindingCache.invalidate(cacheKey);
		}
		catch (CacheException exception)
		{
			StringBuffer errorMessage = new StringBuffer("Failed to invalidate WSRP Markup Binding Stub from cache.");
			errorMessage.append("  Producer side Http Session may not be recreated on next request.");
			LOG.error(errorMessage.toString(), exception);
		}
	}

	/**
	 * This is a stub for retrieving Portal user profile data.
	 *
	 * @return the custom user data keys
	 */
	public String[] getCustomUserProfileData() {
		// Returns the shared static array itself, not a copy.
		return CUSTOM_USER_PROFILE_DATA;
	}

}
