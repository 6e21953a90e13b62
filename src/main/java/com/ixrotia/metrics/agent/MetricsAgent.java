/*
 * Runs one process-wide agent that owns a private JMX MBeanServer, holding a timer, a counter
 * monitor and a gauge monitor plus the usage and configuration MBeans, and loads or unloads that
 * server as the metrics switches change. The constructor first reads the mbean elements of
 * mbeans.xml into a name-keyed map, then subscribes to the availability-changed broadcast, and
 * then calls init(). init() loads or unloads under singletonMutex according to isMetricsEnabled(),
 * which combines the metrics.enabled property, the entitlement report interval and the
 * availability flag in system settings. setMetricsAvailability, a metricsInterval property change
 * and a received availability broadcast all lead back to init(). While the agent is unloaded,
 * getMBeanServer hands out a blank server and the report getters return -1 or null, and
 * displayContents renders the Session, Module and WebService MBeans as plain text or HTML.
 */
package com.ixrotia.metrics.agent;

import com.ixrotia.broadcaster.BroadcastEvent;
import com.ixrotia.broadcaster.BroadcastListener;
import com.ixrotia.broadcaster.Broadcaster;
import com.ixrotia.broadcaster.BroadcasterException;
import com.ixrotia.broadcaster.NoArgEvent;
import com.ixrotia.common.Installation;
import com.ixrotia.common.Props;
import com.ixrotia.common.StringUtils;
import com.ixrotia.common.internal.Counter;
import com.ixrotia.common.internal.DoubleMap;
import com.ixrotia.common.internal.TripleMap;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.entitlement.EntitlementManager;
import com.ixrotia.metrics.agent.mbeans.config.ClusterConfig;
import com.ixrotia.metrics.agent.mbeans.config.InstallationConfig;
import com.ixrotia.metrics.agent.mbeans.config.ServerConfig;
import com.ixrotia.metrics.agent.mbeans.config.TemplateConfig;
import com.ixrotia.metrics.agent.mbeans.config.UserGroupConfig;
import com.ixrotia.metrics.agent.mbeans.monitor.Module;
import com.ixrotia.metrics.agent.mbeans.monitor.Session;
import com.ixrotia.metrics.agent.mbeans.monitor.User;
import com.ixrotia.metrics.agent.mbeans.monitor.WebService;
import com.ixrotia.metrics.data.MetricsLogElement;
import com.ixrotia.services.ServiceManager;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.settings.SettingsManager;
import com.garderen.portal.log.LogWrapper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.JMException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.monitor.CounterMonitor;
import javax.management.monitor.GaugeMonitor;
import javax.management.timer.Timer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MetricsAgent implements  PropertyChangeListener, BroadcastListener {
    /**
     * Static fields initialise in textual order, so metricsAgentClass is still null here and
     * loadClass runs once and caches the result; the later declaration has no initializer, so it
     * does not reset the cached value.
     */
    private final static LogWrapper LOG = new LogWrapper(
            (MetricsAgent.metricsAgentClass == null) ?
            (MetricsAgent.metricsAgentClass = loadClass("com.ixrotia.metrics.agent.MetricsAgent")) : MetricsAgent.metricsAgentClass, "com.ixrotia.metrics.agent");

    /**
     * Assigned by the constructor itself as its first step, not only by getInstance, so code
     * reached during construction sees this object.
     */
    private static volatile MetricsAgent instance;
    private static volatile boolean instanceReady = false;
    /**
     * The two persistence values hold these defaults until load() replaces them from system
     * properties, and they keep their last values after an unload.
     */
    private int persistenceInterval = 5;
    private int persistenceThreshold = 100;
    /**
     * Serves as the loaded/unloaded flag: load() does nothing while it is non-null and unload()
     * does nothing while it is null, so repeated init() calls are harmless.
     */
    private MBeanServer server = null;
    /**
     * Handed out by getMBeanServer whenever metrics are disabled, so callers always get a server
     * object.
     */
    private BlankMBeanServer blank = new BlankMBeanServer();
    private DataPersister dataPersister = null;
    /**
     * Null whenever the agent is unloaded; the report getters test it and return -1 or null.
     */
    private MetricsSweeper sweeper;
    /**
     * Guards both singleton creation and init(), so a load and an unload never interleave.
     */
    private static Object singletonMutex = new Object();
    /**
     * Keyed by each element's name attribute; when two elements share a name, the later one
     * replaces the earlier.
     */
    private Map nodes = new HashMap();
    private static final String CUSTOM_MBEANS = "mbeans.xml";
    private static final String MBEAN_TAG = "mbean";
    private static final String MBEAN_NAME = "name";
    private static final String METRICS_ENABLED_PROP = "metrics.enabled";
    /**
     * Read once in the constructor from metrics.enabled; any value other than "true" in any case
     * turns metrics off for the agent's lifetime, and so does shutdown().
     */
    private boolean metrics_enabled=true;
    /**
     * System-settings key holding "true" or "false"; when it is absent, metrics count as
     * available.
     */
    private static final String METRICS_AVAILABLE_KEY = "com.ixrotia.metrics.availability";
    /**
     * Event type this agent both sends from setMetricsAvailability and listens for through
     * installListener.
     */
    private static final String METRICS_AVAILABILITY_CHANGED = "com.ixrotia.metrics.availability.changed";
    /**
     * Filled by the LOG initializer through loadClass.
     */
    static Class metricsAgentClass;

    private MetricsAgent() {
        // Set before load() can run. A nested getInstance() call from the same thread finds
        // instanceReady false, re-enters singletonMutex (Java monitors are reentrant), sees
        // instance non-null and returns this partly built agent instead of creating a second one.
        instance = this;
        // When doc is null, no custom nodes are recorded and getNodeForName returns null for every
        // name.
        Document doc = DOMUtils.getXMLDocumentFromFile(new File(Installation.properties_dir, CUSTOM_MBEANS));
        if (doc != null) {
            Element docElement = doc.getDocumentElement();
            NodeList reqlist = docElement.getElementsByTagName(MBEAN_TAG);
            if (reqlist != null && reqlist.getLength() != 0) {
                for (int i = 0; i < reqlist.getLength(); i++) {
                    Element req = (Element)reqlist.item(i);
                    nodes.put(req.getAttribute(MBEAN_NAME),req);
                }
            }
        }
        // Subscribes before the first init(), so an availability broadcast sent after this point
        // also reaches this agent.
        installListener();
        // Must run before init(), because isMetricsEnabled() reads this field; a missing property
        // yields the default "true".
        metrics_enabled = Boolean.valueOf(Props.getProperty(METRICS_ENABLED_PROP, "true")).booleanValue();
        // The first load or unload happens here, inside construction, while getInstance still
        // holds singletonMutex.
        init();
        //Add property listener for Metrics
        EntitlementManager manager = EntitlementManager.getInstance();
        // Registered after the first init(), so only later interval changes reach propertyChange
        // and trigger a new init().
        manager.addPropertyChangeListener("metricsInterval", this);
    }

    /**
     * Lazy creation under singletonMutex. instanceReady is set only once the agent is built, so
     * other threads wait for it; calls made by the constructor itself get the instance it sets.
     */
    public static MetricsAgent getInstance() {
        // Fast path without locking once construction has finished; before that, every caller goes
        // through the lock.
        if (!instanceReady) {
            synchronized (singletonMutex) {
                // Checked again under the lock so that only the first thread to get here
                // constructs the agent.
                if (instance == null) {
                    instance = new MetricsAgent();
                    // Raised only after the constructor returns, so threads that saw it false wait
                    // on the lock until the agent is fully built.
                    instanceReady = true;
                }
            }
        }
        return instance;
    }

    protected void init(){
        synchronized (singletonMutex) {
            // isMetricsEnabled() is evaluated inside the lock, so the decision and the load or
            // unload it leads to happen as one step.
            if(isMetricsEnabled()){
                load();
            }else{
                unload();
            }
        }
    }

    public void setMetricsAvailability(boolean avail){
        try {
            Settings systemSettings = SettingsManager.getInstance().getSystemSettings();
            String enableString = systemSettings.getSetting(METRICS_AVAILABLE_KEY);

            // Parsing follows Boolean: a missing setting counts as true, "TRUE" as true, and any
            // other text as false.
            boolean oldAvail = (enableString == null) ? true : (new Boolean(enableString)).booleanValue();
            // Nothing is written, reloaded or broadcast when the value does not change. For
            // example, with no stored setting and avail=false, oldAvail is true, so "false" is
            // saved and init() unloads.
            if(avail!=oldAvail){
                systemSettings.setSetting(METRICS_AVAILABLE_KEY, (new Boolean(avail)).toString());
                systemSettings.save();
                LOG.info("Business Metrics has been " + (avail?"Enabled":"Disabled"));
                // Runs after save(), so isMetricsEnabled() reads the new value.
                init();
                //broadcast change
                try {
                    // This agent also listens for this event type, so if the broadcaster delivers
                    // the event back to it, the second init() finds the server already in the
                    // target state.
                    getBroadcaster().send(new NoArgEvent(METRICS_AVAILABILITY_CHANGED));
                } catch (BroadcasterException e) {
                    LOG.error(e);
                }
            }

        } catch (SettingsException se) {
            LOG.error("MetricsAgent.setMetricsAvailability: couldn't get the system Settings. Can't set metrics availability!!", se);
        }
    }

    private void load() {
        echo("[agent].[MetricsAgent].load " +
            "MetricsAgent is being loaded.");

        // Already loaded: it keeps the existing server and its MBeans rather than building a
        // second set.
        if (server != null)
            return;

        // A fresh server on every load; unload() releases it and clears the field.
        server = MBeanServerFactory.createMBeanServer();

        // load metrics properties
        Props.load();
        // The interval and threshold are read from system properties after Props.load(); 5 and 100
        // are passed as the fallbacks to StringUtils.getInt.
        Properties props = System.getProperties();

        // persistence interval
        String interval = props.getProperty("metrics.log.timeinterval");
        persistenceInterval = StringUtils.getInt(interval, 5);
        echo("persistence interval: " + persistenceInterval);

        // persistence threshold
        persistenceThreshold = StringUtils.getInt(props.getProperty("metrics.log.threshold"), 100);
        echo("persistenceThreshold: " + persistenceThreshold);


        try {
            // Each MBean is registered in its own try block, so one failure is logged and the
            // remaining MBeans are still registered.
            Timer timer = new Timer();

            ObjectName timerName = new ObjectName("Metrics:" + "name=Timer");

            // Register the Timer in the MBeanServer
            ObjectInstance timerObjectInstance =
                server.registerMBean(timer, timerName);
            // The Timer MBean is started through the server once it is registered; unload later
            // unregisters it along with the other "Metrics:" beans.
            server.invoke(timerName, "start", null, null);

            echo("[agent].[MetricsAgent].load " +
                "Registered "
                + timerObjectInstance.getObjectName());
        }
        catch (JMException e) {
            LOG.error("[agent].[MetricsAgent].load " + e.getMessage(), e);
        }

        try {
            // The counter and gauge monitors are registered but not configured or started here.
            CounterMonitor counter = new CounterMonitor();
            // Create CounterMonitor MBean name
            ObjectName counterName = new ObjectName("Metrics:" + "name=Counter");

            // Register the CounterMonitor in the MBeanServer
            ObjectInstance counterObjectInstance =
                    server.registerMBean(counter, counterName);

            echo("[agent].[MetricsAgent].load " +
                "Registered "
                    + counterObjectInstance.getObjectName());
        }
        catch (JMException e) {
            LOG.error("[agent].[MetricsAgent].load " + e.getMessage(), e);
        }

        try {
            GaugeMonitor gauge = new GaugeMonitor();
            // Create GaugeMonitor MBean name
            ObjectName gaugeName = new ObjectName("Metrics:" + "name=Gauge");

            // Register the GaugeMonitor in the MBeanServer
            ObjectInstance gaugeObjectInstance =
                    server.registerMBean(gauge, gaugeName);

            echo("[agent].[MetricsAgent].load " +
                "Registered "
                    + gaugeObjectInstance.getObjectName());
        }
        catch (JMException e) {
            LOG.error("[agent].[MetricsAgent].load " + e.getMessage(), e);
        }

        try {
            // Usage MBeans go under the MetricsUsage domain and configuration MBeans under
            // MetricsConfig. unload() finds them by these domains, and displayContents looks up
            // Session, Module and WebService by these exact names.
            Module module = new Module();

            ObjectName objName = new ObjectName("MetricsUsage:" + "name=Module");

            // Register the Module in the MBeanServer
            ObjectInstance objInstance =
                server.registerMBean(module, objName);

            echo("[agent].[MetricsAgent].load " +
                "Registered "
                    + objInstance.getObjectName());
        }
        catch (JMException e) {
            LOG.error("[agent].[MetricsAgent].load " + e.getMessage(), e);
        }

        try {
            WebService webService = new WebService();

            ObjectName objName = new ObjectName("MetricsUsage:" + "name=WebService");

            // Register the WebService in the MBeanServer
            ObjectInstance objInstance =
                server.registerMBean(webService, objName);

            echo("[agent].[MetricsAgent].load " +
                "Registered "
                    + objInstance.getObjectName());
        }
        catch (JMException e) {
            LOG.error("[agent].[MetricsAgent].load " + e.getMessage(), e);
        }

        try {
            User user = new User();

            ObjectName objName = new ObjectName("MetricsUsage:" + "name=User");

            // Register the User in the MBeanServer
            ObjectInstance objInstance =
                server.registerMBean(user, objName);

            echo("[agent].[MetricsAgent].load " +
                "Registered "
                    + objInstance.getObjectName());
        }
        catch (JMException e) {
            LOG.error("[agent].[MetricsAgent].load " + e.getMessage(), e);
        }

        try {
            Session session = new Session();

            ObjectName objName = new ObjectName("MetricsUsage:" + "name=Session");

            // Register the Session in the MBeanServer
            ObjectInstance objInstance =
                server.registerMBean(session, objName);

            echo("[agent].[MetricsAgent].load " +
                "Registered "
                    + objInstance.getObjectName());
        }
        catch (JMException e) {
            LOG.error("[agent].[MetricsAgent].load " + e.getMessage(), e);
        }

        try {
            ClusterConfig cluster = new ClusterConfig();

            ObjectName objName = new ObjectName("MetricsConfig:" + "name=Cluster");

            // Register the Cluster in the MBeanServer
            ObjectInstance objInstance =
                server.registerMBean(cluster, objName);

            echo("[agent].[MetricsAgent].load " +
                "Registered "
                    + objInstance.getObjectName());
        }
        catch (JMException e) {
            LOG.error("[agent].[MetricsAgent].load " + e.getMessage(), e);
        }

        try {
            InstallationConfig installation = new InstallationConfig();

            ObjectName objName = new ObjectName("MetricsConfig:" + "name=Installation");

            // Register the Installation in the MBeanServer
            ObjectInstance objInstance =
                server.registerMBean(installation, objName);

            echo("[agent].[MetricsAgent].load " +
                "Registered "
                    + objInstance.getObjectName());
        }
        catch (JMException e) {
            LOG.error("[agent].[MetricsAgent].load " + e.getMessage(), e);
        }

        try {
            ServerConfig serverB = new ServerConfig();

            ObjectName objName = new ObjectName("MetricsConfig:" + "name=Server");

            // Register the Server in the MBeanServer
            ObjectInstance objInstance =
                server.registerMBean(serverB, objName);

            echo("[agent].[MetricsAgent].load " +
                "Registered "
                    + objInstance.getObjectName());
        }
        catch (JMException e) {
            LOG.error("[agent].[MetricsAgent].load " + e.getMessage(), e);
        }

        try {
            TemplateConfig template = new TemplateConfig();

            ObjectName objName = new ObjectName("MetricsConfig:" + "name=Template");

            // Register the Template in the MBeanServer
            ObjectInstance objInstance =
                server.registerMBean(template, objName);

            echo("[agent].[MetricsAgent].load " +
                "Registered "
                    + objInstance.getObjectName());
        }
        catch (JMException e) {
            LOG.error("[agent].[MetricsAgent].load " + e.getMessage(), e);
        }

        try {
            UserGroupConfig userGroup = new UserGroupConfig();

            ObjectName objName = new ObjectName("MetricsConfig:" + "name=UserGroup");

            // Register the UserGroup in the MBeanServer
            ObjectInstance objInstance =
                server.registerMBean(userGroup, objName);

            echo("[agent].[MetricsAgent].load " +
                "Registered "
                    + objInstance.getObjectName());
        }
        catch (JMException e) {
            LOG.error("[agent].[MetricsAgent].load " + e.getMessage(), e);
        }

        // Created after all registrations, even when some of them failed; unload() drops both
        // objects again.
        sweeper = new MetricsSweeper();
        dataPersister = new DataPersister();
    }

    private void unload() {
        echo("[agent].[MetricsAgent].unload " +
            "MetricsAgent is being unloaded");

        // Nothing was loaded, or the server was already released.
        if (server == null)
            return;

        try {
            // Collects every name in the four domains; the "Custom" domain is unloaded too,
            // although load() registers nothing under it.
            Set mbeans = server.queryNames(new ObjectName("MetricsUsage:*"), null);
            Set tempBeans = server.queryNames(new ObjectName("MetricsConfig:*"), null);
            mbeans.addAll(tempBeans);
            tempBeans = server.queryNames(new ObjectName("Metrics:*"), null);
            mbeans.addAll(tempBeans);
            tempBeans = server.queryNames(new ObjectName("Custom:*"), null);
            mbeans.addAll(tempBeans);
            Iterator it = mbeans.iterator();
            ObjectName objname;

            while (it.hasNext()) {
                objname = (ObjectName)it.next();

                echo("[agent].[MetricsAgent].unload " +
                    "Unregistering "+objname.getCanonicalName());

                // A JMException from any unregistration ends the loop and reaches the catch, so
                // server, sweeper and dataPersister stay set and a later unload() tries again.
                server.unregisterMBean(objname);
            }

            // Drops the factory's reference to this server, so the next load() builds an unrelated
            // new one.
            MBeanServerFactory.releaseMBeanServer(server);

            server = null;
            sweeper = null;
            dataPersister = null;
        }
        catch (JMException e) {
            LOG.error("[agent].[MetricsAgent].unload " + e.getMessage(), e);
        }
    }

    /**
     * Turns metrics off and unloads the agent, if one was made, so that the thread of its Timer
     * MBean ends and later callers get the blank server; ServiceLifecycleManager calls it when the
     * system shuts down.
     */
    public static void shutdown() {
        if (instance != null) {
            // Cleared before unloading, so any later init() from an interval change or a broadcast
            // sees isMetricsEnabled() false and keeps the agent unloaded.
            instance.metrics_enabled = false;
            instance.unload();
        }
    }

    public Node getNodeForName(String name) {
        // Returns null for unknown names and when mbeans.xml was missing or had no mbean elements.
        return (Node)nodes.get(name);
    }

    /**
     * Get the MBeanServer.
     */
    public MBeanServer getMBeanServer() {
        // isMetricsEnabled() is evaluated on every call, so each call may read system settings.
        if(isMetricsEnabled()){
            return server;
        }
        return blank;
    }

    /**
     * Get the id for the current report.
     */
    public int getReportId() {
        // -1 signals that no report exists because the agent is unloaded.
        if (sweeper == null)
            return -1;

        return sweeper.getReportId();
    }

    /**
     * Get the start date for the current report.
     */
    public Date getReportStartDate() {
        // Null while unloaded, like getReportDate.
        if (sweeper == null)
            return null;

        return sweeper.getStartTime();
    }

    /**
     * Get the date the report will (roughly) be closed.
     */
    public Date getReportDate() {
        if (sweeper == null)
            return null;

        return sweeper.getCloseTime();
    }

    /**
     * Get the report interval.
     */
    public int getReportInterval() {
        // Read from EntitlementManager on each call rather than cached; a negative value disables
        // metrics in isMetricsEnabled().
        return EntitlementManager.getInstance().getMetricsInterval();
    }

    public int getPersistenceThreshold() {
        // Values from the last load(); they are the field defaults if load() never ran.
        return persistenceThreshold;
    }

    public int getPersistenceInterval() {
        return persistenceInterval;
    }

    protected DataPersister getDataPersister() {
        // Null while the agent is unloaded, so callers must check for null.
        return dataPersister;
    }

    public boolean isMetricsEnabledByVignette(){
        // Requires a strictly positive interval, whereas isMetricsEnabled() only rejects negative
        // ones: an interval of 0 gives false here but can still leave isMetricsEnabled() true.
        return (getReportInterval()>0);
    }

    public boolean isMetricsEnabled(){
        // Checks in order: metrics_enabled false gives false, a negative interval gives false, and
        // otherwise the stored availability flag decides. If the settings cannot be read, enable
        // stays true.
        boolean enable = true;
        if (metrics_enabled){
            if(getReportInterval()<0){
                enable = false;
            }else{
                try {
                    Settings systemSettings = SettingsManager.getInstance().getSystemSettings();
                    String enableString = systemSettings.getSetting(METRICS_AVAILABLE_KEY);

                    // Example: with metrics.enabled=true, an interval of 0 and the setting
                    // "false", the result is false; if the setting is absent, it is true.
                    enable = (enableString == null) ? true : (new Boolean(enableString)).booleanValue();
                } catch (SettingsException se) {
                    LOG.error("MetricsAgent.setMetricsAvailability: couldn't get the system Settings. Can't set metrics availability!!", se);
                }
            }
        }else {
            enable=false;
        }
        return enable;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        echo("\tMetrics Interval has been changed");
        // Registered only for "metricsInterval", so an interval turning negative unloads the agent
        // and one turning non-negative may reload it.
        init();
    }

    private void echo(String msg) {
        // All load and unload tracing goes to debug level.
        LOG.debug(msg);
    }




    private synchronized void installListener(){
        try {
            // The broadcaster is looked up when this runs, and a BroadcasterException is logged
            // without being rethrown, so the constructor carries on without the subscription.
            Broadcaster b = getBroadcaster();
            b.addListener(METRICS_AVAILABILITY_CHANGED, this);
        } catch (BroadcasterException e) {
            LOG.error("[monitor].[SessionManager].installListener " + e.getMessage(), e);
        }
    }

    private Broadcaster getBroadcaster() throws BroadcasterException {
            // Looked up on each call; when there is no default service, a BroadcasterException is
            // thrown instead of returning null.
            ServiceManager s = ServiceManager.getServiceManager("broadcaster");
            Broadcaster b = (Broadcaster) s.getDefaultService();
            if (b != null)
                return b;
        throw new BroadcasterException("can't get broadcaster service");
    }





    public void broadcastReceived(BroadcastEvent ev){
        LOG.debug("Received event " + ev.getEventType());
        // Events of other types are only logged; this one reloads or unloads through init().
        if (METRICS_AVAILABILITY_CHANGED.equals(ev.getEventType()))
            init();
    }

    public String displayContents(){
        // Any value other than "HTML" produces plain text with newlines.
        return (displayContents("NORMAL"));
    }

    public String displayContents(String displayType){
        String carriageReturn = null;
        String space = null;
        // Appending to a StringBuffer turns a null displayType into the text "null", so a null
        // argument gives plain text instead of a NullPointerException.
        String type = new StringBuffer().append("").append(displayType).toString();
        // Only the exact, case-sensitive "HTML" selects <BR> line breaks and &nbsp; spaces.
        if (type.equals("HTML")){
            carriageReturn = "\n<BR>";
            space = "&nbsp;";
        }else{
            carriageReturn = "\n";
            space = " ";
        }

        StringBuffer sb = new StringBuffer();
        ObjectName objName = null;
        MBeanInfo info = null;
        // Uses a local copy of the field, so the field being nulled by a concurrent unload() does
        // not change the server used during rendering; when unloaded, an empty string is returned.
        MBeanServer server = this.server;
        if (server == null)
            return sb.toString();

        // Sessions
        try {
            // If the MBeanInfo lookup fails, only the header is skipped; the attribute reads below
            // still use the same objName, and their JMException ends that section.
            objName = new ObjectName("MetricsUsage:" + "name=Session");
            info =server.getMBeanInfo(objName);
        } catch (JMException e) {
            info = null;
            e.printStackTrace();
        }
        if (info != null) {
            sb.append(new StringBuffer().append("CLASSNAME: ").append(info.getClassName()).append(carriageReturn).toString());
            sb.append(new StringBuffer().append("DESCRIPTION: ").append(info.getDescription()).append(carriageReturn).toString());
        }
        try {
            sb.append(new StringBuffer().append("Report Id: ").append(getReportId()).append(carriageReturn).toString());
            // Each attribute is read by name from the Session MBean; a JMException skips the rest
            // of the Session section, but the Module and WebService sections still run.
            sb.append(new StringBuffer().append("Concurrent Session: ").append(server.getAttribute(objName, "ConcurrentUsers")).append(carriageReturn).toString());
            sb.append(new StringBuffer().append("Max concurrent sessions: ").append(server.getAttribute(objName, "MaxConcurrentUsers")).append(carriageReturn).toString());
            sb.append(new StringBuffer().append("Min concurrent sessions: ").append(server.getAttribute(objName, "MinConcurrentUsers")).append(carriageReturn).toString());
            sb.append(new StringBuffer().append("Front Page Views: ").append(server.getAttribute(objName, "FrontPageViews")).append(carriageReturn).toString());
            sb.append(new StringBuffer().append("Total Page Views: ").append(server.getAttribute(objName, "TotalPageViews")).append(carriageReturn).toString());
            sb.append(new StringBuffer().append("Servlet Engine: ").append(server.getAttribute(objName, "ServletEngine")).append(carriageReturn).toString());

            Map frontPageViewsMap = (Map) server.getAttribute(objName, "FrontPageViewsByDomain");
            // Locks the returned map while iterating over it, so the listing is coordinated with
            // any code that locks the same map object.
            synchronized(frontPageViewsMap){
                for(Iterator it = frontPageViewsMap.keySet().iterator(); it.hasNext(); ) {
                    String domain = (String) it.next();
                    Counter counter = (Counter)frontPageViewsMap.get(domain);;
                    sb.append(new StringBuffer().append(space).append("Domain: ").append(domain).append(" | Front page Views: ").append(counter.getCount()).append(carriageReturn).toString());
                }
            }
            sb.append(carriageReturn);
            Map totalPageViewsMap = (Map) server.getAttribute(objName, "TotalPageViewsByDomain");
            synchronized(totalPageViewsMap){
                for(Iterator it = totalPageViewsMap.keySet().iterator(); it.hasNext(); ) {
                    String domain = (String) it.next();
                    Counter counter = (Counter)totalPageViewsMap.get(domain);;
                    sb.append(new StringBuffer().append(space).append("Domain: ").append(domain).append(" | Total page Views: ").append(counter.getCount()).append(carriageReturn).toString());
                }
            }
            sb.append(carriageReturn);
            List metricsLogElements = (List) server.getAttribute(objName, "UsageMetricsLogElements");
            for(Iterator it = metricsLogElements.iterator(); it.hasNext(); ) {
                MetricsLogElement element = (MetricsLogElement)it.next();
                sb.append(new StringBuffer().append(space).append("Name space: ").append(element.getNameSpace()).append(carriageReturn).toString());
                AttributeList attribList = element.getKeys();
                Attribute attrib;
                // The update clause appends the Key Value line after each body run, so every key
                // yields a Key Name line followed by its Key Value line; for example, a key
                // ("a","1") prints "Key Name: a" and then "Key Value: 1".
                for(Iterator it2 = attribList.iterator(); it2.hasNext(); sb.append(new StringBuffer().append(space).append(space).append("Key Value: ").append((String)attrib.getValue()).append(carriageReturn).toString())) {
                    attrib = (Attribute)it2.next();
                    sb.append(new StringBuffer().append(space).append(space).append("Key Name: ").append(attrib.getName()).append(carriageReturn).toString());
                }

                sb.append(new StringBuffer().append(space).append(space).append("Attribute Type: ").append(element.getAttributeType()).append(carriageReturn).toString());
                sb.append(new StringBuffer().append(space).append(space).append("Attribute Name: ").append(element.getAttributeName()).append(carriageReturn).toString());
                sb.append(new StringBuffer().append(space).append(space).append("Attribute Value: ").append(element.getAttribute()).append(carriageReturn).toString());
            }
        }catch (JMException e){
            e.printStackTrace();
        }


        // MODULES
        try {
            objName = new ObjectName("MetricsUsage:" + "name=Module");
            info =server.getMBeanInfo(objName);
        } catch (JMException e) {
            info = null;
            e.printStackTrace();
        }
        if (info != null) {
            sb.append(new StringBuffer().append("CLASSNAME: ").append(info.getClassName()).append(carriageReturn).toString());
            sb.append(new StringBuffer().append("DESCRIPTION: ").append(info.getDescription()).append(carriageReturn).toString());
        }

        try {
            // Three levels: the TripleMap gives a DoubleMap per domain, which gives a Map per
            // name, which maps each descriptor to a Counter, and each Counter becomes one output
            // line.
            TripleMap moduleUsage = (TripleMap)   server.getAttribute(objName, "ModuleUsages");
            synchronized(moduleUsage){
                DoubleMap doublemap;
                Map map;
                Counter counter;
                for(Iterator it = moduleUsage.keySet().iterator(); it.hasNext(); ) {
                    String domain = (String) it.next();
                    doublemap = moduleUsage.get(domain);
                    for(Iterator it2 = doublemap.keySet().iterator(); it2.hasNext(); ) {
                        String name = (String) it2.next();
                        map = doublemap.get(name);
                        for(Iterator it3 = map.keySet().iterator(); it3.hasNext(); ) {
                            String descriptor = (String) it3.next();
                            counter = (Counter)map.get(descriptor);
                            sb.append(new StringBuffer().append(space).append("Domain: ").append(domain).append(" | name:  ").append(name).append(" | descriptor: ").append(descriptor).append(" | Views: ").append(counter.getCount()).append(carriageReturn).toString());
                        }
                    }
                }
            }
            sb.append(carriageReturn);

            // Two line breaks separate the module counters from the log elements, as in the other
            // sections.
            sb.append(carriageReturn);
            List metricsLogElements = (List) server.getAttribute(objName, "UsageMetricsLogElements");
            for(Iterator it = metricsLogElements.iterator(); it.hasNext(); ) {
                MetricsLogElement element = (MetricsLogElement)it.next();
                sb.append(new StringBuffer().append(space).append("Name space: ").append(element.getNameSpace()).append(carriageReturn).toString());
                AttributeList attribList = element.getKeys();
                Attribute attrib;
                for(Iterator it2 = attribList.iterator(); it2.hasNext(); sb.append(new StringBuffer().append(space).append(space).append("Key Value: ").append((String)attrib.getValue()).append(carriageReturn).toString())) {
                    attrib = (Attribute)it2.next();
                    sb.append(new StringBuffer().append(space).append(space).append("Key Name: ").append(attrib.getName()).append(carriageReturn).toString());
                }

                sb.append(new StringBuffer().append(space).append(space).append("Attribute Type: ").append(element.getAttributeType()).append(carriageReturn).toString());
                sb.append(new StringBuffer().append(space).append(space).append("Attribute Name: ").append(element.getAttributeName()).append(carriageReturn).toString());
                sb.append(new StringBuffer().append(space).append(space).append("Attribute Value: ").append(element.getAttribute()).append(carriageReturn).toString());
            }
        }catch (JMException e){
            e.printStackTrace();
        }

        // WEBSERVICES
        try {
            objName = new ObjectName("MetricsUsage:" + "name=WebService");
            info =server.getMBeanInfo(objName);
        } catch (JMException e) {
            info = null;
            e.printStackTrace();
        }
        if (info != null) {
            sb.append(new StringBuffer().append("CLASSNAME: ").append(info.getClassName()).append(carriageReturn).toString());
            sb.append(new StringBuffer().append("DESCRIPTION: ").append(info.getDescription()).append(carriageReturn).toString());
        }

        try {
            // Same nesting as the module usages, keyed by domain, then service, then level.
            TripleMap serviceUsage = (TripleMap)    server.getAttribute(objName, "WebServiceUsages");
            synchronized(serviceUsage){
                DoubleMap doublemap;
                Map map;
                Counter counter;
                for(Iterator it = serviceUsage.keySet().iterator(); it.hasNext(); ) {
                    String domain = (String) it.next();
                    doublemap = serviceUsage.get(domain);
                    for(Iterator it2 = doublemap.keySet().iterator(); it2.hasNext(); ) {
                        String service = (String) it2.next();
                        map = doublemap.get(service);
                        for(Iterator it3 = map.keySet().iterator(); it3.hasNext(); ) {
                            String level = (String) it3.next();
                            counter = (Counter)map.get(level);
                            sb.append(new StringBuffer().append(space).append("Domain: ").append(domain).append(" | service:  ").append(service).append(" | level: ").append(level).append(" | Views: ").append(counter.getCount()).append(carriageReturn).toString());
                        }
                    }
                }
            }

            sb.append(carriageReturn);
            sb.append(carriageReturn);
            List metricsLogElements = (List) server.getAttribute(objName, "UsageMetricsLogElements");
            for(Iterator it = metricsLogElements.iterator(); it.hasNext(); ) {
                MetricsLogElement element = (MetricsLogElement)it.next();
                sb.append(new StringBuffer().append(space).append("Name space: ").append(element.getNameSpace()).append(carriageReturn).toString());
                AttributeList attribList = element.getKeys();
                Attribute attrib;
                for(Iterator it2 = attribList.iterator(); it2.hasNext(); sb.append(new StringBuffer().append(space).append(space).append("Key Value: ").append((String)attrib.getValue()).append(carriageReturn).toString())) {
                    attrib = (Attribute)it2.next();
                    sb.append(new StringBuffer().append(space).append(space).append("Key Name: ").append(attrib.getName()).append(carriageReturn).toString());
                }

                sb.append(new StringBuffer().append(space).append(space).append("Attribute Type: ").append(element.getAttributeType()).append(carriageReturn).toString());
                sb.append(new StringBuffer().append(space).append(space).append("Attribute Name: ").append(element.getAttributeName()).append(carriageReturn).toString());
                sb.append(new StringBuffer().append(space).append(space).append("Attribute Value: ").append(element.getAttribute()).append(carriageReturn).toString());
            }
        }catch (JMException e){
            e.printStackTrace();
        }
       
        return sb.toString();
    }

     static Class loadClass(String className) {
        try {
            // Turns ClassNotFoundException into NoClassDefFoundError, so a failure while the LOG
            // field is being initialised surfaces as an error rather than a checked exception.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
