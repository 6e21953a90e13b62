/*
 * Connects portal modules to remote module services using protocol version 1.0. Request objects
 * are built from a module's stored state: admin and user folders, custom properties, permissions,
 * user, page and view info. They go out through the subclass's communicateWithMWSServer, and the
 * response is written back into the same stores. Shared state is a cache set per service version
 * for view content, a task queue that reschedules work for a bean ID after a delay, a
 * per-user-and-bean lock pool for user migrations, and lazily built standard view info and
 * look-and-feel tags. init runs before start, and start must run before any path that queues a
 * task, since start creates the task queue. Transmission failures are logged and often re-queued.
 * Instance invalidation responses disable, redirect or force migration of the module or view.
 */
package com.ixrotia.mws.service.version1_0;

import com.ixrotia.cache.CacheAlreadyExistsException;
import com.ixrotia.cache.CacheItemKey;
import com.ixrotia.cache.CacheManager;
import com.ixrotia.cache.UnknownCacheIDException;
import com.ixrotia.cache.defaultcache.CacheItemSet;
import com.ixrotia.cache.defaultcache.CacheService;
import com.ixrotia.common.DomainUtils;
import com.ixrotia.common.Installation;
import com.ixrotia.common.website.I18nUtils;
import com.ixrotia.components.PortalServicesComponent;
import com.ixrotia.doctype.DocumentType;
import com.ixrotia.doctype.DocumentTypeManager;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.mws.model.ConfigurationSummary;
import com.ixrotia.mws.model.InstanceInvalidationException;
import com.ixrotia.mws.model.PropertySet;
import com.ixrotia.mws.model.ProtocolDescriptor;
import com.ixrotia.mws.model.version1_0.CacheInvalidationFilter;
import com.ixrotia.mws.model.version1_0.CacheInvalidationSet;
import com.ixrotia.mws.model.version1_0.ConfigurationDescriptorRequest;
import com.ixrotia.mws.model.version1_0.ConfigurationDescriptorResponse;
import com.ixrotia.mws.model.version1_0.Content;
import com.ixrotia.mws.model.version1_0.Document;
import com.ixrotia.mws.model.version1_0.DocumentSet;
import com.ixrotia.mws.model.version1_0.Group;
import com.ixrotia.mws.model.version1_0.GroupInfo;
import com.ixrotia.mws.model.version1_0.InstanceInvalidationResponse;
import com.ixrotia.mws.model.version1_0.LookAndFeelConfig;
import com.ixrotia.mws.model.version1_0.ModuleConfigurationMigrationRequest;
import com.ixrotia.mws.model.version1_0.ModuleConfigurationMigrationResponse;
import com.ixrotia.mws.model.version1_0.ModuleInfo;
import com.ixrotia.mws.model.version1_0.Page;
import com.ixrotia.mws.model.version1_0.PageInfo;
import com.ixrotia.mws.model.version1_0.ParameterSet;
import com.ixrotia.mws.model.version1_0.PermissionSet;
import com.ixrotia.mws.model.version1_0.ProcessConfig;
import com.ixrotia.mws.model.version1_0.ServerInfo;
import com.ixrotia.mws.model.version1_0.UserConfigurationMigrationRequest;
import com.ixrotia.mws.model.version1_0.UserConfigurationMigrationResponse;
import com.ixrotia.mws.model.version1_0.UserInfo;
import com.ixrotia.mws.model.version1_0.View;
import com.ixrotia.mws.model.version1_0.ViewInfo;
import com.ixrotia.mws.model.version1_0.ViewRequest;
import com.ixrotia.mws.model.version1_0.ViewResponse;
import com.ixrotia.mws.service.MWSAddress;
import com.ixrotia.mws.service.ModuleLocker;
import com.ixrotia.mws.service.MoreRecentUpdateTimeException;
import com.ixrotia.mws.service.TransmissionFailureException;
import com.ixrotia.permission.Permission;
import com.ixrotia.permission.PermissionCatalog;
import com.ixrotia.permission.PermissionCatalogItem;
import com.ixrotia.permission.PermissionContext;
import com.ixrotia.permission.serializable.SerializablePermissionCatalog;
import com.ixrotia.portalbeans.PortalBeanManager;
import com.ixrotia.portalbeans.PortalBeanPersistificationException;
import com.ixrotia.portalbeans.PortalBeanView;
import com.ixrotia.portalbeans.beans.mwsbean.MWSBean;
import com.ixrotia.portalbeans.beans.mwsbean.MWSView;
import com.ixrotia.portalbeans.categories.DisplayCategory;
import com.ixrotia.portalbeans.categories.DisplayCategoryManager;
import com.ixrotia.portalbeans.viewutils.MappingFactory;
import com.ixrotia.portalbeans.viewutils.PageIDToURLMapping;
import com.ixrotia.portalbeans.viewutils.ViewToIsRootMapping;
import com.ixrotia.portalbeans.viewutils.ViewToPageMapping;
import com.ixrotia.portalbeans.viewutils.ViewToUserLevelMapping;
import com.ixrotia.serialnumber.SerialNumberLocalManager;
import com.ixrotia.services.ServiceConfig;
import com.ixrotia.services.ServiceException;
import com.ixrotia.users.User;
import com.ixrotia.users.UserGroup;
import com.ixrotia.users.UserGroupManager;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.website.enduser.PortalContext;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Protocol logic is shared here; subclasses only provide the transport and the protocol descriptor
 * sent with each request.
 */
public abstract class GenericMWSCommunicationService extends com.ixrotia.mws.service.GenericMWSCommunicationService
{

	private static final LogWrapper LOG = new LogWrapper(GenericMWSCommunicationService.class, "com.ixrotia.mws.service.version1_0");
	/**
	 * Names the init parameter that overrides defaultLocale; init passes the same text as a
	 * literal rather than this constant.
	 */
	private static final String PROPERTY_DEFAULT_LOCALE = "default_locale";
	/**
	 * Request names for the four remote calls; the call sites pass identical literals, so these
	 * constants and the literals must change together.
	 */
	private static final String METHOD_NAME_CONFIG = "getConfigurationDescriptor";
	private static final String METHOD_NAME_ADMIN_MIGRATE = "getModuleConfigurationMigration";
	private static final String METHOD_NAME_USER_MIGRATE = "getUserConfigurationMigration";
	private static final String METHOD_NAME_VIEW = "getView";
	/**
	 * Prefix of each cache set ID; getCacheSet appends the service version's unique QName, giving
	 * one cache set per service version.
	 */
	private static final String CACHE_ID_PREFIX = "epi:mws:";
	/**
	 * Prefix that marks service-defined permissions in the local catalog; getNewPermissionCatalog
	 * prepends it and the read/write permission methods strip its seven characters, so
	 * "custom.edit" maps to remote ID "edit".
	 */
	private static final String CUSTOM_PERMISSION_PREFIX = "custom.";
	/**
	 * The cast assumes the default cache factory is a CacheService; start refuses to run when this
	 * is null.
	 */
	private CacheService cacheService = (CacheService)CacheManager.getDefaultCacheFactory();
	/**
	 * Holds one lock per user-name and bean-ID pair, so at most one user migration runs for a
	 * given user and module at a time.
	 */
	private LockPool lockPool = new LockPool();
	/**
	 * Created only in start; every retry, redirect and registerMWSBean path calls addTask(beanID,
	 * delayMillis) on it.
	 */
	private TaskQueue taskQueue;
	/**
	 * volatile so the double-checked creation in getStandardViewInfo publishes a fully built
	 * object to other threads.
	 */
	private volatile ViewInfo standardViewInfo;
	/**
	 * volatile for the same double-checked creation pattern in getLookAndFeelConfig.
	 */
	private volatile LookAndFeelConfig lafc;
	/**
	 * Used whenever the request localizer's locale string is empty, both in cache keys and in the
	 * UserInfo sent to the service.
	 */
	private String defaultLocale;

	public GenericMWSCommunicationService()
	{
		defaultLocale = "en_US";
	}

	/**
	 * Startup work that must happen once per service instance, before any migration takes a module
	 * lock.
	 */
	public void init(ServiceConfig serviceConfig)
	{
		super.init(serviceConfig);
		try
		{
			// Clears every module lock at startup, so locks recorded earlier in the lock store do
			// not block migrations; a database failure is only logged and startup continues.
			ModuleLocker.releaseAllModuleLocks();
		}
		catch(SQLException sqle)
		{
			LOG.error("Lock reset failure during SOAP MWS Service Startup", sqle);
		}
		// The current value is passed as the fallback, so a missing parameter keeps "en_US".
		defaultLocale = serviceConfig.getInitParameter("default_locale", defaultLocale);
	}

	/**
	 * Fails fast when no cache service is available; the task queue is created only if absent, so
	 * calling start again keeps the existing queue and its tasks.
	 */
	public void start()
		throws ServiceException
	{
		if(cacheService == null)
			throw new ServiceException("Cache Service Failed to be created.");
		if(taskQueue == null)
			taskQueue = new TaskQueue();
	}

