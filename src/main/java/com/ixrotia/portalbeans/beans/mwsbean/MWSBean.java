package com.ixrotia.portalbeans.beans.mwsbean;

import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.doctype.DocumentType;
import com.ixrotia.mws.model.ConfigurationDescriptorResponse;
import com.ixrotia.mws.model.InstanceInvalidationException;
import com.ixrotia.mws.model.PropertySet;
import com.ixrotia.mws.model.ServiceVersionDescriptor;
import com.ixrotia.mws.model.UserInfo;
import com.ixrotia.mws.model.View;
import com.ixrotia.mws.service.MWSAddress;
import com.ixrotia.mws.service.MWSCommunicationService;
import com.ixrotia.mws.service.MWSCommunicationServiceManager;
import com.ixrotia.mws.service.TransmissionFailureException;
import com.ixrotia.permission.PermissionCatalog;
import com.ixrotia.permission.PermissionCatalogContainer;
import com.ixrotia.permission.serializable.SerializablePermissionCatalog;
import com.ixrotia.portalbeans.CustomAuthorizationSpaceState;
import com.ixrotia.portalbeans.CustomFieldAware;
import com.ixrotia.portalbeans.GenericPortalBean;
import com.ixrotia.portalbeans.PortalBeanDescriptor;
import com.ixrotia.portalbeans.PortalBeanObsoleteException;
import com.ixrotia.portalbeans.PortalBeanView;
import com.ixrotia.portalbeans.PortalPageContext;
import com.ixrotia.portalbeans.ViewInfo;
import com.ixrotia.soap.QName;
import com.garderen.portal.log.LogWrapper;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.servlet.ServletConfig;

public class MWSBean extends GenericPortalBean implements CustomFieldAware
{
	private static final LogWrapper LOG = new LogWrapper(MWSBean.class,"com.ixrotia.portalbeans.beans.mwsbean");

	private static final long serialVersionUID = 1L;

	/**
	 * This is when the MWS is not disabled at all
	 */
	public static final int REASON_CODE_NONE = 0;
	/**
	 * Codes are distinct powers of two so they combine into one bit set, e.g. MIGRATION plus
	 * UNAVAILABLE gives 10.
	 */
	public static final int REASON_CODE_TERMINAL = 1;
	public static final int REASON_CODE_MIGRATION = 2;
	public static final int REASON_CODE_SECURITY = 4;
	public static final int REASON_CODE_UNAVAILABLE = 8;
	public static final int REASON_CODE_REDIRECTING = 16;
	
	public static final String FILTER_CUSTOM_FIELD_NAME = "extension_bean_type";
	public static final String FILTER_CUSTOM_FIELD_VALUE = "mws";
	public static final String CUSTOM_FIELD_TYPE = "secondary_type";
	
	/**
	 * Long.MAX_VALUE is never earlier than the current time, so it marks no scheduled transition.
	 */
	public static final long TIME_NEVER = Long.MAX_VALUE;
	
	private MWSAddress address;
	private ConfigurationDescriptorResponse config;
	private long configLastUpdateTime;
	
	/**
	 * Links a particular MWSCommunicationService
	 */
	private String commsServiceID;
	
	/**
	 * Provided from the ConfigurationDescriptorResponse; compared against it to determine whether a
	 * migration is required.
	 */
	private ServiceVersionDescriptor serviceVersionDescriptor;
	
	private boolean forcedMigrationRequired = false;

	/**
	 * Time the bean was created until setLastUpdated is called.
	 */
	private long lastUpdated = System.currentTimeMillis();
	
	 /** This is the timeout for requests to this MWS, in milliseconds */
	private long requestTimeout = 30000;
	
    /**
     * The custom permissions held before the bean was last initialized from a descriptor.
     */
    private SerializablePermissionCatalog previousCustomPermissionCatalog;
    
    /**
     * Bit set of the reasons the MWS is currently disabled.
     */
    private int disabledReasonCode = REASON_CODE_NONE;
    
