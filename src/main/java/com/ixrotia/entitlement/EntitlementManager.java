/*
 * Keeps one process-wide license and one set of entitlement data current, and answers questions
 * from them: license type, validity, days to expiry, user limits and web-service levels per
 * domain. getInstance creates the single instance lazily. The constructor opens the license,
 * entitlement and metrics metastore folders, records the first-usage date, subscribes to cluster
 * broadcasts and starts a periodic scheduler, and then a blocking refresh runs. Each refresh runs
 * on an EntitlementLicenseDataLoader thread. That thread loads the saved state, may read a signed
 * local file, posts XML built by QueryStringBuilder to the entitlement servlet, and feeds each
 * reply through parse while holding refreshMutex. Primary refreshes also save the entitlement
 * data, rebuild the domain map and broadcast to cluster peers, which answer with secondary
 * refreshes.
 */
package com.ixrotia.entitlement;

import com.ixrotia.broadcaster.BroadcastEvent;
import com.ixrotia.broadcaster.BroadcastListener;
import com.ixrotia.broadcaster.Broadcaster;
import com.ixrotia.broadcaster.BroadcasterException;
import com.ixrotia.broadcaster.IntEvent;
import com.ixrotia.common.DateUtils;
import com.ixrotia.common.DomainUtils;
import com.ixrotia.common.Installation;
import com.ixrotia.common.StringUtils;
import com.ixrotia.common.WebData;
import com.ixrotia.common.internal.ObjectStreamInspector;
import com.ixrotia.common.internal.SignedObjectUtils;
import com.ixrotia.common.website.RedirectUtils;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.metrics.MetricsManager;
import com.ixrotia.services.ServiceManager;
import com.ixrotia.task.DirectTask;
import com.ixrotia.task.SingleTask;
import com.ixrotia.task.TaskScheduler;
import com.garderen.portal.log.LogWrapper;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Implements DirectTask so that the TaskScheduler started in startScheduler can call doTask on
 * each scheduled run.
 */
public class EntitlementManager implements DirectTask {

    private static final LogWrapper LOG = new LogWrapper(EntitlementManager.class, "com.ixrotia.entitlement");

    public static final String MAX_ALLOWED_SESSIONS_EXCEEDED = "com:epi:entitlement:max_allowed_sessions_exceeded";

    /**
     * The event type that broadcastEvent sends and that the listener from installListener
     * subscribes to and filters on, so both sides must use the same string.
     */
    private static final String ENTITLEMENT_REFRESHED = "entitlement_refreshed";
    /**
     * The refresh period. run reads it as minutes: an entitlement document older than (60 - 1) *
     * 60 = 3540 seconds turns an automatic refresh into a primary one.
     */
    private static final int ENTITLEMENT_INTERVAL = 60;
    /**
     * A primary refresh reads the local signed file, queries the web, saves the entitlement data,
     * resyncs the domains and broadcasts to peers.
     */
    public static final String PRIMARY_REQUEST = "Primary";
    /**
     * A secondary refresh only queries the web and parses the license part of the reply. It
     * neither saves entitlement data nor broadcasts.
     */
    public static final String SECONDARY_REQUEST = "Secondary";
    /**
     * The scheduler's request type. run turns it into primary or secondary depending on how old
     * the saved entitlement document is.
     */
    public static final String AUTOMATIC_REQUEST = "Automatic";
    /**
     * The query type passed to parse for the local file. A license ID missing from the file is
     * then filled with this installation's serial number.
     */
    public static final String LOCAL_QUERY = "Local";
    /**
     * The query type for servlet replies. A reply with no license keeps the current license and
     * only updates its colo date.
     */
    public static final String WEB_QUERY = "Web";
    /**
     * The key looked up in the signed default properties. When it is absent, the built-in URL on
     * the next line is used.
     */
    private static final String ENTITLEMENT_PROPERTY = "entitlement.servlet.url";
    private static final String DEFAULT_ENTITLEMENT_URL = "https://licensing.example/servlet/entitlement";
    /**
     * Looked up in Installation.system_dir. localXMLQuery deletes the file after reading it, so
     * each copy is used once.
     */
    private static final String LOCAL_ENTITLEMENT_FILE = "entitlement.sss";
    /**
     * A folder under the system folder with one child folder per instance serial number.
     * getAllInstancesLicense walks those child folders.
     */
    private static final String LOCAL_FOLDER = "local/";
    private static final String LICENSE_FOLDER = "license/";
    private static final String ENTITLEMENT_FOLDER = "entitlement/";
    private static final String METRICS_FOLDER = "metrics/";
    /**
     * The name of the license document inside each license folder. It holds a serialized License
     * object.
     */
    private static final String LICENSE_DOC = ".license";
    private static final String LICENSE_VERSION_UPGRADE_DATE = "upgradedate";
    private static final String ENTITLEMENT_DOC = ".entitlement";
    private static final String DOMAIN_DOC = ".domain";
    private static final String METAUID_DOC = "default_metauid";
    /**
     * The metrics-folder property that stores the interval. The constructor reads it and
     * setMetricsInterval writes it.
     */
    public static final String METRICS_INTERVAL_TAG = "metricsInterval";
    /**
     * Used as both the property name and its marker value. getAllInstancesLicense sets it on a
     * license document whose object is not a License, and serializeLicense removes it after a
     * successful write.
     */
    static final String LICENSE_DOC_BAD_CONTENTS = "licenseDocBadContents";
    public static final int DEFAULT_METRICS_INTERVAL = 24;

    /**
     * Names of the property-change events fired by setMetricsInterval and setLicense.
     */
    public static final String METRICS_CHANGED_EVENT = "metricsChangedEvent";
    public static final String LICENSE_CHANGED_EVENT = "licenseChangedEvent";

    /**
     * Set once in the constructor. The loader thread reaches them through the static instance.
     */
    private MetaStoreFolder licenseFolder = null;
    private MetaStoreFolder entitlementFolder = null;
    private MetaStoreFolder metricsFolder = null;

    //this just ensures we don't create a new EntitlementManager instance
    //per thread after the first one.
    private static EntitlementManager instance = null;

    /**
     * singletonMutex guards only instance creation. refreshMutex makes loader threads change
     * license, entitlementData and the metastore documents one at a time.
     */
    private static Object singletonMutex = new Object();
    private static Object refreshMutex = new Object();
    /**
     * Set and cleared by loader threads around loadXMLDoc. loadingInProcess checks them before
     * waiting on refreshMutex, so a duplicate request returns at once instead of queuing.
     */
    private boolean primaryManualRefreshInProgress = false;
    private boolean secondaryManualRefreshInProgress = false;
    //Entitlement data
    private EntitlementData entitlementData = null;
    /**
     * Stays null until the first refresh. readMetastoreData then installs the saved license, a
     * converted old license or a default License.
     */
    private License license = null;

    /**
     * Created once. startScheduler returns early once it is set.
     */
    private TaskScheduler scheduler = null;

    private Broadcaster broadcaster;
    /**
     * Non-null only after installListener has registered it. A failed registration leaves it null.
     */
    private BroadcastListener listener = null;

    /**
     * Maps a lower-cased domain to the spelling it was first registered with. registerDomain adds
     * entries, getDomains merges in the saved .domain map, and syncDomain replaces the whole map.
     */
    private static Map domainMap = new HashMap();
    /**
     * Holds the last domain that registerDomain rejected as invalid, for example localhost or an
     * IPv4 address. parseXML falls back to it when no valid domain is known.
     */
    private static String backupDomain = "localhost";

    /**
     * setLicense and setMetricsInterval fire through this object, so it has to exist before any
     * refresh parses data.
     */
    private PropertyChangeSupport pcs = null;
    /**
     * True only after the last web reply parsed without error. While it is true, countdowns use
     * the colo date carried in the license instead of the local clock.
     */
    private boolean contactWithColo;

    /**
     * When false, webXMLQuery contacts the servlet only for requests that were originally primary.
     */
    boolean canSeeInternet = true;

    public static final String CAN_SEE_INTERNET = "entitlement.canSeeInternet";

    private int metricsInterval = DEFAULT_METRICS_INTERVAL;

    private static final String _NUMERIC_CHARS = "0123456789";

    /**
     * The allowed first characters of each domain label.
     */
    private static final String _ALPHANUMERIC_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * The allowed characters anywhere in a domain label: letters, digits and hyphen.
     */
    private static final String _DNS_SAFE_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-";

    protected boolean getContactWithColo()
    {
        return contactWithColo;
    }

    private void setContactWithColo(boolean contactWithColo)
    {
        this.contactWithColo = contactWithColo;
    }