	/**
	 * The body is empty, so nothing queued earlier is cancelled here.
	 */
	public void stop()
	{
	}

	/**
	 * Thin wrapper; both exceptions from getConfigurationDescriptor pass straight to the caller.
	 */
	public ConfigurationSummary getConfigurationSummary(MWSAddress mwsAddress, PropertySet basePropertySet)
		throws TransmissionFailureException, InstanceInvalidationException
	{
		return new com.ixrotia.mws.model.version1_0.ConfigurationSummary(getConfigurationDescriptor(mwsAddress, basePropertySet));
	}

	/**
	 * Sent in every request so the remote service knows which protocol this client speaks.
	 */
	protected abstract ProtocolDescriptor getSupportedProtocolDescriptor();

	/**
	 * The transport: sends requestObject under requestName to address and returns an object of
	 * responseClass, which each caller casts back to the expected response type.
	 */
	protected abstract Object communicateWithMWSServer(MWSAddress address, String requestName, Object requestObject, Class responseClass)
		throws TransmissionFailureException, InstanceInvalidationException;

	/**
	 * Server info here comes from the portal-wide base URL, since no page request is available
	 * when a module is configured.
	 */
	public ConfigurationDescriptorResponse getConfigurationDescriptor(MWSAddress mwsAddress, PropertySet baseProperties)
		throws TransmissionFailureException, InstanceInvalidationException
	{
		ConfigurationDescriptorRequest confDescRequest = new ConfigurationDescriptorRequest();
		confDescRequest.setProtocolDescriptor(getSupportedProtocolDescriptor());
		confDescRequest.setBaseProperties(baseProperties);
		confDescRequest.setServerInfo(getServerInfo());
		return (ConfigurationDescriptorResponse)communicateWithMWSServer(mwsAddress, "getConfigurationDescriptor", confDescRequest, ConfigurationDescriptorResponse.class);
	}

	/**
	 * The descriptor is stored on the bean before removeOldPermissions and
	 * syncWithConfigDescriptor run, so both work against the new descriptor. A failed fetch throws
	 * before the bean is touched. Custom properties and permission settings from the descriptor
	 * are then written, and the comms service ID, title and description are taken from it.
	 */
	public void initializeModule(MWSBean myBean, PropertySet basePropertySet)
		throws TransmissionFailureException, InstanceInvalidationException
	{
		ConfigurationDescriptorResponse configDescriptor = getConfigurationDescriptor(myBean.getMWSAddress(), basePropertySet);
		myBean.setConfigurationDescriptorResponse(configDescriptor);
		myBean.removeOldPermissions();
		myBean.syncWithConfigDescriptor();
		myBean.setCommsServiceID(getID());
		myBean.setTitle(configDescriptor.getName());
		myBean.setDescription(configDescriptor.getDescription());
		writeCustomProperties(myBean, configDescriptor.getCustomProperties());
		writePermissions(myBean, configDescriptor.getPermissions());
		// When the service declares a view with ID USER_BEAN_EDIT_VIEW, the module's sys.user_edit
		// permission is opened to everyone.
		if(configDescriptor.getViewInfo().getView("USER_BEAN_EDIT_VIEW") != null)
		{
			Permission editPermission = myBean.getPermissionContext().getPermission("sys.user_edit");
			editPermission.setEveryonePermitted(true);
		}
	}

	/**
	 * Returns true only when a fresh descriptor was fetched and stored and the bean was registered
	 * for its next update; both failure paths return false and leave the old descriptor in place.
	 */
	public boolean updateConfigurationDescriptor(MWSBean myBean)
	{
		boolean success = false;
		// The stored descriptor is read first: its base properties go into the new request, and
		// its retry period is still used when the fetch fails.
		ConfigurationDescriptorResponse configDescriptor = getConfigurationDescriptorResponse(myBean);
		try
		{
			myBean.setConfigurationDescriptorResponse(getConfigurationDescriptor(myBean.getMWSAddress(), configDescriptor.getBaseProperties()));
			registerMWSBean(myBean);
			success = true;
		}
		catch(TransmissionFailureException tfe)
		{
			LOG.info((new StringBuffer()).append("MWS Transmission Failure with bean ").append(myBean.getID()).append(" when attempting to get new configuration descriptor: ").append(tfe.toString()).toString());
			// On a transmission failure the same bean is retried after the old descriptor's data
			// refresh retry period.
			taskQueue.addTask(myBean.getID(), configDescriptor.getDataRefreshRetryPeriod());
		}
		catch(InstanceInvalidationException iie)
		{
			// The reason code carried by the exception decides whether the module is redirected,
			// migrated or disabled.
			dealWithInstanceInvalidationException(myBean, iie);
		}
		return success;
	}

	/**
	 * Migrates a module's admin data after the remote service changes version. The path runs
	 * ownership check, disable, lock, request, remote call, write-back, cache expiry, re-enable,
	 * unlock and save, with bean ownership returned in the finally block on every path past the
	 * first check.
	 */
	public void doModuleConfigurationMigration(MWSBean myBean)
	{
		// False means another thread already owns this bean, so the call returns without changing
		// anything.
		if(!myBean.takeThreadOwnership())
			return;
		try
		{
			ConfigurationDescriptorResponse configDescriptor = getConfigurationDescriptorResponse(myBean);
			// The module is disabled for the whole migration; only the no-upgrade path and the
			// success path re-enable it, so lock and transmission failures leave it disabled with
			// the upgrade retry period.
			myBean.makeMWSDisabled(MWSBean.REASON_CODE_MIGRATION, configDescriptor.getUpgradeRetryPeriod());
			if(!myBean.isUpgradeRequired())
			{
				myBean.makeMWSEnabled(MWSBean.REASON_CODE_MIGRATION);
				return;
			}
			boolean lockObtained;
			try
			{
				// The lock is tied to the bean ID and its last-updated time;
				// MoreRecentUpdateTimeException means the stored module is newer than this
				// in-memory bean.
				lockObtained = ModuleLocker.getModuleLock(myBean.getID(), myBean.getLastUpdated());
			}
			catch(SQLException sqle)
			{
				LOG.error((new StringBuffer()).append("MWS Module [").append(myBean.getID()).append("] Unable to obtain Module Lock").toString(), sqle);
				return;
			}
			catch(MoreRecentUpdateTimeException mrute)
			{
				// Reloads the bean and restarts migration on the fresh instance, so the migration
				// never runs against stale data; the fresh bean goes through its own ownership
				// check.
				PortalBeanManager.reloadBean(myBean.getID());
				MWSBean newBean = (MWSBean)PortalBeanManager.getBean(myBean.getID());
				doModuleConfigurationMigration(newBean);
				return;
			}
			// Another holder has the lock; the module stays disabled and this thread does nothing
			// more.
			if(!lockObtained)
				return;
			ModuleConfigurationMigrationRequest migRequest = new ModuleConfigurationMigrationRequest();
			migRequest.setServerInfo(getServerInfo());
			migRequest.setProtocolDescriptor(getSupportedProtocolDescriptor());
			migRequest.setModuleInfo(readModuleInfo(myBean));
			migRequest.setAdminProperties(readProperties(myBean.getAdminFolder()));
			migRequest.setAdminDocuments(readDocuments(myBean.getAdminFolder()));
			migRequest.setCustomProperties(readCustomProperties(myBean));
			migRequest.setNewPermissions(readPermissions(myBean));
			// Both the current and the previous custom permission catalogs are sent, so the
			// service can see how permissions changed across the version change.
			migRequest.setPreviousPermissions(readPreviousPermissions(myBean));
			migRequest.setBaseProperties(configDescriptor.getBaseProperties());
			migRequest.setModuleServiceVersionDescriptor(myBean.getServiceVersionDescriptor());
			ModuleConfigurationMigrationResponse migResponse;
			try
			{
				MWSAddress moduleAddress = myBean.getMWSAddress();
				// An alternative migration URL replaces only the location; the service name of the
				// module's own address is kept.
				if(configDescriptor.getAlternativeModuleMigrationURL() != null)
					moduleAddress = new MWSAddress(configDescriptor.getAlternativeModuleMigrationURL(), moduleAddress.getServiceName());
				migResponse = (ModuleConfigurationMigrationResponse)communicateWithMWSServer(moduleAddress, "getModuleConfigurationMigration", migRequest, ModuleConfigurationMigrationResponse.class);
			}
			catch(TransmissionFailureException tfe)
			{
				LOG.info((new StringBuffer()).append("MWS Transmission Failure with bean ").append(myBean.getID()).append(" when attempting to migrate module: ").append(tfe.toString()).toString());
				try
				{
					// Released without a time, so the module's recorded update time stays as it
					// was; a retry is then queued after the upgrade retry period.
					ModuleLocker.releaseModuleLock(myBean.getID());
				}
				catch(SQLException sqle)
				{
					LOG.error((new StringBuffer()).append("MWS Module [").append(myBean.getID()).append("] Unable to release Module Lock without time").toString(), sqle);
				}
				taskQueue.addTask(myBean.getID(), configDescriptor.getUpgradeRetryPeriod());
				return;
			}
			catch(InstanceInvalidationException iie)
			{
				try
				{
					// The lock is released before handling the invalidation, because the handler
					// may redirect or requeue the module.
					ModuleLocker.releaseModuleLock(myBean.getID());
				}
				catch(SQLException sqle)
				{
					LOG.error((new StringBuffer()).append("MWS Module [").append(myBean.getID()).append("] Unable to release Module Lock without time").toString(), sqle);
				}
				dealWithInstanceInvalidationException(myBean, iie);
				return;
			}
			// The service's answer replaces admin properties, admin documents, custom properties
			// and matching permissions before the bean is resynced with its descriptor.
			writeProperties(myBean.getAdminFolder(), migResponse.getAdminProperties());
			writeDocuments(myBean.getAdminFolder(), migResponse.getAdminDocuments());
			writeCustomProperties(myBean, migResponse.getCustomProperties());
			writePermissions(myBean, migResponse.getPermissions());
			myBean.removeOldPermissions();
			myBean.syncWithConfigDescriptor();
			// A bean-level key (only the bean ID set) is the base for the service's invalidation
			// filters, so entries for this module across users, views and locales can be expired.
			expireCaches(getBeanCacheKey(myBean), getCacheSet(getConfigurationDescriptorResponse(myBean)), migResponse.getCacheInvalidationSet());
			myBean.setForcedMigrationRequired(false);
			myBean.makeMWSEnabled(MWSBean.REASON_CODE_MIGRATION);
			// The new update time is stored on the bean and handed to the lock release, the same
			// value getModuleLock receives from getLastUpdated on later migrations.
			myBean.setLastUpdated(System.currentTimeMillis());
			try
			{
				ModuleLocker.releaseModuleLock(myBean.getID(), myBean.getLastUpdated());
			}
			catch(SQLException sqle)
			{
				LOG.error((new StringBuffer()).append("MWS Module [").append(myBean.getID()).append("] Unable to release Module Lock with time").toString(), sqle);
			}
			try
			{
				// A failed save is only logged; the in-memory bean is already enabled with the
				// migrated data.
				myBean.save();
				LOG.debug((new StringBuffer()).append("MWS Module [").append(myBean.getID()).append("] saved after migration.").toString());
			}
			catch(PortalBeanPersistificationException pbpe)
			{
				LOG.error((new StringBuffer()).append("MWS Module [").append(myBean.getID()).append("] could not save.").toString(), pbpe);
			}
		}
		finally
		{
			myBean.returnThreadOwnership();
		}
	}

