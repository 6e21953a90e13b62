/*
 * Represents one consumed WSRP producer as a portlet application: it works out the producer's
 * service endpoints from a single service URL, registers with the producer when the producer's
 * service description requires it, and stores itself and its registration property settings
 * through the TransactionManager. The inner WsrpProducer wraps the Axis stubs. It keeps the
 * producer's ServiceDescription in a shared static cache keyed by application uid, and also in a
 * per-producer snapshot that lasts only a few seconds. The listers, the availability checks,
 * metadata sync and registration changes all read and refresh the description through it. The
 * public constructor creates a new application: it binds (and registers if needed) before
 * inserting rows. The protected constructor rebuilds an instance from a database row and only
 * probes the endpoint. Static finders load rows by uid, title or friendly ID. deleteImpl removes
 * portlet types, then rows, then deregisters.
 */
package com.garderen.portal.portlet.management.internal.implementation.provider.wsrp;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.common.SerializationUtils;
import com.ixrotia.common.listgenerator.ListGenerator;
import com.ixrotia.common.listgenerator.ListGeneratorException;
import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.common.listgenerator.SortSpecification;
import com.ixrotia.common.listgenerator.SortSpecificationGenerator;
import com.ixrotia.common.listgenerator.filter.AbstractFilteredIterator;
import com.ixrotia.common.listgenerator.filter.SearchFilter;
import com.ixrotia.common.listgenerator.filter.SearchFilterGenerator;
import com.ixrotia.common.listgenerator.implementations.CollectionPagedIterator;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.uid.UniqueIDFactory;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.sun.msv.datatype.xsd.XSDatatype;
import com.garderen.portal.cache.BroadcastingStrategy;
import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.cache.SoftLeastRecentlyUsedStrategy;
import com.garderen.portal.config.PortalSystem;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletAvailability;
import com.garderen.portal.portlet.management.external.PortletException;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.PortletServiceProvider;
import com.garderen.portal.portlet.management.external.PortletType;
import com.garderen.portal.portlet.management.external.PortletUnavailabilityReason;
import com.garderen.portal.portlet.management.external.PortletUnavailableException;
import com.garderen.portal.portlet.management.external.extension.wsrp.InvalidRegistrationException;
import com.garderen.portal.portlet.management.external.extension.wsrp.ProducerNotReachableException;
import com.garderen.portal.portlet.management.external.extension.wsrp.ProducerOperationFailedException;
import com.garderen.portal.portlet.management.external.extension.wsrp.RegistrationPropertyDescriptor;
import com.garderen.portal.portlet.management.external.extension.wsrp.RegistrationPropertySetting;
import com.garderen.portal.portlet.management.external.extension.wsrp.UnknownDataTypeException;
import com.garderen.portal.portlet.management.external.extension.wsrp.WSRPPortletAvailabilityAgent;
import com.garderen.portal.portlet.management.external.extension.wsrp.WsrpPortletManager;
import com.garderen.portal.portlet.management.internal.implementation.PortletInternal;
import com.garderen.portal.portlet.management.internal.implementation.PortletTypeInternal;
import com.garderen.portal.portlet.management.internal.implementation.standard.StandardPortletType;
import com.garderen.portal.portlet.management.internal.implementation.transaction.Transaction;
import com.garderen.portal.portlet.management.internal.implementation.transaction.TransactionManager;
import com.garderen.portal.portlet.management.internal.managementspi.PortletApplicationSpi;
import com.garderen.portal.portlet.management.internal.managementspi.PortletSpi;
import com.garderen.portal.portlet.management.internal.managementspi.PortletTypeSpi;
import com.garderen.portal.portlet.management.internal.managementspi.extension.wsrp.WsrpPortletApplicationSpi;
import com.garderen.portal.portlet.wsrpconsumer.external.WSRPExceptionHandler;
import com.garderen.portal.portlet.wsrpconsumer.external.WsrpConsumer;
import com.garderen.portal.portlet.wsrpconsumer.internal.security.WSRPSecurityContext;
import com.garderen.portal.util.DigestUtils;
import com.garderen.portal.util.internal.InputData;
import com.garderen.portal.wsrp.util.ExtensionValue;
import com.garderen.portal.wsrp.util.ExtensionWrapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.naming.NamingException;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.http.HTTPAddress;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

import oasis.names.tc.wsrp.v1.intf.WSRP_v1_PortletManagement_PortType;
import oasis.names.tc.wsrp.v1.intf.WSRP_v1_Registration_PortType;
import oasis.names.tc.wsrp.v1.intf.WSRP_v1_ServiceDescription_PortType;
import oasis.names.tc.wsrp.v1.types.CookieProtocol;
import oasis.names.tc.wsrp.v1.types.ItemDescription;
import oasis.names.tc.wsrp.v1.types.PortletDescription;
import oasis.names.tc.wsrp.v1.types.Property;
import oasis.names.tc.wsrp.v1.types.RegistrationContext;
import oasis.names.tc.wsrp.v1.types.RegistrationData;
import oasis.names.tc.wsrp.v1.types.RegistrationState;
import oasis.names.tc.wsrp.v1.types.ReturnAny;
import oasis.names.tc.wsrp.v1.types.ServiceDescription;
import oasis.names.tc.wsrp.v1.types._getServiceDescription;
import oasis.names.tc.wsrp.v1.types._modifyRegistration;
import oasis.names.tc.wsrp.v1.wsdl.WSRPServiceLocator;

import org.apache.axis.client.Stub;
import org.apache.wsrp4j.consumer.Producer;
import org.apache.wsrp4j.exception.WSRPException;

/**
 * Also the WSRP interface to the implementation.  A this level Services Descriptions, and Regsitration information
 * are obtained, along with query interfaces for usable portlets, and meta information
 * 
 */
