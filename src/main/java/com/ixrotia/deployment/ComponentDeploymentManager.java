package com.ixrotia.deployment;

import com.ixrotia.broadcaster.BroadcastEvent;
import com.ixrotia.broadcaster.BroadcastListener;
import com.ixrotia.broadcaster.Broadcaster;
import com.ixrotia.broadcaster.MultiArgEvent;
import com.ixrotia.broadcaster.StringEvent;
import com.ixrotia.common.DateUtils;
import com.ixrotia.common.Installation;
import com.ixrotia.common.internal.DoubleHashMap;
import com.ixrotia.common.internal.DoubleMap;
import com.ixrotia.deployment.file.FileComponentArchive;
import com.ixrotia.deployment.file.FileComponentArchiveCarrier;
import com.ixrotia.deployment.sql.SQLComponentArchive;
import com.ixrotia.deployment.util.ComponentExportServlet;
import com.ixrotia.deployment.util.SelfExporting;
import com.ixrotia.i18n.format.FormattableString;
import com.ixrotia.i18n.format.FormattingContext;
import com.ixrotia.services.ServiceManager;
import com.ixrotia.servlets.stackable.ServletDispatcherServlet;
import com.ixrotia.servlets.stackable.ServletRegistrationException;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.settings.SettingsManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.config.external.ExternalWebAppEnvironment;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.naming.NamingException;

/**
 * <b>Description:<b>
 * 
 * Manages component archives: storing them, deploying and undeploying them through the
 * service provider registered for their component type, and exporting components into archives.
 *
 */

public final class ComponentDeploymentManager implements BroadcastListener {

    /**
     * classForName turns a missing class into NoClassDefFoundError, so a failure here fails class
     * initialization instead of raising a checked exception.
     */
    private static final LogWrapper LOG = new LogWrapper(classForName("com.ixrotia.deployment.ComponentDeploymentManager"), "com.ixrotia.deployment");

    /**
     * Key representing if the system has been bootstrapped
     */
    public static final String BOOTSTRAP_KEY = "system.bootstrap.initiated";

    /**
     * file extension used for component archives
     */
    private static final String CAREXT = ".car";

    /**
     * Export output mode: archives of the components only
     */
    public static final int OUTPUT_SIMPLE_CAR = 1;
    
    /**
     * Export output mode: components together with their dependencies
     */
    public static final int OUTPUT_SELF_SUFFICIENT= 2;

    /**
     * Maps component type to responsible service provider
     */
    private Map providers = new HashMap();

    /**
     * Sorted set of all supported component types
     */
    private SortedSet allSupportedComponentTypes = new TreeSet();

    /**
     * Map of archives in the deployment queue
     */
    private Map queue = new HashMap();

    /**
     * Lock for deployment queue
     */
    private final Object queueMutex = new Object();

    /**
     * Map of archives in the undeployment queue
     */
    private Map unqueue = new HashMap();

    /**
     * Lock for undeployment queue
     */
    private final Object unqueueMutex = new Object();

    /**
     * Identifies this applcation
     */
    private DeploymentIdentifier identifier = null;

    /**
     * Indicates if the identifier has already been set
     */
    private boolean identifierAlreaySet = false;

    /**
     * Event broadcaster
     */
    private Broadcaster broadcaster;
    
    /**
     * Registry used to resolve UIDs
     */
	private UIDRegistry uidRegistry;
    
    /**
     * Web APP environment            
     */
    private ExternalWebAppEnvironment webAppEnvironment;

    /**
     * Default constructor
     */
    public ComponentDeploymentManager() {}

    /**
     * Registers the broadcast listeners and loads the deployment service providers
     */
    public void init()  {

        //add broadcast listener
        ServiceManager manager = ServiceManager.getServiceManager("broadcaster");
        broadcaster = (Broadcaster) manager.getDefaultService();
        // Both deployment events are delivered to broadcastReceived on this instance.
        broadcaster.addListener("com:epi:deployment:archivechange", this);
        broadcaster.addListener("com:epi:deployment:resourcechange", this);

        //register the deployment managers
        loadSupportedMappings("com.ixrotia.services.internal.ServiceDeploymentManager");
        // The two-argument form gets the provider from the named static no-argument method instead
        // of the constructor.
        loadSupportedMappings("com.ixrotia.portalbeans.PortalBeanDeploymentManager", "getInstance");
        loadSupportedMappings("com.ixrotia.site.SiteDeploymentManager");
        loadSupportedMappings("com.ixrotia.template.internal.TemplateDeploymentManager");
        loadSupportedMappings("com.ixrotia.template.ThemeDeploymentManager");
        loadSupportedMappings("com.ixrotia.segment.internal.deployment.expression.ExpressionManager", "getInstance");
        loadSupportedMappings("com.ixrotia.deployment.GenericComponentManagementServiceProvider");
        loadSupportedMappings("com.garderen.portal.website.admin.internal.component.AdminComponentDeploymentManager");

        //portlet deployment manager
        loadSupportedMappings("com.garderen.portal.portlet.management.internal.implementation.deployment.PortletDeploymentManager", "getInstance");

        loadSupportedMappings("com.ixrotia.segment.internal.deployment.SegmentDeploymentManager", "getInstance");
        loadSupportedMappings("com.ixrotia.navigation.MenuItemFileAssetDeploymentManager");

        LOG.debug("ComponentDeploymentManager Initialization complete");
    }

    /**
     * Loads up a class that implements the ComponentManagementServiceProvider service provider interface
     * through its no-argument constructor and registers its component types
     * 
     * @param classname - java class name that represents service provider
     */
    private void loadSupportedMappings(String classname) {
        // A provider that cannot be found or created is logged and skipped, so init() carries on
        // with the remaining providers.
        try {
            Class clazz = Class.forName(classname);
            ComponentManagementServiceProvider provider = (ComponentManagementServiceProvider) clazz.newInstance();
            loadSupportedMappings(provider);
        } catch (ClassNotFoundException e) {
            LOG.warning("[ComponentDeploymentManager].[loadSupportedMappings] Failure locating class " + classname);
        } catch (InstantiationException e) {
            LOG.error("[ComponentDeploymentManager].[loadSupportedMappings] Failure creating class " + classname);
        } catch (IllegalAccessException e) {
            LOG.error("[ComponentDeploymentManager].[loadSupportedMappings] Failure executing constructor for class " + classname);
        } catch (ClassCastException e) {
            LOG.error("[ComponentDeploymentManager].[loadSupportedMappings] Class " + classname + " does not implement ComponentManagementServiceProvider");
        }
    }

    /**
     * Obtains a service provider by invoking a static no-argument method of the class
     * and registers its component types
     * 
     * @param classname - java class name that represents service provider
     * @param methodname - java method to invoke on the class
     */
    private void loadSupportedMappings(String classname, String methodname) {
        try {
            Class clazz = Class.forName(classname);
            Method method = clazz.getMethod(methodname);
            // Invoking with a null target works only for a static method. An exception thrown by
            // the method itself arrives as InvocationTargetException and is logged with its cause.
            ComponentManagementServiceProvider provider = (ComponentManagementServiceProvider) method.invoke(null);
            loadSupportedMappings(provider);
        } catch (ClassNotFoundException e) {
            LOG.warning("[ComponentDeploymentManager].[loadSupportedMappings] Failure locating class " + classname);
        } catch (java.lang.NoSuchMethodException e) {
            LOG.warning("[ComponentDeploymentManager].[loadSupportedMappings] No argument method " + methodname + " of class " + classname + " does not exist.");
        } catch (SecurityException e) {
            LOG.error("[ComponentDeploymentManager].[loadSupportedMappings] Failure executing method for class " + classname);
        } catch (IllegalAccessException e) {
            LOG.error("[ComponentDeploymentManager].[loadSupportedMappings] Failure executing method " + methodname + " on class " + classname);
        } catch (IllegalArgumentException e) {
            LOG.error("[ComponentDeploymentManager].[loadSupportedMappings] Illegal arguments used executing method " + methodname + " on class " + classname);
        } catch (InvocationTargetException e) {
            LOG.error("[ComponentDeploymentManager].[loadSupportedMappings] Exception invoking method " + methodname + " on class " + classname, e.getTargetException());
        } catch (ClassCastException e) {
            LOG.error("[ComponentDeploymentManager].[loadSupportedMappings] Method " + methodname + " of class " + classname + " does not return a ComponentManagementServiceProvider.");
        }
    }

    /**
     * Maps each component type supported by the service provider to it
     * 
     * @param sp - service provider
     */
    private void loadSupportedMappings(ComponentManagementServiceProvider sp) {
        String[] types = sp.getSupportedComponentTypes();
        for (int i = 0; i < types.length; i++) {
            // Types are keyed in lower case, and getServiceProviderForType lowercases too, so
            // lookups ignore case. A later provider claiming the same type replaces an earlier
            // one, which makes the order of calls in init() matter. The sorted set keeps the
            // original spelling.
            providers.put(types[i].toLowerCase(), sp);
            allSupportedComponentTypes.add(types[i]);
        }
    }
    