    /**
     * Return the EntitlementManager instance. On first use the instance is created and an
     * automatic refresh is run.
     */
    public static EntitlementManager getInstance()
    {

        // Fast path without locking. The second check inside the lock stops two threads that both
        // saw null from building two instances.
        if (instance == null)
        {
            synchronized (singletonMutex)
            {
                //double check the instance is already instantiated
                //just in case another thread was waiting on this
                //one when it exited
                if (instance == null)
                {
                    // The instance is published before the refresh because manualRefresh does
                    // nothing while instance is null, and the loader reaches all state through
                    // EntitlementManager.instance.
                    EntitlementManager temp = new EntitlementManager();

                    //manualRefresh only runs once instance is set
                    instance = temp;
                    // Blocks until the first load has finished, so the first caller gets an
                    // instance with its license already set.
                    instance.manualRefresh(AUTOMATIC_REQUEST);
                    //check if license is about to expire to display a warning to the user
                    if (instance.getLicense() != null && instance.isLicenseValid() && LicenseTypes.isPeriodic(instance.getLicense().getLicenseType())
                            && instance.getLicenseCountdownWarning() <= 30)
                    {
                        // Reached for a valid periodic license whose countdown is at most 30. A
                        // countdown of -1 (no expiration date, or a date already past) also passes
                        // the <= 30 test.
                        LOG.warning("[Entitlement] EntitlementManager.getInstance(): License is about to expire in " + instance.getLicenseCountdownWarning()
                                + " days.");
                    }
                }
            }
        }
        return instance;
    }

    /**
     * The order matters. The folders must exist before serializeFirstUsage and the loaders use
     * them, and the listener and scheduler are set up before pcs.
     */
    private EntitlementManager() {

        // The broadcaster is the default service of the "broadcaster" service manager. It is
        // fetched once and returned by getBroadcaster.
        ServiceManager manager = ServiceManager
                .getServiceManager("broadcaster");
        broadcaster = (Broadcaster) manager.getDefaultService();
        MetaStore store = MetaStore.getDefaultMetaStore();
        MetaStoreFolder systemLocalFolder = store.getLocalSystemFolder();
        MetaStoreFolder systemFolder = store.getSystemFolder();
        // License data goes under the local system folder. Entitlement and metrics data go under
        // the system folder, where getAllInstancesLicense also finds the per-serial local folders.
        licenseFolder = systemLocalFolder.getFolder(LICENSE_FOLDER, true);
        entitlementFolder = systemFolder.getFolder(ENTITLEMENT_FOLDER, true);
        metricsFolder = systemFolder.getFolder(METRICS_FOLDER, true);

        // The stored interval replaces the default of 24 only when the property exists.
        Integer interval = metricsFolder.getIntegerProperty(METRICS_INTERVAL_TAG);
        if (interval != null) metricsInterval = interval.intValue();

        // Record the date of first usage in the metastore
        serializeFirstUsage(systemFolder);

        installListener();
        // Boolean.valueOf gives true only for "true" in any letter case. A missing property
        // defaults to "true", and any other text gives false.
        canSeeInternet = Boolean.valueOf(System.getProperty(CAN_SEE_INTERNET, "true")).booleanValue();
        // The scheduler's task calls doTask, which uses the static instance. A run before
        // getInstance has assigned it therefore does nothing in manualRefresh.
        startScheduler();
        pcs = new PropertyChangeSupport(this);
    }

    protected void setEntitlementData(EntitlementData data)
    {
        entitlementData = data;
    }

    /**
     * Callers pass a non-null license. The old value may be null on the first call.
     */
    protected void setLicense(License newLicense)
    {
        // Fires only for the first license or when the license type or cluster support changes. A
        // new license differing only in dates replaces the old one silently.
        if (license == null || license.getLicenseType() != newLicense.getLicenseType() || license.getClusterSupport() != newLicense.getClusterSupport())
        {
            // Fired before the assignment, so a listener that calls getLicense still sees the old
            // license.
            pcs.firePropertyChange(LICENSE_CHANGED_EVENT, license, newLicense);
        }

        license = newLicense;
    }

    public License getLicense()
    {
        return license;
    }

    public EntitlementData getEntitlementData()
    {
        return entitlementData;
    }

    /**
     * Returns the cluster license flag.
     *
     * <p>
     * This method is used to determine whether the server instances are clustered or not.
     * </p>
     *
     * @return Cluster license flag; true if the server instances are clustered, false otherwise.
     */
    public boolean getClusterSupport()
    {
        // Without a license, clustering is reported as off.
        boolean clusterSupport = false;
        if (getLicense() != null)
            clusterSupport = getLicense().getClusterSupport();

        return clusterSupport;
    }

    private List getAllWebServiceData()
    {
        if (entitlementData == null)
        {
            return null;
        }
        else
        {
            return entitlementData.getAllWebServiceData();
        }
    }

    /**
     * Returns the original spellings of all known domains, or null only when the document cannot
     * be obtained. QueryStringBuilder and parseXML use the result.
     */
    public Set getDomains() {
        HashSet result = null;
        MetaStoreDocument domainDoc = entitlementFolder.getDocument(DOMAIN_DOC, true);

        if (domainDoc != null)
        {
            // Reloads the document so that domain maps saved by other cluster instances through
            // syncDomain are seen.
            domainDoc.refresh();
            Map metaDomain = (Map) domainDoc.getObject();
            // putAll merges into the static map, so locally registered domains are kept and saved
            // entries win on equal keys.
            if (metaDomain != null)
                domainMap.putAll(metaDomain);
            result = new HashSet(domainMap.values());
        }

        return result;
    }

    public final String getSerialNumber()
    {
        return Installation.getSerialNumber();
    }

    public String getVersion()
    {
        return Installation.getVersion();
    }

    /**
     * 0 stands for no license loaded. parse treats a parsed type of 0 the same way, as a reply
     * without a license.
     */
    public final int getLicenseType()
    {
        if (license == null)
        {
            return 0;
        }
        return license.getLicenseType();
    }

    public final String getLicenseTypeString()
    {
        int licenseType = getLicenseType();
        return LicenseTypes.getString(licenseType);
    }

    /**
     * Returns null when there is no entitlement data, the domain is blank, or the service name has
     * no ID in the data.
     */
    public final String getWebServiceLevel(String domain, String webServiceName) {

        if (entitlementData == null)
        {
            return null;
        }
        else if (StringUtils.isEmptyIgnoreWhitespace(domain))
        {
            return null;
        }
        else
        {
            String webServiceID = entitlementData.getWebServiceID(webServiceName);
            if (StringUtils.isEmptyIgnoreWhitespace(webServiceID))
            {
                return null;
            }
            else
            {
                // The lookup ignores case. If "Portal.Example.org" was registered, a query with
                // "PORTAL.example.org" lower-cases to the same key and resolves to
                // "Portal.Example.org".
                String val = (String) domainMap.get(domain.toLowerCase());
                // unregistered domains are looked up as given
                if (val == null)
                    val = domain;
                return entitlementData.getWebServiceLevel(webServiceID, val);
            }
        }
    }

    public final boolean isLicenseValid()
    {
        boolean valid = false;
        if (license != null)
        {
            valid = license.isLicenseValid();
        }
        return valid;
    }

    /**
     * Runs an automatic refresh.
     */
    public boolean doTask()
    {
        LOG.debug("[Entitlement] EntitlementManager.doTask(): Scheduler called at " + new Date() + " thread: " + Thread.currentThread());
        // Blocks the scheduler thread until the loader thread finishes. The method always reports
        // success.
        manualRefresh(AUTOMATIC_REQUEST);
        return true;
    }

    protected synchronized void startScheduler()
    {
        LOG.debug("[Entitlement] EntitlementManager.startScheduler(): startScheduler");
        // Synchronized and idempotent, so repeated calls keep a single scheduler.
        if (scheduler != null)
        {
            return;
        }
        SingleTask task = new SingleTask(this);
        task.setFriendlyName("Entitlement Scheduler");
        task.getSchedule().setInterval(EntitlementManager.ENTITLEMENT_INTERVAL, 3);
        scheduler = new TaskScheduler(task);
        // A daemon thread, so the scheduler never keeps the JVM running by itself.
        scheduler.setDaemon(true);
        scheduler.start();
    }

    /**
     * Broadcasts an entitlement refreshed event if the license supports clustering.
     */
    public void broadcastEvent() throws BroadcasterException
    {
        // Only cluster-enabled licenses notify peers. The 0 argument is not used by the listener,
        // which reads only the event type.
        if (license != null && license.getClusterSupport())
        {
            getBroadcaster().send(new IntEvent(ENTITLEMENT_REFRESHED, 0));
        }
    }

    private Broadcaster getBroadcaster() throws BroadcasterException
    {
        return broadcaster;
    }