	/**
	 * Migrates one user's data for a module. It is keyed by user and bean in the lock pool rather
	 * than by bean ownership, so different users of one module can migrate in parallel.
	 */
	public void doUserConfigurationMigration(MWSView myView)
	{
		// String.valueOf of the user object forms the lock key; the lock pool must see equal
		// strings for the same user.
		String userName = String.valueOf(myView.getPortalPageContext().getUser());
		int beanID = myView.getBean().getID();
		// A false result means this user and module are already migrating, so the call returns at
		// once.
		if(!lockPool.getLock(userName, beanID))
			return;
		try
		{
			ConfigurationDescriptorResponse configDescriptor = getConfigurationDescriptorResponse(myView.getMyBean());
			// The user's view is disabled for the migration; only the no-upgrade and success paths
			// re-enable it.
			myView.makeUserDisabled(MWSBean.REASON_CODE_MIGRATION, configDescriptor.getUpgradeRetryPeriod());
			if(!myView.isUpgradeRequired())
			{
				myView.makeUserEnabled(MWSBean.REASON_CODE_MIGRATION);
				return;
			}
			UserConfigurationMigrationRequest migRequest = new UserConfigurationMigrationRequest();
			migRequest.setServerInfo(getServerInfo(myView));
			migRequest.setProtocolDescriptor(getSupportedProtocolDescriptor());
			migRequest.setModuleInfo(readModuleInfo(myView.getMyBean()));
			migRequest.setAdminProperties(readProperties(myView.getBean().getAdminFolder()));
			migRequest.setAdminDocuments(readDocuments(myView.getBean().getAdminFolder()));
			migRequest.setCustomProperties(readCustomProperties(myView.getMyBean()));
			migRequest.setPermissions(readPermissions(myView.getMyBean()));
			migRequest.setBaseProperties(configDescriptor.getBaseProperties());
			migRequest.setModuleServiceVersionDescriptor(myView.getMyBean().getServiceVersionDescriptor());
			migRequest.setUserServiceVersionDescriptor(myView.getServiceVersionDescriptor());
			// readUserInfo also fills the request's own GroupInfo with the user's groups as a side
			// effect.
			migRequest.setUserInfo(readUserInfo(myView, myView.getPortalPageContext().getUser(), migRequest.getGroupInfo()));
			migRequest.setUserProperties(readProperties(myView.getFolder()));
			migRequest.setUserDocuments(readDocuments(myView.getFolder()));
			MWSAddress moduleAddress;
			UserConfigurationMigrationResponse migResponse;
			try
			{
				moduleAddress = myView.getMyBean().getMWSAddress();
				if(configDescriptor.getAlternativeUserMigrationURL() != null)
					moduleAddress = new MWSAddress(configDescriptor.getAlternativeUserMigrationURL(), moduleAddress.getServiceName());
				migResponse = (UserConfigurationMigrationResponse)communicateWithMWSServer(moduleAddress, "getUserConfigurationMigration", migRequest, UserConfigurationMigrationResponse.class);
			}
			catch(TransmissionFailureException tfe)
			{
				LOG.info((new StringBuffer()).append("MWS Transmission Failure with bean ").append(myView.getBean().getID()).append(" when attempting to migrate user ").append(myView.getPortalPageContext().getUser().getID()).append(": ").append(tfe.toString()).toString());
				return;
			}
			catch(InstanceInvalidationException iie)
			{
				dealWithInstanceInvalidationException(myView, iie);
				return;
			}
			// Only user-level properties and documents are written back from this response; admin
			// data and permissions are left unchanged.
			writeProperties(myView.getFolder(), migResponse.getUserProperties());
			writeDocuments(myView.getFolder(), migResponse.getUserDocuments());
			myView.syncServiceInfoWithBean();
			// Expiry uses a fully specific view key as its base, so filters widen from this user,
			// module, locale and view.
			expireCaches(getViewCacheKey(myView), getCacheSet(getConfigurationDescriptorResponse(myView.getMyBean())), migResponse.getCacheInvalidationSet());
			myView.setForcedMigrationRequired(false);
			myView.makeUserEnabled(MWSBean.REASON_CODE_MIGRATION);
		}
		finally
		{
			// Returned on every path once getLock succeeded, including early returns and
			// exceptions.
			lockPool.returnLock(userName, beanID);
		}
	}