    /**
     * Sets Web App environment
     *
     */
       
    public void setWebAppEnvironment(ExternalWebAppEnvironment webAppEnvironment){
     this.webAppEnvironment = webAppEnvironment;
    }
    
    /**
     * Sets the UID registry
     */
    public void setUIDRegistry(UIDRegistry uidRegistry){
        this.uidRegistry = uidRegistry;
    }

    /**
     * Looks up the instance of ComponentDeploymentManager in the portal naming context
     * @return ComponentDeploymentManager
     * @throws DeploymentException
     */
    public static ComponentDeploymentManager getInstance() throws DeploymentException {
        try {
            PortalInitialContext context = new PortalInitialContext();
            // The manager is bound in the portal naming context under its fully qualified class
            // name. A lookup failure is wrapped in DeploymentException.
            return (ComponentDeploymentManager) context.lookup(classForName("com.ixrotia.deployment.ComponentDeploymentManager").getName());
        } catch (NamingException e) {
            throw new DeploymentException(e);
        }
    }

    /**
     * Reads a component archive from the database by its archive ID
     *
     * @param archiveID
     * @return the archive, or null if it cannot be read
     */
    public AbstractComponentArchive getComponentArchive(String archiveID) {
        try {
            // Any ArchiveException gives null rather than propagating.
            return new SQLComponentArchive(archiveID);
        } catch (ArchiveException ae) {
            return null;
        }
    }

    /**
     * Returns the first stored archive matching the given identity, or a new generic component archive
     */
    public AbstractComponentArchive createComponentArchive(String type, String componentID, int majorVersion, int minorVersion, String build) {
        DescriptorID did = new DescriptorID(type, componentID, majorVersion, minorVersion, build);
        // Only the first match is returned when several stored archives fit the descriptor. A new
        // GenericComponentArchive is built only when none match.
        List list = getMatchingComponentArchives(did);
        if (!list.isEmpty()) {
            return (AbstractComponentArchive) list.get(0);
        }
        return new GenericComponentArchive(type, componentID, majorVersion, minorVersion, build);
    }

    /**
     * Adds a code package to the deployment mechanism so that they can be deployed
     *
     * @param carrier
     * @throws ArchiveException
     */
    public DeploymentLogList add(ComponentArchiveCarrier carrier) throws ArchiveException {
        // Public adds always use stage 2.
        return add(carrier, DeploymentConstants.STAGE_AFTER_STARTUP);
    }

    /**
     * Adds in an archive carrier to the deployment queue for a specified stage of deployment
     *
     * @param stage
     */
    private DeploymentLogList add(ComponentArchiveCarrier carrier, int stage) throws ArchiveException {
        //check carrier and empty collection
        if (carrier == null || carrier.isEmpty()) {
            // A null or empty carrier returns the shared empty log list, and no deployment pass
            // runs.
            return DeploymentLogList.emptyDeploymentLogList;
        }

        DeploymentLogList loglist = new DeploymentLogList();
        List archives = carrier.getAllArchives();
        List sqlList = new ArrayList(archives.size());

        //store the archives and keep those deployable in this stage
        for (Iterator i = archives.iterator(); i.hasNext();) {
            AbstractComponentArchive archive = (AbstractComponentArchive) i.next();
            // Every archive is saved to the database here, even one that is then reported as not
            // deployable in this stage.
            AbstractComponentArchive sqlArchive = fileArchiveToSQLArchive(archive);
            if (isArchiveDeployableByThisApp(sqlArchive, stage)) {
                sqlList.add(sqlArchive);
            } else {
                loglist.add(new DeploymentLog(DeploymentLogger.WARNING, sqlArchive, new FormattableString("Cannot be deployed during this stage", Locale.US)));

            }
        }

        //deploy
        synchronized (queueMutex) {
            // The queue is keyed by DescriptorID, so a second archive with the same descriptor
            // replaces the first.
            for (Iterator i = sqlList.iterator(); i.hasNext();) {
                AbstractComponentArchive archive = (AbstractComponentArchive) i.next();
                queue.put(archive.getDescriptor().getDescriptorID(), archive);
            }
            loglist.addAll(deploymentPass(stage));
            return loglist;
        }

    }

    /**
     * Adds a code package to the deployment mechanism so that they can be deployed
     *
     * @param archive
     * @throws ArchiveException
     */
    public DeploymentLogList add(AbstractComponentArchive archive) throws ArchiveException {
        // Public adds always use stage 2.
        return add(archive, DeploymentConstants.STAGE_AFTER_STARTUP);
    }

    /**
     * Puts an archive on the queue for deployment in the given stage.
     *
     * @param archive
     * @param stage
     * @throws ArchiveException
     */
    private DeploymentLogList add(AbstractComponentArchive archive, int stage) throws ArchiveException {
        // Only archives with action 1 are accepted here. A null archive or any other action
        // returns the shared empty log list and stores nothing.
        if (archive == null || archive.getAction() != AbstractComponentArchive.ACTION_DEPLOY) {
            return DeploymentLogList.emptyDeploymentLogList;
        }

        DeploymentLogList list;
        // Converting saves the archive to the database and may change its action according to the
        // deployment rule of its type. The check above therefore tested the incoming archive's
        // action, not the stored one's.
        AbstractComponentArchive sqlArchive = fileArchiveToSQLArchive(archive);
        if (!isArchiveDeployableByThisApp(sqlArchive, stage)) {
            list = new DeploymentLogList();
            list.add(new DeploymentLog(DeploymentLogger.WARNING, sqlArchive, new FormattableString("Cannot be deployed during this stage", Locale.US)));
            return list;
        }

        //queue the archive and run a deployment pass
        synchronized (queueMutex) {
            queue.put(sqlArchive.getDescriptor().getDescriptorID(), sqlArchive);
            list = deploymentPass(stage);
        }
        return list;
    }

    /**
     * Queue up a code package for undeployment
     *
     * @param archive
     */
    public DeploymentLogList remove(AbstractComponentArchive archive) {
        // Public removes always use stage 2.
        return remove(archive, DeploymentConstants.STAGE_AFTER_STARTUP);
    }

    /**
     * Puts an archive on the undeployment queue and runs an undeployment pass
     *
     * @param archive
     * @param stage
     */
    private DeploymentLogList remove(AbstractComponentArchive archive, int stage) {
        if (archive == null) {
            return DeploymentLogList.emptyDeploymentLogList;
        }

        //mark the archive for removal unless it already is
        if ((archive.getAction() != AbstractComponentArchive.ACTION_DELETE) && archive.getAction() != AbstractComponentArchive.ACTION_UNDEPLOY) {
            // Archives already marked with action 2 or 3 keep that action. Any other action,
            // including 1, is switched to 3 before the undeployability check.
            archive.setAction(AbstractComponentArchive.ACTION_DELETE);
        }
        if (!isArchiveUndeployableByThisApp(archive, stage)) {
            return DeploymentLogList.emptyDeploymentLogList;
        }

        //queue the archive and run an undeployment pass
        DeploymentLogList list;
        synchronized (unqueueMutex) {
            unqueue.put(archive.getDescriptor().getDescriptorID(), archive);
            list = undeploymentPass(stage);
        }
        return list;
    }

    /**
     * Return archived components of the deployment container for a specified type of components.
     *
     * @param componentType
     */
    public List getAllComponentArchivesOfType(String componentType) {
        DescriptorID mask = new DescriptorID(componentType);
        return getMatchingComponentArchives(mask);
    }

    /**
     * Returns all AbstractComponentArchive from the DB for a given component type
     * 
     * @param componentType
     * @param newForThisServer
     * @return List
     */
    public List getAllComponentArchivesOfType(String componentType, boolean newForThisServer) {
        DescriptorID mask = new DescriptorID(componentType);
        if (!newForThisServer) {
            return getMatchingComponentArchives(mask);
        } else {
            // With newForThisServer, the stored archives are filtered down to those
            // DeploymentDBAgent reports as new for this server.
            List archives = DeploymentDBAgent.getMatchingComponentArchives(mask);
            List newArchives = new ArrayList();
            for (Iterator it = archives.iterator(); it.hasNext();) {
                AbstractComponentArchive archive = (AbstractComponentArchive) it.next();
                if (DeploymentDBAgent.isNewForThisServer(archive)) {
                    newArchives.add(archive);
                }
            }
            return newArchives;
        }
    }

    /**
     *  Find component archives matched by DescriptorID of each component archive
     */
    public List getMatchingComponentArchives(DescriptorID descriptorIDMask) {
        return DeploymentDBAgent.getMatchingComponentArchives(descriptorIDMask);
    }