    /**
     * This is the time to transition MWS according to the disabled reason.
     */
    private long nextUpdateTime = TIME_NEVER;
    
	/**
	 * Cache of view wrappers keyed by view ID, rebuilt lazily from the configuration when null
	 */
	private transient Hashtable views;
			
	private transient PermissionCatalogContainer customPermissionCatalog;
	
	/**
	 * The thread that currently owns the configuration upgrade of this module instance, or null.
	 */
	private transient Thread currentUpgradeThread;

	/**
	 * Number of takes by the current owner not yet returned.
	 */
	private transient int upgradeHoldCount;

    
    public PortalBeanView getView(PortalPageContext context) {
        return new MWSView(this, context);
    }

    public MWSAddress getMWSAddress() {
		return address;
	}

	public void setMWSAddress(MWSAddress address) {
		this.address = address;
	}
	
	public ServiceVersionDescriptor getServiceVersionDescriptor() {
		return serviceVersionDescriptor;
	}
    
    public QName getUniqueQName() {
    	// Version getters report null or 0 until a descriptor is synced from the configuration.
    	if (serviceVersionDescriptor == null)
    		return null;
    	return serviceVersionDescriptor.getUniqueQName();
    }
    
    public int getMajorVersion() {
    	if (serviceVersionDescriptor == null)
    		return 0;
    	else
    		return serviceVersionDescriptor.getMajorVersion();
    }
    
    public int getMinorVersion() {
    	if (serviceVersionDescriptor == null)
    		return 0;
    	else
    		return serviceVersionDescriptor.getMinorVersion();
    }
    
    public int getBuildVersion() {
    	if (serviceVersionDescriptor == null)
    		return 0;
    	else
    		return serviceVersionDescriptor.getBuildVersion();
    }
    
    public void syncWithConfigDescriptor() {
    	// Adopts the configuration's version, so afterwards isUpgradeRequired is true only when
    	// migration is forced.
    	serviceVersionDescriptor = getConfigurationDescriptorResponse().getServiceVersionDescriptor();
    }

	public long getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(long lastUpdated) {
		this.lastUpdated = lastUpdated;
	}
	
	public long getRequestTimeout() {
		return requestTimeout;
	}

	public void setRequestTimeout(long requestTimeout) {
		this.requestTimeout = requestTimeout;
	}
	
	public long getNextUpdateTime() {
		return nextUpdateTime;
	}

	public void setNextUpdateTime(long nextUpdateTime) {
		this.nextUpdateTime = nextUpdateTime;
	}

	public boolean isForcedMigrationRequired() {
		return forcedMigrationRequired;
	}

	public void setForcedMigrationRequired(boolean forcedMigrationRequired) {
		this.forcedMigrationRequired = forcedMigrationRequired;
	}
	
	public int getMajorDisabledReasonCode() {
		return getMajorDisabledReasonCode(disabledReasonCode);
	}
	
	/**
	 * Picks the major disabling reason out of the set reason codes. Several reason codes can be set
	 * at once; they are checked in order of importance: terminal, unavailable, security,
	 * redirecting, migration.
	 * 
	 * @param code
	 * @return the major disabling code 
	 */
	static int getMajorDisabledReasonCode(int code) {
		if (code == REASON_CODE_NONE)
			return REASON_CODE_NONE;
		// Several bits may be set. For example, code 18 (REDIRECTING 16 plus MIGRATION 2) reports
		// REDIRECTING, and 9 reports TERMINAL.
		if ((REASON_CODE_TERMINAL & code) == REASON_CODE_TERMINAL)
			return REASON_CODE_TERMINAL;
		if ((REASON_CODE_UNAVAILABLE & code) == REASON_CODE_UNAVAILABLE)
			return REASON_CODE_UNAVAILABLE;
		if ((REASON_CODE_SECURITY & code) == REASON_CODE_SECURITY)
			return REASON_CODE_SECURITY;
		if ((REASON_CODE_REDIRECTING & code) == REASON_CODE_REDIRECTING)
			return REASON_CODE_REDIRECTING;
		if ((REASON_CODE_MIGRATION & code) == REASON_CODE_MIGRATION)
			return REASON_CODE_MIGRATION;
		return REASON_CODE_NONE;
	}
	
