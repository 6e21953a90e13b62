package com.garderen.portal.portlet.management.internal.implementation.provider.wsrp;

import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheDataSource;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.portlet.management.external.PortletException;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.deployment.WsrpPortletExportState;
import com.garderen.portal.portlet.management.internal.managementspi.PortletManagerSpi;
import com.garderen.portal.portlet.management.internal.managementspi.PortletSpi;
import com.garderen.portal.portlet.management.internal.managementspi.PortletTypeSpi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;

/**
 * Cache data source for WSRP portlets. Cache misses call load on the singleton with the portlet
 * UID as key.
 */
public class WsrpPortletManagerSpiImpl
    extends CacheDataSource
    implements PortletManagerSpi
{

	/* package */static Class wsrpPortletTypeManagerSpiImplClass;

	/**
	 * Logger instance.
	 */
	private static final LogWrapper LOG = new LogWrapper(
			(wsrpPortletTypeManagerSpiImplClass == null ? (wsrpPortletTypeManagerSpiImplClass = classForName(
					"com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.WsrpPortletTypeManagerSpiImpl"))
					: wsrpPortletTypeManagerSpiImplClass), "com.garderen.portal.portlet.management.internal.implementation.provider.wsrp");

	/**
	 * Reference to an instance of this class.
	 */
	private static WsrpPortletManagerSpiImpl instance = new WsrpPortletManagerSpiImpl();

	/**
	 * Returns the singleton instance of this class.
	 */
	public static WsrpPortletManagerSpiImpl getInstance()
	{
		// Created eagerly in a static initializer. Its constructor builds the shared cache.
		return instance;
	}

	/**
	 * This class holds onto the portlet cache for the entire system.
	 */
	private static Cache wsrpPortletCache;

	/**
	 * Cache: The name of the wsrp portlet cache.
	 */
	private static final String WSRP_PORTLET_CACHE = "wsrp-portlet-cache";

	/**
	 * Private constructor to make this class a singleton.
	 */
	private WsrpPortletManagerSpiImpl()
	{
		try
		{

			// Failures are only logged, so the singleton is still created; the cache field is then
			// left unset.
			initializeCache();
		}
		catch (NamingException nex)
		{
			// LOG is declared before instance, so it is already set when this constructor runs.
			LOG.error("Cannot initialize manager because the cache could not be looked up.", nex);
		}
		catch (CacheException cex)
		{
			LOG.error("Cannot initialize manager because the cache specified already exists. Caused By: " + cex);
		}
	}

	/**
	 * Initializes the WSRP Portlet cache.
	 */
	private void initializeCache()
			throws CacheException, NamingException
	{
		PortalInitialContext context = new PortalInitialContext();
		// Find their factory
		CacheFactory cacheFactory = (CacheFactory) context.lookup(CacheFactory.CONTEXT_URI);
		// Create a list of the strategies that want to participate in cache
		// coordination (e.g. distributed caching.)
		List strategyList = new ArrayList();
		// The broadcasting strategy lets the cache take part in cache coordination (e.g.
		// distributed caching).
		strategyList.add(cacheFactory.createBroadcastingStrategy());
		// The factory creates a new cache with the
		// parameters that we supplied (the name of the
		// cache, and the strategy list.)
		wsrpPortletCache = cacheFactory.createCache(WSRP_PORTLET_CACHE, strategyList, this);
	}

	/**
	 * Initializes the settings for this manager.
	 */
	public synchronized void initialize()
	{
		// Do nothing.
	}

	/**
	 * Creates a new portlet. The portletTypeSpi parameter must be for the type of portlet that you want to create. You
	 * can define the data using predefined setters on the implementations that will be returned or you can use the
	 * property setters on PortletSpi, this way you can define your own properties. You can also make modifications and
	 * re-save to &quot;update&quot; the data.
	 * 
	 * @param portletTypeSpi An SPI data object for the type of portlet that you want to create.
	 */
	public PortletSpi createPortlet(PortletTypeSpi portletTypeSpi)
			throws PortletPersistenceException
	{
		if (portletTypeSpi == null)
		{
			throw new IllegalArgumentException("WsrpPortletManagerSpiImpl.createPortlet(portletTypeSpi==NULL){}");
		}

		PortletSpi portletSpi = null;

		try
		{
			// The type must be a WsrpPortletTypeSpiImpl; any other PortletTypeSpi fails with a
			// ClassCastException.
			portletSpi = new WsrpPortletSpiImpl((WsrpPortletTypeSpiImpl) portletTypeSpi);
		}
		catch (PortletResourceNotFoundException prnfex)
		{
			throw new PortletPersistenceException(prnfex);
		}
		// The instance returned by saveImpl is what callers get, not the one built above.
		portletSpi = ((WsrpPortletSpiImpl) portletSpi).saveImpl(true);

		return portletSpi;
	}

	/**
	 * Invalidates the cached entry of a saved portlet so that it is reloaded on next access.
	 * 
	 * @param wsrpPortlet The portlet that was saved.
	 */
	public void saveWsrpPortletSpiImpl(WsrpPortletSpiImpl wsrpPortlet)
			throws PortletPersistenceException
	{
		if (wsrpPortlet == null)
		{
			throw new IllegalArgumentException("WsrpPortletManagerSpiImpl.saveWsrpPortlet(wsrpPortlet==NULL){}");
		}
		try
		{

			// Nothing is written here. The entry is only dropped so the next getPortlet reloads it
			// through load.
			wsrpPortletCache.invalidate(wsrpPortlet.getID());
		}
		catch (CacheException cex)
		{
			throw new PortletPersistenceException(cex);
		}

	}

	public void deleteWsrpPortletSpiImpl(WsrpPortletSpiImpl wsrpPortletSpiImpl)
			throws PortletPersistenceException
	{
		if (wsrpPortletSpiImpl == null)
		{
			throw new IllegalArgumentException(
					"WsrpPortletManagerSpiImpl.deleteWsrpPortletSpiImpl(wsrpPortletSpiImpl==NULL){}");
		}

		try
		{
			// Store the ID of the WsrpPortlet instance so that we may remove it from the cache.
			String wsrpPortletUID = wsrpPortletSpiImpl.getID();
			// Invalidated before deleteImpl. If the delete then fails, the next getPortlet reloads
			// the entry rather than finding a stale cached copy.
			wsrpPortletCache.invalidate(wsrpPortletUID);

			wsrpPortletSpiImpl.deleteImpl();
			// Invalidated again so that a copy reloaded during the delete is not kept.
			wsrpPortletCache.invalidate(wsrpPortletUID);
		}
		catch (CacheException cex)
		{
			throw new PortletPersistenceException(cex);
		}
	}

	/**
	 * Retrieves an existing portlet based on the UID. If the portlet cannot be retrieved, a
	 * PortletResourceNotFoundException is thrown.
	 * 
	 * @param UID The unique identifier of the portlet that you want to retrieve.
	 * @return The portlet that you want to retrieve.
	 */
	public PortletSpi getPortlet(String UID)
			throws PortletResourceNotFoundException, PortletPersistenceException
	{

		Object cachedWsrpPortlet;
		try
		{
			// A missing UID reaches here as a CacheException from load, so it also surfaces as not
			// found.
			cachedWsrpPortlet = wsrpPortletCache.get(UID);
		}
		catch (CacheException cex)
		{
			throw new PortletResourceNotFoundException(cex);
		}
		if (cachedWsrpPortlet == null)
		{
			throw new PortletResourceNotFoundException("could not retrieve portlet from cache or DB.");
		}
		return (PortletSpi) cachedWsrpPortlet;
	}

	/**
	 * Retrieves a Set of all the existing WsrpPortletSpi implementations that are for this WsrpPortletTypeSpi.
	 * 
	 * @return The Set of all the existing WsrpPortletSpi implementations that are for this WsrpPortletTypeSpiImpl.
	 */
	/* package */Set getPortletsForPortletType(WsrpPortletTypeSpiImpl portletType)
			throws PortletPersistenceException, PortletResourceNotFoundException
	{
		return WsrpPortletSpiImpl.getWsrpPortlets(portletType);
	}

	/**
	 * Exports a portlet to an InputStream. This will be an opaque format so you must require the portlet management
	 * service to manage the format. This format is a provider specific format so you have to work with the same
	 * providers on export/import or you will have problems.
	 * 
	 * @param portletSpi The portlet to export to some opaque format.
	 * @return InputStream The opaque stream representing the portlet.
	 */
	public InputStream exportPortlet(PortletSpi portletSpi)
			throws PortletPersistenceException
	{

		WsrpPortletTypeSpiImpl portletTypeSpi = (WsrpPortletTypeSpiImpl) portletSpi.getPortletTypeSpi();

		byte[] configState = null;

		String friendlyID = null;
		String portletSPIID = null;

		try
		{

			// The portlet is looked up again by its ID to get its configuration state.
			WsrpPortletSpiImpl wsrpPortletSpi = WsrpPortletSpiImpl.getWsrpPortletSpi(portletSpi.getID());
			configState = wsrpPortletSpi.getConfigurationState();

			WsrpPortletApplicationSpiImpl wsrpPortletApplicationSpi =
					(WsrpPortletApplicationSpiImpl) portletTypeSpi.getPortletApplicationSpi();
			friendlyID = wsrpPortletApplicationSpi.getFriendlyID();
			portletSPIID = portletSpi.getID();
		}
		catch (PortletResourceNotFoundException prnfex)
		{
			throw new PortletPersistenceException("Unable to locate portlet application", prnfex);
		}

		// We export the POP handle to make lookups on the target system easier
		String popHandle = portletTypeSpi.getRemotePortlet().getPortletKey().getPortletHandle();

		WsrpPortletExportState wsrpPortletExportState = new WsrpPortletExportState(portletSPIID,
				popHandle,
				friendlyID,
				configState,
				portletTypeSpi.getName(),
				portletTypeSpi.getIsVisible());

		InputStream streamToReturn = null;
		try
		{

			ByteArrayOutputStream ostream = new ByteArrayOutputStream();

			ObjectOutputStream objectOutput = new ObjectOutputStream(ostream);
			objectOutput.writeObject(wsrpPortletExportState);
			objectOutput.flush();
			// The whole export is serialized in memory and handed back as a byte stream.
			streamToReturn = new ByteArrayInputStream(ostream.toByteArray());

		}
		catch (IOException ioex)
		{
			throw new PortletPersistenceException("Could not serialize WSRP Portlet specific state.");
		}

		return streamToReturn;
	}

	/**
	 * Imports a provider-specific format into the system if the portlet does not exist in the system it is also
	 * recreated. If the portlet already exists, it is just replaced with what has been imported. This format is a
	 * provider-specific format, so you have to work with the same providers on export/import or you will have problems.
	 * The format is opaque, and you cannot change it because it is a proper serialization of the object(s) to import.
	 * 
	 * @param providerOpaqueState The opaque stream representing the portlet.
	 * @return The representation of the Portlet in the portlet management systems.
	 */
	public PortletSpi importPortlet(InputStream providerOpaqueState)
			throws PortletPersistenceException, PortletResourceNotFoundException
	{

		// Holds an IO or class failure so the finally block can rethrow it as a persistence
		// exception. Other exceptions, including the not-found below, pass through unchanged.
		Exception e = null;
		WsrpPortletSpiImpl portletSpi = null;
		try
		{
			// Only the classes allowed by createExportStateInputStream can be read. Any other
			// class fails as an IOException.
			ObjectInputStream objectInputStream = createExportStateInputStream(providerOpaqueState);
			WsrpPortletExportState wsrpPortletExportState = (WsrpPortletExportState) objectInputStream.readObject();

			String portletSPIID =
					wsrpPortletExportState.getPortletSPIID();

			if (portletSPIID != null)
			{
				try
				{
					// An existing portlet with the same ID is updated in place. Only its
					// configuration state is replaced.
					portletSpi = (WsrpPortletSpiImpl) getPortlet(portletSPIID);
					portletSpi.setConfigurationState(wsrpPortletExportState.getConfigurationState());
					portletSpi.saveImpl(false);

				}
				catch (PortletResourceNotFoundException exception)
				{
					StringBuffer infoMessage = new StringBuffer("Wsrp Portlet with SPI ID, ");
					infoMessage.append(portletSPIID);
					infoMessage
							.append(" not found.  Assuming that this is the first import of the porltet.");
					// Not an error. The import falls through to creating the portlet.
					LOG.debug(infoMessage, exception);
				}
			}

			if (portletSpi == null)
			{
				// This is generally the result of an import onto a different system.
				WsrpPortletApplicationSpiImpl wsrpPortletApplicationSpi =
						WsrpPortletApplicationManagerSpiImpl.getInstance().getWsrpPortletApplicationByFriendlyID(
								wsrpPortletExportState.getFriendlyID());

				if (wsrpPortletApplicationSpi == null)
				{
					throw new PortletResourceNotFoundException("No application found with this friendly ID");
				}
				boolean typeIsVisible = wsrpPortletExportState.getTypeIsVisible();
				WsrpPortletTypeSpiImpl portletTypeSpi = null;

				// A hidden type is never looked up by name, so importing into it always binds a
				// new type.
				if (typeIsVisible)
				{
					// Try to find a wsrp portlet type with the same name.
					portletTypeSpi =
							WsrpPortletTypeSpiImpl.getWsrpPortletTypeByName(
									wsrpPortletApplicationSpi,
									wsrpPortletExportState.getTypeName());

				}

				if (portletTypeSpi == null)
				{
					// We could not find a wsrp portlet type with the same name, so we have to create it
					String popHandle = wsrpPortletExportState.getPortletHandle();
					// The exported pop handle names the producer-offered portlet on the target
					// application.
					ProducerOfferedPortlet producerOfferedPortlet =
							new ProducerOfferedPortlet(wsrpPortletApplicationSpi.getPortletDescription(popHandle));
					portletTypeSpi =
							WsrpPortletTypeManagerSpiImpl.getInstance().bindWsrpPortletType(
									wsrpPortletApplicationSpi,
									producerOfferedPortlet,
									typeIsVisible);
				}
				// Without an exported ID the constructor assigns one; otherwise the portlet keeps
				// the ID it had on the source system.
				if (portletSPIID == null)
				{
					portletSpi = new WsrpPortletSpiImpl(portletTypeSpi, wsrpPortletExportState.getConfigurationState());
				}
				else
				{
					portletSpi =
							new WsrpPortletSpiImpl(portletTypeSpi, portletSPIID, wsrpPortletExportState
									.getConfigurationState());
				}
			}
		}
		catch (IOException ioex)
		{
			e = ioex;
		}
		catch (ClassNotFoundException cnfex)
		{
			e = cnfex;
		}
		finally
		{
			if (e != null)
			{
				throw new PortletPersistenceException(e);
			}
		}
		return portletSpi;
	}

	/**
	 * Creates an object input stream that only resolves the classes making up a WSRP portlet export state.
	 */
	private static ObjectInputStream createExportStateInputStream(InputStream input)
			throws IOException
	{
		return new ObjectInputStream(input)
		{
			protected Class resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException
			{
				String name = desc.getName();
				// The export state may hold only these three classes. A new field of any other
				// type in WsrpPortletExportState must be added here, or every import fails.
				if (!WsrpPortletExportState.class.getName().equals(name)
						&& !String.class.getName().equals(name)
						&& !byte[].class.getName().equals(name))
				{
					throw new InvalidClassException(name, "Unexpected class in WSRP portlet export state");
				}
				return super.resolveClass(desc);
			}
		};
	}

	/**
	 * Loads the data from some data-store by using the UID passed in. This should perform a quick lookup and should
	 * <b>NOT</b> alter the data inside the datastore in any way. If no data is available, or anything goes wrong
	 * during the loading of the data, a CacheException is thrown.
	 * 
	 * @param key The key used for identifying and performing the look-up of the data, this is <b>NOT</b> null.
	 * @param requestData The data from the original CacheFactory call, which may be null.
	 * @exception CacheException During the process of loading the data, some problem occurred and the operation must be
	 *                stopped.
	 */
	public Object load(Object key, Map requestData)
			throws CacheException
	{
		// Keys must be non-null Strings; a non-String key fails with a ClassCastException.
		if (key == null)
		{
			throw new NullPointerException("WsrpPortletManagerSpiImpl.load(key=NULL){}");
		}

		WsrpPortletSpiImpl loadedWsrpPortlet = null;

		try
		{
			loadedWsrpPortlet =
					WsrpPortletSpiImpl.getWsrpPortletSpi((String) key);

		}
		catch (PortletException pex)
		{
			throw new CacheException(pex);
		}

		// Reports a missing portlet as a CacheException, as the cache contract requires.
		if (loadedWsrpPortlet == null)
		{
			throw new CacheException(
					new PortletResourceNotFoundException("Cannot find wsrp portlet with UID=" + key));
		}
		return loadedWsrpPortlet;

	}

	/**
	 * Loads the data for each of the given keys, in the same way as the <code>load</code> method.
	 * 
	 * @param keys An ordered Collection of keys representing data to the loaded.
	 * @param requestData The data from the original CacheFactory call, which may be null.
	 * @return A Map of each key to its loaded data.
	 */
	public Map loadAll(Collection keys, Map requestData)
			throws CacheException
	{
		// One failing key aborts the whole batch. Duplicate keys collapse into one entry, and the
		// HashMap does not keep the order of keys.
		Map map = new HashMap();
		Iterator iterator = keys.iterator();

		while (iterator.hasNext())
		{
			Object o = iterator.next();
			map.put(o, this.load(o, requestData));

		}

		return map;
	}

	/* package */static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException exception)
		{
			throw new NoClassDefFoundError(exception.getMessage());
		}
	}
}