    /**
     * Returns a component archive for a given component type and componentID that is currently deployed.
     * @param type
     * @param id
     * @return AbstractComponentArchive
     */
    public AbstractComponentArchive getDeployedComponentArchive(String type, String id) {
        AbstractComponentArchive result = null;
        // A null archive ID and an archive that cannot be read both give null.
        String archiveID = DeploymentDBAgent.getDeployedArchiveIDForComponentTypeAndID(type, id);
        try {
            if (archiveID != null) {
                result = new SQLComponentArchive(archiveID);
            }
        } catch (ArchiveException ex) {}
        return result;
    }

    /**
     * Returns the deployment record date of an archive for this server
     * 
     * @param archive
     * @return Date
     */
    public Date getDeploymentRecordDateForThisServer(AbstractComponentArchive archive) {
        return DeploymentDBAgent.getDeploymentRecordDate(archive);
    }

    /**
     * Returns service providers for a component type
     */
    public ComponentManagementServiceProvider getServiceProviderForType(String type) {
        // The type must not be null, since it is lowercased. An unregistered type returns null.
        return (ComponentManagementServiceProvider) providers.get(type.toLowerCase());
    }

    /**
     * Returns any archives of the given type that are marked as needing to be deployed
     * 
     * @return List
     */
    public List getArchivesNeedingDeployment(String type) {
        return DeploymentDBAgent.getArchivesNeedingDeployment(type);
    }

    /**
     * Returns any archives of the given type that are marked as needing to be undeployed
     * 
     * @param componentType
     * @return List
     */
    public List getArchivesNeedingUndeployment(String componentType) {
        return DeploymentDBAgent.getArchivesNeedingUndeployment(componentType);
    }

    /**
     * Exports the UniquelyIdentifiable object together with its dependencies into a carrier,
     * using the version of its deployed archive, or 1.0 "gold" if none is deployed.
     *
     * @param component An instance of a root component object that implements UniquelyIdentifiable (i.e. Content, Site, etc.)
     * @throws ComponentTypeNotSupportedException
     * @throws DeploymentException
     */
    public ComponentArchiveCarrier exportComponent(UniquelyIdentifiable component)
    throws ComponentTypeNotSupportedException, DeploymentException {
        if (component == null) throw new IllegalArgumentException("Cannot pass null component to export");
        // When no archive of the component is deployed, the export version defaults to 1.0 with
        // build "gold".
        int major = 1;
        int minor = 0;
        String build = "gold";
        String archiveID = DeploymentDBAgent.getDeployedArchiveIDForComponentTypeAndID(component.getUIDType(), component.getUID());
        if (archiveID != null) {
            ComponentDescriptor des = DeploymentDBAgent.getComponentDescriptor(archiveID);
            major = des.getDescriptorID().getMajorVersion();
            minor = des.getDescriptorID().getMinorVersion();
            build = des.getDescriptorID().getBuild();
        }
        return exportComponent(component, major, minor, build);
    }

    /**
     * Exports the UniquelyIdentifiable object into a carrier, together with carriers per component type
     * holding the archives of its non-system required and previous components.
     *
     * @param component An instance of a root component object that implements UniquelyIdentifiable (i.e. Content, Site, etc.)
     * @throws ComponentTypeNotSupportedException
     * @throws DeploymentException
     */
    public ComponentArchiveCarrier exportComponent(UniquelyIdentifiable component, int majorVersion, int minorVersion, String build)
    throws ComponentTypeNotSupportedException, DeploymentException {
        if (component == null) throw new IllegalArgumentException("Cannot pass null component to export");
        ComponentArchiveCarrier carrier = new GenericComponentArchiveCarrier(component.getUID());

        //component of interest
        AbstractComponentArchive archive = getComponentArchive(component, majorVersion, minorVersion, build);
        // Each getComponentArchive call also resets the default deployment logger and writes its
        // own export log file.
        carrier.add(archive);

        //log for this phase of exports
        DeploymentLogger.getDefaultLogger().reset();

        //collect dependencies that are needed for this component
        Set dependencies = new HashSet();
        // The set merges required and previous components, so a component listed in both is
        // exported once.
        dependencies.addAll(Arrays.asList(archive.getDescriptor().getRequiredComponents()));
        dependencies.addAll(Arrays.asList(archive.getDescriptor().getPreviousComponents()));
        //one carrier per dependency component type
        Map trucks = new HashMap();
        UniquelyIdentifiable obj;
        ComponentArchiveCarrier truck;
        DescriptorID dependant;
        for (Iterator i = dependencies.iterator(); i.hasNext();) {
            dependant = (DescriptorID) i.next();
            try {
                obj = uidRegistry.getObjectFromUID(dependant.getComponentID());
                // System objects are left out of the export. A UID that cannot be resolved is
                // logged against the root archive, and the remaining dependencies are still
                // processed.
                if (!uidRegistry.isSystem(obj)) {
                    // Each dependency component type gets its own carrier, which collects all
                    // archives of that type.
                    truck = (ComponentArchiveCarrier) trucks.get(dependant.getComponentType());
                    if (truck == null) {
                        truck = new GenericComponentArchiveCarrier(dependant.getComponentType());
                        trucks.put(dependant.getComponentType(), truck);
                    }
                    truck.add(getComponentArchive(obj, dependant.getMajorVersion(), dependant.getMinorVersion(), dependant.getBuild()));
                }
            } catch (UIDException ex) {
                DeploymentLogger.getDefaultLogger().log(DeploymentLogger.WARNING, ex, archive, new FormattableString(ex.toString(), Locale.US));
            }
        }

        //add in supporting components
        for (Iterator i = trucks.values().iterator(); i.hasNext();) {
            carrier.add(i.next());
        }

        //log export log to file
        logToFile("Export");

        //return exports
        return carrier;
    }

    /**
     * Returns an archive of the component at the version of its deployed archive, or 1.0 "gold" if none is deployed
     */
    public AbstractComponentArchive getComponentArchive(UniquelyIdentifiable component) throws ComponentTypeNotSupportedException, DeploymentException {
        if (component == null) throw new IllegalArgumentException("Cannot pass null component to export");
        // When no archive of the component is deployed, the version defaults to 1.0 with build
        // "gold".
        int major = 1;
        int minor = 0;
        String build = "gold";
        AbstractComponentArchive archive = null;
        String archiveID = DeploymentDBAgent.getDeployedArchiveIDForComponentTypeAndID(component.getUIDType(), component.getUID());
        if (archiveID != null) {
            try {
                archive = new SQLComponentArchive(archiveID);
            } catch (ArchiveException ex) {
                throw new DeploymentException(ex);
            }
        }
      
        if (archive != null) {
             major = archive.getVersion().getMajor();
            minor = archive.getVersion().getMinor();
            build = archive.getVersion().getBuild();
        }
       
        return getComponentArchive(component, major, minor, build);
    }

    /**
     * Gets an archive of the UniquelyIndentifiable object
     *
     * @param component An instance of a root component object that implements UniquelyIdentifiable (i.e. Content, Site, etc.)
     * @throws ComponentTypeNotSupportedException
     * @throws DeploymentException
     */
    public AbstractComponentArchive getComponentArchive(UniquelyIdentifiable component, int majorVersion, int minorVersion, String build) throws ComponentTypeNotSupportedException, DeploymentException {
        if (component == null) throw new IllegalArgumentException("Cannot pass null component to export");
        ComponentManagementServiceProvider sp = getServiceProviderForType(component.getUIDType());
        if (sp == null) throw new ComponentTypeNotSupportedException("Export " + component.getUIDType() + " is not supported");

        //log for this phase of exports
        DeploymentLogger.getDefaultLogger().reset();
        AbstractComponentArchive result = sp.getComponentArchive(component, majorVersion, minorVersion, build);

        //log export log to file
        logToFile("Export");

        //return result
        return result;
    }