	public boolean requiresRedirection() {
		return (REASON_CODE_REDIRECTING & disabledReasonCode) == REASON_CODE_REDIRECTING;
	}
	
	public synchronized void makeMWSDisabled(int reasonCode, long nextUpdateTimeCandidate) {
		// Adds the code only when none of its bits is already set, so repeating a reason never
		// double-counts: 2 stays 2, and adding 8 gives 10.
		if ((reasonCode & disabledReasonCode) == REASON_CODE_NONE)
			disabledReasonCode += reasonCode;
		
		// A pending future time wins over the candidate; the candidate is taken only when none is
		// set or the old one has passed.
		if (nextUpdateTime < System.currentTimeMillis() 
				|| nextUpdateTime == TIME_NEVER)
			nextUpdateTime = nextUpdateTimeCandidate;
	}
	
	public synchronized void makeMWSEnabled(int reasonCode) {
		// Subtracts only when every bit of reasonCode is set, e.g. 10 enabling 8 gives 2. A code
		// not currently set is ignored.
		if ((reasonCode & disabledReasonCode) == reasonCode)
			disabledReasonCode -= reasonCode;
		
		// With no reason left, no transition is scheduled.
		if (disabledReasonCode == REASON_CODE_NONE)
			nextUpdateTime = TIME_NEVER;
	}
	
	public ConfigurationDescriptorResponse getConfigurationDescriptorResponse() {
		return config;
	}

	public synchronized void setConfigurationDescriptorResponse(ConfigurationDescriptorResponse config) {
		this.config = config;
		// This timestamp feeds the authorization-state check, so any new configuration invalidates
		// earlier states.
		this.configLastUpdateTime = System.currentTimeMillis();
		
		synchronized(this) {
			//reset this so a migrated MWS operates with the new configuration profile
			views = null;
			if (customPermissionCatalog != null) {
				//forces the catalog to be rebuilt from the new configuration
				customPermissionCatalog.setInnerCatalog(null);	
			}				
		}
		// A permission sync failure is only logged so the new configuration still ends redirection
		// below.
		try {
			runCustomPermissionSyncCheck(false, null);
		} catch (Exception e) {
			LOG.error("[MWSBean].[setConfigurationDescriptorResponse] Failure during running [runCustomPermissionSyncCheck(false)]", e);
		}
		makeMWSEnabled(REASON_CODE_REDIRECTING);
	}

	public long getConfigLastUpdateTime() {
		return configLastUpdateTime;
	}

	public String getCommsServiceID() {
		return commsServiceID;
	}

	public void setCommsServiceID(String commsServiceID) {
		this.commsServiceID = commsServiceID;
	}

	/**
	 * @param viewID 
	 * @return ViewInfo given the arbitrary ID used to identify the view. Can be null if config is null.
	 */
	public ViewInfo getViewInfo(String viewID) {
		if (config == null)
			return null;
		
		// The field is read once into a local so that a concurrent reset to null cannot strike
		// between the check and the lookup.
		Hashtable workingViews = this.views;
		if(workingViews==null) {
			//double-checked build of the view cache
			synchronized(this) {
				workingViews = this.views;
				if(workingViews==null) {
					workingViews = new Hashtable();
					View[] workingViewSet = config.getAllViews();
					for(int a=0;a<workingViewSet.length;a++) {
						workingViews.put(workingViewSet[a].getID(),new ViewInfoWrapper(workingViewSet[a]));
					}
					// Published only after it is fully filled, so readers never see a partial
					// cache. An unknown viewID yields null.
					this.views = workingViews;
				}
			}
		}
		return (ViewInfo)workingViews.get(viewID);
	}