public class WsrpPortletApplicationSpiImpl implements PortletApplicationSpi,
        WsrpPortletApplicationSpi, UniquelyIdentifiable {
	/**
	 * Producer type codes kept in producerType and written to the producer_type column; a new
	 * application starts as PRODUCER_TYPE_OTHER until bind() reads a numeric producer type from a
	 * service description extension, and only PRODUCER_TYPE_VAB makes getBuilderApplications
	 * return anything.
	 */
	public static final int PRODUCER_TYPE_VAP = 0;

    public static final int PRODUCER_TYPE_VAB = 1;

    public static final int PRODUCER_TYPE_OTHER = 2;

    /**
     * Single logger shared by the outer class and every inner class, including the static
     * iterators and the WsrpProducer wrapper.
     */
    private static final LogWrapper LOG = new LogWrapper(
            WsrpPortletApplicationSpiImpl.class,
            "com.garderen.portal.portlet.management.internal.implementation.provider.wsrp");

    /**
     * One shared Axis service locator; it supplies the WSDD service and port names used to find
     * endpoints in WSDL or to build fallback URLs, and it also builds the stubs in WsrpProducer.
     */
    private static final WSRPServiceLocator LOCATOR = new WSRPServiceLocator();

    /**
     * Value returned by getUIDType for every instance, marking uids created here as belonging to
     * WSRP portlet applications.
     */
    public static final String TYPE = "wsrp-portlet-application";

    /**
     * Lookup selectors for getWsrpPortletApplication, each mapped to one RETRIEVE statement in
     * DBDictionary; any other value makes that method throw IllegalArgumentException.
     */
    public static final int IDTYPE_UID = 0;

    public static final int IDTYPE_NAME = 1;

    public static final int IDTYPE_FRIENDLY_ID = 2;

    private static final char XML_NAMESPACE_DELIMETER = ':';

    /**
     * Stateless comparator, shared by all instances, that orders RegistrationPropertySetting
     * objects by their descriptor's sort index before they are put into the ordered map.
     */
    private static final Comparator REG_PROPERTY_DESCRIPTOR_INDEX_COMPARATOR = new RegPropertyDescriptorIndexComparator();

    // Service Description Cache information
    private static final String SERVICE_DESCRIPTON_CACHE_NAME = "com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.servicedescriptioncache";
    
    /**
     * Shared cache of ServiceDescription objects keyed by application uid, filled by
     * WsrpProducer.getServiceDescription; it stays null if the static initializer fails to look up
     * the CacheFactory or to create the cache.
     */
    private static Cache SERVICE_DESCRIPTON_CACHE;

    /**
     * Default length, in seconds, of the window in which LastRefreshState reuses the last fetched
     * description or failure.
     */
    private static final int DEFAULT_SERVICEDESCRIPTON_REFRESH_INTERVAL = 15;

    /**
     * Configured refresh window in seconds; negative configuration values fall back to the default
     * of 15, and 0 turns the window off so every non-forced retrieveServiceDescription call
     * contacts the producer.
     */
    private static int SERVICEDESCRIPTON_REFRESH_INTERVAL = DEFAULT_SERVICEDESCRIPTON_REFRESH_INTERVAL;

    private String applicationTitle;

    private String applicationDescription;

    /**
     * Null until the producer has registered this consumer; WsrpProducer's constructor builds a
     * RegistrationContext only when this is already set, so it must be assigned before the
     * producer wrapper is created.
     */
    private String registrationHandle;

    /**
     * Overwritten from the service description during bind(); it decides whether builder
     * applications are listed and whether the password property is digested before registration.
     */
    private int producerType = PRODUCER_TYPE_OTHER;

    /**
     * Init cookie protocol from the service description; new applications start with
     * CookieProtocol.none, and bind() replaces a null protocol from the producer with none.
     */
    private CookieProtocol cookieInit;

    /**
     * Persistence key; used as the primary key, as the cache key for the service description and
     * as the foreign key of stored registration properties.
     */
    private String uid;

    /**
     * Starts equal to the title for new applications and can be changed freely; it is the lookup
     * key for getWsrpPortletApplicationByFriendlyID.
     */
    private String friendlyID;

    /**
     * Producer URLs plus the latest registration state, serialized whole into the producer_data
     * column by setSharedStoreFields and read back in buildWsrpPortletApplication.
     */
    private ProducerData endpoints;

    /**
     * Creation time; new instances use the current time, loaded ones copy the stored timestamp,
     * and both constructors ensure it is non-null before setSharedStoreFields reads it.
     */
    private Date createdDate;

    /**
     * Current reachability; set to available or temporarily unavailable by the endpoint probe, by
     * syncProducerMetaData and by the listers when a producer call fails.
     */
    private PortletAvailability availability = null;

    /**
     * Registration settings keyed by descriptor ID, in ascending sort-index order; it is sent to
     * the producer at registration and rewritten by setRegistrationProperties.
     */
    private LinkedHashMap registrationPropertySettings;

    /**
     * Each instance creates its two listers once in its constructor, and the getters return them
     * after an optional refresh of the service description.
     */
    private BuilderApplicationLister builderApplicationLister;

    private OfferedPortletLister offeredPortletLister;

    /**
     * Wrapper around the producer stubs; it is created after endpoints and registrationHandle are
     * set because its constructor reads both.
     */
    private WsrpProducer producer;

    static {
        // Builds the shared service description cache once per class load; naming or cache
        // failures are only logged, leaving SERVICE_DESCRIPTON_CACHE null.
        try {
            PortalInitialContext context = new PortalInitialContext();
            CacheFactory cacheFactory = (CacheFactory) context
                    .lookup(CacheFactory.CONTEXT_URI);
            List strategies = new LinkedList();
            BroadcastingStrategy broadcastingStrategy = cacheFactory
                    .createBroadcastingStrategy();
            // The broadcasting strategy is told to invalidate on put, so storing a fresh
            // description for a uid is broadcast as an invalidation of that uid.
            broadcastingStrategy.setInvalidateOnPut(true);
            strategies.add(broadcastingStrategy);
            // Combined with the broadcasting strategy, the cache holds at most 50 service
            // descriptions under a soft least-recently-used policy.
            strategies.add(new SoftLeastRecentlyUsedStrategy(50));
            SERVICE_DESCRIPTON_CACHE = cacheFactory
                    .createCache(SERVICE_DESCRIPTON_CACHE_NAME, strategies);
            PortalSystem portalSystem = (PortalSystem) context
                    .lookup(PortalSystem.CONTEXT_URI);
            // An optional portal property overrides the refresh window; when it is absent the
            // default of 15 seconds stays in force.
            String refreshInterval = portalSystem.getProperties().getProperty(
                    "portlet.management.wsrp.servicedescription.refresh.interval");
            if (refreshInterval != null) {
                try {
                    SERVICEDESCRIPTON_REFRESH_INTERVAL = Integer
                            .parseInt(refreshInterval);
                    // Negative values are rejected here, and a value that does not parse is
                    // swallowed by the catch below; either way the default interval applies.
                    if (SERVICEDESCRIPTON_REFRESH_INTERVAL < 0) {
                        SERVICEDESCRIPTON_REFRESH_INTERVAL = DEFAULT_SERVICEDESCRIPTON_REFRESH_INTERVAL;
                    }
                } catch (Throwable t) {
                    // use defaults
                }
            }
        } catch (NamingException e) {
            // Without the CacheFactory the cache is never created, but the class still loads.
            LOG.error("Failed to retrieve CacheFactory Service", e);
        } catch (CacheException e) {
            LOG.error("Failed to create Service Description Cache", e);
        }
    }

    /**
     * This constructor is used by the SPI manager to return the oject to the external
     * API.  Registration is begun imediatley if a required registration is detected
     * 
     * @param title
     *            Identification for the application
     * @param description
     *            A more incdpeth description to assist in Identifying the
     *            application
     * @param serviceURL
     *            The origional service URL passed in suring creation.  Eventually used to rederive
     *            other exposed services
     * @param regProperties
     *            Any specified regstration properties.
     * @throws ProducerOperationFailedException
     *             Thrown when a producer operation fails
     * @throws MissingRegistrationParametersException
     *             Thrown when requried registration parameters are missing
     * @throws PortletPersistenceException
     *             Thrown wenn the DB retuns any xception
     * @throws ProducerNotReachableException
     *             Thrown when the given producer has either died or IP has changed
     *             out from under the imple and the service is unreachible
     */
    public WsrpPortletApplicationSpiImpl(final String title,
            final String description, final String serviceURL,
            final Collection regProperties)
            throws ProducerOperationFailedException,
            MissingRegistrationParametersException,
            PortletPersistenceException,
            ProducerNotReachableException {

        // Fresh identity: a new uid and the current time; friendlyID starts as the title and the
        // cookie protocol as none until bind() reads the producer's value.
        this.uid = UniqueIDFactory.makeUID();
        this.createdDate = new Date();
        this.applicationTitle = title;
        this.applicationDescription = description;
        this.availability = new PortletAvailability();
        this.friendlyID = this.applicationTitle;
        this.cookieInit = CookieProtocol.none;
        // Settings are sorted and stored before binding because bind() reads them when it builds
        // the registration data; a null collection throws NullPointerException when
        // getRegistrationPropertyMap copies it.
        this.registrationPropertySettings = getRegistrationPropertyMap(regProperties);

        this.builderApplicationLister = new BuilderApplicationLister();
        this.offeredPortletLister = new OfferedPortletLister();

        // Endpoints must exist before the producer wrapper binds, since every stub URL and the
        // cached registration state come from this ProducerData.
        this.endpoints = deriveProducerEndpoints(serviceURL);

        this.producer = new WsrpProducer();
        try {
            // bind() fetches the service description, takes the cookie protocol and producer type
            // from it, and registers if the producer requires it; ProducerNotReachableException
            // passes straight out of the constructor.
            producer.bind();
        } catch (WSRPException e) {
            try {
                // handleWsrpException never returns normally; it maps the error code to a checked
                // exception, and InvalidRegistrationException is rewrapped here because this
                // constructor does not declare it.
                handleWsrpException(e);
            } catch (InvalidRegistrationException e1) {
                throw new PortletPersistenceException(e1);
            }
        }
        // The row is inserted only after a successful bind, so the registration handle, producer
        // type, cookie protocol and registration state gathered there are persisted with it.
        insertIntoDB();

    }

    /**
     * Copies and sorts the settings by descriptor sort index, then keys them by descriptor ID.
     * Collections.sort is stable, so settings with equal indices keep their input order. For a
     * duplicate ID, the later value replaces the earlier one, but the entry keeps the position of
     * the first.
     */
    private LinkedHashMap getRegistrationPropertyMap(
            final Collection registrationProperties) {
        final List sortedList = new LinkedList(registrationProperties);
        Collections.sort(sortedList, REG_PROPERTY_DESCRIPTOR_INDEX_COMPARATOR);
        return getRegistrationPropertyMapFromSortedList(sortedList);
    }

    private LinkedHashMap getRegistrationPropertyMapFromSortedList(
            final List list) {
        // The LinkedHashMap keeps the list order, so later iteration (storage, registration data,
        // cloned copies) follows the sort index.
        LinkedHashMap map = new LinkedHashMap(list.size());
        for (final Iterator it = list.iterator(); it.hasNext();) {
            RegistrationPropertySetting setting = (RegistrationPropertySetting) it
                    .next();
            map.put(setting.getDescriptor().getID(), setting);
        }
        return map;
    }

    /**
     * Translates a failed bind or registration change into checked exceptions by error code: 1102
     * becomes InvalidRegistrationException, 1107 becomes MissingRegistrationParametersException
     * with the producer message appended, and 1108 with a RemoteException cause becomes
     * ProducerOperationFailedException. Every other case, including 1108 without a RemoteException
     * cause, falls through to PortletPersistenceException.
     */
    private void handleWsrpException(WSRPException e)
            throws MissingRegistrationParametersException,
            ProducerOperationFailedException, PortletPersistenceException,
            InvalidRegistrationException {
        switch (e.getErrorCode()) {
        case 1102:
            throw new InvalidRegistrationException(e);
        case 1107:
                StringBuffer msg = new StringBuffer(
                        "Required registration parameters are either missing.");
                msg.append(" Included message: ");
                msg.append(e.getMessage());
            throw new MissingRegistrationParametersException(msg.toString(), e);
        case 1108:
            Throwable t = e.getNestedThrowable();
            if (t instanceof RemoteException) {
                throw new ProducerOperationFailedException(
                        (RemoteException) t);
            }
            // A 1108 error whose nested cause is not a RemoteException breaks out of the switch
            // and ends up as the generic persistence exception below.
            break;
        default:
            break;
        }
        throw new PortletPersistenceException(
                "Uknown error occurred while trying to bind to producer.", e);
    }

    /**
     * Instantiates an instance of this object based off of it's currnetly
     * persisted state
     * 
     * @param title
     *            Portlet Application Title
     * @param description
     *            Portlet Application Description
     * @param handle
     *            WSRP registartion Handle
     * @param regProperties
     *            Registration properties supplied to the producer at the time of
     *            initial registration
     * @param producerType
     *            Type of producer
     * @param cookieInit
     *            Derived cookie initialization protocol
     * @param serviceDescription
     *            Contins the exposed service descriptions
     * @param prodData
     *            The producer data, enpoints, etc.
     * @param friendlyID
     *            Frieldly Identification to allow ease of identification
     * @param uid
     *            Persitence ID Associated with the obejct.
     * @param created
     *            Date the Consumer object was created.
     */
    protected WsrpPortletApplicationSpiImpl(final String title,
            final String description, final String handle,
            final List regProperties, final int producerType,
            final CookieProtocol cookieInit,
            final String serviceDescription, final ProducerData prodData,
            final String friendlyID, String uid, final Timestamp created) {
        // Rebuilds an instance from stored values without contacting the registration service; no
        // bind and no insert happen on this path.
        this.uid = uid;
        // The stored Timestamp is copied into a plain Date; a null timestamp throws
        // NullPointerException here.
        this.createdDate = new Date(created.getTime());
        this.applicationTitle = title;
        this.applicationDescription = description;
        this.registrationHandle = handle;
        // The list is used in the order given, without sorting, which relies on the retrieval
        // query already ordering rows by sort_index.
        this.registrationPropertySettings = getRegistrationPropertyMapFromSortedList(regProperties);
        this.producerType = producerType;
        this.availability = new PortletAvailability();
        this.friendlyID = friendlyID;
        // The cookie protocol can be null here when the stored column was null, because
        // buildWsrpPortletApplication passes null in that case.
        this.cookieInit = cookieInit;
        this.builderApplicationLister = new BuilderApplicationLister();
        this.offeredPortletLister = new OfferedPortletLister();

        this.endpoints = prodData;
        // Created after registrationHandle and endpoints are assigned, so its RegistrationContext
        // carries the stored handle and registration state.
        this.producer = new WsrpProducer();

        // A loaded application starts out available, and the probe then adjusts that from a live
        // request to the creation URL.
        testEndpointReachability();
    }

    /**
     * Probes the original service URL. An HTTP 200 response marks the application available, while
     * any other HTTP status leaves availability as it was. For a non-HTTP connection, a successful
     * open and close of its stream counts as available. A malformed URL or an I/O error logs a
     * warning and marks it temporarily unavailable.
     */
    private void testEndpointReachability() {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(getAppCreationUrl());
            URLConnection c = url.openConnection();          
            if (c instanceof HttpURLConnection) {
                connection = (HttpURLConnection) c;
                try {
                    int response = connection.getResponseCode();
                    // Only an exact 200 changes state; for example a 404 answer leaves a
                    // previously available application still marked available.
                    if (response == HttpURLConnection.HTTP_OK) {
                        this.availability = new PortletAvailability();
                    }
                } finally {
                    try {
                        if (connection != null) {
                            // Reading and closing the input stream releases the connection; for
                            // error statuses getInputStream throws, which the catch below
                            // discards.
                            InputStream is = connection.getInputStream();
                            is.close();
                        }
                    } catch (Throwable t) {
                        // do nothing
                    }
                }
            } else {
                //do a read of a stream
                c.getInputStream().close();
                // Reached only when opening and closing the non-HTTP stream did not throw.
                this.availability = new PortletAvailability();
            }
        } catch (MalformedURLException e) {
            StringBuffer buf = new StringBuffer("Producer URL, ");
            buf.append(getAppCreationUrl());
            buf.append(", is malformed.");
            LOG.warning(buf.toString(),e);
            this.availability = new PortletAvailability(
                    PortletUnavailabilityReason.TEMPORARY);
        } catch (IOException e) {
            StringBuffer buf = new StringBuffer("IO Error while updating producer availability for producer at URL, ");
            buf.append(getAppCreationUrl());
            buf.append(".");
            LOG.warning(buf.toString(),e);
            this.availability = new PortletAvailability(
                    PortletUnavailabilityReason.TEMPORARY);
        }
    }

    /**
     * Retrieves a producers friendly ID
     * 
     * @return producers friendly ID
     */
    public String getFriendlyID() {
        return this.friendlyID;
    }

    /**
     * Changes the the producers Frienldy ID 
     * 
     * @param newID
     * 			 The new friendlyID to set
     */
    public void setFriendlyID(String newID) {
    	// Changes only the in-memory value; it reaches the database on the next saveImpl call.
    	this.friendlyID = newID;
    }


    /**
     * Obtains the builder application list generator with refresh control.
     * 
     * @param forceRefresh
     *            Forces a reload of the service description for the
     *            application.
     * @return BuilderApplicationLister - an iterator for application builders
     */
    public BuilderApplicationLister getBuilderApplicationLister(
            boolean forceRefresh) {

        // A forced refresh clears the producer's cached offered portlets and builder categories
        // and refetches the description; a failure is only logged, and the same lister is still
        // returned.
        if (forceRefresh) {
            try {
                this.producer.reset();
            } catch (WSRPException e) {
                StringBuffer buf = new StringBuffer(
                        "Failed to reload ServiceDescription for producer with endpoint, ");
                buf.append(getAppCreationUrl());
                buf.append(".");
                LOG.warning(buf.toString(), e);
            }
        }
        return this.builderApplicationLister;
    }

    /**
     * Obtains the PortletProvider SPI list generator
     * 
     * @param forceRefresh
     *            Forces a reload of the service description for the
     *            application.
     * @return List generator for ProducerOfferedPortlets
     */
    public OfferedPortletLister getOfferedPortletLister(boolean forceRefresh) {
        // Same refresh rule as the builder lister: failure is logged, and later listing rebuilds
        // the offered portlets from whatever description is then available.
        if (forceRefresh) {
            try {
                this.producer.reset();
            } catch (WSRPException e) {
                StringBuffer buf = new StringBuffer(
                        "Failed to reload ServiceDescription for producer with endpoint, ");
                buf.append(getAppCreationUrl());
                buf.append(".");
                LOG.warning(buf.toString(), e);
            }
        }
        return this.offeredPortletLister;
    }

    /**
     * Updates the availability of this app by testing the producer endpoint.
     * 
     * @throws PortletResourceNotFoundException
     * @throws PortletUnavailableException
     */
    public void updateAvailability()
            throws PortletResourceNotFoundException,
            PortletUnavailableException {
    	// Only the HTTP probe of the creation URL runs; service descriptions are not refetched.
    	testEndpointReachability();
    }

    /**
     * This method will cause a refresh on all Portlet Types, Portlets and
     * application subcomponenets that are locally managed.
     */
    public void syncProducerMetaData() throws PortletUnavailableException {
        // Forces a fresh service description first; only if that succeeds is the application
        // marked available and is each of its portlet types, and each portlet of those types, told
        // to reset its metadata.
        try {
            producer.reset();
            this.availability = new PortletAvailability();
            try {
                Set portletTypes = WsrpPortletTypeManagerSpiImpl
                        .getInstance().getPortletTypesForApplication(this);
                for (Iterator it = portletTypes.iterator(); it.hasNext();) {
                    WsrpPortletTypeSpiImpl type = (WsrpPortletTypeSpiImpl) it
                            .next();
                    // A failure to list the portlets of one type is logged and the loop goes on to
                    // the next type, so one bad type does not stop the others.
                    type.resetMetaData();
                    try {
                        Set portlets = WsrpPortletManagerSpiImpl.getInstance()
                                .getPortletsForPortletType(type);
                        for (Iterator iter = portlets.iterator(); iter
                                .hasNext();) {
                            WsrpPortletSpiImpl portlet = (WsrpPortletSpiImpl) iter
                                    .next();
                            portlet.resetMetaData();
                        }
                    } catch (PortletException e) {
                        StringBuffer buf = new StringBuffer(
                                "Failed to refresh meta data for portlets within portlet type, {");
                        buf.append(type.getID());
                        buf.append(", ");
                        buf.append(type.getTitle());
                        buf
                                .append("}.  Portlets could not be retrieved.");
                        LOG.error(buf.toString(), e);
                    }
                }
            } catch (PortletException e) {
                StringBuffer buf = new StringBuffer(
                        "Failed to refresh meta data for portlets and portlet type, within application {");
                buf.append(this.getID());
                buf.append(", ");
                buf.append(this.getTitle());
                buf.append("}.  Portlets could not be retrieved.");
                LOG.error(buf.toString(), e);
            }
        } catch (WSRPException e) {
            // Reached when the forced description refresh fails; no type or portlet metadata is
            // reset in that case.
            LOG.warning("Could not get producer service description", e);
            this.availability = new PortletAvailability(
                    PortletUnavailabilityReason.TEMPORARY);
        }
    }

    /**
     * Retrieves the Original URL used to creae the WSRP Application Sub System, the
     * URL upon which this object is based
     * 
     * @return The creation URL, a.k.a the passed in and persisted URL
     */
    public String getAppCreationUrl() {
        // Returns the URL exactly as supplied at creation, kept even when WSDL parsing failed,
        // which is why probes and log messages use it.
        return this.endpoints.originalServiceURL;
    }

    /**
     * Allows administrators and SPI clients to change the created service URL.  All service
     * endpoints will be re-derived, but registration and unregistration will
     * not be performed.
     * 
     * @param url
     *            URL to base WS access on.
     * @throws PortletResourceNotFoundException
     *             Thrown when the producer cannot be recreated.
     */
    public void setAppCreationUrl(String url)
            throws PortletResourceNotFoundException {
        // Swaps in endpoints derived from the new URL and checks them with a forced description
        // fetch. On failure it restores the old endpoints, rebuilds stubs and refetches against
        // them, then throws PortletResourceNotFoundException. Registration is not redone either
        // way. A null URL throws IllegalArgumentException before the field changes.
        ProducerData originalData = this.endpoints;
        try {
            this.endpoints = deriveProducerEndpoints(url);
            // Cached stubs hold the old addresses, so they must be dropped before the forced fetch
            // or it would still call the previous producer.
            this.producer.resetStubs();
            this.producer.getServiceDescription(true);
        } catch (WSRPException e) {
            this.endpoints = originalData;
            // Stubs built against the rejected URL are dropped again so later calls go back to the
            // original endpoints.
            this.producer.resetStubs();
            try {
                // Refetching against the old endpoints refills the caches; its own failure is
                // ignored because the original setup already failed before the change.
                this.producer.getServiceDescription(true);
            } catch (WSRPException e1) {
                // silence...it was already bad
            }
            throw new PortletResourceNotFoundException(e);
        }

    }

    // derives all producer endpoints from service endpoint
    private ProducerData deriveProducerEndpoints(String orginalServiceURL) {
        // Builds ProducerData from the service URL. If the WSDL there parses, each of the four
        // WSRP ports is looked up and its address used; a port missing from the WSDL leaves that
        // URL null. If the WSDL cannot be read, each URL is the service URL plus a slash plus the
        // locator's WSDD service name, so all four are set.
        if (orginalServiceURL == null) {
            throw new IllegalArgumentException("Service endpoint cannot be null.");
        }
        ProducerData data = new ProducerData();
        // Keeping the original URL in the data lets probes, logs and getAppCreationUrl work even
        // when no WSDL was found.
        data.originalServiceURL = orginalServiceURL; // this is needed in case
        // WSDL work is bad
        Definition def = null;
        try {
            WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
            // Turns off the reader's verbose output before it fetches and parses the WSDL document
            // at the service URL.
            reader.setFeature("javax.wsdl.verbose", false);
            def = reader.readWSDL(orginalServiceURL);
        } catch (WSDLException e1) {
            StringBuffer buf = new StringBuffer(
                    "Failed to parse WSDL at producer service endpoint, ");
            buf.append(orginalServiceURL);
            buf.append(".");
            LOG.warning(buf.toString(), e1);
        }
        if (def != null) {
            // Addresses come from the port named by the locator's WSDD name inside the locator's
            // service; if the service or port is absent the matching URL stays null.
            data.registrationURL = getPortAddress(def, LOCATOR
                    .getWSRPRegistrationServiceWSDDServiceName());
            data.portletManagementURL = getPortAddress(def, LOCATOR
                    .getWSRPPortletManagementServiceWSDDServiceName());
            data.markupURL = getPortAddress(def, LOCATOR
                    .getWSRPBaseServiceWSDDServiceName());
            data.serviceDescriptionURL = getPortAddress(def, LOCATOR
                    .getWSRPServiceDescriptionServiceWSDDServiceName());
        } else {
        	StringBuffer buf = new StringBuffer("WSDL was not found at producer service endpoint, ");
            buf.append(orginalServiceURL);
            buf.append(".  Will try to find WSRP web services at ");
            buf.append(orginalServiceURL);
            if (!orginalServiceURL.endsWith("/")) {
                buf.append("/");
            }
            buf.append("{ServiceName}");
            LOG.warning(buf);
            if (!orginalServiceURL.endsWith("/")) {
                orginalServiceURL = orginalServiceURL + "/";
            }
            data.serviceDescriptionURL = orginalServiceURL
                    + LOCATOR.getWSRPServiceDescriptionServiceWSDDServiceName();
            data.registrationURL = orginalServiceURL
                    + LOCATOR.getWSRPRegistrationServiceWSDDServiceName();
            data.markupURL = orginalServiceURL
                    + LOCATOR.getWSRPBaseServiceWSDDServiceName();
            data.portletManagementURL = orginalServiceURL
                    + LOCATOR.getWSRPPortletManagementServiceWSDDServiceName();
        }
        return data;
    }

    // returns the first SOAP or HTTP address of the named port
    private String getPortAddress(Definition def, String portName) {
        // Returns the location of the first SOAP or HTTP address element on the named port, in the
        // WSDL's element order; it returns null when the service, the port or any address element
        // is missing.
        String endpoint = null;
        Service s = def.getService(LOCATOR.getServiceName());
        Port p = (s != null) ? s.getPort(portName) : null;
        if (p != null) {
            List extensibilityList = p.getExtensibilityElements();
            for (Iterator itr2 = extensibilityList.iterator(); itr2.hasNext();) {
                Object extensibility = itr2.next();
                // The first address element of either kind ends the scan, so a port listing an
                // HTTP address before a SOAP one yields the HTTP location.
                if (extensibility instanceof SOAPAddress) {
                    SOAPAddress sA = (SOAPAddress) extensibility;
                    endpoint = sA.getLocationURI();
                    break;
                } else if (extensibility instanceof HTTPAddress) {
                    HTTPAddress addr = (HTTPAddress) extensibility;
                    endpoint = addr.getLocationURI();
                    break;
                }
            }
        }
        return endpoint;
    }

    /**
     * @return the markupInterfaceEndpoint
     */
    public String getMarkupInterfaceEndpoint() {
        return this.producer.getMarkupInterfaceEndpoint();
    }

    /**
     * @param markupInterfaceEndpoint
     *            the markupInterfaceEndpoint to set
     */
    protected void setMarkupInterfaceEndpoint(String markupInterfaceEndpoint) {
        // Endpoint setters write straight into the serialized ProducerData; a stub already built
        // by WsrpProducer keeps its old address until resetStubs runs, and the new value reaches
        // the database only on the next save.
        this.producer
                .setMarkupInterfaceEndpoint(markupInterfaceEndpoint);
    }

    /**
     * @return the registrationInterfaceEndpoint
     */
    protected String getRegistrationInterfaceEndpoint() {
        return this.producer.getRegistrationInterfaceEndpoint();
    }

    /**
     * @param registrationInterfaceEndpoint
     *            the registrationInterfaceEndpoint to set
     */
    protected void setRegistrationInterfaceEndpoint(
            String registrationInterfaceEndpoint) {
        // Changing the registration endpoint does not rebuild an existing registration stub, so
        // call resetStubs-driven paths such as setAppCreationUrl when the change must take effect
        // at once.
        this.producer
                .setRegistrationInterfaceEndpoint(registrationInterfaceEndpoint);
    }

    /**
     * @return the portletManagementInterfaceEndpoint
     */
    protected String getPortletManagementInterfaceEndpoint() {
        return this.producer.getPortletManagementInterfaceEndpoint();
    }

    /**
     * @param portletManagementInterfaceEndpoint
     *            the portletManagementInterfaceEndpoint to set
     */
    protected void setPortletManagementInterfaceEndpoint(
            String portletManagementInterfaceEndpoint) {
        this.producer
                .setPortletManagementInterfaceEndpoint(portletManagementInterfaceEndpoint);
    }

    /**
     * @return the portletManagementInterface
     */
    public WSRP_v1_PortletManagement_PortType getPortletManagementInterface() {
        // Returns the lazily built portlet management stub, or null if it could not be built from
        // the stored URL.
        return this.producer.getPortletManagementInterface();
    }


    /**
     * @return the RegistrationContext
     */
    public RegistrationContext getRegistrationContext() {
        // Null when this application never registered, since WsrpProducer only creates a context
        // once a handle exists.
        return this.producer.getRegistrationContext();
    }

    /**
     * Retrieves the producer portlet description converted to a a PortletDescription.
     * 
     * @param handle
     *            Key for the portlet description
     * @return Portlet model description
     */
    public PortletDescription getPortletDescription(String handle) {
        // Searches the current, possibly cached, service description for the handle; returns null
        // both when no offered portlet has that handle and when the description cannot be
        // obtained, the latter being logged as an error.
        try {
            return producer.getPortletDescription(handle);
        } catch (WSRPException e) {
            LOG.error(e);
            return null;
        }
    }

    /**
     * Retrieves the producer portler converted to a Portlet.
     * 
     * @param handle
     * @return ProducerOfferedPortlet
     */
    public ProducerOfferedPortlet getProducerOfferedPortlet(String handle) {
        // A null description, whether the handle is unknown or the fetch failed, gives null
        // instead of a wrapper.
        PortletDescription desc = getPortletDescription(handle);
        if (desc != null) {
            return new ProducerOfferedPortlet(desc);
        } else {
            return null;
        }

    }

    /**
     * Retrieve the producer Service Description.
     * 
     * @return The Service Description for the application
     * @throws WSRPException 
     */
    protected ServiceDescription getServiceDescription()
            throws WSRPException {    	
        // May be served from the shared cache without contacting the producer; no refresh is
        // forced here.
        return producer.getServiceDescription();
    }

    /**
     * Sets the producer type.
     * 
     * @param type
     */
    public void setProducerType(int type) {
        producerType = type;
    }

    /**
     * Retrieves the producer type.
     * 
     * @return the producer type as an int
     */
    public int getProducerType() {
        return producerType;
    }

    /**
     * Allows a SPI client to obtain the user categories of the application.
     *
     * @return Set of UserCategorie objects
     * @throws WSRPException
     */
	public Set getUserCategories()
    throws WSRPException {
		// Returns a new HashSet of the producer's user category descriptions, or the shared empty
		// set when the producer lists none; categories that are equal collapse into one entry.
		ItemDescription[] categories = producer.getServiceDescription().getUserCategoryDescriptions();
		return (categories != null) ?
			new HashSet(Collections.unmodifiableList(Arrays.asList(categories))) : Collections.EMPTY_SET;
	}

	public String getID() {
        return this.uid;
    }

    /**
     * Name and title are the same field, so renaming through setTitle changes both.
     */
    public String getName() {
        return this.applicationTitle;
    }

    public String getTitle() {
        return this.applicationTitle;
    }

    public String getDescription() {
        return this.applicationDescription;
    }

    public void setDescription(String newValue) {
        this.applicationDescription = newValue;
    }

    public Date getCreatedDate() {
        return this.createdDate;
    }

    /**
     * This method will allow both for the destruction of the application and immediate
     * void of all remote connections pursuant to the defined protocol.  All
     * consumed component portlet types and portlets are destroyed, and the entire
     * application is 'logged off and off' from the producer if necessary
     * @throws PortletResourceNotFoundException 
     * 
     */
    public void delete() throws PortletPersistenceException,
            PortletResourceNotFoundException {
        // Deletion goes through the application manager instead of calling deleteImpl directly.
        WsrpPortletApplicationManagerSpiImpl.getInstance()
                .deleteWsrpPortletApplication(this);
    }

    /**
     * Allows SPI lient to obtain the current state of the Poptlet Provider.
     * 
     * @return PortletAvailability
     */
    public PortletAvailability getPortletAvailability() {
        // Reflects the last probe or producer call that changed it; no new check is made here.
        return availability;
    }

    protected void setAvailability(PortletAvailability state) {
        this.availability = state;
    }

    /**
     * This allows a SPI client to retrieve the current Portlet
     * Provider for the application.
     * 
     * @return Current portlet provider for the appliction.
     */
    public PortletServiceProvider getPortletServiceProvider() {
        // Every instance reports the same static WSRP provider.
        return WsrpPortletManager.PROVIDER;
    }

    /************************ WSRPApplicationSPI methods *************************/

    public String getUID() {
        return this.uid;
    }

    public String getUIDType() {
        // The same constant for every instance, unlike getUID which varies.
        return TYPE;
    }

    public CookieProtocol getCookieInit() {
        return this.cookieInit;
    }

    /**
     * SPI implmentation for external API to obtain a state flag as to whether
     * the application has builder applciations
     * 
     * @return True if yes, false if not
     */
    public boolean hasBuilderApplications() {

        // builder applications are in custom categories,
        // therefore must actually go through list to find out
        try {
            // Builder categories are derived from the offered portlets, so this may fetch the
            // service description; any exception, checked or not, is reported as false.
            return (this.producer.getBuilderCategories().isEmpty()) ? false
                    : true;
        } catch (Exception e) {
            return false;
        }
    }


    protected Iterator getBuilderApplications(String sortOn,
            boolean sortAscending, Collection search) throws WSRPException {
        // Only producers typed VAB expose builder applications; every other type gets an empty
        // iterator whatever the search.
        if (this.producerType == PRODUCER_TYPE_VAB) {
            Set builderApps = this.producer.getBuilderCategories();
            // A null search collection is replaced with an empty list so the filtered iterator
            // always receives a collection.
            return new BuilderApplicationIterator(this, sortOn, sortAscending,
                    (search != null) ? search : new ArrayList(), builderApps);
        } else {
            return Collections.EMPTY_SET.iterator();
        }
    }

    // returns all offered Portlets after resolution of search
    protected Iterator getOfferedPortlets(String sortBy, boolean sortAsc,
            Collection searchFilters) throws WSRPException {

        // Checks the description's raw offered portlet array before using the producer's cached
        // set; a null array gives an empty iterator.
        if (this.getServiceDescription().getOfferedPortlets() != null) {
            Set offeredPortlets = this.producer.getOfferedPortlets();
            return new OfferedPortletIterator(this, sortBy, sortAsc,
                    (searchFilters != null) ? searchFilters : new ArrayList(),
                    offeredPortlets);
        } else {
            return Collections.EMPTY_SET.iterator();
        }
    }

    /*************************** Persistence Methods ******************************/

    private WsrpPortletApplicationSpiImpl insertIntoDB()
            throws PortletPersistenceException {
        // Inserts the application row and its registration properties inside one transaction begun
        // here and ended in the finally block. An integrity constraint violation is rethrown
        // without marking the transaction corrupt, while any other SQL error marks it corrupt
        // first. A timeout is only wrapped.
        TransactionManager tm = TransactionManager.getInstance();
        Transaction tx = tm.getTransaction();
        tx.begin();
        Connection c = null;
        PreparedStatement ppstmt = null;
        try {
            c = tx.getConnection();
            if (c == null) {
                throw new PortletPersistenceException(
                        "retrieved a null connection from the transaction. cannot go to the database.");
            }
            ppstmt = c
                    .prepareStatement(DBDictionary.CREATE_WSRP_PORTLET_APPLICATION);
            // Fills parameters 1 to 9 in the column order of CREATE_WSRP_PORTLET_APPLICATION.
            setSharedStoreFields(ppstmt);
            ppstmt.executeUpdate();

            // Store Registration Properties if exist
            storeRegistrationProperties(tx);
        } catch (SQLException sqlE) {
            if (!DBManagerUtils.isIntegrityConstraintViolation(sqlE
                    .getSQLState())) {
                tx.setToCorrupt();
            }
            throw new PortletPersistenceException(sqlE);
        } catch (TimeoutException e) {
            throw new PortletPersistenceException(e);
        } finally {
            try {
                if (ppstmt != null) {
                    ppstmt.close();
                }
            } catch (SQLException e2) {
                WsrpPortletApplicationSpiImpl.LOG.warning(e2);
            }
            tx.end();
        }
        return this;
    }

    /**
     * Writes one WsrpRegistrationProperties row per setting in map order, reusing one statement
     * from the caller's transaction; it neither begins nor ends the transaction. Each row gets a
     * fresh unique ID. The datatype is stored as namespace, colon and local name. The value is
     * streamed as characters, so a null value throws NullPointerException when its reader is
     * built.
     */
    private void storeRegistrationProperties(final Transaction tx) throws SQLException, TimeoutException {
        PreparedStatement ppstmt = null;
        try {
            Connection conn = tx.getConnection();
            ppstmt = conn.prepareStatement(DBDictionary.INSERT_REGISTRATION_PROPERTIES);
            for (Iterator it = registrationPropertySettings.values().iterator(); it.hasNext();) {
                // A new unique ID is bound for every row before the setting is read, so no two
                // property rows share a key.
                ppstmt.setString(1, UniqueIDFactory.makeUID());
                RegistrationPropertySetting setting = (RegistrationPropertySetting) it
                        .next();
                RegistrationPropertyDescriptor descriptor = setting
                        .getDescriptor();
               	ppstmt.setString(2, this.getUID());
               	ppstmt.setString(3, descriptor.getID());
                String qNameString = null;
                try {
                    // A descriptor whose datatype cannot be resolved throws
                    // UnknownDataTypeException carrying the unresolved QName, which is stored in
                    // the same format so the round trip still works.
                    XSDatatype xsd = descriptor.getDataType();
                    StringBuffer qNameBuf = new StringBuffer(xsd.getNamespaceUri());
                    qNameBuf.append(WsrpPortletApplicationSpiImpl.XML_NAMESPACE_DELIMETER);
                    qNameBuf.append(xsd.getName());
                    qNameString = qNameBuf.toString();
                } catch (UnknownDataTypeException e) {
                    QName qName = e.getUknownDataType();
                    StringBuffer qNameBuf = new StringBuffer(qName.getNamespaceURI());
                    qNameBuf.append(WsrpPortletApplicationSpiImpl.XML_NAMESPACE_DELIMETER);
                    qNameBuf.append(qName.getLocalPart());
                    qNameString = qNameBuf.toString();
                }
                ppstmt.setString(4, qNameString);
                ppstmt.setString(5, descriptor.getTitle());
                ppstmt.setString(6, descriptor.getHint());
                String value = setting.getValue();
                StringReader reader = new StringReader(value);
                // The length passed is the string length in characters, matching the StringReader
                // given to the driver.
                ppstmt.setCharacterStream(7, reader, value.length());
                // The sort index is stored so the retrieval query can return properties in their
                // original order.
                ppstmt.setInt(8, descriptor.getSortIndex());
                ppstmt.execute();
            }
        } finally {
            try {
                if (ppstmt != null) {
                    ppstmt.close();
                }
            } catch (SQLException e) {
                StringBuffer buf = new StringBuffer("Failed to close statement in finally clause");
                LOG.error(buf.toString(), e);
            }
        }
    }

    /**
     * Rewrites every stored application column from the in-memory fields. Registration properties
     * are left untouched; they are only written on insert and by setRegistrationProperties. Errors
     * are handled as in insertIntoDB.
     */
    public WsrpPortletApplicationSpiImpl saveImpl()
            throws PortletPersistenceException,
            MissingRegistrationParametersException, PortletException {
        TransactionManager tm = TransactionManager.getInstance();
        Transaction tx = tm.getTransaction();
        tx.begin();
        Connection c = null;
        PreparedStatement ppstmt = null;
        try {
            c = tx.getConnection();
            if (c == null) {
                throw new PortletPersistenceException(
                        "retrieved a null connection from the transaction. cannot go to the database.");
            }
            ppstmt = c
                    .prepareStatement(DBDictionary.UPDATE_WSRP_PORTLET_APPLICATION);
            setSharedStoreFields(ppstmt);
            // Parameter 10 is the WHERE key; parameter 1 rewrites the same uid, so the row keeps
            // its identity.
            ppstmt.setString(10, uid);
            ppstmt.executeUpdate();

            // do not store registration properties

        } catch (SQLException sqlE) {
            if (!DBManagerUtils.isIntegrityConstraintViolation(sqlE
                    .getSQLState())) {
                tx.setToCorrupt();
            }
            throw new PortletPersistenceException(sqlE);
        } catch (TimeoutException e) {
            throw new PortletPersistenceException(e);
        } finally {
            try {
                if (ppstmt != null) {
                    ppstmt.close();
                }
            } catch (SQLException e2) {
                WsrpPortletApplicationSpiImpl.LOG.warning(e2);
            }
            tx.end();
        }
        return this;
    }

    /**
     * Binds parameters 1 to 9 shared by the insert and update statements, whose column lists use
     * the same order. A null description or friendly ID is written as SQL NULL. The endpoints
     * object, including its registration state, is serialized into the binary column.
     */
    private void setSharedStoreFields(PreparedStatement ppstmt)
            throws SQLException {
        ppstmt.setString(1, uid);
        ppstmt.setString(2, applicationTitle);
        ppstmt.setString(3, registrationHandle);
        ppstmt.setInt(4, producerType);
        if (applicationDescription == null) {
            ppstmt.setNull(5, Types.VARCHAR);
        } else {
            ppstmt.setString(5, applicationDescription);
        }
        if (friendlyID == null) {
            ppstmt.setNull(6, Types.VARCHAR);
        } else {
            ppstmt.setString(6, friendlyID);
        }
        ppstmt.setString(7, cookieInit.toString());
        ppstmt.setTimestamp(8, new Timestamp(createdDate.getTime()));
        // The whole ProducerData is serialized on each save, so endpoint or registration state
        // changes made only in memory are persisted here.
        byte[] data = SerializationUtils
                .getSerializedObjectData(this.endpoints);
        ppstmt.setBinaryStream(9, new ByteArrayInputStream(data), data.length);
    }

    /**
     * Deletes in a fixed order. First each portlet type of the application is deleted through the
     * standard portlet type API, outside this transaction. Next the registration properties and
     * the application row are removed in one transaction. Deregistration with the producer runs
     * last, after the transaction has ended. A type that cannot be found is logged and skipped.
     */
    public void deleteImpl() throws PortletPersistenceException {

        // Delete any portlet types for app
        Iterator it = getPortletTypeIDsFromDB().iterator();
        WsrpPortletTypeManagerSpiImpl typeManager = WsrpPortletTypeManagerSpiImpl
                .getInstance();
        while (it.hasNext()) {
            PortletTypeSpi spi;
            try {
                // Type IDs come from the database, not from a cache, and each is deleted through
                // StandardPortletType so its own cleanup runs.
                spi = typeManager.getPortletType((String) it.next());
                StandardPortletType.getPortletType(spi).delete();
            } catch (PortletResourceNotFoundException e) {
                LOG.error(e);
            }
        }

        TransactionManager tm = TransactionManager.getInstance();
        Transaction tx = tm.getTransaction();
        tx.begin();
        Connection c = null;
        PreparedStatement ppstmt = null;
        try {
            // Child property rows are removed first, inside the same transaction as the
            // application row.
            deleteRegistrationPropeties(tx);
            c = tx.getConnection();
            if (c == null) {
                throw new PortletPersistenceException(
                        "retrieved a null connection from the transaction. cannot go to the database.");
            }
            ppstmt = c
                    .prepareStatement(DBDictionary.DELETE_WSRP_PORTLET_APPLICATION);
            ppstmt.setString(1, this.uid);
            ppstmt.executeUpdate();
            ppstmt.close();
        } catch (SQLException sqlE) {
            if (!DBManagerUtils.isIntegrityConstraintViolation(sqlE
                    .getSQLState())) {
                tx.setToCorrupt();
            } else {
                // Unlike insert and update, an integrity constraint violation here marks the
                // transaction for rollback, while other SQL errors mark it corrupt; a timeout also
                // rolls back.
                tx.setToRollback();
            }
            throw new PortletPersistenceException(sqlE);
        } catch (TimeoutException e) {
            tx.setToRollback();
            throw new PortletPersistenceException(e);
        } finally {
            try {
                if (ppstmt != null) {
                    ppstmt.close();
                }
            } catch (SQLException e2) {
                WsrpPortletApplicationSpiImpl.LOG.warning(e2);
            }
            tx.end();
        }
        try {
            // Deregistration happens only if the database work did not throw; with no registration
            // context it does nothing.
            this.producer.deregister();
        } catch (WSRPException e) {
            // A 1108 error caused by a RemoteException is reported as a failed producer operation,
            // matching handleWsrpException; every other error is wrapped directly.
            LOG.debug("WsrpPortletApplicationSpiImpl.deleteImpl: Error deregistering consumer", e);        	
        	Throwable t = e.getNestedThrowable();
        	if (e.getErrorCode() == 1108 &&
        			t instanceof RemoteException) {
        		 throw new PortletPersistenceException(new ProducerOperationFailedException((RemoteException)t));
        	} else {
        		throw new PortletPersistenceException(e);
        	}
        }
    }

    /**
     * Finds the owning application of a portlet type by reading its application uid from
     * WsrpPortletTypes and resolving that uid through the application manager; no row gives
     * PortletResourceNotFoundException.
     */
    public static WsrpPortletApplicationSpiImpl getWsrpPortletApplicationForType(
            WsrpPortletTypeSpiImpl type)
            throws PortletResourceNotFoundException,
            PortletPersistenceException {
        TransactionManager tm = TransactionManager.getInstance();
        Transaction tx = tm.getTransaction();
        tx.begin();
        Connection c = null;
        PreparedStatement ppstmt = null;

        try {
            c = tx.getConnection();
            ppstmt = c
                    .prepareStatement(DBDictionary.RETRIEVE_WSRP_PORTLET_APPLICATION_UID_FOR_TYPE);
            ppstmt.setString(1, type.getID());
            ResultSet rset = ppstmt.executeQuery();
            if (rset.next()) {
                return (WsrpPortletApplicationSpiImpl) WsrpPortletApplicationManagerSpiImpl
                        .getInstance().getPortletApplicationSpi(
                                rset.getString(1));
            } else {
                throw new PortletResourceNotFoundException(
                        "No application could be located for type");
            }
        } catch (SQLException e) {
            throw new PortletPersistenceException(e);
        } catch (TimeoutException e) {
            // A timeout here is reported as not found, while SQL errors become persistence
            // exceptions.
            throw new PortletResourceNotFoundException(e);
        } finally {
            try {
                if (ppstmt != null) {
                    ppstmt.close();
                }
            } catch (SQLException e2) {
                WsrpPortletApplicationSpiImpl.LOG.warning(e2);
            }
            tx.end();
        }
    }

    /**
     * Loads one application by uid, title or friendly ID, chosen by IDType. A null ID throws
     * NullPointerException before any transaction begins. No matching row gives
     * PortletResourceNotFoundException. SQL, timeout, I/O and portlet errors are all wrapped as
     * PortletPersistenceException.
     */
    protected static WsrpPortletApplicationSpiImpl getWsrpPortletApplication(
            String ID, int IDType) throws PortletPersistenceException,
            PortletResourceNotFoundException {
        if (ID == null) {
            throw new NullPointerException(
                    "WsrpPortletApplicationSpiImpl.getWsrpPortletApplicationByID(ID=NULL){}");
        }
        TransactionManager tm = TransactionManager.getInstance();
        Transaction tx = tm.getTransaction();
        tx.begin();

        Connection c = null;
        PreparedStatement ppstmt = null;
        ResultSet rs = null;
        try {
            c = tx.getConnection();
            if (c == null) {
                throw new PortletPersistenceException(
                        "retrieved a null connection from the transaction. cannot go to the database.");
            }
            // The switch only picks the statement text; each query takes the ID as its single
            // parameter.
            switch (IDType) {
            case IDTYPE_UID:
                ppstmt = c
                        .prepareStatement(DBDictionary.RETRIEVE_WSRP_PORTLET_APPLICATION_BY_UID);
                break;
            case IDTYPE_NAME:
                ppstmt = c
                        .prepareStatement(DBDictionary.RETRIEVE_WSRP_PORTLET_APPLICATION_BY_NAME);
                break;
            case IDTYPE_FRIENDLY_ID:
                ppstmt = c
                        .prepareStatement(DBDictionary.RETRIEVE_WSRP_PORTLET_APPLICATION_BY_FRIENDLY_ID);
                break;
            default:
                throw new IllegalArgumentException(
                        "WsrpPortletApplicationSpiImpl.getWsrpPortletApplication(ID,IDType!= UID, name, friendlyID){}");
            }

            ppstmt.setString(1, ID);
            rs = ppstmt.executeQuery();

            // The builder consumes the result set and, through the protected constructor, probes
            // each loaded application's endpoint.
            WsrpPortletApplicationSpiImpl app = WsrpPortletApplicationSpiImpl
                    .buildWsrpPortletApplication(rs);
            if (app == null) {
                throw new PortletResourceNotFoundException(
                        "wsrp portlet application with ID= " + ID
                                + "cannot be found in the database");
            }
            return app;
        } catch (SQLException sqlE) {
            throw new PortletPersistenceException(sqlE);
        } catch (TimeoutException e) {
            throw new PortletPersistenceException(e);
        } catch (IOException e) {
            throw new PortletPersistenceException(e);
        } catch (PortletException e) {
            throw new PortletPersistenceException(e);
        } finally {
            try {
                if (ppstmt != null) {
                    ppstmt.close();
                }
            } catch (SQLException e2) {
                WsrpPortletApplicationSpiImpl.LOG.warning(e2);
            }
            tx.end();
        }
    }

    public static WsrpPortletApplicationSpiImpl getWsrpPortletApplicationByFriendlyID(
            String friendlyID) throws PortletResourceNotFoundException,
            PortletPersistenceException {
        // Unlike the general lookup, a null friendly ID here throws IllegalArgumentException
        // instead of NullPointerException.
        if (friendlyID == null) {
            throw new IllegalArgumentException(
                    "WsrpPortletApplicationSpiImpl.getWsrpPortletApplicationByFriendlyID(friendlyID=null)");
        }
        return getWsrpPortletApplication(friendlyID, IDTYPE_FRIENDLY_ID);
    }

    /**
     * Turns result rows into instances. Every row builds a new application, including its endpoint
     * probe and a separate query for its registration properties, but only the last one is
     * returned. No rows gives null, which callers turn into a not-found error.
     */
    private static WsrpPortletApplicationSpiImpl buildWsrpPortletApplication(
            ResultSet rs) throws SQLException, TimeoutException, IOException,
            PortletResourceNotFoundException, PortletException {
        // Column values are held in locals and overwritten on each row, so with several matching
        // rows, such as a title shared by two applications, the last row wins.
        String title = null, registrationHandle = null, description = null, friendlyID = null, ID = null;
        int stateType = 0;
        ProducerData data = null;

        WsrpPortletApplicationSpiImpl spi = null;
        while (rs.next()) {
            ID = rs.getString(DBDictionary.TABLE_WSRP_PORTLET_APPLICATIONS_COLUMN_UID);
            title = rs.getString(DBDictionary.TABLE_WSRP_PORTLET_APPLICATIONS_COLUMN_TITLE);
            registrationHandle = rs
                    .getString(DBDictionary.TABLE_WSRP_PORTLET_APPLICATIONS_COLUMN_REGISTRATION_HANDLE);
            stateType = rs.getInt(DBDictionary.TABLE_WSRP_PORTLET_APPLICATIONS_COLUMN_TYPE);
            description = rs.getString(DBDictionary.TABLE_WSRP_PORTLET_APPLICATIONS_COLUMN_DESCRIPTION);
            friendlyID = rs.getString(DBDictionary.TABLE_WSRP_PORTLET_APPLICATIONS_COLUMN_FRIENDLY_ID);
            String cook = rs.getString(DBDictionary.TABLE_WSRP_PORTLET_APPLICATIONS_COLUMN_COOKIE_INIT);
            Timestamp created = rs.getTimestamp(DBDictionary.TABLE_WSRP_PORTLET_APPLICATIONS_COLUMN_CREATED_DATE);
            byte[] prodData = null;
            // The producer data column is read fully into memory via InputData before being
            // deserialized.
            InputStream is = rs.getBinaryStream(DBDictionary.TABLE_WSRP_PORTLET_APPLICATIONS_COLUMN_DATA);
            if (is != null) {
                InputData inputData = InputData.getInputData(is);
                if (inputData != null) {
                    prodData = inputData.getData();
                }
            }
            ByteArrayInputStream serializedD = new ByteArrayInputStream(
                    prodData);
            try {
                ObjectInputStream dataInputStream = new ObjectInputStream(
                        serializedD);
                // Restores the serialized ProducerData, including the registration state that
                // WsrpProducer's constructor copies into its context.
                data = (ProducerData) dataInputStream.readObject();
                dataInputStream.close();
            } catch (ClassNotFoundException e) {
                // do nothing, should not happen
            }
            // retrieve any current properties
            List regProperties = retrieveRegistrationPropeties(ID);
           
            // The service description argument is null here, and a null cookie column becomes a
            // null cookie protocol instead of none.
            spi = new WsrpPortletApplicationSpiImpl(title, description,
                    registrationHandle, regProperties, stateType,
                    (cook != null) ? CookieProtocol.fromString(cook) : null,
                    null, data, friendlyID, ID, created);
        }

        return spi;
    }

    /**
     * Reads all stored settings for one application uid in its own transaction, in sort_index
     * order. Each row's qname is split back into a QName, and its character value is read fully.
     * The result is a RegistrationPropertyDescriptorImpl plus value pair. SQL and I/O errors mark
     * the transaction corrupt and are rethrown.
     */
    private static List retrieveRegistrationPropeties(String uID)
            throws SQLException, TimeoutException, IOException {
        List regProperties = new LinkedList();
        TransactionManager tm = TransactionManager.getInstance();
        Transaction tx = tm.getTransaction();
        tx.begin();
      
        PreparedStatement ppstmt = null;
        try {
            Connection conn = tx.getConnection();
            ppstmt = conn.prepareStatement(DBDictionary.RETRIEVE_REGISTRATION_PROPERTIES_BY_APPLICATION_UID);
            ppstmt.setString(1, uID);
            ResultSet rset = ppstmt.executeQuery();
            while (rset.next()) {
            	String ID = rset.getString(DBDictionary.TABLE_WSRP_REGISTRATION_PROPERTIES_COLUMN_ID);
                String qNameString = rset.getString(DBDictionary.TABLE_WSRP_REGISTRATION_PROPERTIES_COLUMN_QNAME);
                // Splits at the last colon, matching the storage format; a stored qname with no
                // colon gives index -1 and substring throws StringIndexOutOfBoundsException.
                int index = qNameString.lastIndexOf(WsrpPortletApplicationSpiImpl.XML_NAMESPACE_DELIMETER);
                QName qName = new QName(qNameString.substring(0,index), qNameString.substring(index+1));
                String title = rset.getString(DBDictionary.TABLE_WSRP_REGISTRATION_PROPERTIES_COLUMN_TITLE);
                String hint = rset.getString(DBDictionary.TABLE_WSRP_REGISTRATION_PROPERTIES_COLUMN_HINT);
                int sortIndex = rset.getInt(DBDictionary.TABLE_WSRP_REGISTRATION_PROPERTIES_COLUMN_SORT_INDEX);
                Reader r = rset.getCharacterStream(DBDictionary.TABLE_WSRP_REGISTRATION_PROPERTIES_COLUMN_VALUE);
                StringBuffer buf = new StringBuffer();
                char[] chars = new char[1024];
                // Reads the value 1024 characters at a time until the reader returns -1, so values
                // of any length are rebuilt whole.
                int read = r.read(chars);
                while (read != -1) {
                    buf.append(chars, 0, read);
                    read = r.read(chars);
                }
                String stringValue = buf.toString();
                RegistrationPropertyDescriptorImpl descriptor = new RegistrationPropertyDescriptorImpl(ID, title, hint, qName, sortIndex);
                regProperties.add(new RegistrationPropertySetting(descriptor, stringValue));
            }
        } catch (SQLException e) {
            tx.setToCorrupt();
            throw e;
        } catch (IOException e) {
            tx.setToCorrupt();
            throw e;
        } finally {
            if (ppstmt != null) {
                ppstmt.close();
            }
            tx.end();
        }
        return regProperties;
    }

    /**
     * Deletes every stored property row for this uid using the caller's transaction, which it
     * neither begins nor ends.
     */
    private void deleteRegistrationPropeties(final Transaction tx) throws SQLException, TimeoutException {
        PreparedStatement ppstmt = null;
        try {
            Connection conn = tx.getConnection();
            ppstmt = conn.prepareStatement(DBDictionary.DELETE_WSRP_REGISTRATION_PROPERTIES_BY_APPLICATION_UID);
            ppstmt.setString(1, this.getUID());
            ppstmt.executeUpdate();
        } finally {
            try {
                if (ppstmt != null) {
                    ppstmt.close();
                }
            } catch (SQLException e) {
                StringBuffer buf = new StringBuffer("Failed to close statement in finally clause");
                LOG.error(buf.toString(), e);
            }
        }
    }

    /**
     * Returns the uids of all portlet types of this application, visible or not; any failure is
     * logged and whatever was collected so far is returned, possibly an empty set.
     */
    private Set getPortletTypeIDsFromDB() {
        Set types = new HashSet();
        Transaction tx = null;
        PreparedStatement ppstmt = null;
        ResultSet rset = null;
        try {
            TransactionManager tm = TransactionManager.getInstance();
            tx = tm.getTransaction();
            tx.begin();
            Connection conn = tx.getConnection();
            ppstmt = conn
                    .prepareStatement(DBDictionary.RETRIEVE_WSRP_PORTLET_TYPE_IDS_FOR_APPLICATION);
            ppstmt.setString(1, this.uid);
            rset = ppstmt.executeQuery();
            // Results go into a set, so duplicate uids in the table appear once.
            while (rset.next()) {
                types.add(rset
                        .getString("wsrp_portlet_type_uid"));
            }
        } catch (Exception e) {
            LOG.warning(e);
        } finally {
            try {
                if (ppstmt != null) {
                    ppstmt.close();
                }
            } catch (SQLException e) {
                LOG.error(e);
            }
            tx.end();
        }
        return types;
    }

    /**
     * Counts only portlet types with visible=1, unlike getPortletTypeIDsFromDB which returns all
     * of them; any failure logs a warning and returns 0.
     */
    private int getPortletTypeCountFromDB() {
        int count = 0;
        Transaction tx = null;
        PreparedStatement ppstmt = null;
        ResultSet typeCount = null;
        try {
            TransactionManager tm = TransactionManager.getInstance();
            tx = tm.getTransaction();
            tx.begin();
            Connection conn = tx.getConnection();
            ppstmt = conn
                    .prepareStatement(DBDictionary.COUNT_VISIBLE_WSRP_PORTLET_TYPES_FOR_APPLICATION);
            ppstmt.setString(1, this.uid);
            typeCount = ppstmt.executeQuery();
            while (typeCount.next()) {
                count = typeCount.getInt(1);
            }
        } catch (Exception e) {
            LOG.warning(e);
        } finally {
            try {
                if (ppstmt != null) {
                    ppstmt.close();
                }
            } catch (SQLException e) {
                LOG.error(e);
            }
            tx.end();
        }
        return count;
    }

    /**
     * Allows a consumer to retrieve the portlet types consumed from the
     * remote producer.
     *
     * @param searchProperty
     *            not used
     * @return An iterator of portlet types
     */
    public Iterator getPortletTypes(int searchProperty) {
        // The searchProperty argument is ignored; the iterator loads each type lazily from the
        // snapshot of IDs taken here.
        Set set = this.getPortletTypeIDsFromDB();
        return new WsrpPortletTypeIterator(this, this, Collections
                .unmodifiableList(Arrays.asList(set.toArray())));
    }

    /**
     * Counts visible types only, so it can be lower than the number of types getPortletTypes
     * yields.
     */
    public int getConsumedTypeCount() {
        return this.getPortletTypeCountFromDB();
    }

    /**
     * Sums per-type portlet counts over all types, visible or not, with one query and transaction
     * per type. Example: types with 3 and 0 portlets give 3.
     */
    public int getConsumedInstanceCount() {
        int numPortlets = 0;
        for (final Iterator it = getPortletTypeIDsFromDB().iterator(); it
                .hasNext();) {
            numPortlets += getInstanceCountForType((String) it.next());
        }
        return numPortlets;
    }

    /**
     * Returns the COUNT(*) for one type uid, or 0 if the query fails, logging the error.
     */
    private int getInstanceCountForType(String typeUid) {
        TransactionManager tm = TransactionManager.getInstance();
        Transaction tx = tm.getTransaction();
        tx.begin();
        PreparedStatement ppstmt = null;
        ResultSet rset = null;
        int count = 0;
        try {
            Connection conn = tx.getConnection();
            ppstmt = conn
                    .prepareStatement(DBDictionary.GET_PORTLET_COUNT_BY_TYPE_UID);
            ppstmt.setString(1, typeUid);
            rset = ppstmt.executeQuery();
            while (rset.next()) {
                count = rset.getInt(1);
            }
        } catch (Exception e) {
            LOG.error(e);
        } finally {
            try {
                if (ppstmt != null) {
                    ppstmt.close();
                }
            } catch (SQLException e2) {
                WsrpPortletApplicationSpiImpl.LOG.warning(e2);
            }
            tx.end();
        }
        return count;
    }

    /**
     * Returns the description value of the first user category whose item name equals
     * categoryName, or null when none matches; producer failures propagate as WSRPException.
     */
    public String getUserCategoryDescription(String categoryName)
            throws WSRPException {
        String desc = null;
        Set cats = this.getUserCategories();
        for (Iterator it = cats.iterator(); it.hasNext();) {
            ItemDescription item = (ItemDescription) it.next();
            if (item.getItemName().equals(categoryName)) {
                desc = item.getDescription().getValue();
                break;
            }
        }
        return desc;
    }

    /**
     * Changes the title, and therefore getName, only in memory until saveImpl runs.
     */
    public void setTitle(String newTitle) {
        applicationTitle = newTitle;
    }


    /**
     * Allows a WSRPPortlet to obtain an up to date availabilty.  Existance is confirmed
     * By Producer interaction, failures due to producer connections will be inter
     * preeted as unavailable.
     *
     * @return the availability of the remote portlet
     * @throws PortletException
     */
    PortletAvailability getRemotePortletAvailability(String handle)
            throws PortletException {
        // Existence is checked against retrieveServiceDescription, which skips the shared cache
        // but honours the short refresh window; a missing handle gives temporary unavailability,
        // and a RemoteException becomes PortletException.
        PortletAvailability state = null;
        if (this.producer.remotePortletExists(handle)) {
            state = new PortletAvailability();
        } else {
            state = new PortletAvailability(
                    PortletUnavailabilityReason.TEMPORARY);
        }
        return state;
    }

    /**
     * <p>
     * This method allows managed objects to take control of updating their own
     * availability.
     * </p>
     *
     * @return an WSRPPortlotAvailabilityAgent implementation used to identify and update portlet availability
     *         if avialability is managed.
     * @see WSRPPortletAvailabilityAgent
     */
    public WSRPPortletAvailabilityAgent getPortletAvailabilityAgent() {
        // Each call makes a new agent, so the service description it fetches and its failure flag
        // last only as long as that agent is used.
        return new WSRPPortletAvailabilityAgentImpl();
    }

    /**
     * Allows a WSRPPortletApplication to reregister with the producer with either different information
     * or with aleternative methods.
     * 
     * @param registrationProperties
     *            The new registration data
     * @throws MissingRegistrationParametersException
     *             Thrown if required paremeters are missing
     * @throws ProducerOperationFailedException
     *             General WSRP exception reguarding inability to perform
     *             operation on given WSRP servrer
     * @throws PortletPersistenceException
     *             Thrown by an interaction with the application store
     */
    public void setRegistrationProperties(Collection registrationProperties)
            throws MissingRegistrationParametersException,
            ProducerOperationFailedException,
            ProducerNotReachableException, PortletPersistenceException,
            InvalidRegistrationException
    {
        // Changes registration in a fixed order. The producer is updated first, and any producer
        // error is turned by handleWsrpException into an exception before the database is touched.
        // Then, in one transaction, the stored properties are deleted and the new ones written. If
        // that fails, the in-memory settings are restored and the producer is asked to revert to
        // them.
        if (registrationProperties == null) {
            throw new IllegalArgumentException("newRegistrationPropertySettings cannot be null");
        }
        try {
            // Password settings in the given collection may be digested in place by the producer
            // wrapper before they are sent and stored.
            this.producer.modifyRegistration(registrationProperties);
        } catch (WSRPException e) {
            handleWsrpException(e);
        }
        // The previous map is kept so both memory and the producer can be put back if storing
        // fails.
        LinkedHashMap originalSettings = registrationPropertySettings;
        TransactionManager tm = TransactionManager.getInstance();
        Transaction tx = tm.getTransaction();
        tx.begin();
        try {
            deleteRegistrationPropeties(tx);
            // The field must be replaced before storeRegistrationProperties runs, because that
            // method reads the field instead of taking a parameter.
            registrationPropertySettings =  getRegistrationPropertyMap(registrationProperties);
            storeRegistrationProperties(tx);
        } catch (SQLException sqlE) {
            registrationPropertySettings = originalSettings;
            if (!DBManagerUtils.isIntegrityConstraintViolation(sqlE.getSQLState())) {
                tx.setToCorrupt();
            } else {
                tx.setToRollback();
            }
            try {
                // Reverts the producer to the previous settings; a failure is only logged, so
                // producer and database can then disagree until the next change.
                this.producer.modifyRegistration(registrationPropertySettings.values());
            } catch (WSRPException e) {
                StringBuffer buf = new StringBuffer("Failed to modify registration back to original settings ");
                buf.append("after persistent of new settings failed. {");
                buf.append(this.getUID());
                buf.append(", ");
                buf.append(this.getTitle());
                buf.append("}");
                LOG.error(buf.toString(), e);
            }
            throw new PortletPersistenceException(sqlE);
        } catch (TimeoutException e) {
            registrationPropertySettings = originalSettings;
            tx.setToRollback();
            try {
                this.producer.modifyRegistration(registrationPropertySettings.values());
            } catch (WSRPException e1) {
                StringBuffer buf = new StringBuffer("Failed to modify registration back to original settings ");
                buf.append("after persistent of new settings failed. {");
                buf.append(this.getUID());
                buf.append(", ");
                buf.append(this.getTitle());
                buf.append("}");
                LOG.error(buf.toString(), e1);
            }
            throw new PortletPersistenceException(e);
        } finally {
            tx.end();
        }
    }

    /**
     * Unknown IDs throw IllegalArgumentException. The caller gets a clone, so changes to it do not
     * alter the stored map. If cloning fails, the live setting is returned instead.
     */
    public RegistrationPropertySetting getRegistrationProperty(String id) {
        if (!this.registrationPropertySettings.containsKey(id)) {
            throw new IllegalArgumentException("No property with name, " + id);
        }
        RegistrationPropertySetting originalSetting = (RegistrationPropertySetting) this.registrationPropertySettings.get(id);
        RegistrationPropertySetting setting = null;
        try {
            setting = (RegistrationPropertySetting) originalSetting.clone();
        } catch (CloneNotSupportedException e) {
            LOG.error("Failed to clone property", e);
            setting = originalSetting;
        }
        return setting;
    }

    public boolean containsRegistrationProperty(String id) {
        return this.registrationPropertySettings.containsKey(id);
    }

    /**
     * Returns clones in sort-index order; a clone failure is logged and the list stops at the
     * settings already copied.
     */
    public List getRegistrationProperties() {
        List returnList = new ArrayList(this.registrationPropertySettings.size());
        try {
            for (Iterator it = this.registrationPropertySettings.values().iterator(); it.hasNext();) {
                returnList.add(((RegistrationPropertySetting) it.next()).clone());
            }
        } catch (CloneNotSupportedException e) {
            LOG.error("Failed to clone registartion properties", e);
        }
        return returnList;
    }

    /***************** Iterators and List Generation Classes *******************/

    /**
     * List generator for the builder applications of this application
     * 
     */
    public final class BuilderApplicationLister implements ListGenerator,
            SearchFilterGenerator, SortSpecificationGenerator {

        /**
         * {@inheritDoc}
         */
        public PagedIterator getList(Collection orderSpecifications,
                Collection searchSpecifications, int rowsPerPage)
                throws ListGeneratorException {
            // Accepts at most one SortSpecification and lowercases its field name before
            // delegating; for example a field named SORT_BY_TITLE passes, while any other field
            // fails the title-only check in the overload below.
            String sortByProp = "sort_by_title";
            boolean sortAsc = true;
            // Two or more sort specifications are rejected outright instead of using only the
            // first.
            if (orderSpecifications != null && orderSpecifications.size() > 1) {
                throw new IllegalArgumentException(
                        "This ListGenerator implementation will only support a single sort specification.");
            } else if (orderSpecifications != null
                    && orderSpecifications.size() == 1) {
                Object sortSpec = orderSpecifications.iterator().next();
                if (sortSpec instanceof SortSpecification) {
                    sortByProp = ((SortSpecification) sortSpec).getFieldName()
                            .toLowerCase();
                    sortAsc = ((SortSpecification) sortSpec).isAscendingSort();
                } else {
                    throw new IllegalArgumentException(
                            "sortSpecifications argument to getList(Collection,Collection,int) must contain only SortSpecification objects.");
                }
            }
            return this.getList(sortByProp, sortAsc, searchSpecifications,
                    rowsPerPage);
        }

        /**
         * {@inheritDoc}
         */
        public PagedIterator getList(String sortBy, boolean ascending,
                Collection searchSpecifications, int rowsPerPage)
                throws ListGeneratorException {
            // Only title sorting is supported; a null sort field defaults to it, and any other
            // value throws IllegalArgumentException.
            sortBy = (sortBy != null) ? sortBy : "sort_by_title";
            if (!"sort_by_title".equals(sortBy)) {
                throw new IllegalArgumentException(
                        "WsrpBuilderApplicationManager:getList(String,boolean,Collection,int) will only support sorting on application title.");
            }
            searchSpecifications = (searchSpecifications != null) ? searchSpecifications
                    : new ArrayList();
            // Starts with an empty iterator so a producer failure still returns an empty paged
            // result and marks the application temporarily unavailable.
            Iterator it = Collections.EMPTY_SET.iterator();
            try {
                it = WsrpPortletApplicationSpiImpl.this
                        .getBuilderApplications(sortBy, ascending,
                                searchSpecifications);
            } catch (WSRPException e) {
                LOG.warning("Failed to retrieve Builder Applications", e);
                availability = new PortletAvailability(PortletUnavailabilityReason.TEMPORARY);
            }
            // Pages whatever iterator was obtained by rowsPerPage; the underlying builder
            // applications are already sorted and filtered.
            return new CollectionPagedIterator(it, rowsPerPage);
        }

        /**
         * {@inheritDoc}
         */
        public SearchFilter getSearchFilter(String searchValue,
                String searchField) {
            // The search field is ignored for builder applications; only the search value is used,
            // and it must not be null.
            if (searchValue == null) {
                throw new NullPointerException(
                        "WsrpBuilderApplicationLister.getSearchFilter(searchValue=NULL,searchProperty){}");
            }
            // disregards the search field
            return BuilderApplication.getSearchFilter(searchValue);
        }

        /**
         * {@inheritDoc}
         */
        public SortSpecification getSortSpecification(String sortBy,
                boolean ascending) {
            // Accepts only the title sort field, defaulting to it when null, the same rule as
            // getList.
            if (sortBy == null) {
                sortBy = "sort_by_title";
            }
            if (!sortBy.equals("sort_by_title")) {
                throw new IllegalArgumentException(
                        "WsrpBuilderApplicationLister:getList(String,boolean,Collection,int) will only support sorting on application title.");
            }
            return new SortSpecification(sortBy, ascending);
        }

    }
    /**
     * List generator for the portlets offered by the producer
     * 
     */
    public final class OfferedPortletLister implements ListGenerator,
            SearchFilterGenerator, SortSpecificationGenerator {

        /**
         * Same rules as the builder lister's collection overload: at most one SortSpecification,
         * with its field name lowercased.
         */
        public PagedIterator getList(Collection orderSpecifications,
                Collection searchSpecifications, int rowsPerPage)
                throws ListGeneratorException {
            String sortByProp = "sort_by_title";
            boolean sortAsc = true;
            if (orderSpecifications != null && orderSpecifications.size() > 1) {
                throw new IllegalArgumentException(
                        "This ListGenerator implementation will only support a single sort specification.");
            } else if (orderSpecifications != null
                    && orderSpecifications.size() == 1) {
                Object sortSpec = orderSpecifications.iterator().next();
                if (sortSpec instanceof SortSpecification) {
                    sortByProp = ((SortSpecification) sortSpec).getFieldName()
                            .toLowerCase();
                    sortAsc = ((SortSpecification) sortSpec).isAscendingSort();
                } else {
                    throw new IllegalArgumentException(
                            "sortSpecifications argument to getList(Collection,Collection,int) must contain only SortSpecification objects.");
                }
            }
            return this.getList(sortByProp, sortAsc, searchSpecifications,
                    rowsPerPage);
        }

        public PagedIterator getList(String sortBy, boolean ascending,
                Collection searchSpecifications, int rowsPerPage)
                throws ListGeneratorException {
            // Offered portlets also sort only by title; any other field is rejected before the
            // producer is contacted.
            sortBy = (sortBy != null) ? sortBy : "sort_by_title";
            if (!"sort_by_title".equals(sortBy)) {
                throw new IllegalArgumentException(
                        "OfferedPortletLister.getList(String,boolean,Collection,int) will only support sorting on title.");
            }
            searchSpecifications = (searchSpecifications != null) ? searchSpecifications
                    : new ArrayList();
            Iterator it = Collections.EMPTY_SET.iterator();
            try {
                it = WsrpPortletApplicationSpiImpl.this.getOfferedPortlets(
                        sortBy, ascending, searchSpecifications);
            } catch (WSRPException e) {
                LOG.warning("Failed to retrieve offered portlets", e);
                // A failed producer call leaves an empty result and marks the whole application
                // temporarily unavailable.
                availability = new PortletAvailability(PortletUnavailabilityReason.TEMPORARY);
            }
            return new CollectionPagedIterator(it, rowsPerPage);
        }

        /**
         * {@inheritDoc}
         */
        public SearchFilter getSearchFilter(String searchValue,
                String searchField) {
            if (searchValue == null) {
                throw new NullPointerException(
                        "OfferedPortletLister.getSearchFilter(searchValue=NULL,searchProperty){}");
            }
            // Unlike builder applications, the search field is passed on, so offered portlets can
            // be filtered by different fields.
            return ProducerOfferedPortlet.getSearchFilter(searchField,
                    searchValue);
        }

        /**
         * {@inheritDoc}
         */
        public SortSpecification getSortSpecification(String sortBy,
                boolean ascending) {
            if (sortBy == null) {
                sortBy = "sort_by_title";
            }
            if (!sortBy.equals("sort_by_title")) {
                throw new IllegalArgumentException(
                        "OfferedPortletLister:getSortSpecification(String,boolean) will only support sorting on name or title.");
            }
            return new SortSpecification(sortBy, ascending);
        }
    }

    /**
     * Sorts the offered portlets into a TreeSet with the requested comparator, then hands them out
     * one by one to the base class, which applies the search filters; portlets the comparator
     * judges equal collapse into one.
     */
    private static class OfferedPortletIterator extends
            AbstractFilteredIterator {

        private Iterator iterator;

        private final WsrpPortletApplicationSpiImpl owner;

        public OfferedPortletIterator(WsrpPortletApplicationSpiImpl owner,
                String sortBy, boolean sortAsc, Collection sFilters, Set set) {
            super(sFilters);
            this.owner = owner;
            TreeSet sorted = new TreeSet(ProducerOfferedPortlet.getComparator(
                    sortBy, sortAsc));
            // The whole set is sorted up front, so later changes to the producer's cached set do
            // not affect an iterator already created.
            sorted.addAll(set);
            iterator = sorted.iterator();
        }

        /**
         * Returns the next sorted portlet, or null once none remain.
         */
        protected Object next0() {
            if (this.iterator.hasNext()) {
                return (ProducerOfferedPortlet) iterator.next();
            } else {
                return null;
            }
        }

    }

    /**
     * Same sort-then-filter pattern as the offered portlet iterator, applied to builder
     * applications.
     */
    private static class BuilderApplicationIterator extends
            AbstractFilteredIterator {

        private Iterator iterator;

        private final WsrpPortletApplicationSpiImpl owner;

        public BuilderApplicationIterator(WsrpPortletApplicationSpiImpl owner,
                String sortBy, boolean sortAsc, Collection sFilters, Set set) {
            super(sFilters);
            this.owner = owner;
            // Builder applications comparing equal under the chosen comparator collapse in the
            // TreeSet.
            TreeSet sorted = new TreeSet(BuilderApplication.getComparator(
                    sortBy, sortAsc));
            sorted.addAll(set);
            iterator = sorted.iterator();
        }

        protected Object next0() {
            if (this.iterator.hasNext()) {
                return (BuilderApplication) iterator.next();
            } else {
                return null;
            }
        }

    }

    /**
     * Convenience iterator for portlet types
     * 
     */
    public static class WsrpPortletTypeIterator extends
            AbstractFilteredIterator {

        private Iterator iterator;

        private WsrpPortletApplicationSpiImpl app;

        private final WsrpPortletApplicationSpiImpl owner;

        /**
         * Walks a fixed list of portlet type uids and loads each type on demand; a null collection
         * throws IllegalArgumentException, and no search filters are passed to the base class.
         */
        public WsrpPortletTypeIterator(WsrpPortletApplicationSpiImpl owner,
                WsrpPortletApplicationSpiImpl app, Collection portletTypes) {
            this.owner = owner;
            if (portletTypes == null) {
                throw new IllegalArgumentException(
                        "WsrpPortletTypeIterator.WsrpPortletTypeIterator(portletTypes=NULL){}");
            }
            this.iterator = portletTypes.iterator();
            this.app = app;
        }

        protected Object next0() {
            if (this.iterator.hasNext()) {
                WsrpPortletTypeSpiImpl spi = null;
                try {
                    // Each step loads one type for this application by uid; any failure is logged
                    // and null is returned for that uid.
                    spi = WsrpPortletTypeSpiImpl.getWsrpPortletType(
                            (String) iterator.next(), app);
                } catch (Exception e) {
                    LOG.error(e);
                }
                return spi;
            } else {
                return null;
            }
        }

    }

    /**
     * Updates portlet and portlet type availability from one service description fetched on the
     * first call and reused afterwards. After the first failed fetch, later calls return without
     * changing anything.
     */
    private class WSRPPortletAvailabilityAgentImpl implements
            WSRPPortletAvailabilityAgent {

        private ServiceDescription serviceDescription;

        private boolean failedToLoadDescription = false;

        /**
         * {@inheritDoc}
         */
        public void updateAvailability(Portlet portlet) {
            // The argument must be a PortletInternal; portlets whose SPI is not a WSRP portlet SPI
            // are ignored, and WSRP portlets are judged through their portlet type.
            PortletSpi spi = ((PortletInternal) portlet).getPortletSpi();
            if (spi instanceof WsrpPortletSpiImpl) {
                WsrpPortletSpiImpl webPortletSpi = (WsrpPortletSpiImpl) spi;
                WsrpPortletTypeSpiImpl portletTypeSpi = (WsrpPortletTypeSpiImpl) webPortletSpi
                        .getPortletTypeSpi();
                updateTypeAvailability(portletTypeSpi);
            }
        }

        /**
         * {@inheritDoc}
         */
        public void updateAvailability(PortletType type) {
            // Non-WSRP portlet types are ignored; WSRP ones are checked against the producer's
            // offered portlets.
            PortletTypeSpi spi = ((PortletTypeInternal) type)
                    .getPortletTypeSpi();
            if (spi instanceof WsrpPortletTypeSpiImpl) {
                updateTypeAvailability((WsrpPortletTypeSpiImpl) spi);
            }
        }

        private void updateTypeAvailability(WsrpPortletTypeSpiImpl type) {
            // Once a fetch has failed, the agent stops contacting the producer and leaves
            // availability unchanged for the rest of its use.
            if (failedToLoadDescription) {
                return;
            }
            try {
                if (serviceDescription == null) {
                    // Goes straight to retrieveServiceDescription without forcing, so the shared
                    // cache is skipped but a recent snapshot within the refresh window is reused.
                    serviceDescription = producer.retrieveServiceDescription(false);
                }
                String handle = type.getRemotePortlet().getPortletKey()
                        .getPortletHandle();
                PortletDescription desc = producer.findPortletDescription(
                        handle, serviceDescription);
                // The type is available when the producer still offers a portlet with the same
                // handle, and temporarily unavailable otherwise.
                if (desc != null) {
                    type.setPortletAvailability(new PortletAvailability());
                } else {
                    type.setPortletAvailability(new PortletAvailability(
                            PortletUnavailabilityReason.TEMPORARY));
                }
            } catch (RemoteException e) {
                // The failure flag is set so each later type check in this agent returns at once
                // instead of retrying.
                LOG.error("Failed to update portlet availability.", e);
                // cache warnings
                failedToLoadDescription = true;
            } catch (ProducerNotReachableException e) {
                LOG.error("Producer could not be reached");
                failedToLoadDescription = true;
            }
        }

    }

    /**
     * This is a wrapper around the wsrp stubs that provides caching of the service description
     */
    private class WsrpProducer implements Producer {
    	/**
    	 * Stubs are built on first use from the current endpoint URLs and dropped by resetStubs; a
    	 * build failure leaves them null.
    	 */
    	private WSRP_v1_ServiceDescription_PortType serviceDescriptionStub;

    	private WSRP_v1_PortletManagement_PortType portletManagementStub;

    	private WSRP_v1_Registration_PortType registrationStub;

    	private RegistrationContext registrationContext;

    	private RegistrationData registrationData;

    	/**
    	 * Derived caches built from the service description and cleared by reset();
    	 * builderCategories is computed from pops.
    	 */
    	private Set builderCategories;

    	private Set pops;

    	/**
    	 * Most recent fetch result or failure with its time and registration context, consulted by
    	 * non-forced retrieveServiceDescription calls.
    	 */
    	private LastRefreshState lastRefreshState = null;

        private WsrpProducer() {
            // A stored handle becomes a RegistrationContext, with the stored registration state
            // when there is one, so later calls identify themselves to the producer; unregistered
            // applications have no context.
            if (registrationHandle != null) {
                this.registrationContext = new RegistrationContext();
                this.registrationContext.setRegistrationHandle(registrationHandle);
                if (WsrpPortletApplicationSpiImpl.this.endpoints.registrationState != null) {
                    this.registrationContext.setRegistrationState(WsrpPortletApplicationSpiImpl.this.endpoints.registrationState);
                }
            }
        }

        /**
         * Performs a forced description fetch, then takes the cookie protocol (a null one becomes
         * none) and the producer type from it. It registers when required and no handle exists
         * yet. A ProducerNotReachableException nested in a WSRPException is unwrapped and thrown
         * directly.
         */
        private void bind() throws WSRPException, ProducerNotReachableException {
            try {
                ServiceDescription desc = getServiceDescription(true);
                if (desc != null && WsrpPortletApplicationSpiImpl.this != null) {
                    CookieProtocol cookieProtocol = desc.getRequiresInitCookie();
                    WsrpPortletApplicationSpiImpl.this.cookieInit = (cookieProtocol == null) ? CookieProtocol.none
                            : cookieProtocol;
                }
                // The producer type is taken from the description's extensions: an entry in the
                // producer-type group with key wsrp-producer-type is parsed as an int, so a
                // non-numeric value throws NumberFormatException out of bind.
                if (desc.getExtensions() != null) {
                    ExtensionValue[] values = new ExtensionWrapper(desc
                            .getExtensions()).getExtensionValues();
                    for (int i = 0; i < values.length; i++) {
                        ExtensionValue eV = values[i];
                        if (eV.getExtensionGroup() != null
                                && eV.getExtensionGroup().equals(
                                        "wsrp-producer-type-vignette")) {
                            if (eV.getKey().equals("wsrp-producer-type")) {
                                WsrpPortletApplicationSpiImpl.this.producerType = Integer
                                        .parseInt(eV.getValue());
                            }
                        }
                    }
                }
                // perform Registration
                if (isRegistrationRequiredInternal() && registrationHandle == null) {
                    // Reached only when the description requires registration and no handle
                    // exists; VAB producers have their password setting digested before the
                    // registration data is built from the settings.
                    if (WsrpPortletApplicationSpiImpl.this.producerType == PRODUCER_TYPE_VAB) {
                        digestBuilderPasswordProperty(WsrpPortletApplicationSpiImpl.this.registrationPropertySettings.values(), true);
                    }
                    // The returned context replaces the wrapper's context, so later calls such as
                    // the forced fetch below carry the new handle and state.
                    registrationContext = this.register(getRegistrationData());
                    // Handle and state are copied to the outer object and its endpoints so the
                    // following insert persists them.
                    registrationHandle = registrationContext.getRegistrationHandle();
                    WsrpPortletApplicationSpiImpl.this.endpoints.registrationState = registrationContext.getRegistrationState();
                    // Refetched with the new registration context because a registered consumer
                    // may get a different description, such as a different init cookie protocol.
                    CookieProtocol cookieProtocol = this.getServiceDescription(true)
                            .getRequiresInitCookie();
                    WsrpPortletApplicationSpiImpl.this.cookieInit = (cookieProtocol == null) ? CookieProtocol.none
                            : cookieProtocol;
                }
            } catch (WSRPException e) {
                // Unwraps a ProducerNotReachableException nested in the WSRPException so callers
                // such as the constructor see it directly.
                Throwable t = e.getNestedThrowable();
                if (t instanceof ProducerNotReachableException) {
                    throw ((ProducerNotReachableException) t);
                } else {
                    throw e;
                }
            }
        }

        /**
         * Replaces password setting values with DigestUtils.getMD5 of the value, matching IDs
         * case-insensitively. With forceDigest true every password setting is digested. Otherwise
         * the stored password value is looked up first, and a new value is digested only if it
         * differs. Example: when the stored digest is D, passing D back leaves it as is, while
         * passing secret stores the digest of secret.
         */
        private void digestBuilderPasswordProperty(Collection newRegProperties, boolean forceDigest) {
            String current = null;
            // The stored value is looked up only when not forcing; if several stored settings
            // match, the last one in sort order is used.
            if (!forceDigest) {
                if (WsrpPortletApplicationSpiImpl.this.registrationPropertySettings != null) {
                    for (final Iterator it = WsrpPortletApplicationSpiImpl.this.registrationPropertySettings.values().iterator(); it.hasNext();) {
                        RegistrationPropertySetting setting = (RegistrationPropertySetting) it.next();
                        if (setting.getDescriptor().getID().equalsIgnoreCase("com.garderen.wsrp.registration.password")) {
                            current = setting.getValue();
                        }
                    }
                }
            }
            for (final Iterator it = newRegProperties.iterator(); it.hasNext();) {
                RegistrationPropertySetting setting = (RegistrationPropertySetting) it.next();
                if (setting.getDescriptor().getID().equalsIgnoreCase("com.garderen.wsrp.registration.password")) {
                    String value = setting.getValue();
                    if (!value.equals(current) || forceDigest) {
                        // The setting object is changed in place, so the caller's collection holds
                        // the digested value afterwards.
                        setting.setValue(DigestUtils.getMD5(setting.getValue()));
                    }
                }
            }
        }

        /**
         * Builds one builder application per category from the offered portlets and caches the set
         * until reset(); when several portlets share a category, the one met last in the set's
         * iteration wins.
         */
        protected Set getBuilderCategories()
                throws WSRPException {
            if (this.builderCategories == null) {
                Map apps = new HashMap();
                Set portlets = getOfferedPortlets();
                for (Iterator it = portlets.iterator(); it.hasNext();) {
                    ProducerOfferedPortlet portlet = (ProducerOfferedPortlet) it
                            .next();
                    if (portlet.getBuilderApplication() != null) {
                        apps.put(portlet.getBuilderApplication().getCategory(),
                                portlet.getBuilderApplication());
                    }
                }
                // Only the map values are kept, so the resulting set has at most one entry per
                // category.
                this.builderCategories = new HashSet(apps.values());
            }
            return this.builderCategories;
        }

        /**
         * Wraps each offered PortletDescription in a ProducerOfferedPortlet once and caches the
         * set until reset(); a null offered array gives an empty set.
         */
        protected Set getOfferedPortlets() throws WSRPException {
            if (this.pops == null) {
                this.pops = new HashSet();
                // Uses the possibly cached description, so the set reflects the last description
                // fetched, not necessarily the producer's current state.
                PortletDescription[] offered = getServiceDescription()
                        .getOfferedPortlets();
                if (offered != null) {
                    for (int i = 0; i < offered.length; i++) {
                        this.pops.add(new ProducerOfferedPortlet(offered[i]));
                    }
                }
            }
            return this.pops;
        }

        /**
         * Clears both derived caches before the forced fetch so the next listing rebuilds them
         * from the new description.
         */
        protected void reset() throws WSRPException {
            pops = null;
            builderCategories = null;
            getServiceDescription(true);
        }

        /**
         * Dropping the stubs makes each one rebuild from the current endpoint URLs the next time
         * it is requested.
         */
        private void resetStubs() {
            serviceDescriptionStub = null;
            portletManagementStub = null;
            registrationStub = null;
        }

        public String getName() {
            return WsrpPortletApplicationSpiImpl.this.getName();
        }

        /**
         * The producer interface allows renaming and re-identifying, but name and ID come from the
         * outer application and cannot be changed here.
         */
        public void setName(final String name) {
          // no-op , Implementation cannot be renamed
        }

        public String getID() {
            return WsrpPortletApplicationSpiImpl.this.uid;
        }

        public void setID(final String id) {
            // no-op , Implementation cannot be reID'd
        }

        public String getDescription() {
            return WsrpPortletApplicationSpiImpl.this.applicationDescription;
        }

        public void setDescription(String desc) {
        	WsrpPortletApplicationSpiImpl.this.setDescription(desc);
        }

        /**
         * Endpoint getters and setters read and write the outer application's ProducerData
         * directly, so both share one set of URLs.
         */
        public String getServiceDescriptionInterfaceEndpoint() {
            return WsrpPortletApplicationSpiImpl.this.endpoints.serviceDescriptionURL;
        }

        public void setServiceDescriptionInterfaceEndpoint(String endpoint) {
            WsrpPortletApplicationSpiImpl.this.endpoints.serviceDescriptionURL = endpoint;
        }

        /**
         * Built once from the stored URL; a bad URL or locator failure is logged and null
         * returned, which callers report as an unreachable producer.
         */
        public WSRP_v1_ServiceDescription_PortType getServiceDescriptionInterface() {
            if (this.serviceDescriptionStub == null) {
                try {
                    this.serviceDescriptionStub = LOCATOR
                            .getWSRPServiceDescriptionService(new URL(WsrpPortletApplicationSpiImpl.this.endpoints.serviceDescriptionURL));
                } catch (Exception e) {
                    LOG.error(e);
                }
            }
            return this.serviceDescriptionStub;
        }

        public String getMarkupInterfaceEndpoint() {
            return WsrpPortletApplicationSpiImpl.this.endpoints.markupURL;
        }

        public void setMarkupInterfaceEndpoint(String endpoint) {
            WsrpPortletApplicationSpiImpl.this.endpoints.markupURL = endpoint;
        }

        public String getPortletManagementInterfaceEndpoint() {
            return WsrpPortletApplicationSpiImpl.this.endpoints.portletManagementURL;
        }

        public void setPortletManagementInterfaceEndpoint(String endpoint) {
            WsrpPortletApplicationSpiImpl.this.endpoints.portletManagementURL = endpoint;
        }

        /**
         * Same lazy build as the description stub; a null result means the portlet management
         * service could not be reached.
         */
        public WSRP_v1_PortletManagement_PortType getPortletManagementInterface() {
            if (this.portletManagementStub == null) {
                try {
                    this.portletManagementStub = LOCATOR.getWSRPPortletManagementService(new URL(WsrpPortletApplicationSpiImpl.this.endpoints.portletManagementURL));
                } catch (Exception e) {
                    LOG.error(e);
                }
            }
            return this.portletManagementStub;
        }

        public String getRegistrationInterfaceEndpoint() {
            return WsrpPortletApplicationSpiImpl.this.endpoints.registrationURL;
        }

        public void setRegistrationInterfaceEndpoint(String endpoint) {
            WsrpPortletApplicationSpiImpl.this.endpoints.registrationURL = endpoint;
        }

        /**
         * Lazily built registration stub; register, modifyRegistration and deregister treat a null
         * stub as an unreachable producer.
         */
        public WSRP_v1_Registration_PortType getRegistrationInterface() {
            if (this.registrationStub == null) {
                try {
                    this.registrationStub = LOCATOR
                            .getWSRPRegistrationService(new URL(WsrpPortletApplicationSpiImpl.this.endpoints.registrationURL));
                } catch (Exception e) {
                    LOG.error(e);
                }
            }
            return this.registrationStub;
        }

        /**
         * Reads the flag from the possibly cached description; fetch errors propagate so bind can
         * report them.
         */
        private boolean isRegistrationRequiredInternal()
                throws WSRPException {
            ServiceDescription sd = getServiceDescription();
            return sd.isRequiresRegistration();
        }

        /**
         * Public form of the check: a failure to get the description is logged and reported as not
         * required.
         */
        public boolean isRegistrationRequired() {
            boolean required = false;
            try {
                required = isRegistrationRequiredInternal();
            } catch (WSRPException e) {
                StringBuffer buf = new StringBuffer(
                        "Failed to retrieve ServiceDescription for producer with ID, ");
                buf.append(getID());
                buf.append(".");
                LOG.error(buf.toString(), e);
            }
            return required;
        }

        /**
         * Whether registration is required comes only from the service description, so this setter
         * does nothing.
         */
        public void setIsRegistrationRequired(boolean required) {
            // no-op
        }

        /**
         * Clearing the cache forces the next getRegistrationData call to rebuild from the
         * settings.
         */
        private void resetRegistrationData() {
        	this.registrationData = null;
        }

        /**
         * Built once from the current outer settings and reused until reset or replaced.
         */
        public RegistrationData getRegistrationData() {
            if (this.registrationData == null) {
                this.registrationData = getRegistrationData(WsrpPortletApplicationSpiImpl.this.registrationPropertySettings.values());
            }
            return this.registrationData;
        }

        /**
         * Describes this consumer using the WsrpConsumer singleton's agent, ID and custom user
         * profile data, with GET disabled, and adds one string Property per setting in the given
         * order. The registration properties array is set only when there is at least one setting.
         * The result also replaces the cached registration data.
         */
        private RegistrationData getRegistrationData(Collection newPropertySettings) {
            RegistrationData data = new RegistrationData();
            WsrpConsumer consumer = WsrpConsumer.getInstance();
            data.setConsumerAgent(consumer.getConsumerAgent());
            data.setConsumerName(consumer.getID());
            data.setMethodGetSupported(false);
            data.setCustomUserProfileData(consumer.getCustomUserProfileData());
            List regProperties = new LinkedList();
            for (Iterator it = newPropertySettings.iterator(); it.hasNext();) {
                RegistrationPropertySetting setting = (RegistrationPropertySetting) it.next();
                Property prop = new Property();
                prop.setName(setting.getDescriptor().getID());
                prop.setStringValue(setting.getValue());
                regProperties.add(prop);
            }
            if (!regProperties.isEmpty()) {
                data.setRegistrationProperties((Property[]) regProperties.toArray(new Property[0]));
            }
        	// Overwriting the cache here means that after modifyRegistration the cached data
        	// reflects the settings last sent.
        	this.registrationData = data;
        	return this.registrationData;
        }

        public void setRegistrationData(RegistrationData regData) {
        	this.registrationData = regData;
        }

        /**
         * Looks in the shared cache first and fetches from the producer only on a forced refresh
         * or a cache miss; a fresh result is stored back under the application uid. A
         * RemoteException is passed to WSRPExceptionHandler.handleWSRPFault.
         * ProducerNotReachableException is wrapped in a WSRPException with code -1, which bind and
         * modifyRegistration unwrap. Cache read and write errors are only logged.
         */
        public ServiceDescription getServiceDescription(boolean refresh)
                throws WSRPException {
            ServiceDescription sd = null;
            try {
                // A cache failure, or a null cache after a failed static initializer, is not
                // fatal: sd stays null and the producer is asked instead.
                sd = (ServiceDescription) WsrpPortletApplicationSpiImpl.SERVICE_DESCRIPTON_CACHE
                        .get(getID());
            } catch (CacheException e) {
                StringBuffer buf = new StringBuffer(
                        "Failed to retrieve ServiceDescrption from cache for producer with ID, ");
                buf.append(getID());
                buf
                        .append(".  Will fetch from producer to recover, but performance may be poor.");
                LOG.warning(buf.toString(), e);
            }
            if (refresh || sd == null) {
                try {
                    // The refresh flag is passed on so a forced call also bypasses the short-lived
                    // snapshot inside retrieveServiceDescription.
                    sd = retrieveServiceDescription(refresh);
                    // A null description is not cached; storing broadcasts an invalidation for
                    // this uid because of the strategy set up in the static block.
                    if (sd != null)
                        WsrpPortletApplicationSpiImpl.SERVICE_DESCRIPTON_CACHE
                                .put(getID(), sd);
                } catch (RemoteException e) {
                    WSRPExceptionHandler.handleWSRPFault(e);
                } catch (CacheException e) {
                    StringBuffer buf = new StringBuffer(
                            "Failed to store ServiceDescription in cache for producer with ID, ");
                    buf.append(getID());
                    buf
                            .append(".  May lead to poor performance.");
                    LOG.warning(buf.toString(), e);
                } catch (ProducerNotReachableException e) {
                    throw new WSRPException(-1, e);
                }
            }
            return sd;

        }

        /**
         * Synchronized per producer wrapper, so concurrent callers fetch one after another and can
         * reuse the snapshot just taken. Unless forced, a snapshot taken within the refresh window
         * under the same registration context is reused. That covers a remembered failure too,
         * which is rethrown without calling the producer. Example with 15 seconds: a failure at
         * t=0 is rethrown at t=10, and at t=16 the producer is contacted again.
         */
        private synchronized ServiceDescription retrieveServiceDescription(boolean forceRefresh) throws RemoteException,
                ProducerNotReachableException {
        	ServiceDescription sd = null;
        	RegistrationContext preRegContext = null;
        	try {
        		// The context is captured once so the request and the recorded snapshot use the
        		// same value even if it changes during the call.
        		preRegContext = this.registrationContext;
        		if (!forceRefresh && this.lastRefreshState != null) {
        			sd = this.lastRefreshState.getServiceDescription(preRegContext);
        			if (sd != null) {
        				return sd;
        			}
        		}
        		// The old snapshot is cleared before the remote call, so a call that escapes with
        		// an unexpected exception leaves no stale snapshot behind.
        		this.lastRefreshState = null;
                _getServiceDescription serviceDescription = new _getServiceDescription();
                if (preRegContext != null) {
                    serviceDescription.setRegistrationContext(preRegContext);
                }
                // A stub that could not be built is reported as an unreachable producer carrying
                // the service description URL.
                WSRP_v1_ServiceDescription_PortType stub = getServiceDescriptionInterface();
                if (stub == null) {
                    throw new ProducerNotReachableException("Could not obtain Service Description Interface", WsrpPortletApplicationSpiImpl.this.endpoints.serviceDescriptionURL);
                }
                ((Stub) stub).setTimeout(WsrpProviderUtils.getCommunicationTimeout());       
                // The stub timeout is set from WsrpProviderUtils just before every call, then the
                // real getServiceDescription request goes to the producer.
                sd = stub.getServiceDescription(serviceDescription);
                this.lastRefreshState = new LastRefreshState(null,sd,preRegContext);
                return sd;
            } catch (RemoteException e) {
            	// Failures are recorded as well, so repeated calls within the window fail fast
            	// instead of retrying the producer.
            	this.lastRefreshState = new LastRefreshState(e,sd,preRegContext);
                throw e;
            } catch (ProducerNotReachableException e) {
            	this.lastRefreshState = new LastRefreshState(e,sd,preRegContext);
                throw e;
            }
        }

        /**
         * Non-forced shortcut, used by most readers, that may return a cached description.
         */
        public ServiceDescription getServiceDescription()
                throws WSRPException {
            return getServiceDescription(false);
        }

        public PortletDescription getPortletDescription(String key)
                throws WSRPException {
            return this.findPortletDescription(key, getServiceDescription());
        }

        /**
         * Scans the offered portlets in order and returns the first whose handle equals the key; a
         * null description or a null offered array gives null.
         */
        private PortletDescription findPortletDescription(String key,
                ServiceDescription sd) {
            if (sd == null) {
                return null;
            }
            PortletDescription ret = null;
            PortletDescription[] offered = sd.getOfferedPortlets();
            if (offered != null) {
                for (int i = 0; i < offered.length && ret == null; i++) {
                    PortletDescription desc = offered[i];
                    if (key.equals(desc.getPortletHandle())) {
                        ret = desc;
                    }
                }
            }
            return ret;
        }

        public void addPortletDescription(PortletDescription desc) {
            // no-op
        }

        /**
         * Null until this consumer has registered or the context was rebuilt from stored data.
         */
        public RegistrationContext getRegistrationContext() {
            return this.registrationContext;
        }

        public void setRegistrationContext(
                RegistrationContext registrationContext) {
            this.registrationContext = registrationContext;
        }

        /**
         * Registers with the producer. A security context is created for the call and cleared in
         * the finally block, even when the call fails. A missing stub becomes WSRPException code
         * -1 wrapping ProducerNotReachableException. A RemoteException is passed to
         * WSRPExceptionHandler.handleWSRPFault.
         */
        public RegistrationContext register(RegistrationData data)
                throws WSRPException {

            WSRPSecurityContext.createSecurityContext();            

            RegistrationContext rc = null;
            try {
            	WSRP_v1_Registration_PortType stub = getRegistrationInterface();
                if (stub == null) {
                    Exception e = new ProducerNotReachableException("Could not obtain Registration Interface", WsrpPortletApplicationSpiImpl.this.endpoints.registrationURL);
                    throw new WSRPException(-1, e);
                }
            	((Stub) stub).setTimeout(WsrpProviderUtils.getCommunicationTimeout());
                rc = stub.register(data);

            } catch (RemoteException e) {
                WSRPExceptionHandler.handleWSRPFault(e);
            } finally {
                WSRPSecurityContext.clearCurrentSecurityContext();
            }
            return rc;
        }

        /**
         * Clears the cached registration data, digests the password setting only if it changed,
         * builds new registration data and sends it. A code -1 failure whose cause is
         * ProducerNotReachableException is unwrapped and rethrown directly.
         */
        public void modifyRegistration(Collection newRegProperties) throws
                WSRPException, ProducerNotReachableException {
            this.resetRegistrationData();
            digestBuilderPasswordProperty(newRegProperties, false);
            RegistrationData mRegData = this.getRegistrationData(newRegProperties);
            try {
                modifyRegistration(mRegData);
            } catch (WSRPException e) {
                int code = e.getErrorCode();
                // Code -1 is the code this wrapper gives to a missing registration stub, so only
                // that case is unwrapped.
                if (code == -1) {
                    Throwable t = e.getCause();
                    if (t instanceof ProducerNotReachableException) {
                        throw (ProducerNotReachableException) t;
                    }
                }
                throw e;
            }
        }

        /**
         * Sends the current registration context together with the new data and, on success,
         * stores the returned state in the endpoints so the next save persists it; the security
         * context is cleared in every case.
         */
        public RegistrationState modifyRegistration(RegistrationData data)
                throws WSRPException {

            WSRPSecurityContext.createSecurityContext();           
            RegistrationState rs = null;
            try {
               _modifyRegistration modifyRegistration = new _modifyRegistration();
               // first let's do the "required" stuff
               modifyRegistration.setRegistrationContext(getRegistrationContext());
               modifyRegistration.setRegistrationData(data);
                WSRP_v1_Registration_PortType stub = getRegistrationInterface();
                if (stub == null) {
                    Exception e = new ProducerNotReachableException("Coluld not obtain Registration Interface", WsrpPortletApplicationSpiImpl.this.endpoints.registrationURL);
                    throw new WSRPException(-1, e);
                }
                ((Stub) stub).setTimeout(WsrpProviderUtils.getCommunicationTimeout());
                rs = stub.modifyRegistration(modifyRegistration);
                // Only the in-memory state changes here; setRegistrationProperties saves the
                // properties table but not the application row, so the state reaches producer_data
                // on a later save.
                WsrpPortletApplicationSpiImpl.this.endpoints.registrationState = rs
                        .getRegistrationState();

            } catch (RemoteException e) {
                WSRPExceptionHandler.handleWSRPFault(e);
            } finally {
                WSRPSecurityContext
                        .clearCurrentSecurityContext();
            }
            return rs;
        }

        /**
         * Does nothing and returns null when no registration context exists; otherwise sends the
         * context to the producer's deregister operation under a security context built for this
         * application.
         */
        public ReturnAny deregister() throws WSRPException {

            // If no registration obj. return
            if (getRegistrationContext() == null) {
                return null;
            }

            WSRPSecurityContext.createSecurityContext(WsrpPortletApplicationSpiImpl.this);

            ReturnAny ret = null;
            try {
                WSRP_v1_Registration_PortType stub = getRegistrationInterface();
                if (stub == null) {
                    Exception e = new ProducerNotReachableException("Could not obtain Registration Interface", WsrpPortletApplicationSpiImpl.this.endpoints.registrationURL);
                    throw new WSRPException(-1, e);
                }
                ((Stub) stub).setTimeout(WsrpProviderUtils.getCommunicationTimeout());
                ret = stub.deregister(getRegistrationContext());

            } catch (RemoteException e) {
                WSRPExceptionHandler.handleWSRPFault(e);
            } finally {
                WSRPSecurityContext.clearCurrentSecurityContext();
            }
            return ret;
        }

        /**
         * False only when the registration URL is null, which happens when the WSDL was parsed but
         * had no registration port.
         */
        public boolean isRegistrationInterfaceSupported() {
            return WsrpPortletApplicationSpiImpl.this.endpoints.registrationURL != null;
        }

        /**
         * Same rule for portlet management: the fallback path always sets the URL, while the WSDL
         * path may leave it null.
         */
        public boolean isPortletManagementInferfaceSupported() {
            return WsrpPortletApplicationSpiImpl.this.endpoints.portletManagementURL != null;
        }

        /**
         * Checks the handle against a fresh-enough description from retrieveServiceDescription,
         * bypassing the shared cache; a RemoteException is logged and rethrown as
         * PortletException.
         */
        private boolean remotePortletExists(String handle)
                throws PortletException {
            int total = 0;
            try {
                PortletDescription desc = this.findPortletDescription(handle,
                        retrieveServiceDescription(false));
                return (desc != null) ? true : false;
            } catch (RemoteException e) {
                StringBuffer buf = new StringBuffer(
                        "Could not retrieve Service Description for server with endpoint, ");
                buf.append(WsrpPortletApplicationSpiImpl.this.getAppCreationUrl());
                buf.append(".");
                LOG.warning(buf.toString(), e);
                throw new PortletException(e);
            }
        }

        /**
         * Snapshot of one description fetch: its time, the description or exception, and the
         * registration context used. retrieveServiceDescription keeps the latest one to avoid
         * repeated remote calls within the refresh window.
         */
        private class LastRefreshState {
            private long lastRefreshTime = 0;

            private Exception lastException = null;

            private ServiceDescription lastServiceDescription = null;

            private RegistrationContext lastRegistrationContext = null;

            /**
             * The time is captured at construction, so the window runs from the moment the fetch
             * finished or failed.
             */
            public LastRefreshState(final Exception excpt,
                    final ServiceDescription sd, final RegistrationContext rc) {
                lastRefreshTime = System.currentTimeMillis();
                lastException = excpt;
                lastServiceDescription = sd;
                lastRegistrationContext = rc;
            }

            /**
             * Returns the remembered description, rethrows the remembered failure, or returns null
             * to tell the caller to contact the producer.
             */
            ServiceDescription getServiceDescription(final RegistrationContext preRegContext)
                    throws RemoteException, ProducerNotReachableException {
                // A window of zero turns reuse off completely, so every non-forced fetch goes to
                // the producer.
                if (WsrpPortletApplicationSpiImpl.SERVICEDESCRIPTON_REFRESH_INTERVAL <= 0) {
                    return null;
                }
                // The context must match in both directions: equal objects or both null; any
                // change, such as registering after an unregistered fetch, forces a new call.
                if (((this.lastRegistrationContext != null && !this.lastRegistrationContext
                        .equals(preRegContext)) || (preRegContext != null && !preRegContext.equals(this.lastRegistrationContext)))) {
                    return null;
                }
                // Example: with the default 15 seconds the snapshot is reused while under 15000 ms
                // have passed; at 15000 ms or later it returns null.
                if ((System.currentTimeMillis() - this.lastRefreshTime) < WsrpPortletApplicationSpiImpl.SERVICEDESCRIPTON_REFRESH_INTERVAL * 1000) {
                    if (this.lastServiceDescription != null) {
                        return this.lastServiceDescription;
                    } else if (this.lastException != null) {
                        // A remembered failure is rethrown as the same exception object; other
                        // exception types become ProducerNotReachableException built from the
                        // creation URL.
                        if (this.lastException instanceof ProducerNotReachableException) {
                            throw (ProducerNotReachableException) this.lastException;
                        } else if (this.lastException instanceof RemoteException) {
                            throw (RemoteException) this.lastException;
                        } else {
                            throw new ProducerNotReachableException(WsrpPortletApplicationSpiImpl.this.getAppCreationUrl(), this.lastException);
                        }
                    }
                }
                // Also reached within the window when neither a description nor an exception was
                // recorded.
                return null;

            }

        }
    }

    /**
     * Orders registration settings by their descriptor sort index in ascending order; null
     * arguments throw IllegalArgumentException. Example: indices 2 and 5 compare as negative, so
     * the setting with index 2 comes first.
     */
    private static class RegPropertyDescriptorIndexComparator implements
            Comparator {
        public int compare(Object o1, Object o2) {
            if (o1 == null || o2 == null) {
                throw new IllegalArgumentException("Objects to compare cannot be null.");
            }
            Integer index1 = Integer.valueOf(((RegistrationPropertySetting) o1)
                    .getDescriptor().getSortIndex());
            Integer index2 = Integer.valueOf(((RegistrationPropertySetting) o2)
                    .getDescriptor().getSortIndex());
            // Compares boxed ints, so large and negative indices order correctly without
            // subtraction overflow.
            return (index1.compareTo(index2));
        }
    }

    /***************** DB Meta Data Class ****************/
    /**
     * Table structure and statements used to move data to and from the
     * application store.
     */
    public static final class DBDictionary {

        /**
         * Table and column names; the column constants are the labels buildWsrpPortletApplication
         * and retrieveRegistrationPropeties read rows by.
         */
        public static final String TABLE_WSRP_PORTLET_APPLICATIONS = "WsrpPortletApplications";

        public static final String TABLE_WSRP_PORTLET_APPLICATIONS_COLUMN_UID = "wsrp_portlet_application_uid";

        public static final String TABLE_WSRP_PORTLET_APPLICATIONS_COLUMN_TITLE = "title";

        public static final String TABLE_WSRP_PORTLET_APPLICATIONS_COLUMN_REGISTRATION_HANDLE = "registration_handle";

        public static final String TABLE_WSRP_PORTLET_APPLICATIONS_COLUMN_TYPE = "producer_type";

        public static final String TABLE_WSRP_PORTLET_APPLICATIONS_COLUMN_DESCRIPTION = "description";

        public static final String TABLE_WSRP_PORTLET_APPLICATIONS_COLUMN_COOKIE_INIT = "cookie_init";

        public static final String TABLE_WSRP_PORTLET_APPLICATIONS_COLUMN_FRIENDLY_ID = "friendlyID";

        public static final String TABLE_WSRP_PORTLET_APPLICATIONS_COLUMN_CREATED_DATE = "created_date";

        /**
         * Binary column holding the serialized ProducerData with all endpoint URLs and the
         * registration state.
         */
        public static final String TABLE_WSRP_PORTLET_APPLICATIONS_COLUMN_DATA = "producer_data";

        /**
         * Child table with one row per registration setting, linked to the application by its uid.
         */
        public static final String TABLE_WSRP_REGISTRATION_PROPERTIES = "WsrpRegistrationProperties";

        public static final String TABLE_WSRP_REGISTRATION_PROPERTIES_COLUMN_UID = "uniqueid";

        public static final String TABLE_WSRP_REGISTRATION_PROPERTIES_COLUMN_APPLICATION_UID = "wsrp_portlet_application_uid";

        /**
         * Holds the descriptor ID, which is also the key of the in-memory settings map.
         */
        public static final String TABLE_WSRP_REGISTRATION_PROPERTIES_COLUMN_ID = "ID";

        /**
         * Stores the datatype as namespace URI, colon and local name.
         */
        public static final String TABLE_WSRP_REGISTRATION_PROPERTIES_COLUMN_QNAME = "qname";

        public static final String TABLE_WSRP_REGISTRATION_PROPERTIES_COLUMN_TITLE = "title";

        public static final String TABLE_WSRP_REGISTRATION_PROPERTIES_COLUMN_HINT = "hint";

        public static final String TABLE_WSRP_REGISTRATION_PROPERTIES_COLUMN_VALUE = "value";

        public static final String TABLE_WSRP_REGISTRATION_PROPERTIES_COLUMN_SORT_INDEX = "sort_index";

        /**
         * Lengths for column @TABLE_WSRP_PORTLET_APPLICATIONS_COLUMN_UID
         */
        public static final int SIZE_OF_TABLE_WSRP_PORTLET_APPLICATIONS_COLUMN_UID = 64;

        /**
         * Lengths for column @TABLE_WSRP_PORTLET_APPLICATIONS_COLUMN_TITLE
         */
        public static final int SIZE_OF_TABLE_WSRP_PORTLET_APPLICATIONS_COLUMN_TITLE = 255;

        /**
         * Lengths for column @TABLE_WSRP_PORTLET_APPLICATIONS_COLUMN_DESCRIPTION
         */
        public static final int SIZE_OF_TABLE_WSRP_PORTLET_APPLICATIONS_COLUMN_DESCRIPTION = 255;

        /**
         * Lengths for column
         * 
         * @TABLE_WSRP_PORTLET_APPLICATIONS_COLUMN_REGISTRATION_PASSWORD
         */
        public static final int SIZE_OF_TABLE_WSRP_PORTLET_APPLICATIONS_COLUMN_REGISTRATION_PASSWORD = 128;

        /*** Prepared and predefined statements ***/
        public static final String CREATE_WSRP_PORTLET_APPLICATION = "INSERT INTO WsrpPortletApplications (wsrp_portlet_application_uid,title,registration_handle,producer_type,description,friendlyID,cookie_init,created_date,producer_data) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";

        /**
         * Full-row queries used by getWsrpPortletApplication; the title and friendly ID versions
         * can match more than one row, in which case the builder keeps the last.
         */
        public static final String RETRIEVE_WSRP_PORTLET_APPLICATION_BY_UID = "SELECT * FROM WsrpPortletApplications WHERE wsrp_portlet_application_uid=?";

        public static final String RETRIEVE_WSRP_PORTLET_APPLICATION_BY_NAME = "SELECT * FROM WsrpPortletApplications WHERE title=?";

        public static final String RETRIEVE_WSRP_PORTLET_APPLICATION_BY_FRIENDLY_ID = "SELECT * FROM WsrpPortletApplications WHERE friendlyID=?";

        /**
         * Parameter order: row key, application uid, descriptor ID, qname, title, hint, character
         * value, sort index, matching storeRegistrationProperties.
         */
        public static final String INSERT_REGISTRATION_PROPERTIES = "INSERT INTO WsrpRegistrationProperties (uniqueid, wsrp_portlet_application_uid, ID, qname, title, hint, value, sort_index) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
        
        /**
         * The ORDER BY gives the loaded list the sort order the protected constructor relies on
         * without sorting again.
         */
        public static final String RETRIEVE_REGISTRATION_PROPERTIES_BY_APPLICATION_UID = "SELECT * FROM WsrpRegistrationProperties WHERE wsrp_portlet_application_uid=? ORDER BY sort_index";

        /**
         * Maps a portlet type uid to its owning application uid for
         * getWsrpPortletApplicationForType.
         */
        public static final String RETRIEVE_WSRP_PORTLET_APPLICATION_UID_FOR_TYPE = "SELECT wsrp_portlet_application_uid FROM WsrpPortletTypes WHERE wsrp_portlet_type_uid=?";

        /**
         * Returns every type of the application regardless of visibility, unlike the count query
         * below.
         */
        public static final String RETRIEVE_WSRP_PORTLET_TYPE_IDS_FOR_APPLICATION = "SELECT wsrp_portlet_type_uid FROM WsrpPortletTypes WHERE wsrp_portlet_application_uid=?";

        /**
         * Only types marked visible=1 are counted, so the consumed type count can be lower than
         * the number of types listed.
         */
        public static final String COUNT_VISIBLE_WSRP_PORTLET_TYPES_FOR_APPLICATION = "SELECT COUNT(*) FROM WsrpPortletTypes WHERE visible=1 AND wsrp_portlet_application_uid=?";

        /**
         * Parameters 1 to 9 match the insert's column order, and parameter 10 is the uid in the
         * WHERE clause.
         */
        public static final String UPDATE_WSRP_PORTLET_APPLICATION = "UPDATE WsrpPortletApplications SET wsrp_portlet_application_uid=?, title=?, registration_handle=?, producer_type=?, description=?, friendlyID=?, cookie_init=?, created_date=?, producer_data=? WHERE wsrp_portlet_application_uid=?";

        public static final String DELETE_WSRP_PORTLET_APPLICATION = "DELETE FROM WsrpPortletApplications WHERE wsrp_portlet_application_uid=?";

        /**
         * Removes all registration rows of one application; used on delete and before rewriting
         * settings.
         */
        public static final String DELETE_WSRP_REGISTRATION_PROPERTIES_BY_APPLICATION_UID = "DELETE FROM WsrpRegistrationProperties WHERE wsrp_portlet_application_uid=?";

        /**
         * Counts portlets of one type; getConsumedInstanceCount runs it once per type and sums the
         * results.
         */
        public static final String GET_PORTLET_COUNT_BY_TYPE_UID = "SELECT COUNT(*) FROM WsrpPortlets WHERE wsrp_portlet_type_uid=?";
    }

}