    /**
     * Exports the collection of UniquelyIdentifiable objects.
     *
     * @param components the components to export
     * @param output output mode (OUTPUT_SIMPLE_CAR or OUTPUT_SELF_SUFFICIENT)
     * @throws DeploymentException
     */
    public ComponentArchiveCarrier exportComponents(Collection components, int output) throws DeploymentException {
        // Only null is rejected; an empty collection gives an empty carrier. An element that fails
        // is logged through the deployment logger and skipped, so the result can hold fewer
        // entries than the collection.
        if (components == null) throw new IllegalArgumentException("Cannot pass null or empty collection for export");
        ComponentArchiveCarrier result = new GenericComponentArchiveCarrier("truck");
        for (Iterator i = components.iterator(); i.hasNext();) {
            Object object = i.next();
            if (object instanceof UniquelyIdentifiable) {                 
                UniquelyIdentifiable uniqueObject = ((UniquelyIdentifiable) object);
                try {
                    // Only output 2 (OUTPUT_SELF_SUFFICIENT) exports dependencies. Any other
                    // value, including OUTPUT_SIMPLE_CAR, exports the single archive.
                    if (output == 2) { 
                        ComponentArchiveCarrier carrier = exportComponent(uniqueObject);  
                        // A carrier holding only the root archive is unwrapped, so the result
                        // holds the archive itself rather than a nested carrier.
                        if (carrier.getAllArchives().size() == 1) {
                            result.add(carrier.getAllArchives().get(0));
                        } else {
                            result.add(carrier);
                        }
                    } else {
                        result.add(getComponentArchive(uniqueObject));
                    }
                } catch (DeploymentException ex) {
                    DeploymentLogger.getDefaultLogger().logFailure(uniqueObject.getUIDType(), uniqueObject.getUID(), new FormattableString(uniqueObject.getUID(), Locale.US), new FormattableString("Cannot export object uid :" + uniqueObject.getUID(), Locale.US));
                }
            } else if (object instanceof SelfExporting) {
                SelfExporting self = (SelfExporting) object;
                try {
                    // In this overload, self-exporting objects are always exported at 1.0 "gold".
                    result.add(self.getComponentArchive(1, 0, "gold"));
                } catch (ArchiveException ex) {
                    DeploymentLogger.getDefaultLogger().logFailure(self.getNameForCarrier(), self.getNameForCarrier(), new FormattableString(self.getNameForCarrier(), Locale.US), new FormattableString("Cannot export object uid :" + self.getNameForCarrier(), Locale.US));
                }
            } else if (object instanceof AbstractComponentArchive) {
                // Archives are passed through unchanged.
                result.add(object);
            } else if (object instanceof String) {
                String uid = (String) object;
                UniquelyIdentifiable uniqueObject = null;
                try {
                    // Strings are taken as UIDs and resolved through the registry before export.
                    // An unresolvable UID is logged with type "Unknown type".
                    uniqueObject = uidRegistry.getObjectFromUID(uid);
                    if (output == 2) { 
                        ComponentArchiveCarrier carrier = exportComponent(uniqueObject);  
                        if (carrier.getAllArchives().size() == 1) {
                            result.add(carrier.getAllArchives().get(0));
                        } else {
                            result.add(carrier);
                        }
                    } else {
                        result.add(getComponentArchive(uniqueObject));
                    }                    
                } catch (UIDException ex) {
                    DeploymentLogger.getDefaultLogger().logFailure("Unknown type", uid, new FormattableString(uid, Locale.US), new FormattableString("Cannot export object uid :" + uid, Locale.US));
                } catch (DeploymentException ex) {
                    DeploymentLogger.getDefaultLogger().logFailure(uniqueObject.getUIDType(), uniqueObject.getUID(), new FormattableString(uniqueObject.getUID(), Locale.US), new FormattableString("Cannot export object uid :" + uniqueObject.getUID(), Locale.US));
                }
            } else {
                DeploymentLogger.getDefaultLogger().logFailure("unknown type", object.toString(), new FormattableString(object.toString(), Locale.US), new FormattableString("Cannot export non-uniquely identifiable object", Locale.US));
            }
        }
        return result;
    }

    /**
     * Exports the collection of UniquelyIdentifiable objects.
     *
     * @param components the components to export
     * @param majorVersion major version
     * @param minorVersion minor version
     * @param build build string
     * @param output output mode (OUTPUT_SIMPLE_CAR or OUTPUT_SELF_SUFFICIENT)
     * @throws DeploymentException
     */
    public ComponentArchiveCarrier exportComponents(Collection components, int majorVersion, int minorVersion, String build, int output) throws DeploymentException {
        // Handled like exportComponents(Collection, int), except that every element,
        // self-exporting ones included, uses the given version.
        if (components == null) throw new IllegalArgumentException("Cannot pass null or empty collection for export");
        ComponentArchiveCarrier result = new GenericComponentArchiveCarrier("truck");
        for (Iterator i = components.iterator(); i.hasNext();) {
            Object object = i.next();
            if (object instanceof UniquelyIdentifiable) {
                UniquelyIdentifiable uniqueObject = ((UniquelyIdentifiable) object);
                try {
                    if (output == 2) { 
                        ComponentArchiveCarrier carrier = exportComponent(uniqueObject, majorVersion, minorVersion, build);  
                        if (carrier.getAllArchives().size() == 1) {
                            result.add(carrier.getAllArchives().get(0));
                        } else {
                            result.add(carrier);
                        }
                    } else {
                        result.add(getComponentArchive(uniqueObject, majorVersion, minorVersion, build));
                    }
                } catch (DeploymentException ex) {
                    DeploymentLogger.getDefaultLogger().logFailure(uniqueObject.getUIDType(), uniqueObject.getUID(), new FormattableString(uniqueObject.getUID(), Locale.US), new FormattableString("Cannot export object uid :" + uniqueObject.getUID(), Locale.US));
                }
            } else if (object instanceof SelfExporting) {
                SelfExporting self = (SelfExporting) object;
                try {
                    result.add(self.getComponentArchive(majorVersion, minorVersion, build));
                } catch (ArchiveException ex) {
                    DeploymentLogger.getDefaultLogger().logFailure(self.getNameForCarrier(), self.getNameForCarrier(), new FormattableString(self.getNameForCarrier(), Locale.US), new FormattableString("Cannot export object uid :" + self.getNameForCarrier(), Locale.US));
                }
            } else if (object instanceof AbstractComponentArchive) {
                result.add(object);
            } else if (object instanceof String) {
                String uid = (String) object;
                UniquelyIdentifiable uniqueObject = null;
                try {
                    uniqueObject = uidRegistry.getObjectFromUID(uid);
                    if (output == 2) { 
                        ComponentArchiveCarrier carrier = exportComponent(uniqueObject, majorVersion, minorVersion, build);
                        if (carrier.getAllArchives().size() == 1) {
                            result.add(carrier.getAllArchives().get(0));
                        } else {
                            result.add(carrier);
                        }                        
                    } else {
                        result.add(getComponentArchive(uniqueObject, majorVersion, minorVersion, build));
                    }
                } catch (UIDException ex) {
                    DeploymentLogger.getDefaultLogger().logFailure("Unknown type", uid, new FormattableString(uid, Locale.US), new FormattableString("Cannot export object uid :" + uid, Locale.US));
                } catch (DeploymentException ex) {
                    DeploymentLogger.getDefaultLogger().logFailure(uniqueObject.getUIDType(), uniqueObject.getUID(), new FormattableString(uniqueObject.getUID(), Locale.US), new FormattableString("Cannot export object uid :" + uniqueObject.getUID(), Locale.US));
                }
            } else {
                DeploymentLogger.getDefaultLogger().logFailure("unknown type", object.toString(), new FormattableString(object.toString(), Locale.US), new FormattableString("Cannot export non-uniquely identifiable object", Locale.US));
            }
        }
        return result;
    }

    /**
     * Exports a collection of UniquelyIdentifiable objects as simple archives.
     *
     * @param components the components to export
     * @throws DeploymentException
     */
    public ComponentArchiveCarrier exportComponents(Collection components) throws DeploymentException {
        // Uses OUTPUT_SIMPLE_CAR, so no dependencies are included.
        return exportComponents(components, OUTPUT_SIMPLE_CAR);
    }

    /**
     * Exports a collection of UniquelyIdentifiable objects.
     *
     * @param components the components to export
     * @param majorVersion major version
     * @param minorVersion minor version
     * @param build build string
     * @throws DeploymentException
     */
    public ComponentArchiveCarrier exportComponents(Collection components, int majorVersion, int minorVersion, String build) throws DeploymentException {
        return exportComponents(components, majorVersion, minorVersion, build, OUTPUT_SIMPLE_CAR);
    }

    /**
     * Only FileComponentArchive entries are converted, and each conversion saves the archive to
     * the database. A failure is logged, and the remaining archives are still converted.
     */
    private void saveCarrier(ComponentArchiveCarrier carrier) {
        if (carrier == null) {
            return;
        }
        for (Iterator it = carrier.getAllArchives().iterator(); it.hasNext();) {
            AbstractComponentArchive archive = (AbstractComponentArchive) it.next();
            if (archive instanceof FileComponentArchive) {
                try {
                    archive = fileArchiveToSQLArchive(archive);
                } catch (ArchiveException ae) {
                    DeploymentLogger.getDefaultLogger().log(DeploymentLogger.ERROR, archive, new FormattableString(ae.getMessage(), Locale.US));
                }
            }
        }
    }