	/**
	 * Fills a view with content from the remote service. A cache hit sets only the content and
	 * returns. Otherwise a full request is sent, and the response's content, redirect URL, admin
	 * and user data, custom properties and permissions are written back before the cache is
	 * refreshed.
	 */
	public void getView(MWSView myView)
		throws TransmissionFailureException
	{
		if(populateViewFromCache(myView))
			return;
		ConfigurationDescriptorResponse configDescriptor = getConfigurationDescriptorResponse(myView.getMyBean());
		ViewRequest viewRequest = new ViewRequest();
		viewRequest.setModuleServiceVersionDescriptor(myView.getMyBean().getServiceVersionDescriptor());
		viewRequest.setUserServiceVersionDescriptor(myView.getServiceVersionDescriptor());
		viewRequest.setServerInfo(getServerInfo(myView));
		viewRequest.setBaseProperties(configDescriptor.getBaseProperties());
		viewRequest.setPageInfo(getPageInfo(myView));
		viewRequest.setViewInfo(readViewInfo(myView));
		viewRequest.setModuleInfo(readModuleInfo(myView.getMyBean()));
		// Passing viewRequest.getGroupInfo() lets readUserInfo add the user's groups straight into
		// this request.
		viewRequest.setUserInfo(readUserInfo(myView, myView.getPortalPageContext().getUser(), viewRequest.getGroupInfo()));
		viewRequest.setLookAndFeelConfig(getLookAndFeelConfig());
		viewRequest.setProcessConfig(readProcessConfig(myView));
		viewRequest.setAdminProperties(readProperties(myView.getBean().getAdminFolder()));
		viewRequest.setAdminDocuments(readDocuments(myView.getBean().getAdminFolder()));
		viewRequest.setUserProperties(readProperties(myView.getFolder()));
		viewRequest.setUserDocuments(readDocuments(myView.getFolder()));
		viewRequest.setCustomProperties(readCustomProperties(myView.getMyBean()));
		viewRequest.setParameters(readParameters(myView));
		viewRequest.setPermissions(readPermissions(myView.getMyBean()));
		// The document type is set on the request's view info after readViewInfo has built it, so
		// it is not lost to that rebuild.
		viewRequest.getViewInfo().setDocumentType(getDocumentTypeID(myView));
		ViewResponse viewResponse;
		try
		{
			// A view that declares its own service URL is fetched from that location under the
			// module's service name; other views use the module address.
			View v = configDescriptor.getViewInfo().getView(myView.getID());
			MWSAddress moduleAddress = myView.getMyBean().getMWSAddress();
			if(v != null && v.getServiceURL() != null)
				moduleAddress = new MWSAddress(v.getServiceURL(), moduleAddress.getServiceName());
			// A TransmissionFailureException from here propagates to the caller, as declared.
			viewResponse = (ViewResponse)communicateWithMWSServer(moduleAddress, "getView", viewRequest, ViewResponse.class);
		}
		catch(InstanceInvalidationException iie)
		{
			// On invalidation the method returns without setting content or touching the cache.
			dealWithInstanceInvalidationException(myView, iie);
			return;
		}
		myView.setContent(viewResponse.getContent().getData());
		myView.setRedirectURL(viewResponse.getContent().getRedirectURL());
		writeProperties(myView.getBean().getAdminFolder(), viewResponse.getAdminProperties());
		writeDocuments(myView.getBean().getAdminFolder(), viewResponse.getAdminDocuments());
		writeProperties(myView.getFolder(), viewResponse.getUserProperties());
		writeDocuments(myView.getFolder(), viewResponse.getUserDocuments());
		// Only a change in custom properties triggers a bean save; writePermissions saves the
		// permission context itself.
		boolean needsSave = writeCustomProperties(myView.getMyBean(), viewResponse.getCustomProperties());
		writePermissions(myView.getMyBean(), viewResponse.getPermissions());
		// Invalidation runs before the new content is stored, so the fresh entry is not removed by
		// this response's own filters.
		expireCaches(getViewCacheKey(myView), getCacheSet(getConfigurationDescriptorResponse(myView.getMyBean())), viewResponse.getCacheInvalidationSet());
		populateCacheFromView(myView, viewResponse);
		if(needsSave)
			try
			{
				myView.getBean().save();
			}
			catch(PortalBeanPersistificationException pbpe)
			{
				LOG.error((new StringBuffer()).append("MWS Module [").append(myView.getBean().getID()).append("] could not save.").toString(), pbpe);
			}
	}

	/**
	 * Uses the page's document type when set, otherwise the HTML document type ID, so callers
	 * always get an ID string.
	 */
	private static String getDocumentTypeID(MWSView view) {
		DocumentType dte = view.getPortalPageContext().getDocumentType();
		if (dte != null) {
			return dte.getID();
		} else {
			DocumentTypeManager.getInstance();
			return DocumentTypeManager.getHTMLDocumentTypeID();
		}
	}

	/**
	 * Maps the service's reason code to a module state. Unlisted codes change nothing.
	 * RequiresAlternativeService moves the module to the new URI and service ID, disables it until
	 * now plus 30000 ms and queues a task after the same delay. RequiresModuleUpgrade flags a
	 * forced migration and queues it with zero delay.
	 */
	private void dealWithInstanceInvalidationException(MWSBean myBean, InstanceInvalidationException iie)
	{
		InstanceInvalidationResponse iir = (InstanceInvalidationResponse)iie.getInstanceInvalidationResponse();
		// Read up front because the unavailable, security and terminal cases take their retry
		// periods from the current descriptor.
		ConfigurationDescriptorResponse cdr = getConfigurationDescriptorResponse(myBean);
		if("RequiresAlternativeService".equals(iir.getReasonCode()))
		{
			myBean.setMWSAddress(new MWSAddress(iir.getAlternativeServiceURI(), iir.getAlternativeServiceID()));
			long DELAY = 30000L;
			myBean.makeMWSDisabled(MWSBean.REASON_CODE_REDIRECTING, System.currentTimeMillis() + DELAY);
			taskQueue.addTask(myBean.getID(), DELAY);
			LOG.debug((new StringBuffer()).append("MWS Service migrating service target for module ").append(myBean.getID()).toString());
		} else
		if("RequiresModuleUpgrade".equals(iir.getReasonCode()))
		{
			myBean.makeMWSDisabled(MWSBean.REASON_CODE_MIGRATION, System.currentTimeMillis());
			myBean.setForcedMigrationRequired(true);
			taskQueue.addTask(myBean.getID(), 0L);
			LOG.debug((new StringBuffer()).append("MWS Service migrating data for module ").append(myBean.getID()).toString());
		} else
		if("NotAvailable".equals(iir.getReasonCode()))
		{
			// Unavailable modules use the unavailable retry period; access-denied and
			// does-not-exist cases below use the data refresh retry period, each with its own
			// reason code.
			myBean.makeMWSDisabled(MWSBean.REASON_CODE_UNAVAILABLE, cdr.getUnavavailableRetryPeriod());
			LOG.debug((new StringBuffer()).append("MWS Service disabling module ").append(myBean.getID()).append(" as it is unavilable").toString());
		} else
		if("AccessDenied".equals(iir.getReasonCode()))
		{
			myBean.makeMWSDisabled(MWSBean.REASON_CODE_SECURITY, cdr.getDataRefreshRetryPeriod());
			LOG.debug((new StringBuffer()).append("MWS Service disabling module ").append(myBean.getID()).append(" for security reasons").toString());
		} else 
		if("DoesNotExist".equals(iir.getReasonCode()))
		{
			myBean.makeMWSDisabled(MWSBean.REASON_CODE_TERMINAL, cdr.getDataRefreshRetryPeriod());
			LOG.debug((new StringBuffer()).append("MWS Service disabling module ").append(myBean.getID()).append(" as it does not exist").toString());
		}
	}

	/**
	 * Only RequiresUserUpgrade is handled per user, by disabling the view and flagging a forced
	 * user migration with no task queued. Every other code goes to the module handler, so for
	 * example NotAvailable disables the module for all users.
	 */
	private void dealWithInstanceInvalidationException(MWSView myView, InstanceInvalidationException iie)
	{
		InstanceInvalidationResponse iir = (InstanceInvalidationResponse)iie.getInstanceInvalidationResponse();
		if("RequiresUserUpgrade".equals(iir.getReasonCode()))
		{
			myView.makeUserDisabled(MWSBean.REASON_CODE_MIGRATION, System.currentTimeMillis());
			myView.setForcedMigrationRequired(true);
			LOG.debug((new StringBuffer()).append("MWS Service migrating module ").append(myView.getBean().getID()).append(" for user ").append(myView.getPortalPageContext().getUser().getID()).toString());
		} else
		{
			dealWithInstanceInvalidationException(myView.getMyBean(), iie);
		}
	}

	/**
	 * Returns true only on a cache hit. Caching applies only to views the descriptor declares with
	 * a cache period above zero; the key's dimensions come from that view's cache level bits.
	 */
	private boolean populateViewFromCache(MWSView myView)
	{
		ConfigurationDescriptorResponse cdr = (ConfigurationDescriptorResponse)myView.getMyBean().getConfigurationDescriptorResponse();
		View view = cdr.getViewInfo().getView(myView.getID());
		if(view != null && view.getCachePeriod() > 0L)
		{
			CacheItemKey cik = getSpecificViewCacheKey(myView, view);
			Content content = (Content)getCacheSet(cdr).getItem(cik);
			if(content != null)
			{
				myView.setContent(content.getData());
				return true;
			}
		}
		return false;
	}

	/**
	 * Mirrors populateViewFromCache: the same key is used, and the whole Content is stored with
	 * the view's cache period as its lifetime.
	 */
	private void populateCacheFromView(MWSView myView, ViewResponse vr)
	{
		ConfigurationDescriptorResponse cdr = (ConfigurationDescriptorResponse)myView.getMyBean().getConfigurationDescriptorResponse();
		View view = cdr.getViewInfo().getView(myView.getID());
		if(view != null && view.getCachePeriod() > 0L)
		{
			CacheItemKey cik = getSpecificViewCacheKey(myView, view);
			getCacheSet(cdr).addItem(vr.getContent(), cik, view.getCachePeriod());
		}
	}

