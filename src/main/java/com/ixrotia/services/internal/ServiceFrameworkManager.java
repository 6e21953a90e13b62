/*
 * Builds and serves the framework's view of deployed service types, service implementations and
 * service instance configurations. All three are recorded in one shared "service ID settings"
 * object, with a key prefix for each kind. init reads those keys and drops instances that are
 * disabled or in an unknown state. It then resolves type and implementation versions to deployed
 * component archives and fills the in-memory maps that getActiveServiceInstanceConfigurations and
 * createServiceInstanceFromConfiguration read. The static helpers reach the storage manager, and
 * through it the deployment manager, by a fresh naming lookup on each call, so they work without
 * an instance. The other methods create, delete, validate and re-default instance configurations
 * and save each settings change as they go, and the nested comparators order definitions by
 * version or localized entries by a resource string.
 */
package com.ixrotia.services.internal;

import com.ixrotia.deployment.AbstractComponentArchive;
import com.ixrotia.deployment.ArchiveException;
import com.ixrotia.deployment.ComponentDeploymentManager;
import com.ixrotia.deployment.DeploymentException;
import com.ixrotia.deployment.DescriptorID;
import com.ixrotia.deployment.util.ArchiveClassLoader;
import com.ixrotia.deployment.util.ArchiveResourceBundle;
import com.ixrotia.diagnostics.DiagnosticsManager;
import com.ixrotia.i18n.EditableLocalizedBundle;
import com.ixrotia.i18n.LocalizedBundleManager;
import com.ixrotia.i18n.ReadOnlyResourceBundle;
import com.ixrotia.services.AbstractServiceDiaglet;
import com.ixrotia.services.ConfigurationValidator;
import com.ixrotia.services.Controllable;
import com.ixrotia.services.ServiceConfig;
import com.ixrotia.services.ServiceConfiguration;
import com.ixrotia.services.ServiceException;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.settings.SettingsManager;
import com.garderen.portal.config.PortalSystem;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;

import java.text.Collator;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.naming.NamingException;

public class ServiceFrameworkManager{
    /**
     * The class object is loaded once through classForName and kept in
     * serviceFrameworkManagerClass. That field has no initializer, so the value stored here
     * survives when static initialization reaches its declaration. getInstance uses this name as
     * the naming key.
     */
    public static final String CONTEXT_URI =
        (ServiceFrameworkManager.serviceFrameworkManagerClass == null
            ? (ServiceFrameworkManager.serviceFrameworkManagerClass = classForName("com.ixrotia.services.internal.ServiceFrameworkManager"))
            : ServiceFrameworkManager.serviceFrameworkManagerClass)
            .getName();

    /**
     * Reuses the same cached class object as CONTEXT_URI. On the first evaluation it triggers the
     * classForName call that field made, if it was not yet made.
     */
    private static LogWrapper LOG =
        new LogWrapper(
            (ServiceFrameworkManager.serviceFrameworkManagerClass == null ? (ServiceFrameworkManager.serviceFrameworkManagerClass = classForName("com.ixrotia.services.internal.ServiceFrameworkManager")) : ServiceFrameworkManager.serviceFrameworkManagerClass),
            "com.ixrotia.services");

    /**
     * Keys "T:<typeID>" hold the type ID as the primary setting and "major.minor" as the secondary
     * one, as written by setDeployedTypeVersion.
     */
    private static final String SERVICES_SETTINGS_TYPE_PRE = "T:";
    /**
     * Keys "IM:<implID>" follow the same layout as type keys and are written by
     * setDeployedImplementationVersion.
     */
    private static final String SERVICES_SETTINGS_IMPL_PRE = "IM:";
    /**
     * Keys "IN:<serviceKey>" hold the same service key as their value, as written by
     * createServiceInstanceConfiguration. That key is the UID of the instance's own Settings.
     */
    private static final String SERVICES_SETTINGS_INST_PRE = "IN:";

    /**
     * Read by getServiceConfigsForType and getDefaultServiceIDForType, so setPortalSystem must run
     * before either of them touches external properties.
     */
    private PortalSystem portalSystem;

    /**
     * Keyed "shortTypeID#instanceID" and filled only by init. Because the map is sorted, all
     * instances of one type sit in one contiguous key range.
     */
    private SortedMap serviceConfigurations = new TreeMap();
    /**
     * Type ID to ServiceTypeDefinition. init adds only types that have at least one instance, and
     * createServiceInstanceFromConfiguration reads it to find a type-level diaglet.
     */
    private Map serviceTypes = new TreeMap();
    /**
     * Diaglet class name to its single shared instance. It is guarded by the synchronized
     * attachToDiaglet.
     */
    private Map serviceDiaglets = new HashMap();

    /**
     * Stateless, so one shared instance serves every sort in getServiceTypeVersions and
     * getServiceImplementationVersions.
     */
    private static final VersionComparator VERSION_COMPARATOR = new VersionComparator();
    
    /**
     * Package-visible cache for the class object used by the static initializers above.
     */
    static Class serviceFrameworkManagerClass;

	/**
	 * Each call opens a new PortalInitialContext and looks up the manager bound under CONTEXT_URI.
	 * A NamingException from the lookup goes straight to the caller.
	 */
	public static ServiceFrameworkManager getInstance() throws NamingException {
		PortalInitialContext context = new PortalInitialContext();
		return (ServiceFrameworkManager) context.lookup(CONTEXT_URI);
	}

    /**
     * Wraps the naming failure in an IllegalStateException with the original cause kept. Every
     * static helper that depends on storage therefore fails with an unchecked exception instead of
     * declaring NamingException.
     */
    private static ServiceFrameworkStorageManager getStorageManager() {
        try {
            PortalInitialContext context = new PortalInitialContext();
            return (ServiceFrameworkStorageManager)context.lookup(ServiceFrameworkStorageManager.CONTEXT_URI);
        }
        catch (NamingException e) {
            IllegalStateException ise = new IllegalStateException("ServiceFrameworkStorageManager unavailable.");
            ise.initCause(e);
            throw ise;
        }
    }

    private static Settings getServiceIdSettings() throws SettingsException {
        return getStorageManager().getServiceIdSettings();
    }

    private static ComponentDeploymentManager getComponentDeploymentManager() {
        return getStorageManager().getDeploymentManager();
    }

    /**
     * Matches by component ID alone, so archives of every version of that ID come back.
     */
    private static List getMatchingComponentArchives(String type, String id) {
        return getComponentDeploymentManager().getMatchingComponentArchives(new DescriptorID(type,id));
    }

    /**
     * Matches one exact major.minor through the filter built by getDeploymentFilterForVersion.
     */
    private static List getMatchingComponentArchives(String type, VersionID version) {
        return getComponentDeploymentManager().getMatchingComponentArchives(getDeploymentFilterForVersion(type, version));
    }

    private static AbstractComponentArchive getComponentArchive(String archiveID) {
        return getComponentDeploymentManager().getComponentArchive(archiveID);
    }

    /**
     * Returns the first archive for the exact version, or null when the deployment manager lists
     * none.
     */
    private static AbstractComponentArchive getComponentArchive(String type, VersionID version) {
        List list = getMatchingComponentArchives(type, version);
        if (list.size() > 0) {
            return (AbstractComponentArchive)list.get(0);
        }
        else {
            return null;
        }
    }