    /**
     * Transforms a component archive to a component archive which will represent it in the database
     * (by saving it to the db).
     * Changes the action of an archive based upon the deployment rule of its component type
     *
     * @param archive
     * @return an AbstractComponentArchive
     * @throws ArchiveException
     */
    private AbstractComponentArchive fileArchiveToSQLArchive(AbstractComponentArchive archive) throws ArchiveException {
        if (archive == null) {
            return null;
        }
        if (archive instanceof SQLComponentArchive) {
            return archive;
        }

        AbstractComponentArchive dbArchive = (AbstractComponentArchive) new SQLComponentArchive(archive.getDescriptor());
        // The new database archive starts dirty and takes the incoming archive's action and
        // activity cue.
        dbArchive.setDirty(true);
        dbArchive.setAction(archive.getAction());
        dbArchive.setActivityCue(archive.getActivityCue());
        // Resources the database archive already holds are set to action 1 before the incoming
        // resources are added. Each incoming file resource is set to action 0 after it has been
        // added.
        for (Iterator it = dbArchive.getAllComponentResources().iterator(); it.hasNext();) {
            AbstractComponentResource dbResource = (AbstractComponentResource) it.next();
            dbResource.setAction(AbstractComponentResource.RESOURCE_DELETE);
        }
        for (Iterator it = archive.getAllComponentResources().iterator(); it.hasNext();) {
            AbstractComponentResource fileResource = (AbstractComponentResource) it.next();
            dbArchive.add(fileResource);
            fileResource.setAction(AbstractComponentResource.RESOURCE_DEPLOY);
        }

        //save to db
        dbArchive.save();

        // set the shallow archive ID of the full archive, so that when this is registered into the queue, it's marked accordingly
        archive.setArchiveID(dbArchive.getArchiveID());
        // From here on, the saved database archive is the one whose action is set and which is
        // returned. Its ID is copied back to the incoming archive only after save().
        archive = dbArchive;

        // now check the deployment rule to see what action we should mark this archive as
        ComponentManagementServiceProvider provider = getServiceProviderForType(archive.getType());
        // The provider must be registered for the archive's type, because the map returns null
        // otherwise. Rule 1 always sets action 1. Rule 2 gives action 1 only to the highest stored
        // version of the same type and component ID. Any other rule leaves the action to the
        // provider's archiveArrivalNotification.
        int rule = provider.getDeploymentRuleForType(archive.getType());
        if (rule == ComponentManagementServiceProvider.RULE_NEWEST) {
            archive.setAction(AbstractComponentArchive.ACTION_DEPLOY);
        } else {
            DescriptorID descID = archive.getDescriptor().getDescriptorID();
            String ctype = descID.getComponentType();
            String cid = descID.getComponentID();
            // The two-part mask matches every stored version of this component type and ID.
            DescriptorID mask = new DescriptorID(ctype, cid);
            List archives = DeploymentDBAgent.getMatchingComponentArchives(mask);
            if (rule == ComponentManagementServiceProvider.RULE_HIGHEST_VERSION) {
                if (isHighestVersion(archive, archives)) {
                    archive.setAction(AbstractComponentArchive.ACTION_DEPLOY);
                } else {
                    archive.setAction(AbstractComponentArchive.ACTION_UNDEPLOY);
                    // An archive that is not the highest version gets action 2, and the highest
                    // stored version gets action 1 instead.
                    AbstractComponentArchive highest = getHighestVersion(archives);
                    highest.setAction(AbstractComponentArchive.ACTION_DEPLOY);
                }
            } else { // any other rule: the provider decides
                provider.archiveArrivalNotification(archive, archives);
            }
        }
        return archive;
    }

    private boolean isHighestVersion(AbstractComponentArchive archive, List archives) {
        for (Iterator it = archives.iterator(); it.hasNext();) {
            AbstractComponentArchive barchive = (AbstractComponentArchive) it.next();
            // Returns true only if no archive in the list is after this one. An empty list gives
            // true.
            if (barchive.after(archive)) {
                return false;
            }
        }
        return true;
    }

    private AbstractComponentArchive getHighestVersion(List archives) {
        // Keeps the last archive found to be after the current highest. An empty list returns
        // null.
        AbstractComponentArchive highest = null;
        for (Iterator it = archives.iterator(); it.hasNext();) {
            AbstractComponentArchive barchive = (AbstractComponentArchive) it.next();
            if (barchive.after(highest)) {
                highest = barchive;
            }
        }
        return highest;
    }