	/**
	 * Each filter starts from a fresh clone of the base key, so widening for one filter does not
	 * carry into the next. A field whose filter is "all" becomes its undefined or -1 wildcard;
	 * other fields keep the base key's value. With base user 42 and bean 7, a filter with only
	 * user "all" expires bean 7's entries for every user, with matching locale, view, domain and
	 * key. An empty filter array expires nothing.
	 */
	private void expireCaches(CacheItemKey iik, CacheItemSet cis, CacheInvalidationSet invSet)
	{
		CacheInvalidationFilter filters[] = invSet.getCacheFilters();
		for(int i = 0; i < filters.length; i++)
		{
			CacheItemKey filter = (CacheItemKey)iik.clone();
			if(filters[i].getUserFilter().equals("all"))
				filter.setUserID(-1);
			if(filters[i].getBeanFilter().equals("all"))
				filter.setBeanID(-1);
			if(filters[i].getLocaleFilter().equals("all"))
				filter.setLocale(CacheItemKey.LOCALE_UNDEFINED);
			if(filters[i].getViewFilter().equals("all"))
				filter.setViewID(CacheItemKey.VIEW_UNDEFINED);
			if(filters[i].getDomainFilter().equals("all"))
				filter.setDomainID(CacheItemKey.DOMAIN_UNDEFINED);
			if(filters[i].getSpecialistKeyFilter().equals("all"))
				filter.setSpecialistKey(CacheItemKey.SPECALIST_KEY_NONE);
			cis.expireAll(filter);
		}

	}

	/**
	 * Gets the cache set for the descriptor's service version, creating it on first use with the
	 * options shown. If another thread creates it between the failed lookup and the create, the
	 * lookup is repeated; if that still finds nothing, null is returned.
	 */
	private CacheItemSet getCacheSet(ConfigurationDescriptorResponse cdr)
	{
		String cacheID = (new StringBuffer()).append("epi:mws:").append(cdr.getServiceVersionDescriptor().getUniqueQName().toString()).toString();
		CacheItemSet cis = null;
		try
		{
			cis = cacheService.getItemSet(cacheID);
		}
		catch(UnknownCacheIDException ucide)
		{
			try
			{
				cis = cacheService.getItemSet(cacheID, true, true, true, true, true, true, true, 30000L, 3);
			}
			catch(CacheAlreadyExistsException caee)
			{
				try
				{
					cis = cacheService.getItemSet(cacheID);
				}
				catch(UnknownCacheIDException ucide2) { }
			}
		}
		return cis;
	}

	/**
	 * Each bit set in the view's cache level adds one dimension to the key; unset dimensions stay
	 * undefined, so those entries are shared. With only the module bit set, the key is (-1,
	 * beanID, undefined locale, viewID, undefined domain, undefined type, no key), and every user
	 * of the module sees one entry. The key-specific bit takes the request parameter named by the
	 * cache key field, and only when that field name is non-empty.
	 */
	private CacheItemKey getSpecificViewCacheKey(MWSView myView, View view)
	{
		int userID = -1;
		int beanID = -1;
		String locale = CacheItemKey.LOCALE_UNDEFINED;
		String viewID = myView.getID();
		String domainID = CacheItemKey.DOMAIN_UNDEFINED;
		String documentType = CacheItemKey.DOCUMENT_TYPE_UNDEFINED;
		Object specialistKey = CacheItemKey.SPECALIST_KEY_NONE;
		if((view.getCacheLevel() & View.CACHE_USER_SPECIFIC) == View.CACHE_USER_SPECIFIC)
			userID = myView.getPortalPageContext().getUser().getID();
		if((view.getCacheLevel() & View.CACHE_MODULE_SPECIFIC) == View.CACHE_MODULE_SPECIFIC)
			beanID = myView.getBean().getID();
		if((view.getCacheLevel() & View.CACHE_LOCALE_SPECIFIC) == View.CACHE_LOCALE_SPECIFIC) {
			HttpServletRequest request = myView.getPortalPageContext().getRequest();
			Locale loc = I18nUtils.getLocalizer(request.getSession(), request).getLocale();
			locale = loc.toString();
			// An empty locale string falls back to defaultLocale, so entries without a request
			// locale still share a stable key.
			if(StringUtils.isEmpty(locale))
				locale = defaultLocale;
		}
		if((view.getCacheLevel() & View.CACHE_DOMAIN_SPECIFIC) == View.CACHE_DOMAIN_SPECIFIC) {
			domainID = DomainUtils.getDomain(myView.getPortalPageContext());
		}
		if((view.getCacheLevel() & View.CACHE_DOCUMENT_TYPE_SPECIFIC) == View.CACHE_DOCUMENT_TYPE_SPECIFIC) {
			documentType = getDocumentTypeID(myView);
		}
		if((view.getCacheLevel() & View.CACHE_KEY_SPECIFIC) == View.CACHE_KEY_SPECIFIC && !StringUtils.isEmpty(view.getCacheKeyField()))
			specialistKey = myView.request(view.getCacheKeyField());
		return new CacheItemKey(userID, beanID, locale, viewID, domainID, documentType, specialistKey);
	}

	/**
	 * Fully specific key for the current user, module, locale, view, domain and document type; it
	 * serves as the base that invalidation filters widen.
	 */
	private CacheItemKey getViewCacheKey(MWSView myView)
	{
		int userID = myView.getPortalPageContext().getUser().getID();
		int beanID = myView.getBean().getID();
		HttpServletRequest request = myView.getPortalPageContext().getRequest();
		Locale loc = I18nUtils.getLocalizer(request.getSession(), request).getLocale();
		String locale = loc.toString();
		if(StringUtils.isEmpty(locale))
			locale = defaultLocale;
		String viewID = myView.getID();
		String documentType = getDocumentTypeID(myView);
		String domainID = DomainUtils.getDomain(myView.getPortalPageContext());
		Object specialistKey = CacheItemKey.SPECALIST_KEY_NONE;
		return new CacheItemKey(userID, beanID, locale, viewID, domainID, documentType, specialistKey);
	}

	/**
	 * Module-level base key with only the bean ID set; expiry from module migration widens from
	 * here.
	 */
	private CacheItemKey getBeanCacheKey(MWSBean myBean)
	{
		int userID = -1;
		int beanID = myBean.getID();
		String locale = CacheItemKey.LOCALE_UNDEFINED;
		String viewID = CacheItemKey.VIEW_UNDEFINED;
		String documentType = CacheItemKey.DOCUMENT_TYPE_UNDEFINED;
		String domainID = CacheItemKey.DOMAIN_UNDEFINED;
		Object specialistKey = CacheItemKey.SPECALIST_KEY_NONE;
		return new CacheItemKey(userID, beanID, locale, viewID, domainID, documentType, specialistKey);
	}

	/**
	 * Central cast of the bean's stored descriptor to the version 1.0 type; all callers in this
	 * class go through it or repeat the cast.
	 */
	protected static ConfigurationDescriptorResponse getConfigurationDescriptorResponse(MWSBean myBean)
	{
		return (ConfigurationDescriptorResponse)myBean.getConfigurationDescriptorResponse();
	}

	/**
	 * Builds a local catalog from the descriptor's permissions, prefixing each ID with "custom.",
	 * so remote "edit" becomes "custom.edit" with the same name, description and default.
	 */
	public PermissionCatalog getNewPermissionCatalog(MWSBean myBean)
	{
		SerializablePermissionCatalog customPermissionCatalog = new SerializablePermissionCatalog("MWS Bean Custom Permission Catalog");
		com.ixrotia.mws.model.version1_0.Permission permissionsArray[] = getConfigurationDescriptorResponse(myBean).getPermissions().getPermissions();
		for(int i = 0; i < permissionsArray.length; i++)
		{
			com.ixrotia.mws.model.version1_0.Permission p = permissionsArray[i];
			customPermissionCatalog.add((new StringBuffer()).append("custom.").append(p.getID()).toString(), p.getName(), p.getDescription(), p.isDefault());
		}

		return customPermissionCatalog;
	}

	/**
	 * Uses the portal-wide base URL, for calls made outside a page request.
	 */
	protected ServerInfo getServerInfo()
	{
		PortalServicesComponent psc = PortalServicesComponent.getInstance();
		String portalBaseURL = psc.getPortalBaseURL();
		return getServerInfo(portalBaseURL);
	}

	/**
	 * Uses the base URL of the current page request, so the service sees the URL the user reached
	 * the portal through.
	 */
	protected ServerInfo getServerInfo(PortalBeanView myView)
	{
		String portalBaseURL = myView.getPortalPageContext().getServerBaseURL();
		return getServerInfo(portalBaseURL);
	}

	/**
	 * All three overloads end here, so each request carries this portal's serial number, base URL
	 * and installed version.
	 */
	protected ServerInfo getServerInfo(String portalBaseURL)
	{
		ServerInfo serverInfo = new ServerInfo();
		serverInfo.setID(SerialNumberLocalManager.getSerialNumber());
		serverInfo.setPortalBaseURL(portalBaseURL);
		serverInfo.setVersion(Installation.getVersion());
		return serverInfo;
	}