    /**
     * Runs in phases that must keep this order. It classifies the ID settings and prunes instances
     * by state, picking and persisting versions for instances that need validation. It then
     * resolves type and implementation versions to cluster-deployed archives. Only after that does
     * it build configurations for the surviving instances. Each later phase reads the maps the
     * earlier ones filled.
     */
    public void init() throws DeploymentException, SettingsException{
        LOG.debug("Initializing...");
    
        ServiceFrameworkStorageManager storageManager = getStorageManager();
        Settings serviceIdSettings = storageManager.getServiceIdSettings();
    
        HashMap typeCodes = new HashMap();
        HashMap implCodes = new HashMap();
        HashMap instCodes = new HashMap();
    
        // The first pass sorts every key by prefix into three maps with the prefix stripped. Keys
        // with none of the three prefixes are ignored.
        Iterator idsIterator = serviceIdSettings.keySet().iterator();
        while (idsIterator.hasNext()) {
            String key = (String)idsIterator.next();
            if (key.startsWith(SERVICES_SETTINGS_TYPE_PRE)) {
                VersionID version;
                try {
                    // A runtime failure while building the version leaves this type out of
                    // typeCodes. Because the error is logged and not thrown, the remaining keys
                    // are still read.
                    version = getVersionID(serviceIdSettings, key);
                    typeCodes.put(key.substring(SERVICES_SETTINGS_TYPE_PRE.length()), version);
                }
                catch (RuntimeException re) {
                    LOG.error("Error during reading version for service type." ,re);
                }
            }
            else if (key.startsWith(SERVICES_SETTINGS_IMPL_PRE)) {
                VersionID version;
                try {
                    version = getVersionID(serviceIdSettings, key);
                    implCodes.put(key.substring(SERVICES_SETTINGS_IMPL_PRE.length()), version);
                }
                catch (RuntimeException re) {
                    LOG.error("Error during reading version for service implementation." ,re);
                    continue;
                }
            }
            else if (key.startsWith(SERVICES_SETTINGS_INST_PRE)) {
                // Maps the service key to the stored value. Both are the same UID for entries
                // created by createServiceInstanceConfiguration.
                instCodes.put(key.substring(SERVICES_SETTINGS_INST_PRE.length()), serviceIdSettings.getSetting(key));
            }
        }
    
        // The second pass prunes instances in place through the iterator. Removing entries while
        // looping is only legal through instCodesList.remove, not through the map.
        Iterator instCodesList = instCodes.entrySet().iterator();
        while (instCodesList.hasNext()) {
            Map.Entry entry = (Map.Entry)instCodesList.next();
            String serviceKey = (String)entry.getValue();
            Settings serviceSettings;
            try {
                serviceSettings = SettingsManager.getInstance().getSettings(serviceKey);
            }
            catch (SettingsException se) {
                // When the settings cannot be loaded, the entry is kept, not removed, and is
                // loaded again in the last phase.
                LOG.error("Problem loading settings ID "+serviceKey+" for service instance configuration.", se);
                continue;
            }
            String state = serviceSettings.getSetting("state");
            // "disabled" instances are removed, so they never reach serviceConfigurations.
            // "enabled" ones are kept without any further check, and "needsValidation" falls
            // through to the implementation check below. Any other value is removed with an error.
            if (state.equals("disabled")) {
                instCodesList.remove();
                continue;
            }
            else if (state.equals("enabled")) {
                continue;
            }
            else if (!state.equals("needsValidation")) {
                LOG.error("Service config with unknown \"state\" value of " + state + " for service with key " + serviceKey +".  REMOVING");
                instCodesList.remove();
                continue;
            }
    
            String implID = serviceSettings.getSetting("implID");
            // This call can add entries to both implCodes and typeCodes and persist them. That is
            // why the archive-resolution phases below run only after this loop.
            VersionID implVersion = verifyImplementationDeployed(typeCodes, implCodes, implID);
    
            // An instance whose implementation has no usable archive, or whose required type
            // version is too low, is dropped for this run.
            if (implVersion == null) {
                LOG.info("Service instance "+implID+" could not be run as no implementation was available.");
                instCodesList.remove();
            }
        }
    
        ComponentDeploymentManager depManager = storageManager.getDeploymentManager();
    
        // complete type configs with activate
        HashMap typeConfigs = new HashMap();
        // The third pass keeps, for each recorded type version, the first matching archive that is
        // deployed for the cluster. A type with matching archives but none deployed only logs an
        // error.
        Iterator typeIDs = typeCodes.values().iterator();
        while (typeIDs.hasNext()) {        	
            VersionID version = (VersionID)typeIDs.next();
            List list = depManager.getMatchingComponentArchives(getDeploymentFilterForVersion("Service Types", version));
            if (list.size() > 0) {
                boolean found = false;
                Iterator typeArchives = list.iterator();
                while (!found && typeArchives.hasNext()) {
                    AbstractComponentArchive archive = (AbstractComponentArchive)typeArchives.next();
                    if (archive.isDeployedForCluster()) {
                        ServiceTypeDefinition def = getServiceTypeDefinition(archive);
                        // The map is keyed by the definition's own ID. The implementation pass and
                        // the instance pass look types up by that ID.
                        typeConfigs.put(def.getID(), def);
                        found = true;
                    }
                }
                if (!found) {
                    LOG.error("No deployed archive for service type "+version);
                }
            } else {
                LOG.error("No matching archive for service type for "+version);
            }
        }
    
        // complete impl configs with activate
        HashMap implConfigs = new HashMap();
        // The fourth pass does the same for implementations. An archive counts only if its
        // required type was accepted in the previous pass, so an implementation whose type failed
        // to resolve is never registered.
        Iterator implIDs = implCodes.values().iterator();
        while (implIDs.hasNext()) {
            VersionID version = (VersionID)implIDs.next();
            List list = depManager.getMatchingComponentArchives(
                getDeploymentFilterForVersion("Service Implementations", version)    
            );
            if (list.size() > 0) {
                boolean found = false;
                Iterator implArchives = list.iterator();
                while (!found && implArchives.hasNext()) {
                    AbstractComponentArchive archive = (AbstractComponentArchive)implArchives.next();
                    if (archive.isDeployedForCluster()) {
                        ServiceImplementationDefinition def = getServiceImplementationDefinition(archive);
                        if (typeConfigs.containsKey(def.getTypeVersionID().getID())) {
                            implConfigs.put(def.getID(), def);
                            found = true;
                        }
                        else {
                            // A deployed archive whose type is missing is skipped with a warning,
                            // and the search moves on to the next archive of the same version.
                            LOG.warning("Service type "+def.getTypeVersionID().getID()+" not defined for service implementation "+version);                                          
                        }
                    }
                }
                if (!found) {
                    LOG.error("No deployed archive for service implementation "+version);
                }
            } else {
                LOG.error("No matching archive for service implementation for "+version);
            }
        }
    
        // complete instance configs with enable
        Iterator instIDs = instCodes.values().iterator();
        while (instIDs.hasNext()) {
            String serviceID = (String)instIDs.next();
            // A SettingsException here is not caught and ends init, unlike the earlier passes,
            // which log and skip.
            Settings serviceSettings = SettingsManager.getInstance().getSettings(serviceID);
            ServiceConfigurationImpl config = new ServiceConfigurationImpl(serviceSettings);
            ServiceImplementationDefinition idef = (ServiceImplementationDefinition)implConfigs.get(config.getImplementationID());
            if (idef != null) {
                // tdef is present whenever idef is, because implementations were only accepted
                // when typeConfigs held their type ID.
                ServiceTypeDefinition tdef = (ServiceTypeDefinition)typeConfigs.get(idef.getTypeVersionID().getID());
                config.loadConfiguration(serviceSettings, idef.getConfigurationDefinition());
                config.setServiceImplementationDefinition(idef);
                // For a type with short ID "mail" and an instance "primary", the key is
                // "mail#primary". A second instance with the same short type and instance ID
                // replaces the first in the TreeMap.
                String identifier = tdef.getShortServiceTypeID() + "#" + config.getID();
                serviceTypes.put(tdef.getID(), tdef);
                serviceConfigurations.put(identifier, config);
            }
            else {
                LOG.error("No matching implementation for service instance "+config.getID()+" (id:"+serviceID+")");
            }
        }
    
        LOG.info("ServiceFrameworkManager Initialization completed successfully.");
    }