    /**
     * Checks whether the queue holds the given DescriptorID, or the same component
     * with an equal or higher major.minor version.
     *
     * @param queue - queue of archives keyed by DescriptorID
     * @param descriptorID - DescriptorID to look for
     * @return boolean result - if the queue contains a matching component or not*/
    private boolean isRequiredComponentInQueue(Map queue, DescriptorID descriptorID) {
        boolean result = false;
        // An exact DescriptorID key counts as present without a scan. Otherwise any queued archive
        // with the same type and component ID at an equal or higher major.minor counts.
        if (!queue.containsKey(descriptorID)) {
            int keyVer, idVer;
            for (Iterator i = queue.keySet().iterator(); i.hasNext();) {
                DescriptorID key = (DescriptorID) i.next();
                // Versions are folded into one number as major * 10000 + minor. A queued 2.5
                // becomes 20005 and a required 2.3 becomes 20003, so 2.5 satisfies the
                // requirement, while a queued 1.9 (10009) does not. Build strings play no part in
                // this comparison.
                keyVer = key.getMajorVersion() * 10000 + key.getMinorVersion();
                idVer = descriptorID.getMajorVersion() * 10000 + descriptorID.getMinorVersion();
                if (descriptorID.getComponentType().equals(key.getComponentType()) && descriptorID.getComponentID().equals(key.getComponentID()) && keyVer >= idVer) {
                    result = true;
                }
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Removes archives from the queue that are not marked for deployment, or whose required
     * components are neither deployed nor in the queue; repeats until nothing more is removed.
     *
     * @param queue - queue to remove unnecessary archives from
     */
    private void cleanupQueue(Map queue) {
        Iterator it;
        AbstractComponentArchive archive;
        ComponentDescriptor descriptor;
        DescriptorID[] requiredIDs;
        Map archivesToRemove = new HashMap();
        // Scans repeat until a full scan removes nothing. Dropping one archive can leave another
        // archive's required component neither deployed nor queued, and only the next scan sees
        // that. An empty queue skips the loop entirely.
        boolean notdone = queue.size() > 0;
        while (notdone) {
            archivesToRemove.clear();
            for (it = queue.values().iterator(); it.hasNext();) {
                archive = (AbstractComponentArchive) it.next();
                // Only archives with action 1 stay queued. add(ComponentArchiveCarrier) queues
                // archives without checking their action, so other actions are dropped here.
                if (archive.getAction() == AbstractComponentArchive.ACTION_DEPLOY) {
                    descriptor = archive.getDescriptor();
                    requiredIDs = descriptor.getRequiredComponents();
                    for (int i = 0; i < requiredIDs.length; i++) {
                        if (!DeploymentDBAgent.isComponentDeployed(requiredIDs[i]) && !isRequiredComponentInQueue(queue, requiredIDs[i])) {
                            // The value records which required component was missing. A null value
                            // marks an archive dropped for its action; it is logged above as a
                            // rule violation, not below as a failure.
                            archivesToRemove.put(descriptor.getDescriptorID(), requiredIDs[i]);
                            break;
                        }
                    }
                } else {
                    DeploymentLogger.getDefaultLogger().log(DeploymentLogger.WARNING, archive, new FormattableString("Not deployed because of the Deployment Rule violation", Locale.US));
                    archivesToRemove.put(archive.getDescriptor().getDescriptorID(), null);
                }
            }
            notdone = (archivesToRemove.size() > 0);
            if (notdone) {
                DescriptorID requiredID;
                Object key;
                String message;
                // Removals are collected during the scan and applied afterwards, since removing
                // from the map while iterating its values would break the iterator.
                it = archivesToRemove.keySet().iterator();
                synchronized (queueMutex) {
                    while (it.hasNext()) {
                        key = it.next();
                        archive = (AbstractComponentArchive) queue.remove(key);
                        requiredID = (DescriptorID) archivesToRemove.get(key);
                        if (requiredID != null) {
                            message = "Required component [" + requiredID.getComponentType() + "].[" + (requiredID.getTitle() != null ? requiredID.getTitle() : requiredID.getComponentID()) + " " + requiredID.getMajorVersion() + "." + requiredID.getMinorVersion() + "] has not been deployed!";
                            DeploymentLogger.getDefaultLogger().logFailure(archive, new FormattableString(message, Locale.US));
                        }
                    }
                }
            }
        }
    }

    /**
     * Deployment Queue is processed for archives until it empties or no archive actually gets deployed
     * and remain in the deployment queue
     *
     */
    private DeploymentLogList deploymentPass(int stage) {
        //clean old logs
        DeploymentLogger.getDefaultLogger().reset();

        //cleanup the queue which may be missing dependant archives and/or got too many archives  
        cleanupQueue(queue);

        //deployment pass will go through archives for max times it needs to
        int oldSize = queue.size();
        if (oldSize == 0) return DeploymentLogger.getDefaultLogger().getLogs();
        // -1 never equals a size, so at least one pass always runs.
        int newSize = -1;

        //loop exits (and returns) when the deployment queue did not shrink - indicating a dead lock
        //or when there are no more deployables
        while ((oldSize != newSize) && (newSize != 0)) {
            //New Pass
            DeploymentLogger.getDefaultLogger().newPass();

            synchronized (queueMutex) {
                Iterator it;
                AbstractComponentArchive archive;
                ComponentManagementServiceProvider provider;
                Map newQueue = new HashMap();
                boolean needCleanup = false;

                for (it = queue.values().iterator(); it.hasNext();) {
                    archive = (AbstractComponentArchive) it.next();
                    if (isArchiveDeployableByThisApp(archive, stage)) {
                        //try deployment
                        try {
                            //check and make sure all previous components have been attempted
                            if (isDependantAttempted(archive, queue)) {
                                // The archive is marked as attempted before its requirements are
                                // checked. Archives depending on it are therefore no longer held
                                // back in later passes, even if its own requirements are unmet.
                                archive.attemptDeployment();
                                boolean isRequirementFulfilled = isRequirementFulfilled(archive);

                                //only attempt deployment if all requirements have been fulfilled
                                if (isRequirementFulfilled) {
                                    // Cluster deployment is requested whenever the archive is not
                                    // yet deployed for the cluster. Server deployment is requested
                                    // as well only for deployment scope 2.
                                    provider = getServiceProviderForType(archive.getType());
                                    //if not yet deployed to cluster, request cluster depl
                                    if (!archive.isDeployedForCluster()) provider.clusterDeploymentRequest(archive, stage);
                                    //if scope 2 and not deployed to server, request server depl
                                    if ((archive.getDeploymentScope() == ComponentManagementServiceProvider.SCOPE_SERVER) && !archive.isDeployed()) provider.serverDeploymentRequest(archive, stage);
                                }
                            }
                            //finished with attempting to deploy it - add it back to queue if it is still deployable
                            if (isArchiveDeployableByThisApp(archive, stage)) {
                                // An archive that became deployed during its attempt is not put
                                // back; this is what shrinks the queue from pass to pass.
                                newQueue.put(archive.getDescriptor().getDescriptorID(), archive);
                            }
                        } catch (DeploymentException ex) {
                            DeploymentLogger.getDefaultLogger().logFailure(ex, archive, new FormattableString(ex.getMessage(), Locale.US));
                            //change the action so the cleanup drops it from the queue
                            archive.setAction(AbstractComponentArchive.ACTION_DELETE);
                            needCleanup = true;
                        } catch (Throwable ex) {
                            DeploymentLogger.getDefaultLogger().logFailure(ex, archive, new FormattableString(ex.getMessage(), Locale.US));
                            archive.setAction(AbstractComponentArchive.ACTION_DELETE);
                            needCleanup = true;
                        }
                    }
                }
                //back from the loop -> save old size and get new size
                oldSize = queue.size();
                // The queue is replaced, not edited, while queueMutex is held. add() already holds
                // that lock when it calls this method, which works because Java monitors are
                // reentrant.
                queue = newQueue;
                //do a cleanup is needed
                if (needCleanup) cleanupQueue(queue);
                newSize = queue.size();
            } //end sync -> oldSize and newSize are set
        }
        //logging
        logToFile("Deployment");

        return DeploymentLogger.getDefaultLogger().getLogs();
    }

    private void logToFile(String filePrefix) {
        //logging
        if (DeploymentUtils.isDeploymentLoggerOn()) {
            DeploymentLogList loglist = DeploymentLogger.getDefaultLogger().getLogs();
            // No file is written when deployment logging is off or there are no logs. The name is
            // the prefix, an underscore, a date-time stamp and ".log".
            if (loglist.isEmpty()) return;
            String filename = filePrefix + "_" + DateUtils.getDateTimeStamp(new Date()) + ".log";
            try {
                //set filefolder
                File filefolder = Installation.logs_dir;
                //check the node name and see if we can create and use a subfolder
                if(webAppEnvironment.getAppServerNodeName() != null){
                    // Logs go to a subfolder named after the app server node when a node name is
                    // set and the folder exists or can be created. Otherwise they go to the logs
                    // directory itself.
                    File tempfolder = new File(filefolder, webAppEnvironment.getAppServerNodeName());
                    //if the folder doesn't exist - create it
                    if (!tempfolder.exists()) tempfolder.mkdirs();
                    //check if created and if succeeds, assign it
                    if (tempfolder.exists()) filefolder = tempfolder;
                }
                //final log file
                File logfile = new File(filefolder, filename);
                
                PrintWriter writer = new PrintWriter(new FileWriter(logfile));
                for (Iterator i = loglist.iterator(); i.hasNext();) {
                    DeploymentLog log = (DeploymentLog) i.next();
                    StringBuffer sb = new StringBuffer();
                    sb.append(log.getTimestamp().toString()).append(":[pass ").append(log.getPass()).append("].[").append(log.getComponentType()).append("].[").append(log.getComponentTitle().format(FormattingContext.getDefaultFormattingContext())).append("] ").append(log.getMessage().format(FormattingContext.getDefaultFormattingContext())).append("\n");
                    writer.write(sb.toString());
                    // A stack trace follows the line of any log entry that carries a throwable.
                    if (log.getThrowable() != null) log.getThrowable().printStackTrace(writer);
                }
                writer.close();
            } catch (IOException ex) {
                LOG.error(ex.getMessage(), ex);
            }
        }
    }

    /**
     * All requirements in a component archive returns true are deployed and false otherwise
     * @param archive
     * @return boolean
     */
    private boolean isRequirementFulfilled(AbstractComponentArchive archive) {
        // Checks only components deployed in the database, not the queue. The first missing
        // component is logged and ends the check, and a null archive is never fulfilled.
        if (archive == null) return false;
        DescriptorID[] ids = archive.getDescriptor().getRequiredComponents();
        for (int i = 0; i < ids.length; i++) {
            if (!DeploymentDBAgent.isComponentDeployed(ids[i])) {
                String message = "Required component [" + ids[i].getComponentType() + "].[" + (ids[i].getTitle() != null ? ids[i].getTitle() : ids[i].getComponentID()) + " " + ids[i].getMajorVersion() + "." + ids[i].getMinorVersion() + "] has not been deployed!";
                DeploymentLogger.getDefaultLogger().log(DeploymentLogger.WARNING, archive, new FormattableString(message, Locale.US));
                return false;
            }
        }
        return true;
    }

    /**
     * All archive dependants that are in the queue must be attempted before moving on with an actual deployment
     * @param archive
     * @return boolean
     */
    private boolean isDependantAttempted(AbstractComponentArchive archive, Map queue) {
        boolean fulfilled = true;
        if (archive != null) {
            // Looks only at dependent components whose exact DescriptorID is a queue key. A null
            // archive counts as fulfilled.
            DescriptorID[] ids = archive.getDescriptor().getAllDependentComponents();
            AbstractComponentArchive dependentArchive;
            for (int i = 0; i < ids.length; i++) {
                dependentArchive = (AbstractComponentArchive) queue.get(ids[i]);
                if (dependentArchive != null && !dependentArchive.isDeploymentAttempted()) {
                    String message = "Previous component [" + ids[i].getComponentType() + "].[" + (ids[i].getTitle() != null ? ids[i].getTitle() : ids[i].getComponentID()) + " " + ids[i].getMajorVersion() + "." + ids[i].getMinorVersion() + "] has not been attempted!";
                    DeploymentLogger.getDefaultLogger().log(DeploymentLogger.WARNING, archive, new FormattableString(message, Locale.US));
                    fulfilled = false;
                    break;
                }
            }
        }
        return fulfilled;
    }

    /**
     * Un-Deployment Queue is processed for archives until it empties or no archive actually gets un-deployed
     * and remain in the un-deployment queue
     *
     */
    private DeploymentLogList undeploymentPass(int stage) {
        DeploymentLogger.getDefaultLogger().reset();

        //un-deployment pass will go through archives for max times it needs to
        int oldSize = unqueue.size();
        if (oldSize == 0) return DeploymentLogger.getDefaultLogger().getLogs();
        int newSize = -1;

        //loop exits (and returns) when the un-deployment queue did not shrink - indicating a dead lock
        //or when there are no more un-deployables
        while (oldSize != newSize) {
            // Checked at the top of each iteration, so when a pass empties the map the logs are
            // returned without writing an undeployment log file.
            if (newSize == 0) return DeploymentLogger.getDefaultLogger().getLogs();
            //new pass
            DeploymentLogger.getDefaultLogger().newPass();

            synchronized (unqueueMutex) {
                Iterator it;
                AbstractComponentArchive archive;
                ComponentManagementServiceProvider provider;
                Map newUnqueue = new HashMap();
                // Iterates a snapshot of the values and collects the archives still pending into a
                // new map.
                List unqueueCopy = new ArrayList(unqueue.values());

                for (it = unqueueCopy.iterator(); it.hasNext();) {
                    archive = (AbstractComponentArchive) it.next();
                    //don't try to undeploy if it is getting deployed now or if it is not a db archive
                    if ((archive.getAction() != AbstractComponentArchive.ACTION_DEPLOY) && !archive.isUndeployed() && (archive instanceof SQLComponentArchive)) {
                        provider = getServiceProviderForType(archive.getType());
                        //try un-deployment
                        try {
                            //un-depl cluster
                            provider.clusterUndeploymentRequest(archive, stage);
                            //if deployed on server, un-depl server
                            if (archive.isDeployed()) provider.serverUndeploymentRequest(archive, stage);
                        } catch (DeploymentException e) {
                            // A failed undeployment is logged. The archive stays queued if it is
                            // still not undeployed, so the next pass retries it.
                            DeploymentLogger.getDefaultLogger().log(DeploymentLogger.FAILURE, e, archive, new FormattableString(e.getMessage(), Locale.US));
                        }
                    }
                    //add back to queue only if archive is still not undeployed or getting deployed or if it is not a db archive
                    if ((archive.getAction() != AbstractComponentArchive.ACTION_DEPLOY) && !archive.isUndeployed() && (archive instanceof SQLComponentArchive)) {
                        // Uses the same condition as the attempt, so an archive that switched to
                        // action 1 or became undeployed during its attempt leaves the queue.
                        newUnqueue.put(archive.getDescriptor().getDescriptorID(), archive);
                    }
                }
                //back from the loop -> save old size and get new size
                oldSize = unqueue.size();
                unqueue = newUnqueue;
                newSize = unqueue.size();
            } //end sync -> oldSize and newSize are set
        }
        //save log file
        logToFile("Undeployment");

        //return the logs
        return DeploymentLogger.getDefaultLogger().getLogs();
    }

    /**
     * If there is a bootstrap directory in the system directory, read all packages found in it
     * and store the newest version of each component. Runs only once, recorded in the system settings.
     */
    private void bootstrap() {
        String product = Installation.getProductIdentifier();
        // The setting key is the bare BOOTSTRAP_KEY for product "vap" and is prefixed with the
        // product identifier otherwise, for example "abc.system.bootstrap.initiated" for a product
        // "abc". Each product therefore bootstraps once.
        String key = "vap".equals(product) ? BOOTSTRAP_KEY : (product + "." + BOOTSTRAP_KEY);
        DoubleMap dmap = new DoubleHashMap();
        try {
            // Runs only while the setting is not "true"; a missing setting counts as not yet done.
            if (!"true".equalsIgnoreCase(SettingsManager.getInstance().getSystemSettings().getSetting(key))) {
                LOG.info("System bootstrap started");
                //bootstrap will only run once
                File bootstrapdir = new File(Installation.system_dir, "bootstrap");
                if (bootstrapdir.exists() && bootstrapdir.isDirectory()) {
                    File[] files = bootstrapdir.listFiles();
                    if ((files != null) && (files.length != 0)) {
                        ComponentArchiveCarrier carrier;
                        File car;
                        for (int i = 0; i < files.length; i++) {
                            car = files[i];
                            // Only files whose names end in .car, in any case, are read. An
                            // unreadable package is logged and skipped.
                            if (car.getName().toLowerCase().endsWith(CAREXT)) {
                                try {
                                    carrier = new FileComponentArchiveCarrier(car);
                                    addCars(carrier, dmap);
                                } catch (ArchiveException e) {
                                    LOG.info("[ComponentDeploymentManager] Bootstrap failure reading car file " + car.getName() + " (" + e.toString() + ")");
                                }
                            }
                        }
                    }
                }
                // The flag is set after storing, even when the directory is missing or empty, so
                // bootstrap is not retried. A SettingsException is logged and ends the run.
                saveCarrier(convertDoubleMapToTruck(dmap));
                Settings settings = SettingsManager.getInstance().getSystemSettings();
                settings.setSetting(key, "true");
                settings.save();
                LOG.info("System bootstrap completed");
            } else {
                LOG.info("System bootstrap already completed");
            }
        } catch (SettingsException ex) {
            //continue - just cant save into settings
            LOG.error("system settings are not available during bootstrap", ex);
        }
    }

    private void addCars(ComponentArchiveCarrier cars, DoubleMap dmap) {
        AbstractComponentArchive car;
        AbstractComponentArchive oldcar;
        for (Iterator i = cars.getAllArchives().iterator(); i.hasNext();) {
            car = (AbstractComponentArchive) i.next();
            oldcar = (AbstractComponentArchive) dmap.get(car.getDescriptor().getDescriptorID().getComponentType(), car.getDescriptor().getDescriptorID().getComponentID());
            if (oldcar != null) {
                // For each component type and ID only the later version is kept. An equal or
                // earlier version leaves the archive seen first in place.
                if (car.getVersion().isLater(oldcar.getVersion())) {
                    dmap.put(car.getDescriptor().getDescriptorID().getComponentType(), car.getDescriptor().getDescriptorID().getComponentID(), car);
                }
            } else {
                dmap.put(car.getDescriptor().getDescriptorID().getComponentType(), car.getDescriptor().getDescriptorID().getComponentID(), car);
            }
        }
    }

    private ComponentArchiveCarrier convertDoubleMapToTruck(DoubleMap dmap) {
        // All kept archives are gathered into one carrier, so they are stored by a single
        // saveCarrier call.
        ComponentArchiveCarrier carrier = new GenericComponentArchiveCarrier("upload.car");
        //add all cars
        for (Iterator i = dmap.keySet().iterator(); i.hasNext();) {
            for (Iterator valueIterator = dmap.values(i.next()).iterator(); valueIterator.hasNext();) {
                carrier.add(valueIterator.next());
            }
        }
        return carrier;
    }

    /**
     * If there is an upload directory, read all packages found in it, store the newest version of
     * each component and move the package files to the uploaded directory.
     */
    private void defaultUpload() {
        //set files and directories
        String uploaddir = DeploymentUtils.getUploadDirectory();
        String uploadeddir = DeploymentUtils.getUploadedDirectory();
        File upload = new File(uploaddir);
        if (upload.exists() && upload.isDirectory()) {
            //collect uploaded, newest version cars
            DoubleMap dmap = new DoubleHashMap();

            ComponentArchiveCarrier carrier;
            File car;
            File dest;
            File[] files = upload.listFiles();
            //uploading cars are looked up and put into supporting structure - double map
            if (files != null && files.length != 0) {
                for (int i = 0; i < files.length; i++) {
                    car = files[i];
                    String name = car.getName();
                    if (name.toLowerCase().endsWith(CAREXT)) {
                        try {
                            carrier = new FileComponentArchiveCarrier(car);
                            addCars(carrier, dmap);
                            // A package is moved to the uploaded directory with a date-time prefix
                            // only after it has been read. A package that fails to read stays in
                            // the upload directory.
                            dest = new File(uploadeddir, DateUtils.getDateTimeStamp(new Date()) + "_" + name);
                            car.renameTo(dest);
                        } catch (ArchiveException e) {
                            LOG.info("[ComponentDeploymentManager] Failure reading car file " + name + " (" + e.toString() + ")");
                        }
                    }
                }
            }
            // Runs even when no package was read, in which case the carrier is empty.
            saveCarrier(convertDoubleMapToTruck(dmap));
        }
    }

    /**
     * Runs resource deployment, then undeployment and deployment of all pending archives for the stage.
     *
     */
    private void runMultiPass(int stage) {
        // Resources are notified first. Undeployment then runs before deployment, each from a
        // queue rebuilt for this stage, and unneeded resources are cleaned up last.
        runResourceDeployment(stage);
        unqueue = generateUndeploymentQueue(stage);
        LOG.debug(unqueue.size() + " archives to undeploy");
        undeploymentPass(stage);

        //get a deployment queue
        queue = generateDeploymentQueue(stage);
        LOG.debug(queue.size() + " archives to deploy");
        deploymentPass(stage);

        //cleanup unneeded resources
        DeploymentDBAgent.cleanupResource();
    }

    private void runResourceDeployment(int stage) {
        List archives = DeploymentDBAgent.getArchivesNeedingResourceDeployment();
        for (Iterator i = archives.iterator(); i.hasNext();) {
            AbstractComponentArchive archive = (AbstractComponentArchive) i.next();
            ComponentManagementServiceProvider provider = getServiceProviderForType(archive.getType());
            // support specified stage
            if ((stage & provider.getSupportedDeploymentPhases(archive)) == stage) {
                runResourceDeployment(archive);
            }
        }
    }

    private void runResourceDeployment(AbstractComponentArchive archive) {
        ComponentManagementServiceProvider provider = getServiceProviderForType(archive.getType());
        int action;
        for (Iterator i = archive.getNewlyModifiedResources().iterator(); i.hasNext();) {

            //get the resource
            AbstractComponentResource res = (AbstractComponentResource) i.next();
            //resource action 0 is notified as 2, any other as 1
            action = (res.getAction() == AbstractComponentResource.RESOURCE_DEPLOY) ? 2 : 1;
            try {
                // A failure on one resource is logged, and the remaining resources are still
                // notified.
                provider.resourceChangeNotification(archive, res, action);
            } catch (DeploymentException ex) {
                DeploymentLogger.getDefaultLogger().logFailure(ex, archive, new FormattableString("resoruce " + res.getName() + " not deployed", Locale.US));
            }
        }
    }

    private Map generateDeploymentQueue(int stage) {
        List needDeploy = DeploymentDBAgent.getArchivesNeedingDeployment(null);
        //keyed by descriptor ID
        Map tempQueue = new HashMap();
        for (Iterator it = needDeploy.iterator(); it.hasNext();) {
            AbstractComponentArchive archive = (AbstractComponentArchive) it.next();
            // Only archives this application may deploy in this stage enter the queue. Keying by
            // DescriptorID keeps one archive per descriptor.
            if (isArchiveDeployableByThisApp(archive, stage)) {
                tempQueue.put(archive.getDescriptor().getDescriptorID(), archive);
            }
        }
        return tempQueue;
    }

    private Map generateUndeploymentQueue(int stage) {
        List needUndeploy = DeploymentDBAgent.getArchivesNeedingUndeployment(null);
        //keyed by descriptor ID
        Map tempQueue = new HashMap();
        for (Iterator it = needUndeploy.iterator(); it.hasNext();) {
            AbstractComponentArchive archive = (AbstractComponentArchive) it.next();
            // Only archives this application may undeploy in this stage enter the queue, keyed by
            // DescriptorID.
            if (isArchiveUndeployableByThisApp(archive, stage)) {
                tempQueue.put(archive.getDescriptor().getDescriptorID(), archive);
            }
        }
        return tempQueue;
    }

    public void broadcastReceived(BroadcastEvent ev) {
        try {
            if (ev.getEventType().equals("com:epi:deployment:archivechange")) {
                StringEvent event = (StringEvent) ev;
                // The archivechange event carries the archive ID as its string argument. The
                // archive is deployed on this server with stage 2 only when it is not yet
                // deployed.
                String archiveId = event.getArg();
                AbstractComponentArchive archive = new SQLComponentArchive(archiveId);
                if (!archive.isDeployed()) {
                    getServiceProviderForType(archive.getType()).serverDeploymentRequest(archive, DeploymentConstants.STAGE_AFTER_STARTUP);
                }
            } else if (ev.getEventType().equals("com:epi:deployment:resourcechange")) {
                MultiArgEvent event = (MultiArgEvent) ev;
                String archiveId = (String) event.getArg("archiveid");
                String resourcename = (String) event.getArg("resourcename");
                // The resourcechange event must carry archiveid, resourcename and an Integer
                // resourcetype. Archive and deployment errors are logged, not rethrown.
                int type = ((Integer) event.getArg("resourcetype")).intValue();
                AbstractComponentArchive archive = new SQLComponentArchive(archiveId);
                AbstractComponentResource res = archive.getComponentResource(resourcename, type);
                //resource action 0 is notified as 2, any other as 1
                int action = (res.getAction() == AbstractComponentResource.RESOURCE_DEPLOY) ? 2 : 1;
                getServiceProviderForType(archive.getType()).resourceChangeNotification(archive, res, action);
            }
        } catch (ArchiveException ex) {
            LOG.error("archive exception", ex);
        } catch (DeploymentException ex) {
            LOG.error("deployment exception", ex);
        }
    }

    /**
     * Returns all supported component types
     */
    public Collection getSupportedComponentTypes() {
        // The internal set itself is returned, not a copy.
        return this.allSupportedComponentTypes;
    }

    /**
     * Returns the identifier of this application, creating it on the first call.
     *
     */
    public DeploymentIdentifier getDeploymentIdentifier() {
        // The identifier is created on the first call, and the flag keeps it from being created
        // again.
        if ((identifier == null) && !identifierAlreaySet) {
            identifierAlreaySet = true;
            identifier = new DeploymentIdentifier();
        }
        return identifier;
    }

    /**
     * Returns true if the archive is a db archive whose provider supports the stage and it is not deployed yet;
     * in stage 1 only the admin application deploys
     */
    private boolean isArchiveDeployableByThisApp(AbstractComponentArchive archive, int stage) {
        boolean result = false;
        if (archive instanceof SQLComponentArchive) {
            ComponentManagementServiceProvider provider = getServiceProviderForType(archive.getType());
            //is this stage supported for this archive
            int supportedStages = provider.getSupportedDeploymentPhases(archive);
            // A database archive qualifies only if its provider supports the stage and it is not
            // yet deployed. Non-database archives never qualify, and in stage 1 only an admin
            // identifier allows deployment.
            if ((stage & supportedStages) == stage) {
                //yes - in stage 1 deploy only from admin - otherwise, by any application
                if (stage == DeploymentConstants.STAGE_DURING_STARTUP) {
                    //admin only
                    if (getDeploymentIdentifier().isAdmin()) result = !archive.isDeployed();
                } else {
                    //any application
                    result = !archive.isDeployed();
                }
            }
        }
        return result;
    }

    /**
     * Returns true if the archive is a db archive whose provider supports the stage and it is deployed;
     * in stage 1 only the admin application undeploys
     */
    private boolean isArchiveUndeployableByThisApp(AbstractComponentArchive archive, int stage) {
        boolean result = false;
        if (archive instanceof SQLComponentArchive) {
            ComponentManagementServiceProvider provider = getServiceProviderForType(archive.getType());
            //is this stage supported for this archive
            int supportedStages = provider.getSupportedDeploymentPhases(archive);
            // Mirrors isArchiveDeployableByThisApp, except that only archives already deployed
            // qualify.
            if ((stage & supportedStages) == stage) {
                //yes - in stage 1 undeploy only from admin - otherwise, by any application
                if (stage == DeploymentConstants.STAGE_DURING_STARTUP) {
                    //admin only
                    if (getDeploymentIdentifier().isAdmin()) result = archive.isDeployed();
                } else {
                    //any application
                    result = archive.isDeployed();
                }
            }
        }
        return result;
    }

    /**
     * Loads a class by name, rethrowing a missing class as NoClassDefFoundError
     */
    static Class classForName(String name) {
        try {
            // Turns the checked ClassNotFoundException into an error, so the method can be used in
            // field initializers.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public static class PostStartupDeployment {
        private ComponentDeploymentManager theManager;

        public void init() {
            // Stage 2 deployment runs before the export servlet is registered under the "export"
            // alias.
            LOG.debug("[ComponentDeploymentManager] Secondary Initialization starting...");

            //deploy stage 2
            theManager.runMultiPass(DeploymentConstants.STAGE_AFTER_STARTUP);

            //register the servlets needed
            try {
                ServletDispatcherServlet.registerServlet("export", classForName("com.ixrotia.deployment.util.ComponentExportServlet").getName());
                // The alias URL is switched on only after registration has succeeded. On failure,
                // the servlet is reached through its full class name.
                ComponentExportServlet.useAliasURL();
            } catch (ServletRegistrationException se) {
                LOG.warning("[ComponentDeploymentManager] ComponentExportServlet must use full classname due to mounting registration failure (" + se.toString() + ").");
            }

            LOG.debug("[ComponentDeploymentManager] Secondary Initialization completed successfully.");
        }

        public void setManager(ComponentDeploymentManager theManager) {
            this.theManager = theManager;
        }
    }

    public static class InitialDeployment {
        private ComponentDeploymentManager theManager;

        /**
         * The order matters. The dynamic upgrade runs first, then bootstrap and upload store their
         * packages in the database, and only then does stage 1 build its queues from the database.
         */
        public void init() throws Exception {

            // Dynamic upgrade if necessary
            DeploymentUtils.dynamicUpgrade();

            //bootstrapping
            theManager.bootstrap();

            //upload
            theManager.defaultUpload();

            //primary deployment - stage 1
            theManager.runMultiPass(DeploymentConstants.STAGE_DURING_STARTUP);

            LOG.debug("[ComponentDeploymentManager].[InitialDeployment] Initialization completed successfully.");
        }

        public void setManager(ComponentDeploymentManager theManager) {
            this.theManager = theManager;
        }
    }
}