    private synchronized void installListener()
    {
        if (listener != null)
        {
            return;
        }
        try
        {
            // getBroadcaster only returns the field set in the constructor. The catch below
            // handles a failure of addListener.
            Broadcaster b = getBroadcaster();
            BroadcastListener l = new BroadcastListener() {
                public void broadcastReceived(BroadcastEvent ev)
                {
                    // The cast relies on this listener being registered only for
                    // ENTITLEMENT_REFRESHED, which broadcastEvent sends as an IntEvent.
                    IntEvent event = (IntEvent) ev;
                    String eventType = event.getEventType();
                    event.getArg();
                    LOG.debug("[Entitlement] EntitlementManager.installListener(): got Entitlement event: " + eventType);
                    if (ENTITLEMENT_REFRESHED.equals(eventType))
                    {
                        // A secondary refresh neither saves nor rebroadcasts, so peers do not echo
                        // the event back. The exception is when run finds no entitlement document
                        // and promotes the refresh to primary.
                        instance.manualRefresh(EntitlementManager.SECONDARY_REQUEST);
                    }
                }
            };
            b.addListener(ENTITLEMENT_REFRESHED, l);
            listener = l;
        }
        catch (BroadcasterException e)
        {
            // listener stays null, so a later call to installListener would try again.
            LOG.error("[Entitlement] EntitlementManager.installListener(): listener not installed due to exception", e);
        }
    }

    /**
     * Without an argument, the query is built as a primary request.
     */
    public String getQueryString() {
        return getQueryString(PRIMARY_REQUEST);
    }

    public String getQueryString(String type)
    {
        // The builder turns any type other than Primary or Secondary, including Automatic, into
        // Primary. The result has the form entitlement_request=<the request XML>.
        QueryStringBuilder builder = new QueryStringBuilder(type);
        return builder.getQueryString();
    }

    /**
     * returns map of serviceNames to their assigned service level, looking them up by domain. If
     * the entitlementData is null, defaults to an empty map.
     *
     * @param domain
     *            the domain to look the levels up with.
     * @param services
     *            the set of serviceNames to look up.
     * @return a map of serviceNames to levels.
     */
    public Map getServiceLevelMap(String domain, Set services)
    {
        // Never returns null. A null domain, an empty or null service set, or missing entitlement
        // data all give an empty HashMap.
        Map map = null;
        if (domain != null)
        {
            // Resolves the domain's registered spelling as getWebServiceLevel does, falling back
            // to the text given.
            String val = (String) domainMap.get(domain.toLowerCase());
            // unregistered domains are looked up as given
            if (val == null)
                val = domain;
            if (services != null && services.size() > 0 && entitlementData != null)
            {
                map = entitlementData.getServiceLevelMap(val, services);
            }
        }

        if (map == null)
        {
            map = new HashMap();
        }

        return map;
    }

    public static void registerDomain(String domain)
    {
        //an invalid domain is only kept as the backup domain name
        if (!isValidDomainName(domain))
        {
            // Null, blank, localhost and dotted four-number addresses are not stored in the map.
            // Only the most recent of them is kept, in backupDomain.
            backupDomain = domain;
            return;
        }

        //we're not going to add a duplicate
        String key = domain.toLowerCase();
        // The first spelling wins. After "Example.com" is registered, "EXAMPLE.COM" finds the same
        // key and is ignored.
        if (domainMap.containsKey(key))
        {
            return;
        }

        domainMap.put(key, domain);
    }

    public static void registerDomain(HttpServletRequest request)
    {
        // A null request falls back to DomainUtils' default domain, as getDomain shows.
        String domain = getDomain(request);
        registerDomain(domain);
    }

    /**
     * Starts a thread to refresh the entitlement's & license's data from the local and remote data
     * sources.
     */
    protected Thread refresh()
    {
        // Starts an automatic refresh without waiting and returns the thread, so a caller that
        // needs the result can join it.
        EntitlementLicenseDataLoader loader = new EntitlementLicenseDataLoader(this);
        loader.start();
        return loader;
    }

    /**
     * Returns number of days left to warn the customer. If license is perpetual or expired, returns
     * -1.
     */
    public int getLicenseCountdownWarning()
    {
        // Returns -1 while no license is loaded. Otherwise the license overload below does the
        // work.
        if (this.license != null)
        {
            return getLicenseCountdownWarning(license);
        }
        else
        {
            return -1;
        }
    }