    /**
     * Returns the recorded version if there is one. Otherwise it picks among all archives for
     * implID. An archive with ACTION_DEPLOY wins at once and ends the search; otherwise the highest
     * major.minor wins. A candidate counts only if the deployed type version is at least the one
     * it requires.
     */
    private VersionID verifyImplementationDeployed(HashMap typeCodes, HashMap implCodes, String implID) {
        // A version already in implCodes is returned as is, with no archive search and no type
        // check.
        VersionID version = (VersionID)implCodes.get(implID);
        if (version == null) {
            List archives = getMatchingComponentArchives("Service Implementations", implID);
            Iterator archiveIter = archives.iterator();
            AbstractComponentArchive selectedImplArchive = null;
            while (archiveIter.hasNext()) {
            AbstractComponentArchive implArchive = (AbstractComponentArchive)archiveIter.next();
            DescriptorID descriptor = implArchive.getDescriptor().getDescriptorID();
            boolean replaceVersion = false;
            // The first archive seen is always a candidate. Later ones replace the current pick
            // when they are marked for deployment or carry a strictly higher major.minor.
            if (version == null) {
              replaceVersion = true;
            }
            else if (implArchive.getAction() == AbstractComponentArchive.ACTION_DEPLOY) {
              replaceVersion = true;
            }
            else if (descriptor.getMajorVersion() > version.getMajorVersion()) {
              replaceVersion = true;
            }
            else if (descriptor.getMajorVersion() == version.getMajorVersion() && descriptor.getMinorVersion() > version.getMinorVersion()) {
              replaceVersion = true;
            }
            if (replaceVersion) {
              ServiceImplementationDefinition def = getServiceImplementationDefinition(implArchive);
              VersionID requiredTypeVersionID = def.getTypeVersionID();
              // Finding the required type may itself record and persist a type version in
              // typeCodes.
              VersionID typeVersionID = verifyTypeDeployed(typeCodes, requiredTypeVersionID.getID());
              boolean typeGoodEnough = false;
              // With a required type of 2.3, deployed types 3.0 and 2.3 pass, while 2.2 or no
              // deployed type fail. A rejected archive leaves the previous pick, or null, in
              // place.
              if (typeVersionID != null && typeVersionID.getMajorVersion() > requiredTypeVersionID.getMajorVersion()) {
                typeGoodEnough = true;
              }
              else if (typeVersionID != null && typeVersionID.getMajorVersion() == requiredTypeVersionID.getMajorVersion() && typeVersionID.getMinorVersion() >= requiredTypeVersionID.getMinorVersion()) {
                typeGoodEnough = true;
              }
              if (typeGoodEnough) {
                version = new VersionID(implID,descriptor.getMajorVersion(),descriptor.getMinorVersion());
                selectedImplArchive = implArchive;
                // A marked archive ends the search only once it has passed the type check. A
                // rejected marked archive lets the loop go on.
                if (implArchive.getAction() == AbstractComponentArchive.ACTION_DEPLOY) {
                  break;
                }
              }
              else {
                LOG.info("Implementation ["+descriptor.getComponentID()+" "+descriptor.getMajorVersion()+"."+descriptor.getMinorVersion()+"] rejected for deployment due to need for higher service type version.");
              }
            }
            }
            // selectedImplArchive is non-null here, because version was null on entry and is set
            // only together with it.
            if (version != null) {
            implCodes.put(implID,version);
            try {
              // Persisting the version also disables enabled instances that fail validation
              // against the chosen archive. A settings failure is only logged, so the cached
              // version is still used for this run.
              setDeployedImplementationVersion(selectedImplArchive);
            }
            catch (SettingsException e) {
              LOG.error("Error during update of service system deployed impl version [impl:"+implID+"].",e);
            }
            }
        }
        return version;
    }

    /**
     * Same selection rule as for implementations (ACTION_DEPLOY first, otherwise highest major.minor),
     * with no dependency check. The result is cached in typeCodes and persisted.
     */
    private VersionID verifyTypeDeployed(HashMap typeCodes, String typeID) {
        // As for implementations, a cached type version is returned without checking any archive.
        VersionID version = (VersionID)typeCodes.get(typeID);
        if (version == null) {
            List archives = getMatchingComponentArchives("Service Types", typeID);
            AbstractComponentArchive selectedTypeArchive = null;
            Iterator archiveIter = archives.iterator();
            while (archiveIter.hasNext()) {
            AbstractComponentArchive typeArchive = (AbstractComponentArchive)archiveIter.next();
            DescriptorID descriptor = typeArchive.getDescriptor().getDescriptorID();
            boolean replaceVersion = false;
            if (version == null) {
              replaceVersion = true;
            }
            else if (typeArchive.getAction() == AbstractComponentArchive.ACTION_DEPLOY) {
              replaceVersion = true;
            }
            else if (descriptor.getMajorVersion() > version.getMajorVersion()) {
              replaceVersion = true;
            }
            else if (descriptor.getMajorVersion() == version.getMajorVersion() && descriptor.getMinorVersion() > version.getMinorVersion()) {
              replaceVersion = true;
            }
            if (replaceVersion) {
              // A type has no dependencies, so every candidate that wins the comparison is taken
              // at once.
              version = new VersionID(typeID,descriptor.getMajorVersion(),descriptor.getMinorVersion());
              selectedTypeArchive = typeArchive;
              if (typeArchive.getAction() == AbstractComponentArchive.ACTION_DEPLOY) {
                break;
              }
            }
            }
            if (version != null) {
            typeCodes.put(typeID,version);
            try {
              // The definition is read from the chosen archive so that setDeployedTypeVersion
              // records its ID and major.minor.
              ServiceTypeDefinition def = getServiceTypeDefinition(selectedTypeArchive);
              setDeployedTypeVersion(def);
            }
            catch (SettingsException e) {
              LOG.error("Error during update of service system deployed type version [type:"+typeID+"].",e);
            }
            }
        }
        return version;
    }

    /**
     * Builds a descriptor carrying the archive category plus the version's ID, major and minor,
     * used as a match filter for one exact version.
     */
    private static DescriptorID getDeploymentFilterForVersion(String type, VersionID versionID) {
      return new DescriptorID(
        type,
        versionID.getID(),
        versionID.getMajorVersion(),
        versionID.getMinorVersion(),
        null
      );
    }

    /**
     * '$' is the character right after '#', so the half-open range from "mail#" to "mail$" holds
     * exactly the keys that start with "mail#". "mailx#a" falls outside it. With no match the
     * result is an empty array, and the values come in key order.
     */
    public ServiceConfigurationImpl[] getActiveServiceInstanceConfigurations(String shortName) {
        Map map = serviceConfigurations.subMap(shortName+'#', shortName+'$');
        return (ServiceConfigurationImpl[])map.values().toArray(new ServiceConfigurationImpl[map.size()]);
    }

    /**
     * Looks for an instance with the same typeID and id as the imported config. It reuses that
     * instance's settings, or creates and registers new ones, then writes the config into them. If
     * the import is enabled and default, every other instance of the same type loses its default
     * flag.
     */
    static void markForAutoCreationAttempt(ServiceConfigurationLite config) throws SettingsException {
        Settings serviceIdSettings = getServiceIdSettings();

        SettingsManager localSettingsManager = SettingsManager.getInstance();
        Iterator allNames = serviceIdSettings.keySet().iterator();
        Settings serviceSettings = null;
        String serviceKey = null;
        while (allNames.hasNext()) {
            String name = (String)allNames.next();
            if (name.startsWith(SERVICES_SETTINGS_INST_PRE)) {
                serviceKey = serviceIdSettings.getSetting(name);
                try {
                    serviceSettings = localSettingsManager.getSettings(serviceKey);
                    // When "typeID" or "id" is missing from the settings, this line throws a
                    // NullPointerException, which the SettingsException handler does not catch.
                    if (serviceSettings.getSetting("typeID").equals(config.getTypeID()) &&
                        serviceSettings.getSetting("id").equals(config.getID()))
                    {
                        // Breaking here skips the reset below, so a non-null serviceSettings after
                        // the loop means a match was found.
                        break;
                    }
                }catch(SettingsException se){
                    LOG.warning("Issue with getting setting with ID " + serviceKey);
                    //Could happen if the ID is stored but the settings are gone.
                }
                // Reset after every non-matching or unreadable entry, so settings from an earlier
                // entry are never mistaken for a match.
                serviceSettings = null;
            }
        }
        if (serviceSettings == null) {
            // The new settings are registered under "IN:<uid>" and the ID settings are saved
            // before the config itself is written.
            serviceSettings = localSettingsManager.createSettings();
            serviceKey = serviceSettings.getUID();
            serviceIdSettings.setSetting(SERVICES_SETTINGS_INST_PRE + serviceKey, serviceKey);
            serviceIdSettings.save();
        }
        config.save(serviceSettings);
        serviceSettings.save();

        if (config.isDefaultInstance() && config.isEnabled()) {
            LOG.info("As the imported service ["+config.getID()+"] is enabled and default, "+
                "any the previous default instance for service type ["+config.getTypeID()+"] "+
                "is having its default state revoked.");
            // The key set is scanned again from the start. Only instances of the same type with a
            // different id, whose "default" is exactly "true", are rewritten and saved.
            allNames = serviceIdSettings.keySet().iterator();
            while (allNames.hasNext()) {
                String name = (String)allNames.next();
                if (name.startsWith(SERVICES_SETTINGS_INST_PRE)) {
                    String serviceUID = serviceIdSettings.getSetting(name);
                    try{
                        Settings otherServiceSettings = localSettingsManager.getSettings(serviceUID);
                        if (otherServiceSettings.getSetting("typeID").equals(config.getTypeID()) &&
                            !otherServiceSettings.getSetting("id").equals(config.getID()))
                        {
                            String setting = otherServiceSettings.getSetting("default");
                            if ("true".equals(setting)){
                                otherServiceSettings.setSetting("default","false");
                                otherServiceSettings.save();
                            }
                        }
                    }catch(SettingsException se){
                        LOG.warning(
                        "Issue with accessing or updating 'default' service setting for service of ID "+serviceUID);
                    }
                }
            }
        }
    }