	/**
	 * Lists every mapped page with its URL and every standard view ID, skipping the ID "code" in
	 * both lists. Page URLs are the request's base portal URI followed by the page's mapped URL;
	 * with no portalContext attribute the base is empty and the mapped URL is sent as is.
	 */
	protected PageInfo getPageInfo(MWSView myView)
	{
		HttpServletRequest request = myView.getPortalPageContext().getRequest();
		PortalContext context = (PortalContext)request.getAttribute("portalContext");
		String requestBaseURL;
		if(context != null) requestBaseURL = context.getCurrentBasePortalURI();
		else requestBaseURL = "";
		PageInfo pageInfo = new PageInfo();
		PageIDToURLMapping p2url = MappingFactory.getDefaultPageIDToURLMapping();
		Enumeration allPages = p2url.getAllPageIDs();
		// The do/while(true) loop with a break on exhaustion walks the enumeration once, like a
		// plain hasMoreElements loop.
		do
		{
            if(!allPages.hasMoreElements()) 
            	break;
            String pageId = (String)allPages.nextElement();
            if(!pageId.equals("code"))
            {
            String simplePageURL = p2url.getURL(pageId);
            pageInfo.addPage(new Page(pageId, (new StringBuffer()).append(requestBaseURL).append(simplePageURL).toString()));
            }
        }
        while(true);
		ViewToPageMapping v2page = MappingFactory.getDefaultViewToPageMapping();
		Enumeration allViews = v2page.getAllViewIDs();
		do
		{
            if(!allViews.hasMoreElements()) 
            	break;
            String viewId = (String)allViews.nextElement();
            if(!viewId.equals("code"))
            pageInfo.addStandardViewID(viewId);
        }
        while(true);
		return pageInfo;
	}

	/**
	 * Built once per service instance from the default page, root and user level mappings. The
	 * unsynchronized check gives a fast path; the second check inside the lock and the labelled
	 * break stop two threads from both building it. Unrecognised user level strings keep the guest
	 * level.
	 */
	protected ViewInfo getStandardViewInfo()
	{
		if(standardViewInfo == null)
		{
			creation:
			{
				synchronized(this)
				{
					if(standardViewInfo != null)
						break creation;
					ViewInfo localViewInfo = new ViewInfo();
					ViewToPageMapping v2page = MappingFactory.getDefaultViewToPageMapping();
					ViewToIsRootMapping v2root = MappingFactory.getDefaultViewToIsRootMapping();
					ViewToUserLevelMapping v2user = MappingFactory.getDefaultViewToUserLevelMapping();
					Enumeration allViews = v2page.getAllViewIDs();
					do
					{
						if(!allViews.hasMoreElements())
							break;
						String viewId = (String)allViews.nextElement();
						boolean navRoot = Boolean.valueOf(v2root.isNavigationRoot(viewId));
						int userLevel = com.ixrotia.mws.model.UserInfo.LEVEL_GUEST;
						String userLevelString = v2user.getUserLevel(viewId);
						if(userLevelString.equals("guest"))
							userLevel = com.ixrotia.mws.model.UserInfo.LEVEL_GUEST;
						else
						if(userLevelString.equals("admin"))
							userLevel = com.ixrotia.mws.model.UserInfo.LEVEL_ADMIN;
						else
						if(userLevelString.equals("registered_user"))
							userLevel = com.ixrotia.mws.model.UserInfo.LEVEL_REGISTERED_USER;
						localViewInfo.addView(new View(viewId, v2page.getPageID(viewId), userLevel, navRoot));
					} while(true);
					// Assigned only after the object is fully built, so the volatile write never
					// exposes a partly filled ViewInfo.
					standardViewInfo = localViewInfo;
				}
			}
		}
		return standardViewInfo;
	}

	/**
	 * Built once, using the same double-checked pattern as getStandardViewInfo. The values are
	 * placeholder font, color and style tags that the service can put in its markup.
	 */
	protected LookAndFeelConfig getLookAndFeelConfig()
	{
		if(lafc == null)
		{
			creation:
			{
				synchronized(this)
				{
					if(lafc != null)
						break creation;
					LookAndFeelConfig locallafc = new LookAndFeelConfig();
					locallafc.setDefaultFontStartTag("<epi:font type=\"defaultStart\"/>");
					locallafc.setDefaultFontEndTag("<epi:font type=\"defaultEnd\"/>");
					locallafc.setSmallFontStartTag("<epi:font type=\"smallStart\"/>");
					locallafc.setSmallFontEndTag("<epi:font type=\"smallEnd\"/>");
					locallafc.setErrorFontStartTag("<epi:font type=\"errorStart\"/>");
					locallafc.setErrorFontEndTag("<epi:font type=\"errorEnd\"/>");
					locallafc.setBackgroundColorTag("<epi:color type=\"background\"/>");
					locallafc.setDefaultFieldStyleTag("<epi:style type=\"defaultField\"/>");
					locallafc.setSmallFieldStyleTag("<epi:style type=\"smallField\"/>");
					lafc = locallafc;
				}
			}
		}
		return lafc;
	}

	/**
	 * Starts the recursive flatten at the root with an empty path prefix.
	 */
	protected PropertySet readProperties(MetaStoreFolder folder)
	{
		return readProperties(folder, "");
	}

	protected PropertySet readProperties(MetaStoreFolder folder, String folderParentPath)
	{
		// Starts recursion with an empty prefix and a new PropertySet.
		return readProperties(folder, "", new PropertySet());
	}

	/**
	 * Flattens a folder tree into one PropertySet, naming each property by its folder path:
	 * property x in folder b under folder a becomes "a/b/x". Entries are added to the same set
	 * passed down, and both branches return that set.
	 */
	protected PropertySet readProperties(MetaStoreFolder folder, String folderParentPath, PropertySet props)
	{
		Hashtable propHash = folder.getPropertiesHash();
		for(Enumeration names = propHash.keys(); names.hasMoreElements();)
		{
			String name = (String)names.nextElement();
			props.addProperty((new StringBuffer()).append(folderParentPath).append(name).toString(), folder.getProperty(name));
		}

		MetaStoreFolder childFolders[] = folder.getChildFolders();
		if(childFolders != null)
		{
			for(int i = 0; i < childFolders.length; i++)
				readProperties(childFolders[i], (new StringBuffer()).append(folderParentPath).append(childFolders[i].getName()).append("/").toString(), props);

			return props;
		} else
		{
			return props;
		}
	}

	/**
	 * Reverses readProperties. Each name is trimmed, leading slashes are stripped and it is split
	 * at the last slash, so "/a/b/x" gives path "a/b" and name "x". Names ending in a slash or
	 * left empty are skipped. A null value deletes the property only from an existing folder,
	 * without creating one; any other value creates the path as needed and sets the property.
	 */
	protected void writeProperties(MetaStoreFolder folder, PropertySet props)
	{
		Enumeration allNames = props.getPropertyNames();
		do
		{
			if(!allNames.hasMoreElements())
				break;
			String fullName = (String)allNames.nextElement();
			String path = "";
			String name = fullName.trim();
			while(name.length() > 0 && name.charAt(0) == '/')
				name = name.substring(1);
			if(name.lastIndexOf('/') != -1)
			{
				if(name.lastIndexOf('/') == name.length() - 1)
					continue;
				path = name.substring(0, name.lastIndexOf('/'));
				name = name.substring(name.lastIndexOf('/') + 1);
			}
			if(name.length() == 0)
				continue;
			// The lookup uses the original untrimmed name, since that is the key stored in the
			// set.
			String value = props.getProperty(fullName);
			if(value == null)
			{
				MetaStoreFolder subFolder = folder.getFolder(path, false);
				if(subFolder != null)
					subFolder.deleteProperty(name);
				continue;
			}
			folder.getFolder(path, true).setProperty(name, value);
		} while(true);
	}

	/**
	 * Starts the recursive document read at the root with an empty prefix and a new DocumentSet.
	 */
	protected DocumentSet readDocuments(MetaStoreFolder folder)
	{
		return readDocuments(folder, "", new DocumentSet());
	}

	/**
	 * Flattens documents the same way as properties, with "a/b/" prefixes. Expired documents and
	 * null contents are skipped. text/plain is sent as text, and a text of exactly one NUL
	 * character is sent as empty. Types starting with "java/" are left out; everything else is
	 * sent as raw bytes.
	 */
	protected DocumentSet readDocuments(MetaStoreFolder folder, String folderParentPath, DocumentSet docs)
	{
		MetaStoreDocument msDocs[] = folder.getDocuments();
		for(int i = 0; i < msDocs.length; i++)
		{
			if(msDocs[i].expired())
				continue;
			if(msDocs[i].getType().equals("text/plain"))
			{
				String theText = msDocs[i].getText();
				if(theText != null)
				{
					if(theText.length() == 1 && theText.charAt(0) == 0)
						theText = "";
					docs.addDocument(new Document((new StringBuffer()).append(folderParentPath).append(msDocs[i].getName()).toString(), theText));
				}
			} else
			if(!msDocs[i].getType().startsWith("java/"))
			{
				byte theData[] = msDocs[i].getData();
				if(theData != null)
					docs.addDocument(new Document((new StringBuffer()).append(folderParentPath).append(msDocs[i].getName()).toString(), theData));
			}
		}

		MetaStoreFolder childFolders[] = folder.getChildFolders();
		if(childFolders != null)
		{
			for(int i = 0; i < childFolders.length; i++)
				readDocuments(childFolders[i], (new StringBuffer()).append(folderParentPath).append(childFolders[i].getName()).append("/").toString(), docs);

			return docs;
		} else
		{
			return docs;
		}
	}