    /**
     * @return Previous set of custom permissions
     */
    public PermissionCatalog getPreviousCustomPermissionCatalog() {
        return previousCustomPermissionCatalog;
    }

    /**
     * Keeps the current custom permission catalog as the previous one; does not purge its contents.
     */
    public void removeOldPermissions() {
    	PermissionCatalogContainer pcc = (PermissionCatalogContainer)getCustomPermissionCatalog();
    	if (pcc != null) {
    		// Calling getCustomPermissionCatalog may build the inner catalog from the current
    		// configuration before it is kept.
    		previousCustomPermissionCatalog = (SerializablePermissionCatalog)pcc.getInnerCatalog();
    	}
    }

    /**
     * Used with the extension bean to get a custom permissions instance
     * 
     * @return a container wrapping the permission catalog provided by the communication service
     */
    public synchronized PermissionCatalog getCustomPermissionCatalog() {
    	// The container is created once and kept. Only its inner catalog is rebuilt, after
    	// setConfigurationDescriptorResponse clears it.
    	if (customPermissionCatalog == null)
    		customPermissionCatalog = new PermissionCatalogContainer(null);
    	// Without a configuration the container stays empty.
    	if (config != null && customPermissionCatalog.getInnerCatalog() == null) {
    		MWSCommunicationService svc = MWSCommunicationServiceManager.getMWSCommunicationService(getCommsServiceID());
    		customPermissionCatalog.setInnerCatalog(svc.getNewPermissionCatalog(this));
    	}
    	return customPermissionCatalog;
    }

    /**
     * Compares the state against the configuration update time and the custom permission catalog.
     * 
     * @return true if there is no configuration, otherwise whether the state matches the current permission set
     */
    protected boolean customAuthorizationSpaceStateMatchesCurrentPermissionSet(
            CustomAuthorizationSpaceState customAuthorizationSpaceState)
            throws AuthorizationSpaceException {
        if (config == null)
            return true;
        
        return customAuthorizationSpaceState.matchesPermissionSet(
                getConfigLastUpdateTime(), getCustomPermissionCatalog());
    }

	public void initFromDescriptor(PortalBeanDescriptor descriptor) throws PortalBeanObsoleteException {
		super.initFromDescriptor(descriptor);
		
		// Only a bean with an address is initialized remotely. A service ID that is unknown or not
		// installed makes the bean obsolete.
		if (getMWSAddress() != null) {
			MWSCommunicationService svc = MWSCommunicationServiceManager.getMWSCommunicationService(getCommsServiceID());
			if (svc == null)
				throw new PortalBeanObsoleteException("MWS Service ID not valid or not installed.");
			// If initialization fails, name, title, description and previous permissions are left
			// unchanged, and the failure is rethrown as obsolescence.
			try {
				svc.initializeModule(this, new PropertySet());
				setName(descriptor.getName());
		        setTitle(descriptor.getTitle());
		        setDescription(descriptor.getDescription());
		        removeOldPermissions();
			} catch (TransmissionFailureException e) {
				throw new PortalBeanObsoleteException("Configuration Request Failure: "+e.toString());
			} catch (InstanceInvalidationException e) {
				throw new PortalBeanObsoleteException("MWS Service could not be configured: "+e.getInstanceInvalidationResponse().toString());
			}
		}
	}
	
	public void init(ServletConfig config) {
		MWSCommunicationService svc = MWSCommunicationServiceManager.getMWSCommunicationService(getCommsServiceID());
		svc.registerMWSBean(this);
	}
	
	/**
	 * @return true if the current thread now owns the upgrade, false if another thread owns it
	 */
	public synchronized boolean takeThreadOwnership() {
		// Re-entrant for the owning thread. Each successful take must be paired with
		// returnThreadOwnership from that same thread.
		if (currentUpgradeThread != null 
				&& !Thread.currentThread().equals(currentUpgradeThread))
			return false;
		
		currentUpgradeThread = Thread.currentThread();
		upgradeHoldCount++;
		return true;
	}
	