    /**
     * Returns null when no implementation version is recorded. It also returns null when no
     * archive matches the recorded version.
     */
    private static AbstractComponentArchive getArchiveForImplementation(Settings serviceIdSettings, String implementationID) throws NumberFormatException {
        VersionID version = getVersionID(serviceIdSettings, SERVICES_SETTINGS_IMPL_PRE+implementationID);
        if (version != null) {
            return getServiceImplementationDefinitionArchive(version);
        }
        return null;
    }

    /**
     * Same lookup as for implementations, but through the "T:" key and the "Service Types"
     * category.
     */
    private static AbstractComponentArchive getArchiveForType(Settings serviceIdSettings, String typeID) throws NumberFormatException {
        VersionID version = getVersionID(serviceIdSettings, SERVICES_SETTINGS_TYPE_PRE+typeID);
        if (version != null) {
            return getServiceTypeDefinitionArchive(version);
        }
        return null;
    }

    /**
     * Maps each recorded type ID to its locale resource key, using the archive of the recorded
     * version.
     */
    public Map getServiceTypes() throws SettingsException, DeploymentException {
        Map out = new HashMap();
        Iterator iter = getDeployedServiceTypeArchives().iterator();
        while (iter.hasNext()) {
            AbstractComponentArchive archive = (AbstractComponentArchive)iter.next();
            ServiceTypeDefinition def = getServiceTypeDefinition(archive);
            out.put(def.getID(), def.getLocaleResourceKey());
        }
        return out;
    }