	/**
	 * Applies a DocumentSet from the service. Paths are parsed as in writeProperties, and the
	 * reserved user-state name is refused with a warning so the service cannot overwrite it.
	 * Content type 0 deletes an existing unexpired document, ignoring a missing folder. Type 1
	 * writes string content and type 2 raw bytes, creating folders and document as needed. Other
	 * content types are ignored.
	 */
	protected void writeDocuments(MetaStoreFolder folder, DocumentSet docs)
	{
		Document mwsDocs[] = docs.getDocuments();
		for(int i = 0; i < mwsDocs.length; i++)
		{
			if(mwsDocs[i].getName().equals("vignette:reserved:mws:user_state"))
			{
				LOG.warning((new StringBuffer()).append("MWS User State overwrite attempt detected [").append(folder.getName()).append("]").toString());
                continue;
			}
			String fullName = mwsDocs[i].getName();
			String path = "";
			String name = fullName.trim();
			MetaStoreDocument msDoc = null;
			MetaStoreFolder msFld = folder;
			while(name.length() > 0 && name.charAt(0) == '/')
				name = name.substring(1);
			if(name.lastIndexOf('/') != -1)
			{
				if(name.lastIndexOf('/') == name.length() - 1)
					continue;
				path = name.substring(0, name.lastIndexOf('/'));
				name = name.substring(name.lastIndexOf('/') + 1);
			}
			if(name.length() == 0)
				continue;
			switch(mwsDocs[i].getContentType())
			{
			case 0:
				if(path.length() > 0)
					msFld = folder.getFolder(path, false);
				if(msFld != null)
				{
					msDoc = msFld.getDocument(name);
					if(msDoc != null && !msDoc.expired())
					{
						msDoc.delete();
					}
				}
				break;

			case 1:
				if(path.length() > 0)
					msFld = folder.getFolder(path, true);
				msDoc = msFld.getDocument(name, true);
				// The type is reset to null before new contents are written, so a stale type from
				// earlier contents is not kept.
				msDoc.setType(null);
				msDoc.setContents(mwsDocs[i].getStringContent());
				break;

			case 2:
				if(path.length() > 0)
					msFld = folder.getFolder(path, true);
				msDoc = msFld.getDocument(name, true);
				msDoc.setType(null);
				msDoc.setContents(mwsDocs[i].getRawContent());
				break;
			}
		}

	}

	/**
	 * Copies every bean property into a new set, sent to the service as the module's custom
	 * properties.
	 */
	protected PropertySet readCustomProperties(MWSBean bean)
	{
		PropertySet props = new PropertySet();
		for(Enumeration names = bean.getPropertyNames(); names.hasMoreElements();)
		{
			String name = (String)names.nextElement();
			props.addProperty(name, bean.getProperty(name));
		}

		return props;
	}

	/**
	 * Returns true only when something changed. A null value removes a property that exists, and a
	 * value equal to the current one is skipped. With bean {a=1} and response {a=1, b=null},
	 * nothing changes and the result is false; with {a=2} it becomes true.
	 */
	protected boolean writeCustomProperties(MWSBean bean, PropertySet props)
	{
		boolean needsChange = false;
		for(Enumeration names = props.getPropertyNames(); names.hasMoreElements();)
		{
			String name = (String)names.nextElement();
			String value = props.getProperty(name);
			if(value == null)
			{
				if(bean.getProperty(name) != null)
				{
					needsChange = true;
					bean.removeProperty(name);
				}
			} else
			if(!value.equals(bean.getProperty(name)))
			{
				needsChange = true;
				bean.setProperty(name, value);
			}
		}

		return needsChange;
	}

	/**
	 * Reports the current setting of each custom permission: remote ID with the prefix stripped,
	 * name, description, default, everyone flag and group IDs as strings. A bean without a custom
	 * catalog gives an empty set.
	 */
	protected PermissionSet readPermissions(MWSBean bean)
	{
		PermissionSet permissions = new PermissionSet();
		PermissionContext context = bean.getPermissionContext();
		PermissionCatalog catalog = bean.getCustomPermissionCatalog();
		if(catalog != null)
		{
			PermissionCatalogItem items[] = catalog.getItems();
			for(int i = 0; i < items.length; i++)
			{
				String shortName = items[i].getID();
				Permission actualPermission = context.getPermission(items[i].getID());
				com.ixrotia.mws.model.version1_0.Permission myPermission = new com.ixrotia.mws.model.version1_0.Permission(items[i].getID().substring("custom.".length()), items[i].getName(), items[i].getDescription(), items[i].getDefault());
				myPermission.setEveryonePermitted(actualPermission.isEveryonePermitted());
				int actualGroupIDs[] = actualPermission.getGroupIDs();
				if(actualGroupIDs != null)
				{
					for(int j = 0; j < actualGroupIDs.length; j++)
						myPermission.addGroupID(String.valueOf(actualGroupIDs[j]));

				}
				permissions.addPermission(myPermission);
			}

		}
		return permissions;
	}

	/**
	 * Same as readPermissions, but items come from the previous catalog while their settings are
	 * still read from the bean's current permission context.
	 */
	protected PermissionSet readPreviousPermissions(MWSBean bean)
	{
		PermissionSet permissions = new PermissionSet();
		PermissionContext context = bean.getPermissionContext();
		PermissionCatalog catalog = bean.getPreviousCustomPermissionCatalog();
		if(catalog != null)
		{
			PermissionCatalogItem items[] = catalog.getItems();
			for(int i = 0; i < items.length; i++)
			{
				String shortName = items[i].getID();
				Permission actualPermission = context.getPermission(items[i].getID());
				com.ixrotia.mws.model.version1_0.Permission myPermission = new com.ixrotia.mws.model.version1_0.Permission(items[i].getID().substring("custom.".length()), items[i].getName(), items[i].getDescription(), items[i].getDefault());
				myPermission.setEveryonePermitted(actualPermission.isEveryonePermitted());
				int actualGroupIDs[] = actualPermission.getGroupIDs();
				if(actualGroupIDs != null)
				{
					for(int j = 0; j < actualGroupIDs.length; j++)
						myPermission.addGroupID(String.valueOf(actualGroupIDs[j]));

				}
				permissions.addPermission(myPermission);
			}

		}
		return permissions;
	}

	/**
	 * Only catalog permissions named in the response are touched, and for those the group list is
	 * replaced: all old groups are removed, then each new ID is parsed. Old {3,5} and new
	 * ["5","x"] leave only group 5, since non-numeric IDs are skipped. The context is saved once,
	 * and only if at least one permission matched.
	 */
	protected void writePermissions(MWSBean bean, PermissionSet permissions)
	{
		boolean changed = false;
		PermissionContext context = bean.getPermissionContext();
		PermissionCatalog catalog = bean.getCustomPermissionCatalog();
		PermissionCatalogItem items[] = catalog.getItems();
		for(int i = 0; i < items.length; i++)
		{
			String shortName = items[i].getID();
			Permission actualPermission = context.getPermission(items[i].getID());
			com.ixrotia.mws.model.version1_0.Permission newPermission = permissions.getPermission(items[i].getID().substring("custom.".length()));
			if(newPermission == null)
				continue;
			changed = true;
			actualPermission.setEveryonePermitted(newPermission.isEveryonePermitted());
			int oldGroups[] = actualPermission.getGroupIDs();
			if(oldGroups != null)
			{
				for(int j = 0; j < oldGroups.length; j++)
					actualPermission.removeGroup(oldGroups[j]);

			}
			String newGroups[] = newPermission.getGroupIDs();
			if(newGroups != null)
            {
            	for(int j = 0; j < newGroups.length; j++)
            	{
            		try
            		{
            			actualPermission.addGroup(Integer.parseInt(newGroups[j]));
            		}
            		catch(NumberFormatException nfe) { }
            	}

            }
		}

		if(changed)
			context.save();
	}

	/**
	 * Starts from cleverClone of the standard view info, marks the current view and then sets the
	 * views to those declared in the module's descriptor.
	 */
	protected ViewInfo readViewInfo(MWSView myView)
	{
		ConfigurationDescriptorResponse configDescriptor = getConfigurationDescriptorResponse(myView.getMyBean());
		ViewInfo viewInfoFromConfigDescriptor = configDescriptor.getViewInfo();
		ViewInfo viewInfo = getStandardViewInfo().cleverClone();
		viewInfo.setCurrentViewID(myView.getID());
		viewInfoFromConfigDescriptor.getView(myView.getID());
		viewInfo.setViews(viewInfoFromConfigDescriptor.getViews());
		return viewInfo;
	}