	/**
	 * @throws IllegalStateException If you are trying to return what has not been provided
	 */
	public synchronized void returnThreadOwnership() {
		if (Thread.currentThread().equals(currentUpgradeThread)) {
			if (--upgradeHoldCount == 0)
				currentUpgradeThread = null;
		}
		else
			throw new IllegalStateException("Cannot return ownership if it has not been provided.");
	}
	
	/**
	 * Runs the configuration migration if an upgrade is required, otherwise clears the migration reason.
	 */
	public void attemptToEnable() {
		MWSCommunicationService svc = MWSCommunicationServiceManager.getMWSCommunicationService(getCommsServiceID());
		// The migration path leaves clearing REASON_CODE_MIGRATION to the service; only the
		// no-upgrade path clears it here.
		if(isUpgradeRequired()) {
			svc.doModuleConfigurationMigration(this);
		} else
			makeMWSEnabled(REASON_CODE_MIGRATION);
	}
	
	public boolean isUpgradeRequired() {
		if (isForcedMigrationRequired())
			return true;
		// Expects both this bean's descriptor and the configuration to be set. Only QName and
		// major version are compared, so minor or build differences never force migration.
		if (!getUniqueQName().equals(getConfigurationDescriptorResponse().getServiceVersionDescriptor().getUniqueQName()))
			return true;
		if (getMajorVersion() != getConfigurationDescriptorResponse().getServiceVersionDescriptor().getMajorVersion())
			return true;
		
		return false;
	}
	
	public boolean supportsView(String viewID) {
		return getViewInfo(viewID) != null;
	}
	
	public Map getCustomFieldMap() {
		Map result = new HashMap();
		result.put(FILTER_CUSTOM_FIELD_NAME,FILTER_CUSTOM_FIELD_VALUE);
		String desc = getDescriptorID();
		//containers are told apart by the service's unique QName
		if (desc.equals("com.ixrotia.mws.Container")) {
			QName uni = getUniqueQName();
			if (uni != null)
				desc = uni.toString();
		}
		result.put(CUSTOM_FIELD_TYPE,desc);
	
		// Callers get a read-only copy built fresh on each call.
		return Collections.unmodifiableMap(result);
	}

	/**
	 * Exposes an MWS view as ViewInfo
	 */
	private static class ViewInfoWrapper implements ViewInfo, Serializable {

        private static final long serialVersionUID = 1L;
        private com.ixrotia.mws.model.View view;

		/**
		 * Leaves view null; any accessor would then fail until a view is set.
		 */
		private ViewInfoWrapper() {
		}
		
		public ViewInfoWrapper(com.ixrotia.mws.model.View view) {
			this.view = view;
		}

		/**
		 * @return the ID of the view
		 */
		public String getID() {
			return view.getID();
		}

		/**
		 * @return the default page ID from the view
		 */
		public String getPreferredPageID() {
			return view.getDefaultPageID();
		}

		//user level 1 is guest, 3 is administrator
		public boolean isGuest() {
			return view.getUserLevel() == UserInfo.LEVEL_GUEST;
		}

		public boolean isAdmin() {
			return view.getUserLevel() == UserInfo.LEVEL_ADMIN;
		}

		public boolean isNavigationRoot() {
			return view.isNavigationRoot();
		}

		public String getTitle() {
			// Views have no separate title, so the ID is shown.
			return getID();
		}

		/**
		 * @param doctype
		 * @return true if the view supports doctype
		 */
		public boolean supportsDocumentType(DocumentType doctype) {
			return view.supportsDocType(doctype.getID());
		}

		/**
		 * @return the supported content types
		 */
		public Set getSupportedDocumentTypes() {
			return view.getSupportedDocumentTypes();
		}

		/**
		 * @return Never null. Always an empty set.
		 **/
		public SortedSet getI18NKeys() {
			// A new set on each call, so callers may change it without affecting others.
			return new TreeSet();
		}
	}
}