    /**
     * The license must be non-null. For a periodic license with an expiration date it returns the
     * whole days left, or -1 when the difference is negative. Every other case returns -1.
     */
    public int getLicenseCountdownWarning(License license)
    {
        int licenseType = license.getLicenseType();
        if (LicenseTypes.isPeriodic(licenseType))
        {
            Date expirationDate = license.getExpirationDate();
            if (expirationDate != null)
            {
                Date currentDate = new Date();
                // The colo date is used only when the last web reply was parsed and the license
                // carries such a date. Otherwise the local clock is used.
                if (getContactWithColo() && license.getColoCurrentDate() != null)
                {
                    currentDate = license.getColoCurrentDate();
                }
                int diffInDays = DateUtils.diffInDays(currentDate, expirationDate);
                if (diffInDays >= 0)
                {
                    return diffInDays;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the expiration dates of the periodic licenses of all cluster instances, keyed by
     * serial number.
     */

    public HashMap getClusterCountdownWarning()
    {
        // Despite the name, the map holds the expiration dates, not days left, of the periodic
        // licenses found for each serial number.
        HashMap countdown = new HashMap();
        Date currentDate = new Date();
        if (getContactWithColo() && license.getColoCurrentDate() != null)
        {
            currentDate = license.getColoCurrentDate();
        }
        // Includes every serial folder whose license document could be read, including this
        // instance's own.
        HashMap licenses = getAllInstancesLicense();
        Iterator it = licenses.keySet().iterator();
        while (it.hasNext())
        {
            String serialNoStr = (String) it.next();
            License lic = (License) licenses.get(serialNoStr);
            int licenseType = lic.getLicenseType();
            if (LicenseTypes.isPeriodic(licenseType))
            {
                Date expirationDate = lic.getExpirationDate();
                if (expirationDate != null)
                {
                    countdown.put(serialNoStr, lic.getExpirationDate());
                }
            }
        }
        return countdown;
    }

    public HashMap getAllInstancesLicense()
    {
        HashMap licenses = new HashMap();
        MetaStore store = MetaStore.getDefaultMetaStore();
        MetaStoreFolder systemFolder = store.getSystemFolder();
        // Each child of this folder is named after an instance serial number and may contain a
        // license folder.
        MetaStoreFolder localFolder = systemFolder.getFolder(LOCAL_FOLDER, false);
        MetaStoreFolder serialFolders[] = localFolder.getChildFolders();
        for (int i = 0; i < serialFolders.length; i++)
        {
            String serialFolderStr = serialFolders[i].getName();
            MetaStoreFolder folder = serialFolders[i];
            // Instances without a license folder or a license document are skipped.
            MetaStoreFolder licFolder = folder.getFolder(LICENSE_FOLDER, false);
            if (licFolder != null)
            {
                MetaStoreDocument licDoc = licFolder.getDocument(LICENSE_DOC);
                if (licDoc != null)
                {
                    // Skip documents already marked as unreadable without
                    // looking at their contents.
                    {
                        // A document already marked bad is skipped without being deserialized
                        // again, which also avoids logging the same warning on every call.
                        String badDocContents = licDoc.getProperty(LICENSE_DOC_BAD_CONTENTS);
                        if (badDocContents != null && badDocContents.equals(LICENSE_DOC_BAD_CONTENTS))
                            continue;
                    }

                    try
                    {
                        // A ClassCastException means the stored object is not a License. The
                        // document is then marked so later scans skip it, until serializeLicense
                        // writes a proper license.
                        License license = (License) licDoc.getObject();
                        if (license != null)
                        {
                            licenses.put(serialFolderStr, license);
                        }
                    }
                    catch (ClassCastException ex)
                    {
                        licDoc.setProperty(LICENSE_DOC_BAD_CONTENTS, LICENSE_DOC_BAD_CONTENTS);
                        LOG.warning("EntitlementManager.getAllInstancesLicense: Unable to read license data");
                    }
                }
            }
        } //for

        return licenses;
    }

    /*
     * Returns the number of licensed users.
     *
     * return -1 if the User License is not installed.
     */
    public final int getLicensedNumberOfUser()
    {
        // -1 means no license is loaded. Otherwise the value comes directly from the license.
        int licensedUsers = -1;
        if (license != null)
        {
            licensedUsers = license.getLicensedNumberOfUsers();
        }
        return licensedUsers;
    }

    /**
     * Returns true if the maximum number of concurrent sessions have been exceeded. Note: no user
     * tier license means unlimited number of sessions are allowed.
     */
    public final boolean isNumberOfUsersExceeded()
    {
        // Uses the live count of concurrent users from MetricsManager.
        MetricsManager mm = MetricsManager.getInstance();
        return isNumberOfUsersExceeded(mm.getConcurrentUsers());
    }

    public boolean isNumberOfUsersExceeded(int currentUsers)
    {

        boolean exceeded = false;
        int licensedUsers = getLicensedNumberOfUser();
        // Reaching the limit counts as exceeded: with 10 licensed users, 10 current users gives
        // true and 9 gives false. A limit of -1 never counts as exceeded.
        if (licensedUsers != -1 && currentUsers >= licensedUsers)
        {
            exceeded = true;
        }
        return exceeded;
    }

    /**
     * Initiate a manual entitlement refresh
     * <p>
     * This call will block until complete.
     */
    public void manualRefresh()
    {
        // Primary is the type used for administrator-triggered refreshes. It reads the local file
        // and then rebroadcasts to peers.
        manualRefresh(PRIMARY_REQUEST);
    }

    public void manualRefresh(String type)
    {
        //the instance may not be set yet
        if (instance != null)
        {
            // Unknown type strings fall back to Secondary here, while the loader's own
            // setRequestType would fall back to Automatic.
            if (!type.equals(AUTOMATIC_REQUEST) && !type.equals(PRIMARY_REQUEST) && !type.equals(SECONDARY_REQUEST))
            {
                type = SECONDARY_REQUEST;
            }
            LOG.debug("[Entitlement] EntitlementManager.manualRefresh(): Admin forces " + type + " refresh" + " thread: " + Thread.currentThread());
            // The loader runs on its own thread, but join makes this call block until it ends.
            EntitlementLicenseDataLoader loader = new EntitlementLicenseDataLoader(this, type);
            loader.start();
            try
            {
                // If the calling thread is interrupted, the error is logged and the call returns
                // while the loader is still running.
                loader.join();
            }
            catch (java.lang.InterruptedException e)
            {
                // The refresh is not cancelled. It finishes on its own thread.
                LOG.error(e);
            }
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        pcs.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
    {
        pcs.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        pcs.removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener)
    {
        pcs.removePropertyChangeListener(propertyName, listener);
    }

    public int getMetricsInterval()
    {
        return metricsInterval;
    }

    /**
     * Sets the metrics interval. NOTE: This method does not check for a valid interval! The caller
     * must have validated it first.
     */
    void setMetricsInterval(int interval)
    {
        // An unchanged value is neither saved nor announced.
        if (interval != metricsInterval)
        {
            // The property is saved before the event fires, so listeners that read the metrics
            // folder see the new interval.
            metricsFolder.setIntegerProperty(METRICS_INTERVAL_TAG, interval);
            // The event fires while the field still holds the old interval, which serves as
            // oldValue. The assignment has to come afterwards.
            pcs.firePropertyChange(METRICS_CHANGED_EVENT, metricsInterval, interval);
            metricsInterval = interval;
        }
    }

    /**
     * The local file may omit the license ID. Filling it with the serial number lets the serial
     * check in parse accept it.
     */
    private License parseLocalQuery(License tempLicense)
    {
        if (StringUtils.isEmptyIgnoreWhitespace(tempLicense.getID()))
        {
            tempLicense.setID(Installation.getSerialNumber());
        }
        return tempLicense;
    }

    //-----------------------------------------------------------------------------------------
    public void parse(Element element, String requestType, String queryType) throws InvalidDataException {

        // Runs under refreshMutex when called from parseXML. It throws InvalidDataException, which
        // parseXML catches and treats as a failed parse.
        License tempLicense = null;
        EntitlementData tempEntitlementData = null;

        // The license is parsed from every reply. A type of 0 after parsing means the reply
        // carried no license.
        tempLicense = new License();
        tempLicense.parse(element);

        // Only local-file replies get a blank ID replaced.
        if (queryType.equals(LOCAL_QUERY))
        {
            tempLicense = parseLocalQuery(tempLicense);
        }

        // A reply with a license replaces the current license only if it was issued for this
        // installation's serial number.
        if (tempLicense.getLicenseType() != 0)
        {
            String tempSerialNumber = tempLicense.getID();

            // A serial mismatch rejects the whole reply before either the license or the
            // entitlement data is touched.
            if (!tempSerialNumber.equals(Installation.getSerialNumber()))
            {
                throw new InvalidDataException();
            }
            if (getLicenseType() != tempLicense.getLicenseType())
            {
                LOG.info("[Entitlement] EntitlementManager.parse(): New License: " + tempLicense.getLicenseTypeString());
            }
            // setLicense fires LICENSE_CHANGED_EVENT only if the type or cluster support changed.
            setLicense(tempLicense);

        }
        else if (license != null && queryType.equals(WEB_QUERY))
        {
            // when parsing a response from the colo, keep the current license and its number of days left
            // just set the colo's current date
            license.setColoCurrentDate(tempLicense.getColoCurrentDate());
        }

        // Only primary requests replace entitlement data. Secondary and automatic replies update
        // at most the license.
        if (requestType.equals(PRIMARY_REQUEST))
        {
            tempEntitlementData = new EntitlementData();
            tempEntitlementData.parse(element);
            // The first data is always taken. After that, a reply with null web-service data keeps
            // the previous data instead of wiping it.
            if (entitlementData == null)

            {
                entitlementData = tempEntitlementData;
            }
            else
            {
                // Replaces the data only when the new reply has web-service data.
                if (tempEntitlementData.getAllWebServiceData() != null)
                {
                    entitlementData = tempEntitlementData;
                }
            }
        }
    }

    /**
     * Formats as plain text with newlines and single spaces.
     */
    public String displayContents()
    {
        return displayContents("NORMAL");
    }

    /**
     * "HTML" uses <BR> line breaks and &nbsp; indents. Any other type, including null, gives plain
     * text.
     */
    public String displayContents(String displayType)
    {

        String carriageReturn = null;
        String space = null;

        // Appending a null String to a StringBuffer yields "null", so a null displayType falls
        // into the plain branch instead of failing on equals.
        String type = new StringBuffer().append("").append(displayType).toString();
        // The match is case-sensitive, so "html" gives plain text.
        if (type.equals("HTML"))
        {
            carriageReturn = "\n<BR>";
            space = "&nbsp;";

        }
        else
        {
            carriageReturn = "\n";
            space = " ";
        }
        StringBuffer sb = new StringBuffer();
        sb.append(new StringBuffer().append("Entitlement information:").append(carriageReturn).toString());

        if (license != null)
        {
            sb.append(getLicense().toString(space, displayType));
        }
        sb.append(space);
        sb.append(new StringBuffer().append("Sample Portal instance contact with colo: ").append(getContactWithColo()).append(carriageReturn).toString());
        // Without colo contact, this stays null and the line prints "null".
        Date coloDate = null;
        if (getContactWithColo() && getLicense() != null)
        {
            coloDate = getLicense().getColoCurrentDate();
        }
        sb.append(space);
        sb.append(new StringBuffer().append("Current colo time: ").append(coloDate).append(carriageReturn).toString());
        // The days line appears only when a countdown of zero or more exists.
        int daysLeft = getLicenseCountdownWarning();
        if (daysLeft >= 0)
        {
            sb.append(space);
            sb.append(new StringBuffer().append("Number of days until expiration: ").append(daysLeft).append(carriageReturn).toString());
        }
        // Adds one line for each instance with a dated periodic license.
        HashMap cluster = getClusterCountdownWarning();
        Iterator it = cluster.keySet().iterator();
        while (it.hasNext())
        {
            String serialNoStr = (String) it.next();
            Date expDate = (Date) cluster.get(serialNoStr);
            sb.append(space);
            sb.append(new StringBuffer().append("Cluster serNo: ").append(serialNoStr).append(" expiration date: ").append(expDate.toString()).append(carriageReturn)
                    .toString());
        }
        sb.append(space);
        sb.append(new StringBuffer().append("Metrics Interval: ").append(getMetricsInterval()).append(carriageReturn).toString());
        if (entitlementData != null)
        {
            sb.append(entitlementData.toString(space, displayType));
        }
        return sb.toString();
    }

    /**
     * Prints only the license, using its single-argument toString with a space separator.
     */
    public String secondaryDisplayContents()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("Display Data Object Contents:\n");

        if (license != null)
        {
            sb.append(license.toString(" "));
        }
        return sb.toString();
    }

    /**
     * Synchronized on this, and also called under refreshMutex from parseXML. It returns without
     * changes when there is no entitlement data.
     */
    protected synchronized void syncDomain() {
        if (entitlementData == null)
            return;
        // A new map replaces the old one, so domains registered through registerDomain and absent
        // from the entitlement data are dropped.
        domainMap = new HashMap();
        Set domains = entitlementData.getAllDomains();
        if (domains != null)
        {
            Iterator it = domains.iterator();
            while (it.hasNext())
            {
                String domain = (String) it.next();
                // Invalid names such as localhost or an IP address are left out, which matches the
                // rule in registerDomain.
                if (isValidDomainName(domain))
                {
                    domainMap.put(domain.toLowerCase(), domain);
                }
            }
        }

        // Saved so that getDomains on this and other instances can merge the map back in after a
        // refresh.
        MetaStoreDocument domainDoc = entitlementFolder.getDocument(DOMAIN_DOC, true);

        if (domainMap != null)
        {
            domainDoc.setContents((HashMap) domainMap);
            domainDoc.update();
        }
    }

    /**
     * Stores the date of first portal usage in the metastore if it is not stored yet.
     */

    private void serializeFirstUsage(MetaStoreFolder systemFolder) {

        // The first-usage date lives in the system folder under METAUID_DOC.
        MetaStoreDocument metauidDoc = systemFolder.getDocument(METAUID_DOC, true);
        if (metauidDoc != null)
        {
            Date firstUsage = (Date) metauidDoc.getObject();
            // Written only when the document is empty, so the first recorded date survives
            // restarts.
            if (firstUsage == null)
            {
                firstUsage = new Date();
                metauidDoc.setContents(firstUsage);
                metauidDoc.update();
            }
        }
    }

    //Retrieval of first usage date from the metastore

    protected Date getFirstUsage() {
        // Returns null when no date has been stored yet.
        Date firstUsageDate = null;
        MetaStore store = MetaStore.getDefaultMetaStore();
        MetaStoreFolder systemFolder = store.getSystemFolder();
        // The same document that serializeFirstUsage fills.
        MetaStoreDocument metauidDoc = systemFolder.getDocument(METAUID_DOC, true);
        if (metauidDoc != null)
        {
            firstUsageDate = (Date) metauidDoc.getObject();
        }
        else
        {
            LOG.info("[Entitlement] EntitlementManager.getFirstUsage(): There has been an error parsing your license data.");
        }
        return firstUsageDate;
    }

    /**
     * This method is used to provide an opaque string for use in admin pages and other places where
     * this information is needed. Really, it's a primary request, xml-ized, then encrypted.
     */
    public String getRequestXMLEncrypted()
    {
        // Unlike getQueryString, the XML is used without the entitlement_request= prefix.
        QueryStringBuilder builder = new QueryStringBuilder(PRIMARY_REQUEST);
        String queryString = builder.getRequestXML();
        String xmlEncodedString = StringUtils.encodeXMLText(queryString);
        // Order: XML-escape, encrypt, swap letter case. decryptString undoes these steps in
        // reverse order.
        String encryptedString = StringUtils.encrypt(xmlEncodedString);
        // Swapping is its own inverse for letters, so applying it again before decrypting restores
        // the encrypted text.
        encryptedString = swapUpperLower(encryptedString);
        return encryptedString;
    }

    /**
     * Same pipeline as getRequestXMLEncrypted, applied to any text.
     */
    protected String encryptString(String clearTextString)
    {
        String xmlEncodedString = StringUtils.encodeXMLText(clearTextString);
        String encryptedString = StringUtils.encrypt(xmlEncodedString);
        encryptedString = swapUpperLower(encryptedString);
        return encryptedString;
    }

    /**
     * The inverse of encryptString. Case is swapped back first, then the text is decrypted, then
     * XML unescaped.
     */
    protected String decryptString(String encryptedString)
    {
        String swappedString = swapUpperLower(encryptedString);
        String clearText = StringUtils.decrypt(swappedString);
        clearText = StringUtils.decodeXMLText(clearText);
        return clearText;
    }

    /**
     * Lower case becomes upper and everything else goes through toLowerCase, which leaves digits
     * and symbols unchanged. For example, "aB3" becomes "Ab3".
     */
    protected String swapUpperLower(String swapString)
    {
        StringBuffer scrambled = new StringBuffer();
        for (int i = 0; i < swapString.length(); i++)
        {
            char ch = swapString.charAt(i);
            // Upper-case letters, digits and symbols all take the else branch. Only upper case
            // actually changes there.
            if (Character.isLowerCase(ch))
            {
                ch = Character.toUpperCase(ch);
            }
            else
            {
                ch = Character.toLowerCase(ch);
            }
            scrambled.append(ch);
        }
        return scrambled.toString();
    }

    /**
     * Compares the license types of every readable instance license stored under the local folder.
     */
    public boolean isClusterRunningWithDifferentLicenseLevels()
    {
        boolean result = false;
        Set licenseTypes = new HashSet();
        // Collects the distinct license types. Equal types from many instances collapse into one
        // entry.
        Iterator i = getAllInstancesLicense().values().iterator();
        while (i.hasNext())
        {
            int licenseType = ((License) i.next()).getLicenseType();
            licenseTypes.add(new Integer(licenseType));
        }
        // True only when at least one instance has type 3 or 1 and at least one has type 5 or 4.
        // For example, types {1, 4} give true and types {1, 3} give false.
        if ((licenseTypes.contains(new Integer(3)) || licenseTypes.contains(new Integer(1)))
                && (licenseTypes.contains(new Integer(5)) || licenseTypes.contains(new Integer(4))))
        {
            result = true;
        }
        return result;
    }

    /**
     * Rejects null, blank, localhost and dotted four-number addresses. Every remaining
     * dot-separated label must pass isValidSubdomainName.
     */
    private static boolean isValidDomainName(String domain) {
        if (domain == null || StringUtils.isEmptyIgnoreWhitespace(domain) || domain.equalsIgnoreCase("localhost") || isValidIPAddress(domain))
        {
            return false;
        }

        // StringTokenizer skips empty tokens, so repeated or trailing dots add no label to check.
        StringTokenizer st = new StringTokenizer(domain, ".");

        while (st.hasMoreTokens())
        {
            String s = st.nextToken();
            if (!isValidSubdomainName(s))
            {
                return false;
            }
        }

        return true;
    }

    private static boolean isValidIPAddress(String ipString) {
        if (ipString == null)
        {
            return false;
        }
        int length = ipString.length();

        if (length < 1)
        {
            return false;
        }
        int count = 0;
        StringTokenizer st = new StringTokenizer(ipString, ".");
        while (st.hasMoreTokens())
        {
            String substring = st.nextToken();
            int sublength = substring.length();
            // Token length is checked before parsing, so a token such as "1234" is rejected
            // without being parsed.
            if (sublength < 1 || sublength > 3)
            {
                return false;
            }

            try
            {
                // Only the parse result matters here. The numeric value is not compared against
                // any range.
                Integer.parseInt(substring);
                count++;
            }
            catch (NumberFormatException nfe)
            {
                return false;
            }
        }

        // Three or five numeric tokens make the text a non-address, so it can still be checked as
        // a domain name.
        if (count != 4)
        {
            return false;
        }
        return true;
    }

    /**
     * A label must be non-empty, start with a letter or digit, and contain only letters, digits
     * and hyphens. For example, "a-b" passes, "-ab" fails, and "ab-" passes.
     */
    private static boolean isValidSubdomainName(String subdomainName) {
        if (subdomainName == null)
        {
            return false;
        }

        int length = subdomainName.length();

        if (length < 1)
        {
            return false;
        }
        else
        {
            for (int charNum = 0; charNum < length; charNum++)
            {
                char ch = subdomainName.charAt(charNum);
                // Only the first character is checked against the alphanumeric set. Every
                // character, the first included, is then checked against the DNS-safe set.
                if (charNum == 0 && _ALPHANUMERIC_CHARS.indexOf(ch) == -1)
                {
                    return false;
                }
                if (_DNS_SAFE_CHARS.indexOf(ch) == -1)
                {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * With a request, the domain comes from the request's host name. Without one, DomainUtils'
     * default domain is used.
     */
    private static String getDomain(HttpServletRequest request) {
        if (request == null)
        {
            return DomainUtils.getDomain();
        }
        else
        {
            return DomainUtils.getDomain(RedirectUtils.getHostName(request));
        }
    }

    public boolean isInternetEnabled() {
        return canSeeInternet;
    }

    /**
     * Builds the entitlement request XML from the serial number, the version and the known
     * domains, all captured when the builder is constructed.
     */
    private class QueryStringBuilder {

        private static final String ENTITLEMENT_TAG = "ebns:entitlement";

        private static final String XMLTYPE_TAG = "ebns:xmltype";

        private static final String SERIAL_TAG = "ebns:serial";

        private static final String DOMAIN_TAG = "ebns:domain";

        private static final String NAMESPACE_URI = "xmlns:ebns=\"http://www.vendor.example/entitlement/\"";

        private static final String NUMBER_ATTR = "number";

        private static final String VERSION_ATTR = "version";

        /**
         * Stays Primary unless the constructor is given Secondary.
         */
        private String requestType = EntitlementManager.PRIMARY_REQUEST;

        private String serialNumber = null;

        private String version = null;

        private Set domains = null;

        /**
         * Requires EntitlementManager.instance to be set already, since the domains are read
         * through it.
         */
        public QueryStringBuilder(String type)
        {
            // Automatic and any other type keep the Primary default, so the servlet only ever
            // receives Primary or Secondary.
            if (type.equals(EntitlementManager.PRIMARY_REQUEST) || type.equals(EntitlementManager.SECONDARY_REQUEST))
            {
                requestType = type;
            }
            serialNumber = Installation.getSerialNumber();
            version = Installation.getVersionOnly();
            // getDomains also reloads the saved .domain map and merges it into the static map.
            domains = EntitlementManager.instance.getDomains();

        }

        /**
         * The result has the form entitlement_request=<?xml ...?><ebns:entitlement ...>..., the
         * form webXMLQuery posts.
         */
        public String getQueryString()
        {
            return new StringBuffer().append("entitlement_request=").append(getRequestXML()).toString();
        }

        private String getRequestXML()
        {
            return toXML();
        }

        /**
         * Produces an ebns:entitlement root with the namespace declaration, one xmltype element,
         * and a serial element with number and version attributes that encloses one domain element
         * per known domain.
         */
        private String toXML()
        {
            StringBuffer sb = new StringBuffer();
            sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            sb.append("<").append(new StringBuffer().append(ENTITLEMENT_TAG).append(" ").append(NAMESPACE_URI).toString()).append(">\n");
            sb.append(" ").append(new StringBuffer().append("<").append(XMLTYPE_TAG).append(">").append(requestType).append("</").append(XMLTYPE_TAG).append(">\n").toString());
            sb.append(" ").append(new StringBuffer().append("<").append(SERIAL_TAG).append(" ").append(NUMBER_ATTR).append("=\"").append(serialNumber).append("\" ").toString())
                    .append(new StringBuffer().append(VERSION_ATTR).append("=\"").append(version).append("\">\n").toString());

            // Each domain is written as the text content of its own ebns:domain element, in the
            // set's iteration order.
            Iterator it = domains.iterator();
            while (it.hasNext())
            {
                String name = (String) it.next();
                sb.append(new StringBuffer().append("  ").append("<").append(DOMAIN_TAG).append(">").append(name).append("</").append(DOMAIN_TAG).append(">\n").toString());
            }

            sb.append(" ").append(new StringBuffer().append("</").append(SERIAL_TAG).append(">\n").toString());
            sb.append("</").append(new StringBuffer().append(ENTITLEMENT_TAG).append(">\n").toString());

            return sb.toString();
        }

    }

    /**
     * Thread that retrieves the latest entitlement data and license information.
     */
    private static class EntitlementLicenseDataLoader extends Thread {
        /**
         * The working type, which run may change from Automatic to Primary or Secondary.
         */
        private String requestType;

        /**
         * Keeps the type the caller asked for, even after run changes requestType. webXMLQuery
         * uses it to decide whether the web may be queried when canSeeInternet is false.
         */
        private String originalRequestType;

        /**
         * The default HTTPS timeout in milliseconds. The https.init.timeout system property
         * overrides it.
         */
        private static final int WEBTIMEOUT = 30000;

        private static final String DOMAIN_TAG = "ebns:domain";

        private static final String ENTITLEMENT_TAG = "ebns:entitlement";

        private static final String VALUE_ATTR = "name";

        private static final String METRICS_TAG = "ebns:metrics";

        private static final String METRICS_INTERVAL_ATTR = "interval";

        /**
         * Kept from the constructor. The loader's methods read and change state through
         * EntitlementManager.instance.
         */
        final private EntitlementManager manager;

        /**
         * The one-argument form starts an automatic refresh, as used by refresh().
         */
        public EntitlementLicenseDataLoader(EntitlementManager manager)
        {
            this(manager, AUTOMATIC_REQUEST);
        }

        public EntitlementLicenseDataLoader(EntitlementManager manager, String requestType)
        {
            // The thread name includes the thread that created the loader, which helps match log
            // lines to callers.
            super(new StringBuffer().append("DataLoaderThread ").append(Thread.currentThread()).toString()

            );
            this.manager = manager;
            originalRequestType = AUTOMATIC_REQUEST;
            // The first assignment is always overwritten, so originalRequestType ends up as
            // whatever type was passed in.
            originalRequestType = requestType;
            setRequestType(requestType);
        }

        /**
         * Any type other than the three known ones becomes Automatic.
         */
        private void setRequestType(String type) {
            if (type.equals(AUTOMATIC_REQUEST) || type.equals(PRIMARY_REQUEST) || type.equals(SECONDARY_REQUEST))
            {
                requestType = type;
            }
            else
            {
                requestType = AUTOMATIC_REQUEST;
            }
        }

        /**
         * A primary request is blocked only by a running primary refresh. Any other type is
         * blocked by a running refresh of either kind. A blank type is never blocked.
         */
        private boolean loadingInProcess(String type) {
            if (StringUtils.isEmptyIgnoreWhitespace(type))
            {
                return false;
            }
            else if (type.equals(PRIMARY_REQUEST))
            {
                // Primary checks only its own flag, so a primary refresh may start while a
                // secondary one holds or waits for refreshMutex.
                return EntitlementManager.instance.primaryManualRefreshInProgress;
            }
            else if (EntitlementManager.instance.primaryManualRefreshInProgress)
            {
                // A running primary already covers what a secondary would fetch, so a secondary or
                // automatic request is skipped.
                return true;
            }
            else
            {
                return EntitlementManager.instance.secondaryManualRefreshInProgress;
            }
        }

        /**
         * Primary sets its own flag. Every other non-blank type, Automatic included, sets the
         * secondary flag.
         */
        private void startLoadingProcess(String type) {
            if (StringUtils.isEmptyIgnoreWhitespace(type))
            {
                return;
            }
            else if (type.equals(PRIMARY_REQUEST))
            {
                EntitlementManager.instance.primaryManualRefreshInProgress = true;
            }
            else
            {
                // Automatic requests share the secondary flag, which matches how loadingInProcess
                // checks them.
                EntitlementManager.instance.secondaryManualRefreshInProgress = true;
            }
        }

        /**
         * Mirrors startLoadingProcess, except that a blank type clears the primary flag.
         */
        private void stopLoadingProcess(String type) {
            if (StringUtils.isEmptyIgnoreWhitespace(type))
            {
                // A blank type was never flagged by startLoadingProcess. This clears the primary
                // flag anyway.
                EntitlementManager.instance.primaryManualRefreshInProgress = false;
                return;
            }
            else if (type.equals(PRIMARY_REQUEST))
            {
                EntitlementManager.instance.primaryManualRefreshInProgress = false;
            }
            else
            {
                EntitlementManager.instance.secondaryManualRefreshInProgress = false;
            }
        }

        /**
         * Skips the work if a matching refresh is running. Otherwise, holding refreshMutex, it
         * loads the local file for primaries, queries the web, records whether the colo was
         * reached, and saves the license.
         */
        private void loadXMLDoc() {
            // This check happens before waiting on the mutex, so duplicates return at once instead
            // of running one after another.
            if (loadingInProcess(requestType))
            {
                LOG.debug(new StringBuffer().append("[Entitlement] EntitlementManager.loadXMLDoc(): A ").append(requestType).append(" refresh is already running").toString());
                return;
            }
            // Only one loader at a time may parse replies and write the license or entitlement
            // documents.
            synchronized (EntitlementManager.refreshMutex)
            {

                LOG.debug(new StringBuffer().append("[Entitlement] EntitlementManager.loadXMLDoc(): ").append(requestType).append(" refresh in process").toString());
                try
                {
                    // The flag is set inside the try so that the finally block clears it even if
                    // parsing throws.
                    startLoadingProcess(requestType);
                    String XMLString;
                    // Only primary refreshes read the signed local file. It is parsed before the
                    // web reply, so a valid web reply parsed later overrides it.
                    if (requestType.equals(PRIMARY_REQUEST))
                    {
                        XMLString = localXMLQuery();
                        if (!parseXML(XMLString, LOCAL_QUERY))
                        {
                            LOG.debug("[Entitlement] EntitlementManager.loadXMLDoc(): Parsing of entitlement.sss failed");
                        }
                    }
                    // The query is built with the working type, so an Automatic type would be sent
                    // as Primary.
                    String queryString = EntitlementManager.instance.getQueryString(requestType);
                    XMLString = webXMLQuery(queryString);
                    // A false result here covers a null reply, including when webXMLQuery skipped
                    // the web, a non-XML reply, a wrong root element, and a rejected license.
                    if (!parseXML(XMLString, WEB_QUERY))
                    {
                        // Marks the colo as unreachable, so countdowns go back to the local clock.
                        EntitlementManager.instance.setContactWithColo(false);
                        if (EntitlementManager.instance.canSeeInternet)
                            LOG.debug("[Entitlement] EntitlementManager.loadXMLDoc(): Internet XML parsing failed");
                        else
                            LOG.debug("[Entitlement] EntitlementManager.loadXMLDoc(): Internet XML parsing disabled");
                    }
                    else
                    {
                        EntitlementManager.instance.setContactWithColo(true);
                    }
                }
                finally
                {
                    stopLoadingProcess(requestType);
                }
                // Runs after the flags are cleared but still under refreshMutex. Whatever license
                // is current gets saved on every refresh.
                if (EntitlementManager.instance.license != null)
                {
                    EntitlementManager.instance.isLicenseValid();
                    // Saving also removes any bad-contents marker on the license document.
                    serializeLicense(EntitlementManager.instance.license);

                }
            } // synchronized (refreshMutex)
        }

        /**
         * Converts a license document whose object is not a License. It reads the "status" value
         * from the serialized stream and maps it to a new License of type 1, 2 or 5, then installs
         * and saves that license.
         */
        private void recoverOldLicense(MetaStoreDocument licenseDoc)
        {
            try
            {
                ObjectStreamInspector sois = null;
                InputStream is = licenseDoc.getBinaryStream();
                // ObjectStreamInspector is asked for the special value named "status". A String is
                // expected, given the cast.
                sois = new ObjectStreamInspector(is, "status");
                String oldLicenseType = (String) sois.getSpecialValue();
                try
                {
                    // The stream is closed before the conversion. Close errors are ignored because
                    // the value has already been read.
                    if (is != null) is.close();
                }
                catch (IOException iox) {}
                License convertedLicense = new License();
                // "Active" maps to type 1 and "Suspended" to type 2. Any other status maps to type
                // 5.
                if (oldLicenseType.equals("Active"))
                    convertedLicense.setLicenseType(1);
                else if (oldLicenseType.equals("Suspended")) convertedLicense.setLicenseType(2);
                else convertedLicense.setLicenseType(5);
                EntitlementManager.instance.setLicense(convertedLicense);
                serializeLicense(EntitlementManager.instance.license);
                LOG.info(new StringBuffer().append("[Entitlement] EntitlementManager.recoverOldLicense(): Converting old license. Old License Type: ").append(oldLicenseType).append(
                        " converted status: ").append(convertedLicense.getLicenseTypeString()).toString());
            }
            catch (IOException ex)
            {
                LOG.info("[Entitlement] EntitlementManager.recoverOldLicense(): Failed converting old license");
            }
            catch (NullPointerException ex)
            {
                // A missing status leaves oldLicenseType null, and the equals call then throws.
                // Like an I/O failure, this leaves the license unset, and readMetastoreData then
                // installs a default License.
                LOG.info("[Entitlement] EntitlementManager.recoverOldLicense(): Failed converting old license");
            }
        }

        /**
         * Runs at the start of each refresh. It loads only the pieces still missing in memory, so
         * after the first refresh the saved documents are not read again here.
         */
        private void readMetastoreData(MetaStoreDocument licenseDoc, MetaStoreDocument entitlementDoc)
        {
            // Checked without the lock and again inside it; the inner null check decides whether a
            // default license is needed.
            if (EntitlementManager.instance.license == null)
            {
                synchronized (EntitlementManager.refreshMutex)
                {
                    // The license document may be null, because run fetches it without asking for
                    // it to be created.
                    if (licenseDoc != null)
                    {
                        try
                        {
                            License metastoreLicense = (License) licenseDoc.getObject();
                            if (metastoreLicense != null)
                            {
                                EntitlementManager.instance.setLicense(metastoreLicense);
                                serializeLicense(EntitlementManager.instance.license);
                            }
                        }
                        //An exception here means that we are reading an old-style license,
                        //which we'll try to convert.
                        catch (ClassCastException ex)
                        {
                            // A ClassCastException means the stored object is not a License, so
                            // the old-format conversion is tried.
                            recoverOldLicense(licenseDoc);
                        }
                    }
                    // Still null after the saved and converted paths means there is no usable
                    // saved license, so a default License is installed and saved.
                    if (EntitlementManager.instance.license == null)
                    {
                        // A default License is created with the no-argument constructor. Its type
                        // and expiration date are whatever that constructor gives and are logged
                        // below.
                        EntitlementManager.instance.setLicense(new License());
                        serializeLicense(EntitlementManager.instance.license);
                        LOG.info(new StringBuffer().append("[Entitlement] EntitlementManager.readMetastoreData(): Brand New License - using default: ").append(
                                EntitlementManager.instance.getLicenseTypeString()).append(". Expiration date: ").append(EntitlementManager.instance.getLicense().getExpirationDate()).toString());

                    }
                }
            }

            // Saved entitlement data is loaded only when none is in memory yet.
            if (entitlementDoc != null && EntitlementManager.instance.entitlementData == null)
            {

                synchronized (EntitlementManager.refreshMutex)
                {

                    EntitlementData data = (EntitlementData) entitlementDoc.getObject();
                    if (data != null)
                    {
                        EntitlementManager.instance.setEntitlementData(data);
                    }
                    else
                    {
                        entitlementDoc = null;
                    }
                }

            }

        }

        /**
         * Thread will handle retrieving the data from the repository
         */
        public void run() {
            // Fetched without the create flag, so it is null when no license has ever been saved,
            // which readMetastoreData handles.
            MetaStoreDocument licenseDoc = EntitlementManager.instance.licenseFolder.getDocument(LICENSE_DOC);
            // Fetched with the create flag. A null result sends the refresh down the no-document
            // path below.
            MetaStoreDocument entitlementDoc = EntitlementManager.instance.entitlementFolder.getDocument(ENTITLEMENT_DOC, true);
            // Loads any missing license and entitlement data first, so the XML steps below always
            // have a license to compare against.
            readMetastoreData(licenseDoc, entitlementDoc);
            // With no entitlement document, explicit requests are promoted to Primary so that data
            // gets fetched and saved. An automatic request stays Automatic, which loadXMLDoc sends
            // as a Primary query.
            if (entitlementDoc == null)
            {
                //primary refresh as we don't have entitlement data in the repository yet
                if (!requestType.equals(AUTOMATIC_REQUEST))
                {
                    // A Secondary request becomes Primary here too, so in this case it also saves
                    // data and broadcasts.
                    setRequestType(PRIMARY_REQUEST);
                }
                loadXMLDoc();
                return;

            }

            //basic cycle
            if (requestType.equals(PRIMARY_REQUEST) || requestType.equals(SECONDARY_REQUEST))
            {
                // Explicit primary and secondary requests skip the age check and go straight to
                // loading.
                loadXMLDoc();
            }
            else
            {
                //Another cluster instance may have updated the entitlement document,
                //so reload it before using its data.
                entitlementDoc.refresh();
                //Refresh entitlementData
                EntitlementData data = null;
                // Reads the reloaded document so this instance takes entitlement data that another
                // instance saved.
                data = (EntitlementData) entitlementDoc.getObject();
                if (data != null)
                {
                    synchronized (EntitlementManager.refreshMutex)
                    {
                        EntitlementManager.instance.setEntitlementData(data);
                    }
                }
                // The document's age decides the refresh kind. Modified 3600 seconds ago (more
                // than 3540) gives a primary refresh, while 1800 seconds gives a secondary one. An
                // instance that saved within the interval thus spares the others a primary fetch.
                Date dateModified = entitlementDoc.getDateModified();
                Date dateNow = new Date();
                //Primary refresh if the document is older than the interval, secondary otherwise
                if (DateUtils.diffInSecs(dateModified, dateNow) > (ENTITLEMENT_INTERVAL - 1) * 60)
                {
                    // Primary runs the full cycle, including saving the entitlement document
                    // again, which resets its age for every instance.
                    setRequestType(PRIMARY_REQUEST);
                    LOG.debug("[Entitlement] EntitlementManager.run(): Cyclic refresh - 60 minutes intervall automatic primary refresh");
                    loadXMLDoc();
                }
                else
                {
                    // Secondary only queries the web and refreshes the license and colo date.
                    setRequestType(SECONDARY_REQUEST);
                    LOG.debug("[Entitlement] EntitlementManager.run(): Cyclic - 60 minutes automatic secondary refresh");
                    loadXMLDoc();
                }
            }
        }

        /**
         * Returns the servlet's reply, or null when the web is not queried.
         */
        private String webXMLQuery(String queryString)
        {
            String result = null;
            // With canSeeInternet false, only requests that were originally Primary reach the
            // servlet. Other requests return null, and loadXMLDoc records that as no colo contact.
            if (EntitlementManager.instance.canSeeInternet || originalRequestType.equals(EntitlementManager.PRIMARY_REQUEST))
            {
                Properties prop = SignedObjectUtils.getDefaultSignedProperties();
                // The URL comes from the signed default properties, with the built-in default when
                // the key is missing.
                String entitlementServletURL = prop.getProperty(ENTITLEMENT_PROPERTY, DEFAULT_ENTITLEMENT_URL);
                // An optional override for the timeout, in milliseconds as the log line below
                // states.
                String s_timeout = System.getProperty("https.init.timeout");
                int timeout = WEBTIMEOUT;
                if (s_timeout != null && !StringUtils.isEmpty(s_timeout))
                {
                    // A non-numeric value here makes Integer.parseInt throw NumberFormatException,
                    // which this method does not catch.
                    timeout = Integer.parseInt(s_timeout);
                    LOG.debug(new StringBuffer().append("[Entitlement] EntitlementManager.webXMLQuery(): Setting HTTPS initialization to: ").append(s_timeout).append(" milliseconds.")
                            .toString());
                }
                // The query string is sent as the POST body.
                result = WebData.getString(entitlementServletURL, timeout, "POST", queryString, null, null);
            }
            return result;
        }

        /**
         * Returns the signed local file's content with an XML header added, or null when the file
         * is missing, unreadable or empty.
         */
        private String localXMLQuery()
        {
            String result = null;
            // The file is looked for in Installation.system_dir.
            File file = new File(Installation.system_dir, LOCAL_ENTITLEMENT_FILE);
            if (file.exists())
            {
                try
                {
                    FileInputStream is = new FileInputStream(file);
                    // SignedObjectUtils reads the signed content from the stream. An empty result
                    // is logged as an error.
                    String webString = SignedObjectUtils.getSignedString(is);
                    if (!StringUtils.isEmptyIgnoreWhitespace(webString))
                    {
                        // The header is added because parseXML rejects any text that does not
                        // start with an XML header.
                        result = new StringBuffer().append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n").append(webString).toString();
                    }
                    else
                    {
                        LOG.error("[Entitlement] EntitlementManager.localXMLQuery(): Cannot fetch the encrypted entitlement document");
                        try
                        {
                            is.close();
                        }
                        catch (IOException e)
                        {
                        } // ignore
                    }
                }
                catch (FileNotFoundException e)
                {
                    LOG.error(e);
                }
                // The file is deleted after every read attempt, whether or not its content was
                // usable, so it is used once.
                file.delete();
            }
            return result;
        }

        /**
         * Returns false for non-XML text, a wrong root element, a rejected license or a broadcast
         * failure, and true otherwise.
         */
        private boolean parseXML(String XMLString, String queryType) {
            try
            {
                //The query result might not be a valid XML document
                if (!StringUtils.startsWithXMLHeader(XMLString))
                    return false;

                // Only text that begins with an XML header gets this far, which rejects null
                // replies and error pages.
                Document doc = DOMUtils.getXMLDocumentFromText(XMLString);
                Element docElement = doc.getDocumentElement();
                // The root element must be ebns:entitlement, the same tag that QueryStringBuilder
                // sends.
                if (docElement == null || !docElement.getTagName().equals(ENTITLEMENT_TAG))
                {
                    LOG.error("[Entitlement] EntitlementManager.parseXML(): Entitlement Element to parse is null");
                    return false;
                }
                //Get metrics interval.
                NodeList metrics = docElement.getElementsByTagName(METRICS_TAG);
                // Only the first ebns:metrics element counts. Its interval is applied before the
                // rest of the reply is checked, so it stays even if parse later rejects the reply.
                if (metrics != null && metrics.getLength() != 0)
                {
                    Element metricsElement = (Element) metrics.item(0);
                    String intervalStr = metricsElement.getAttribute(METRICS_INTERVAL_ATTR);
                    if (!StringUtils.isEmptyIgnoreWhitespace(intervalStr))
                    {
                        // The value goes to setMetricsInterval without validation, which that
                        // method leaves to its callers.
                        int interval = Integer.parseInt(intervalStr);
                        EntitlementManager.instance.setMetricsInterval(interval);
                    }
                }
                // For primary replies that list no domain elements, this adds an element for each
                // known domain, or one for backupDomain when none are known, before parse reads
                // them.
                if (requestType.equals(PRIMARY_REQUEST))
                {
                    NodeList domains = docElement.getElementsByTagName(DOMAIN_TAG);

                    // Domains already present in the reply are kept unchanged.
                    if (domains == null || domains.getLength() == 0)
                    {
                        Set domainSets = EntitlementManager.instance.getDomains();
                        if (domainSets == null || domainSets.size() == 0)
                        {
                            // The domain is set in the "name" attribute, unlike the request XML,
                            // which puts domain names in element text.
                            Element domain = DOMUtils.createElement(doc, DOMAIN_TAG, null);
                            domain.setAttribute(VALUE_ATTR, backupDomain);
                            docElement.appendChild(domain);
                        }
                        else
                        {
                            // Adds one element for each domain returned by getDomains, in set
                            // order.
                            Iterator it = domainSets.iterator();
                            while (it.hasNext())
                            {
                                String name = (String) it.next();
                                Element domain = DOMUtils.createElement(doc, DOMAIN_TAG, null);
                                domain.setAttribute(VALUE_ATTR, name);
                                docElement.appendChild(domain);
                            }
                        }
                    }

                }
                // Parsing, saving, domain sync and broadcast run as one step under refreshMutex,
                // so no other loader sees half-updated state.
                synchronized (EntitlementManager.refreshMutex)
                {
                    // parse may throw InvalidDataException, which leaves the saved documents and
                    // peers untouched.
                    EntitlementManager.instance.parse(docElement, requestType, queryType);
                    if (requestType.equals(PRIMARY_REQUEST))
                    {
                        // Saved only after parse has swapped in the new data. syncDomain then
                        // rebuilds the domain map from that same data.
                        serializeEntitlement(EntitlementManager.instance.getEntitlementData());
                        EntitlementManager.instance.syncDomain();
                        // The broadcast comes last, after the data is saved and the domains
                        // synced. It reaches peers only if the license supports clustering.
                        EntitlementManager.instance.broadcastEvent();
                    }
                } // synchronized (refreshMutex)
            }
            catch (InvalidDataException e)
            {
                // A serial mismatch or other rejected data counts as a failed parse. For a web
                // reply, this clears the colo-contact flag.
                LOG.error(e);
                return false;
            }
            catch (BroadcasterException e)
            {
                LOG.error(e);
                return false;
            }
            // Reached only after parse, and for primaries after saving and broadcasting, have all
            // finished.
            return true;
        }

        /**
         * Saves the given license into this instance's license document, creating the document if
         * needed. A null license is ignored.
         */
        private void serializeLicense(License license)
        {
            if (license != null)
            {
                // Fetched with the create flag, unlike the read in run.
                MetaStoreDocument licenseDoc = EntitlementManager.instance.licenseFolder.getDocument(LICENSE_DOC, true);
                if (licenseDoc != null)
                {
                    // Writing a real License means the document can be read as one again, so the
                    // bad-contents marker is removed below.
                    licenseDoc.setContents(license);
                    licenseDoc.update();
                    // When a document has been explicitly serialized, assume that
                    // deserialization will succeed from now on and reset the property
                    licenseDoc.deleteProperty(LICENSE_DOC_BAD_CONTENTS);
                }
                else
                {
                    LOG.debug("[Entitlement] EntitlementManager.serializeLicense(): Could not retrieve/create the license metastore document");
                }
            }
        }

        /**
         * Saves the entitlement data to the shared entitlement document, which run uses for its
         * age check and other instances reload.
         */
        private void serializeEntitlement(EntitlementData entitlementData) {

            MetaStoreDocument entitlementDoc = EntitlementManager.instance.entitlementFolder.getDocument(ENTITLEMENT_DOC, true);
            if (entitlementDoc != null)
            {
                // Nothing is written while the license type is 0 or the data is null, so the last
                // saved data stays in place.
                if (EntitlementManager.instance.getLicenseType() != 0 && entitlementData != null)
                {
                    entitlementDoc.setContents(entitlementData);
                    entitlementDoc.update();

                }
            }
            else
            {
                LOG.debug("[Entitlement] EntitlementManager.serializeEntitlement(): Could not retrieve/create the entitlement metastore document");

            }

        }

    }
}