	/**
	 * Describes the module to the service. The description is sent only when non-empty, an owner
	 * ID of -1 becomes OWNER_NONE, the display category is sent by title when found, and every
	 * bean property is copied into the module properties.
	 */
	protected ModuleInfo readModuleInfo(MWSBean bean)
	{
		ModuleInfo moduleInfo = new ModuleInfo();
		moduleInfo.setID(bean.getID());
		moduleInfo.setName(bean.getName());
		moduleInfo.setTitle(bean.getTitle());
		if(bean.getDescription() != null && bean.getDescription().length() > 0)
			moduleInfo.setDescription(bean.getDescription());
		moduleInfo.setStringID(bean.getStringID());
		moduleInfo.setCategory(bean.getCategory());
		DisplayCategoryManager dcm = DisplayCategoryManager.getInstance();
		DisplayCategory dc = dcm.getCategoryByID(bean.getDisplayCategoryID());
		if(dc != null)
			moduleInfo.setDisplayCategory(dc.getTitle());
		if(bean.getOwnerID() == -1)
			moduleInfo.setOwnerID(ModuleInfo.OWNER_NONE);
		else
			moduleInfo.setOwnerID(String.valueOf(bean.getOwnerID()));
		Enumeration names = bean.getPropertyNames();
		PropertySet properties = moduleInfo.getModuleProperties();
		while(names.hasMoreElements())
		{
			String name = (String)names.nextElement();
			properties.addProperty(name, bean.getProperty(name));
		}

		return moduleInfo;
	}

	/**
	 * Builds the user's identity and fills groupInfo as a side effect. Guests get the fixed guest
	 * ID, guest level and the name "Guest User", and groupInfo is left unchanged. For registered
	 * users the group IDs field lists only direct groups. groupInfo receives those, groups whose
	 * sys.admn.visible permission admits the user, and descendants of both, each with its parent
	 * IDs.
	 */
	protected UserInfo readUserInfo(MWSView view, User user, GroupInfo groupInfo)
	{
		UserInfo userInfo = new UserInfo();
		HashSet groupIDsSet = new HashSet();
		HttpServletRequest request = view.getPortalPageContext().getRequest();
		Locale loc = I18nUtils.getLocalizer(request.getSession(), request).getLocale();
		String locale = loc.toString();
		if(StringUtils.isEmpty(locale))
			userInfo.setLocale(defaultLocale);
		else
			userInfo.setLocale(locale);
		if(!user.isGuest())
		{
			userInfo.setID(String.valueOf(user.getID()));
			if(user.isAdmin())
				userInfo.setAuthorityLevel(com.ixrotia.mws.model.UserInfo.LEVEL_ADMIN);
			else
				userInfo.setAuthorityLevel(com.ixrotia.mws.model.UserInfo.LEVEL_REGISTERED_USER);
			userInfo.setName(user.getFullName());
			userInfo.setEncryptedPassword(user.getEncryptedPassword());
			// A primary group ID of -1 is sent as PRIMARY_GROUP_NONE rather than as a number.
			if(user.getPrimaryGroupID() == -1)
				userInfo.setPrimaryGroup(com.ixrotia.mws.model.UserInfo.PRIMARY_GROUP_NONE);
			else
				userInfo.setPrimaryGroup(String.valueOf(user.getPrimaryGroupID()));
			UserGroupManager groupManager = UserGroupManager.getDefaultUserGroupManager();
			int groups[] = user.getGroupIDs();
			addGroupsToSet(groupIDsSet, groups, groupManager);
			String stringGroupIDs[] = new String[groups.length];
			for(int i = 0; i < stringGroupIDs.length; i++)
				stringGroupIDs[i] = String.valueOf(groups[i]);

			userInfo.setGroupIDs(stringGroupIDs);
			// Each group that grants the user sys.admn.visible is listed as administerable and
			// added to the group set with its descendants.
			for(Enumeration allGroups = groupManager.getAllGroups(); allGroups.hasMoreElements();)
			{
				UserGroup group = (UserGroup)allGroups.nextElement();
				Permission groupPermission = group.getPermissionContext().getPermission("sys.admn.visible");
				if(groupPermission.isPermitted(user))
				{
					userInfo.addAdministerableGroupID(String.valueOf(group.getID()));
					addGroupToSet(groupIDsSet, new Integer(group.getID()), groupManager);
				}
			}

			// Every collected ID, whether direct, descendant or administerable, is sent with its
			// name and parent IDs, so the service can rebuild the group tree.
			for(Iterator iter = groupIDsSet.iterator(); iter.hasNext();)
			{
				Integer groupID = (Integer)iter.next();
				UserGroup userGroup = groupManager.getGroup(groupID.intValue());
				Group group = new Group(groupID.toString(), userGroup.getName());
				Set parentIDs = userGroup.getParentGroupIDs();
				if(parentIDs != null && parentIDs.size() > 0)
				{
					for(Iterator iter2 = parentIDs.iterator(); iter2.hasNext(); group.addParentID(iter2.next().toString()));
				}
				groupInfo.addGroup(group);
			}

			return userInfo;
		} else
		{
			userInfo.setID(com.ixrotia.mws.model.UserInfo.USER_ID_GUEST);
			userInfo.setAuthorityLevel(com.ixrotia.mws.model.UserInfo.LEVEL_GUEST);
			userInfo.setName("Guest User");
			return userInfo;
		}
	}

	/**
	 * Ignores a null or empty array; otherwise adds each ID with its descendants.
	 */
	private static void addGroupsToSet(Set target, int groupIDs[], UserGroupManager groupManager)
	{
		if(groupIDs != null && groupIDs.length > 0)
		{
			for(int i = 0; i < groupIDs.length; i++)
				addGroupToSet(target, new Integer(groupIDs[i]), groupManager);

		}
	}

	/**
	 * Expands a group only the first time it is seen; descendants are added directly. A group
	 * first reached as a descendant is already in the set, so a later call for it returns without
	 * fetching its own descendants.
	 */
	private static void addGroupToSet(Set target, Integer groupID, UserGroupManager groupManager)
	{
		if(!target.contains(groupID))
		{
			target.add(groupID);
			Set innerGroups = groupManager.getDescendantGroupIDs(groupManager.getGroup(groupID.intValue()));
			if(innerGroups != null)
			{
                for(Iterator i = innerGroups.iterator(); i.hasNext(); target.add(i.next()));
			}
		}
	}

	/**
	 * Picks the process page by substring of the view ID, tested in order: USER_BEAN_EDIT,
	 * ADMIN_BEAN_EDIT, RESULT, else the generic page. So "ADMIN_BEAN_EDIT_VIEW" uses
	 * ADMIN_BEAN_EDIT_PROCESS and "X_RESULT" uses RESULT_PROCESS. The beanID parameter tells the
	 * process page which module to route to.
	 */
	protected ProcessConfig readProcessConfig(MWSView view)
	{
		HttpServletRequest request = view.getPortalPageContext().getRequest();
		PortalContext context = (PortalContext)request.getAttribute("portalContext");
		String requestBaseURL;
		if(context != null) requestBaseURL = context.getCurrentBasePortalURI();
		else requestBaseURL = "";
		ProcessConfig processConfig = new ProcessConfig();
		PageIDToURLMapping p2url = MappingFactory.getDefaultPageIDToURLMapping();
		if(StringUtils.contains(view.getID(), "USER_BEAN_EDIT"))
			processConfig.setServicePagePath((new StringBuffer()).append(requestBaseURL).append(p2url.getURL("USER_BEAN_EDIT_PROCESS")).toString());
		else
		if(StringUtils.contains(view.getID(), "ADMIN_BEAN_EDIT"))
			processConfig.setServicePagePath((new StringBuffer()).append(requestBaseURL).append(p2url.getURL("ADMIN_BEAN_EDIT_PROCESS")).toString());
		else
		if(StringUtils.contains(view.getID(), "RESULT"))
			processConfig.setServicePagePath((new StringBuffer()).append(requestBaseURL).append(p2url.getURL("RESULT_PROCESS")).toString());
		else
			processConfig.setServicePagePath((new StringBuffer()).append(requestBaseURL).append(p2url.getURL("GENERIC_PROCESS")).toString());
		processConfig.addParameter("beanID", String.valueOf(view.getBean().getID()));
		return processConfig;
	}

	/**
	 * Copies every request parameter with all its values, so multi-valued parameters reach the
	 * service intact.
	 */
	protected ParameterSet readParameters(MWSView view)
	{
		ParameterSet params = new ParameterSet();
		for(Enumeration names = view.requestNames(); names.hasMoreElements();)
		{
			String name = (String)names.nextElement();
			String values[] = view.requestValues(name);
			params.addParameter(name, values);
		}

		return params;
	}

	/**
	 * The delay is the bean's next update time minus now, which is negative when that time has
	 * already passed.
	 */
	public void registerMWSBean(MWSBean bean)
	{
		taskQueue.addTask(bean.getID(), bean.getNextUpdateTime() - System.currentTimeMillis());
	}

	public void unregisterMWSBean(MWSBean mwsbean)
	{
	}

}