    /**
     * Entry values are arrays holding the primary setting at index 0, which is the type ID for
     * "T:" keys. getServiceImplementationsForType reads the secondary version from index 1.
     */
    public List getDeployedServiceTypeArchives() throws SettingsException, DeploymentException {
        List out = new LinkedList();
        Settings serviceIdSettings = getServiceIdSettings();
        Iterator iter = serviceIdSettings.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            if (((String)entry.getKey()).startsWith(SERVICES_SETTINGS_TYPE_PRE)) {
                String[] values = (String[])entry.getValue();
                out.add(getArchiveForType(serviceIdSettings, values[0]));
            }
        }
        return out;
    }

    /**
     * Same scan as getDeployedServiceTypeArchives, over "IM:" keys.
     */
    public List getDeployedServiceImplementationArchives() throws SettingsException, DeploymentException {
        List out = new LinkedList();
        Settings serviceIdSettings = getServiceIdSettings();
        Iterator iter = serviceIdSettings.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            if (((String)entry.getKey()).startsWith(SERVICES_SETTINGS_IMPL_PRE)) {
                String[] values = (String[])entry.getValue();
                out.add(getArchiveForImplementation(serviceIdSettings, values[0]));
            }
        }
        return out;
    }

    /**
     * Covers every archive of the type ID, deployed or not, sorted ascending by ID, then major,
     * minor and build.
     */
    public List getServiceTypeVersions(String serviceTypeID) throws DeploymentException{
        List archives = getMatchingComponentArchives("Service Types", serviceTypeID);
        LinkedList items = new LinkedList();
        Iterator iter = archives.iterator();
        while (iter.hasNext()) {
            AbstractComponentArchive archive = (AbstractComponentArchive)iter.next();
            ServiceTypeDefinition def = getServiceTypeDefinition(archive);
            items.add(def);
        }
        Collections.sort(items,VERSION_COMPARATOR);
        return items;
    }

    /**
     * Returns null when no version is recorded for this type.
     */
    public static VersionID getDeployedTypeVersionID(String typeID) throws SettingsException {
        return getVersionID(getServiceIdSettings(), SERVICES_SETTINGS_TYPE_PRE+typeID);
    }

    private static VersionID getVersionID(Settings serviceIdSettings, String id) {
        if(serviceIdSettings.containsKey(id)){
            // Primary value is the ID and secondary value is the "major.minor" text written by the
            // setDeployed methods.
            return new VersionID(serviceIdSettings.getSetting(id), serviceIdSettings.getSecondarySetting(id));
        }
        return null;
    }

    /**
     * True when nothing is recorded yet. Otherwise it is true only if the definition asks to be
     * deployed when highest and is strictly newer: with 1.4 recorded, a flagged 1.5 or 2.0
     * qualifies, while 1.4, or any unflagged version, does not.
     */
    static boolean shouldBeAutoDeployed(ServiceTypeDefinition def) throws SettingsException {
        VersionID version = getDeployedTypeVersionID(def.getID());
        boolean autoDeploy = false;
        if (version == null) {
            autoDeploy = true;
        }
        else if (def.isDeployIfHighestVersion()){
            if (version.getMajorVersion() < def.getMajorVersion() ||
            (version.getMajorVersion() == def.getMajorVersion() &&
            version.getMinorVersion() < def.getMinorVersion()))
            {
            autoDeploy = true;
            }
        }
        return autoDeploy;
    } 

    /**
     * Overwrites any earlier "T:" entry for the ID and saves at once. verifyTypeDeployed calls
     * this after choosing a version.
     */
    public static void setDeployedTypeVersion(ServiceTypeDefinition def) throws SettingsException{
        Settings serviceIdSettings = getServiceIdSettings();
        serviceIdSettings.setSetting(SERVICES_SETTINGS_TYPE_PRE + def.getID(), def.getID());
        serviceIdSettings.setSecondarySetting(
            SERVICES_SETTINGS_TYPE_PRE + def.getID(), 
            def.getMajorVersion()+"."+def.getMinorVersion()
        );
        serviceIdSettings.save();
    }

    public static VersionID getDeployedImplementationVersionID(String implID) throws SettingsException {
        return getVersionID(getServiceIdSettings(), SERVICES_SETTINGS_IMPL_PRE+implID);
    }

    /**
     * Same decision rule as the type overload, based on the recorded implementation version.
     */
    static boolean shouldBeAutoDeployed(ServiceImplementationDefinition def) throws SettingsException {
        VersionID version = getDeployedImplementationVersionID(def.getID());
        boolean autoDeploy = false;
        if (version == null) {
            autoDeploy = true;
        } else if (def.isDeployIfHighestVersion()){
            if (version.getMajorVersion() < def.getMajorVersion() ||
            (version.getMajorVersion() == def.getMajorVersion() &&
            version.getMinorVersion() < def.getMinorVersion()))
            {
            autoDeploy = true;
            }
        }
        return autoDeploy;
    } 

    public static void setDeployedImplementationVersion(AbstractComponentArchive archive) throws SettingsException{
        ServiceImplementationDefinition def = getServiceImplementationDefinition(archive);
        // The instances of this implementation are fetched before the new version is written.
        List insts = getStorageManager().getServiceConfigurationsForImplementations(Arrays.asList(new Object[]{ def }));

        Settings serviceIdSettings = getServiceIdSettings();
        serviceIdSettings.setSetting(SERVICES_SETTINGS_IMPL_PRE + def.getID(), def.getID());
        serviceIdSettings.setSecondarySetting(SERVICES_SETTINGS_IMPL_PRE + def.getID(), 
            def.getMajorVersion()+"."+def.getMinorVersion());
        serviceIdSettings.save();

        Iterator iter = insts.iterator();
        while (iter.hasNext()) {
            ServiceConfigurationImpl config = (ServiceConfigurationImpl)iter.next();
            // Validation here can only disable: an enabled instance that fails against the new
            // archive is switched off and saved, while a disabled one is left alone.
            if (config.isEnabled() && !validateConfiguration(config, archive)) {
                config.setEnabled(false);
                getStorageManager().saveServiceInstanceConfiguration(config);
            }
        }
        
    } 

    /**
     * Stamps the descriptor's specialist configuration with the archive ID and descriptor ID
     * before returning it. The cast fails if the archive does not describe a service type.
     */
    public static ServiceTypeDefinition getServiceTypeDefinition(AbstractComponentArchive archive) {
        ServiceTypeDefinition def = (ServiceTypeDefinition)archive.getDescriptor().getSpecialistConfiguration();
        def.setDetails(archive.getArchiveID(), archive.getDescriptor().getDescriptorID());
        return def;
    }

    public static ServiceImplementationDefinition getServiceImplementationDefinition(AbstractComponentArchive archive) {
        ServiceImplementationDefinition def = (ServiceImplementationDefinition)archive.getDescriptor().getSpecialistConfiguration();
        def.setDetails(archive.getArchiveID(), archive.getDescriptor().getDescriptorID());
        return def;
    }

    /**
     * Returns null when no archive matches this exact version.
     */
    public static AbstractComponentArchive getServiceTypeDefinitionArchive(VersionID version) {
        return getComponentArchive("Service Types", version);
    }

    /**
     * Reads each recorded implementation's ID and version from the entry array and resolves it to
     * its archive. It keeps the definitions whose required type ID equals the argument, and skips
     * recorded implementations whose archive is gone.
     */
    public List getServiceImplementationsForType(String serviceTypeID) throws SettingsException, DeploymentException {
        Settings serviceIdSettings = getServiceIdSettings();
        List impls = new LinkedList();
        Iterator settings = serviceIdSettings.entrySet().iterator();
        while (settings.hasNext()) {
            Map.Entry entry = (Map.Entry)settings.next();
            if (((String)entry.getKey()).startsWith(SERVICES_SETTINGS_IMPL_PRE)) {
                String[] values = (String[])entry.getValue();
                VersionID version = new VersionID(values[0],values[1]);
                AbstractComponentArchive archive = getServiceImplementationDefinitionArchive(version);
                if (archive != null) {
                    ServiceImplementationDefinition def = getServiceImplementationDefinition(archive);
                    if (def.getTypeVersionID().getID().equals(serviceTypeID)) {
                        impls.add(def);
                    }
                }
            }
        }
        return impls;
    }

    /**
     * Returns both enabled and disabled instances of the implementation. Disabled ones are first
     * passed through validateConfiguration, which may mark them "enabled" in storage. Instances
     * whose implementation archive cannot be found are skipped.
     */
    public List getServiceConfigurationsForImplementation(String serviceImplementationID) throws SettingsException, DeploymentException {
        Settings serviceIdSettings = getServiceIdSettings();
        SettingsManager localSettingsManager = SettingsManager.getInstance();
        List configs = new LinkedList();
        Iterator settings = serviceIdSettings.entrySet().iterator();
        while (settings.hasNext()) {
            Map.Entry entry = (Map.Entry)settings.next();
            if (((String)entry.getKey()).startsWith(SERVICES_SETTINGS_INST_PRE)) {
                String serviceKey = ((String[])entry.getValue())[0];
                Settings serviceSettings = localSettingsManager.getSettings(serviceKey);
                if (serviceSettings.getSetting("implID").equals(serviceImplementationID)) {
                    ServiceConfigurationImpl config = getServiceConfiguration(serviceKey);
                    if (config == null) {
                        continue;
                    }
                    if (!config.isEnabled()) {
                        validateConfiguration(config);
                    }
                    configs.add(config);
                }
            }
        }
        return configs;
    }

    /**
     * Delegates to the storage manager.
     */
    public List getServiceConfigurationsForImplementations(Collection implementations) throws SettingsException, DeploymentException{
        return getStorageManager().getServiceConfigurationsForImplementations(implementations);
    }

    public void setPortalSystem(PortalSystem portalSystem) {
      this.portalSystem = portalSystem;
    }

    /**
     * Collects externally defined services from portal properties named "<shortTypeID>.<id>.type"
     * or "<shortTypeID>.<id>.code".
     */
    public List getServiceConfigsForType(String shortTypeID) {
      List serviceConfigs = new LinkedList();

      //all these lines assume that portalSystem correctly opened the props file
      Properties properties = portalSystem.getProperties();

      Enumeration e = properties.propertyNames();

      String prefix = shortTypeID + ".";
      String suffix1 = ".type";
      String suffix2 = ".code";

      while (e.hasMoreElements()) {
        String name = (String)e.nextElement();
        if (name.startsWith(prefix) && (name.endsWith(suffix1) || name.endsWith(suffix2))) {
          String serviceID = name.substring(prefix.length());
          // Both suffixes are five characters, so cutting suffix2's length strips either one.
          // "mail.smtp1.code" gives "smtp1".
          serviceID = serviceID.substring(0, serviceID.length()-suffix2.length());

          // IDs that still contain a dot, as in "mail.a.b.type", are ignored. A ServiceConfig that
          // cannot be built is logged and left out of the list.
          if (serviceID.indexOf('.') == -1){
              LOG.debug("creating ServiceConfig: serviceCode="+ shortTypeID + ", serviceID="+serviceID);
              try {
                ServiceConfig serviceConfig = new ServiceConfig(shortTypeID, serviceID, properties);
                serviceConfigs.add(serviceConfig);
              }
              catch (Exception ex) {
                LOG.error("Can't create service config: " + shortTypeID + "." + serviceID, ex);
              }
          }
        }
      }

      return serviceConfigs;
    }

    /**
     * Resolves the full type ID to its recorded definition so that the short type ID can be used,
     * then gathers internal instances and external property-defined services before choosing.
     */
    public String getDefaultServiceIDForType(String fullTypeID) throws SettingsException, DeploymentException {
        VersionID typeVersion = getDeployedTypeVersionID(fullTypeID);
        AbstractComponentArchive archive = getServiceTypeDefinitionArchive(typeVersion);
        ServiceTypeDefinition def = getServiceTypeDefinition(archive);
        List implementations = getServiceImplementationsForType(fullTypeID);
        List internalInstances = getServiceConfigurationsForImplementations(implementations);
        List externalInstances = getServiceConfigsForType(def.getShortServiceTypeID());
        return getDefaultServiceIDForType(def.getShortServiceTypeID(), internalInstances, externalInstances);
    }

    /**
     * Priority order: first the "<short>.default" property when external services exist; then an
     * enabled internal instance flagged default, the last such in list order; then any instance
     * whose ID is "default"; then the first enabled non-default internal instance, promoted and
     * saved as default; then the first external service. When none applies it returns "".
     */
    public String getDefaultServiceIDForType(
    String shortTypeID, List internalInstances, List externalInstances)
    {
        String defaultID = null;
        ServiceConfigurationImpl backupConfig = null;
        boolean defaultIDFound = false;
      
        if(!externalInstances.isEmpty()){
          Properties properties = portalSystem.getProperties();
          defaultID = properties.getProperty(shortTypeID+".default");
        }

        if (defaultID == null && !internalInstances.isEmpty()) {
            Iterator iter = internalInstances.iterator();
            while (iter.hasNext()) {
                ServiceConfigurationImpl config = (ServiceConfigurationImpl)iter.next();
                if (!config.isEnabled()) {    
                    // Disabled instances get a chance to validate and become enabled before the
                    // checks below read their flag.
                    validateConfiguration(config);
                }
                if (config.isEnabled()) {
                    if (config.isDefaultInstance()) {
                        defaultID = config.getID();
                    }
                    else if (backupConfig == null) {
                        backupConfig = config;
                    }
                    // An enabled internal instance named "default" counts even if it is not
                    // flagged default. With no flagged instance, the method then returns
                    // "default".
                    if (config.getID().equals("default")) {
                        defaultIDFound =  true;
                    }
                }
            }
        }
      
        if (defaultID == null && !defaultIDFound && !externalInstances.isEmpty()) {
            Iterator iter = externalInstances.iterator();
            while (iter.hasNext()) {
              ServiceConfig config = (ServiceConfig)iter.next();
              if (config.getID().equals("default")) {
                defaultIDFound =  true;
                break;
              }
            }
        }
        // The backup becomes default only when no flagged instance and no "default" ID exist. A
        // failed save still leaves it default for this call.
        if (defaultID == null && !defaultIDFound && backupConfig != null) {
            defaultID = backupConfig.getID();
            backupConfig.setDefaultInstance(true);
            try {
                saveServiceInstanceConfiguration(backupConfig);
            } catch (SettingsException se) {
                //the backup is still used for this run if saving fails.
            }
        }
        else if (defaultID == null && !defaultIDFound && !externalInstances.isEmpty()) {
            defaultID = ((ServiceConfig)externalInstances.get(0)).getID();
        }
        if (defaultID == null && !defaultIDFound) {
            LOG.warning("No default ID found for service type " + shortTypeID);
        }
        if (defaultID != null) {
            return defaultID;
        }
        else if (defaultIDFound) {
            return "default";
        }
        else {
            return "";
        }
    }

    /**
     * Like getServiceTypeVersions, for implementation archives.
     */
    public List getServiceImplementationVersions(String serviceImplementationID)  throws DeploymentException{
        List archives = getMatchingComponentArchives("Service Implementations", serviceImplementationID);
        LinkedList items = new LinkedList();
        Iterator iter = archives.iterator();
        while (iter.hasNext()) {
            AbstractComponentArchive archive = (AbstractComponentArchive)iter.next();
            items.add(getServiceImplementationDefinition(archive));
        }
        Collections.sort(items,VERSION_COMPARATOR);
        return items;
    }

    public static AbstractComponentArchive getServiceImplementationDefinitionArchive(VersionID version) {
        return getComponentArchive("Service Implementations", version);
    }

    /**
     * New instances start in state "disabled", so init drops them until their state changes. The
     * settings are saved once to obtain the UID used as service key. They are registered under
     * "IN:<uid>", then saved again after all configuration values are written.
     */
    public ServiceConfigurationImpl createServiceInstanceConfiguration(ServiceImplementationDefinition implementationDefinition, String serviceID, String localeResourceKey) throws SettingsException{
        Settings serviceSettings = SettingsManager.getInstance().createSettings();
        serviceSettings.setSetting("id",serviceID);
        serviceSettings.setSetting("typeID",implementationDefinition.getTypeVersionID().getID());
        serviceSettings.setSetting("implID",implementationDefinition.getID());
        serviceSettings.setSetting("localeKey",localeResourceKey);
        serviceSettings.setSetting("state","disabled");
        serviceSettings.save();
        String serviceKey = serviceSettings.getUID();

        Settings serviceIdSettings = getServiceIdSettings();
        serviceIdSettings.setSetting(SERVICES_SETTINGS_INST_PRE + serviceKey, serviceKey);
        serviceIdSettings.save();

        ServiceConfigurationImpl config = new ServiceConfigurationImpl(serviceSettings);
        config.loadConfiguration(serviceSettings, implementationDefinition.getConfigurationDefinition());
        config.setServiceImplementationDefinition(implementationDefinition);
        config.saveAll(serviceSettings, implementationDefinition.getConfigurationDefinition());
        serviceSettings.save();
        return config;
    }

    /**
     * Unregisters the "IN:" entry and saves first, then deletes the instance's locale bundle and
     * settings if they still exist. Finally it re-runs default selection for the type, whose
     * return value is discarded. That call can promote and save another instance as the new
     * default.
     */
    public void deleteServiceInstanceConfiguration(String serviceKey) throws SettingsException, DeploymentException{
        Settings serviceIdSettings = getServiceIdSettings();
        serviceIdSettings.remove(SERVICES_SETTINGS_INST_PRE + serviceKey);
        serviceIdSettings.save();
        Settings serviceSettings = SettingsManager.getInstance().getSettings(serviceKey);
        if(serviceSettings != null){
            String i18nID = serviceSettings.getSetting("localeKey");
            EditableLocalizedBundle deadBundle = EditableLocalizedBundle.getBundle(i18nID);
            if(deadBundle != null){
                deadBundle.delete();
            }
            String implID = serviceSettings.getSetting("implID");
            serviceSettings.delete();
            VersionID version = getDeployedImplementationVersionID(implID);
            if (version != null) {
                AbstractComponentArchive archive = getServiceImplementationDefinitionArchive(version);
                ServiceImplementationDefinition def = getServiceImplementationDefinition(archive);
                
                getDefaultServiceIDForType(def.getTypeVersionID().getID());
            }
        }else{
            LOG.warning("Service settings for service of key " + serviceKey + " was already deleted.");
        }
    }

    /**
     * Drops the recorded implementation version and sets ACTION_DELETE on every archive with this ID.
     */
    public void deleteServiceImplementation(String implID) throws SettingsException, DeploymentException, ArchiveException{
        // The recorded version is removed and saved before any archive is touched.
        Settings serviceIdSettings = getServiceIdSettings();
        serviceIdSettings.remove(SERVICES_SETTINGS_IMPL_PRE + implID);
        serviceIdSettings.save();
    
        List list = getMatchingComponentArchives("Service Implementations", implID);
        if (list != null && !list.isEmpty()) {
            Iterator iter = list.iterator();
            
            // Archives are only marked with ACTION_DELETE here. No archive is removed by this
            // method.
            while(iter.hasNext()) { 
                AbstractComponentArchive archive = (AbstractComponentArchive)iter.next(); 
                archive.setAction(AbstractComponentArchive.ACTION_DELETE);
            }
        }
    }

    public void saveServiceInstanceConfiguration(ServiceConfigurationImpl serviceConfiguration) throws SettingsException{
        getStorageManager().saveServiceInstanceConfiguration(serviceConfiguration);
    }

    public ServiceConfigurationLite getServiceInstanceConfiguration(String serviceKey) throws SettingsException{
        Settings serviceSettings = SettingsManager.getInstance().getSettings(serviceKey);
        return new ServiceConfigurationLite(serviceSettings);
    }

    /**
     * Points the instance at the recorded version of the new implementation and validates it
     * against that archive. An enabled instance that fails is disabled, a disabled one stays
     * disabled, and the result is saved either way.
     */
    public void changeServiceInstanceImplementation(ServiceConfigurationImpl serviceConfiguration, String implID) throws SettingsException, DeploymentException{

        VersionID version = getDeployedImplementationVersionID(implID);
        AbstractComponentArchive archive = getServiceImplementationDefinitionArchive(version);
        serviceConfiguration.setImplementationID(implID);
        boolean valid = validateConfiguration(serviceConfiguration, archive);
        if (serviceConfiguration.isEnabled() && !valid) {
            serviceConfiguration.setEnabled(false);
        }
        saveServiceInstanceConfiguration(serviceConfiguration);
    }

    /**
     * Walks every instance of every implementation of the type. The instance whose service key
     * equals instID is set as default, and any other default is cleared. Only instances whose flag
     * changes are saved.
     */
    public void makeServiceInstanceDefaultForType(String typeID, String instID) throws SettingsException, DeploymentException{
        List impls = getServiceImplementationsForType(typeID);
        List insts = getServiceConfigurationsForImplementations(impls);
        Iterator iter = insts.iterator();
        while (iter.hasNext()) {
            ServiceConfigurationImpl config = (ServiceConfigurationImpl)iter.next();
            if (config.getServiceKey().equals(instID) && !config.isDefaultInstance()) {
                config.setDefaultInstance(true);
                saveServiceInstanceConfiguration(config);
            }
            else if (!config.getServiceKey().equals(instID) && config.isDefaultInstance()) {
                config.setDefaultInstance(false);
                saveServiceInstanceConfiguration(config);
            }
        }    
    }

    /**
     * Returns null when the instance's implementation has no recorded version or no matching
     * archive. Otherwise it returns the configuration loaded against that implementation's
     * definition.
     */
    public ServiceConfigurationImpl getServiceConfiguration(String serviceKey) throws SettingsException, DeploymentException{
        Settings serviceSettings = SettingsManager.getInstance().getSettings(serviceKey);
        ServiceConfigurationImpl config = new ServiceConfigurationImpl(serviceSettings);
        AbstractComponentArchive archive = getArchiveForImplementation(getServiceIdSettings(),config.getImplementationID());
        if (archive != null) {
            ServiceImplementationDefinition idef = getServiceImplementationDefinition(archive);
      
            config.loadConfiguration(serviceSettings, idef.getConfigurationDefinition());
            config.setServiceImplementationDefinition(idef);
            return config;
        }
    
        return null;
    }

    /**
     * Instantiates the implementation class through its no-argument constructor, initializes it
     * with the config if it is Controllable, and registers it with diaglets. Any failure,
     * including a missing class or a failing init, is rethrown as a ServiceException naming the
     * instance.
     */
    public Object createServiceInstanceFromConfiguration(ServiceConfiguration config) throws ServiceException{
        try {
            ServiceImplementationDefinition sid = config.getServiceImplementationDefinition();
            String className = sid.getImplementationClassName();
            // Class.forName with one argument uses this class's own loader, unlike the archive
            // loader that validateConfiguration uses for validators.
            Object service = Class.forName(className).newInstance();
            if(service instanceof Controllable) {
                ((Controllable)service).init(config);
            }
            // tdef is null for types that init did not register. attachToDiaglets then skips the
            // type-level diaglet.
            ServiceTypeDefinition tdef = (ServiceTypeDefinition)serviceTypes.get(sid.getTypeVersionID().getID());
            attachToDiaglets(tdef, config, service);
            return service;
        }catch(Exception e){
            throw new ServiceException("Error creating new instance of service "+config.getID()+
                " of implementation ID "+config.getImplementationID(),e);
        }
    }

    /**
     * The implementation's diaglet takes precedence, and the type's diaglet is used only when the
     * implementation names none. The configuration diaglet is attached in every case.
     */
    private void attachToDiaglets(ServiceTypeDefinition typeDef, ServiceConfiguration config, Object service) {
        ServiceImplementationDefinition sid = config.getServiceImplementationDefinition();
        String className = sid.getDiagletClassName();
        if ( className != null ) {
            attachToDiaglet(className, config.getTypeID(), config.getID(), service);
        }
        else if (typeDef != null) {
            className = typeDef.getDiagletClassName();
            if ( className != null ) {
                attachToDiaglet(className, config.getTypeID(), config.getID(), service);
            }
        }
    
        attachToDiaglet("com.ixrotia.services.internal.ServiceConfigurationDiaglet", config.getTypeID(), config.getID(), service);
    }

    /**
     * The first request for a class name creates the diaglet, caches it and registers it with
     * DiagnosticsManager, and later requests reuse it. Load and creation failures are logged and
     * not thrown, and an instance of the wrong class is discarded uncached.
     */
    private synchronized void attachToDiaglet(String diagletClassName, String shortTypeID, String shortInstanceID, Object service) {
        try {
            AbstractServiceDiaglet serviceDiaglet = (AbstractServiceDiaglet)serviceDiaglets.get(diagletClassName);
            if (serviceDiaglet == null) {
                serviceDiaglet = (AbstractServiceDiaglet)Class.forName(diagletClassName).newInstance();
                serviceDiaglets.put(diagletClassName, serviceDiaglet);
                DiagnosticsManager.addDiaglet(serviceDiaglet);
            }
            serviceDiaglet.addSystemToDiagnose(shortTypeID, shortInstanceID, service);
        }
        catch( ClassCastException cce) {
            LOG.warning("The class ["+diagletClassName+"] registered as a diaglet is not a AbstractServiceDiaglet.  "+
                "The Diaglet was not registered.");
        }
        catch( ClassNotFoundException cnfe) {
            LOG.warning("The class ["+diagletClassName+"] registered as a diaglet could not be found.  "+
                "The diaglet was not registered.");
        }
        catch( InstantiationException ine) {
            LOG.warning("The class ["+diagletClassName+"] registered as a diaglet is not an instantiatable class.  "+
                "The diaglet was not registered.");
        }
        catch( IllegalAccessException iae) {
            LOG.warning("The class ["+diagletClassName+"] registered as a diaglet is not a public class, so could not be created.  "+
                "The diaglet was not registered.");
        }
    }

    /**
     * Runs the definition's default validation and, if one is named, a validator loaded through
     * the archive's own class loader. Both run, and either failing makes the result false. Load or
     * link errors for the validator also count as invalid. The config itself is not changed here.
     */
    public static boolean validateConfiguration(ServiceConfiguration config, AbstractComponentArchive implArchive) {
        ServiceImplementationDefinition sid = getServiceImplementationDefinition(implArchive);
        boolean valid = true;

        if(!sid.getConfigurationDefinition().defaultValidate(config, implArchive.getArchiveID(),
            sid.getLocaleResourceKey(), "prop."))
        {
            LOG.debug("Default validation failed on configuration "+config.getID()+" of implementation ID "+config.getImplementationID());
            valid = false;
        }
        if(sid.getConfigurationValidatorClassName() != null) {
            try {
                ClassLoader classLoader = ArchiveClassLoader.getArchiveClassLoader(implArchive);
                Class clazz = classLoader.loadClass(sid.getConfigurationValidatorClassName());
                ConfigurationValidator validator = (ConfigurationValidator)clazz.newInstance();
                if(!validator.validate(config)) {
                    valid = false;
                }
            }catch (Exception e) {
                LOG.error("Validation class load/instantiation failure with archive "+implArchive.getArchiveID(),e);
                valid = false;
            }catch (LinkageError li) {
                LOG.error("Validation class load/instantiation failure (class format error) with archive "+implArchive.getArchiveID(),li);
                valid = false;
            }
        }
        return valid;
    }

    /**
     * True when no instance of any implementation of the type uses this service ID.
     */
    public boolean isUniqueServiceIDForType(String typeID, String serviceID) throws SettingsException, DeploymentException {
        return getServiceKeyForServiceID(getServiceImplementationsForType(typeID), serviceID) == null;
    }

    /**
     * Collects the IDs of the given implementations, then returns the service key of the first
     * registered instance that belongs to one of them and has the given ID. It returns null when
     * there is none.
     */
    public static String getServiceKeyForServiceID(Collection implementationDefinitions, String serviceID) throws SettingsException {
        Iterator defs = implementationDefinitions.iterator();
        Set matchingImplementationIDs = new HashSet();
        while (defs.hasNext()) {
            ServiceImplementationDefinition def = (ServiceImplementationDefinition)defs.next();
            matchingImplementationIDs.add(def.getID());
        }

        Settings serviceIDSettings = getServiceIdSettings();
        SettingsManager localSettingsManager = SettingsManager.getInstance();
        Iterator iter = serviceIDSettings.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            String key = (String)entry.getKey();
            if (key.startsWith(SERVICES_SETTINGS_INST_PRE)) {
                String serviceKey = ((String[])entry.getValue())[0];
                Settings serviceSettings = localSettingsManager.getSettings(serviceKey);
                ServiceConfigurationImpl inst = new ServiceConfigurationImpl(serviceSettings);
                if (matchingImplementationIDs.contains(inst.getImplementationID())) {
                    if (inst.getID().equals(serviceID)) {
                        return inst.getServiceKey();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Sorts in place and picks the comparator from the first element's class, so every element
     * must be of the same kind. An empty list is left untouched.
     */
    public static void sortContents(List list, Locale locale, String key) {
        if (list.isEmpty()) {
            return;
        }
        if (list.get(0) instanceof LocalizationAware) {
            Collections.sort(list, new LocalizationAwareComparator(locale, key));
        }
        else {
            Collections.sort(list, new ServiceConfigComparator());
        }
    }

    /**
     * Validates against the recorded implementation archive and, on success, writes state
     * "enabled" to the instance's settings. The result is the config's enabled flag after that,
     * not validate's own return value. Settings and number-format failures are logged and not
     * thrown.
     */
    public boolean validateConfiguration(ServiceConfigurationImpl config){
        try {
            Settings serviceIdSettings = getServiceIdSettings();
            AbstractComponentArchive implArchive = getArchiveForImplementation(
            serviceIdSettings,config.getImplementationID());
      
            if(config.validate(implArchive)){
                try{
                    Settings serviceSettings = SettingsManager.getInstance().getSettings(config.getServiceKey());
                    serviceSettings.setSetting("state","enabled");
                    serviceSettings.save();
                }catch(SettingsException e){
                    LOG.error("Fault during access to settings system for deployment enablement update.", e);
                }
            }
        }catch(SettingsException e){
            LOG.error("Fault during access to settings system.", e);
        }catch(NumberFormatException e){
            LOG.error("Fault during configuration reading.", e);
        }
        return config.isEnabled();
    }
    
    /**
     * Static field initializers cannot throw checked exceptions, so the ClassNotFoundException is
     * turned into an unchecked error.
     */
    static Class classForName(String className) {
    	try {
    		return Class.forName(className);
    	}
    	catch (ClassNotFoundException e) {
    		// have to cast to NoClassDefFoundError
    		// because no constructor taking exception
    		// instances is available
    		throw new NoClassDefFoundError(e.getMessage());
    	}
    }

    /**
     * Orders two definitions of the same class by ID, then major, minor and build. Mixed classes,
     * or a class that is neither definition type, raise ClassCastException. equals is identity
     * only.
     */
    private static class VersionComparator implements Comparator {
        public boolean equals(Object o){
            return (this == o);
        }
      
        public int compare(Object o1, Object o2){
            if (o1.getClass().equals(o2.getClass())) {
                int comp;
                if (o1 instanceof ServiceTypeDefinition) {
                    ServiceTypeDefinition t1 = (ServiceTypeDefinition)o1;
                    ServiceTypeDefinition t2 = (ServiceTypeDefinition)o2;
                    comp = t1.getID().compareTo(t2.getID());
                    if (comp == 0) {
                        comp = t1.getMajorVersion()-t2.getMajorVersion();
                        if (comp == 0) {
                            comp = t1.getMinorVersion()-t2.getMinorVersion();
                            if (comp == 0) {
                                comp = t1.getBuild().compareTo(t2.getBuild());
                            }
                        }
                    }
                }
                else if (o1 instanceof ServiceImplementationDefinition) {
                    ServiceImplementationDefinition t1 = (ServiceImplementationDefinition)o1;
                    ServiceImplementationDefinition t2 = (ServiceImplementationDefinition)o2;
                    comp = t1.getID().compareTo(t2.getID());
                    if (comp == 0) {
                        comp = t1.getMajorVersion()-t2.getMajorVersion();
                        if (comp == 0) {
                            comp = t1.getMinorVersion()-t2.getMinorVersion();
                            if (comp == 0) {
                                comp = t1.getBuild().compareTo(t2.getBuild());
                            }
                        }
                    }
                }
                else {
                    throw new ClassCastException(o1.getClass().getName());
                }
                return comp;
            }else{
                throw new ClassCastException(o2.getClass().getName());
            }
        }
    }

    /**
     * Orders localized entries by the collated value of one resource key in the given locale, with
     * ties broken by ID. Loaded bundles are cached per resource key for the comparator's lifetime,
     * so a sort loads each bundle once. Entries with a missing archive fall back to the bundle
     * manager.
     */
    private static class LocalizationAwareComparator implements Comparator {
        private HashMap bundleStash = new HashMap();
        private Locale locale;
        private String key;
        private Collator collator;
      
        public LocalizationAwareComparator (Locale locale, String key) {
            this.locale = locale;
            this.key = key;
            collator = Collator.getInstance(locale);
        }
      
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o instanceof LocalizationAwareComparator) {
                LocalizationAwareComparator oo = (LocalizationAwareComparator)o;
                if (locale.equals(oo.locale) && key.equals(oo.key)) {
                    return true;
                }
            }
            return false;
        }     
      
        /**
         * Identical objects, or entries with equal IDs, compare as 0 without loading any bundle.
         */
        public int compare(Object o1, Object o2) {
            LocalizationAware first = (LocalizationAware)o1;
            LocalizationAware second = (LocalizationAware)o2;
      
            if (o1 != o2 && !first.getID().equals(second.getID())) 
            {        
                AbstractComponentArchive archive;
            
                ReadOnlyResourceBundle bundle1 = (ReadOnlyResourceBundle)bundleStash.get(first.getLocaleResourceKey());
                if (bundle1 == null) {
                    if (first.getArchiveID() == null) {
                        bundle1 = LocalizedBundleManager.getInstance().getBundle(first.getLocaleResourceKey(),locale);
                    }
                    else {
                        archive = getComponentArchive(first.getArchiveID());
                        if (archive != null) {
                            bundle1 = new ArchiveResourceBundle(archive,first.getLocaleResourceKey(),locale);
                        }
                        else {
                            LOG.error("Exception during archive retrieval: Archive of ID "+first.getArchiveID()+" was unavailable.");
                            bundle1 = LocalizedBundleManager.getInstance().getBundle(first.getLocaleResourceKey(),locale);
                        }
                    }
                    bundleStash.put(first.getLocaleResourceKey(),bundle1);
                }
                ReadOnlyResourceBundle bundle2 = (ReadOnlyResourceBundle)bundleStash.get(second.getLocaleResourceKey());
                if (bundle2 == null) {
                    if (second.getArchiveID() == null) {
                        bundle2 = LocalizedBundleManager.getInstance().getBundle(second.getLocaleResourceKey(),locale);
                    }
                    else {
                        archive = getComponentArchive(second.getArchiveID());
                        if (archive != null) {
                            bundle2 = new ArchiveResourceBundle(archive,second.getLocaleResourceKey(), locale);
                        }
                        else {
                            LOG.error("Exception during archive retrieval: Archive of ID "+second.getArchiveID()+" was unavailable.");
                            bundle2 = LocalizedBundleManager.getInstance().getBundle(second.getLocaleResourceKey(),locale);
                        }
                    }
                    bundleStash.put(second.getLocaleResourceKey(),bundle2);
                }
                // The key is also passed as the second argument. The two looked-up values are then
                // compared with the locale's Collator.
                String v1 = bundle1.getString(key,key);
                String v2 = bundle2.getString(key,key);
                int comp = collator.compare(v1,v2);
                if (comp == 0) {
                    return first.getID().compareTo(second.getID());
                }
                return comp;
            }
            return 0;
        }
    }

    /**
     * Orders ServiceConfig entries by their "name" init parameter, then by ID. Equal IDs compare
     * as 0.
     */
    private static class ServiceConfigComparator implements Comparator {
        public boolean equals(Object o) {
            return (this == o) || (o instanceof ServiceConfigComparator);
        }
    
        public int compare(Object o1, Object o2) {
            ServiceConfig c1 = (ServiceConfig)o1;
            ServiceConfig c2 = (ServiceConfig)o2;
            if (o1 != o2 && !c1.getID().equals(c2.getID())) {
                String v1 = c1.getInitParameter("name");
                String v2 = c2.getInitParameter("name");
                int comp = v1.compareTo(v2);
                if (comp == 0) {
                    return c1.getID().compareTo(c2.getID());
                } else return comp;
            }
            else return 0;
        }
    
    }

}
