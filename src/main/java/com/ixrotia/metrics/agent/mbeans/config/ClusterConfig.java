/*
 * Gathers cluster-wide metrics and exposes them both as MBean attribute getters and as a list of
 * metric log elements under one namespace. The constructor reads the fixed facts once: the
 * database name and version from the default connection pool, the authenticator IDs, and a cluster
 * tag kept in the metastore's metrics folder. It then calls reload. reload pulls the changeable
 * counts from the metrics database, the local session counters and the user, group, page and site
 * managers into fields. getAllMetricsLogElements reloads and then turns each field that holds a
 * usable value into one element, named by the ATTRIBUTES entry at a fixed index.
 */
package com.ixrotia.metrics.agent.mbeans.config;

import com.ixrotia.authentication.AuthenticationManager;
import com.ixrotia.authentication.Authenticator;
import com.ixrotia.common.Installation;
import com.ixrotia.entity.EntityManagementException;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.metrics.MetricsLogSignature;
import com.ixrotia.metrics.agent.MetricsAgent;
import com.ixrotia.metrics.agent.MetricsDBAgent;
import com.ixrotia.metrics.agent.mbeans.monitor.SessionManager;
import com.ixrotia.metrics.data.DateMetricsLogElement;
import com.ixrotia.metrics.data.MetricsLogElement;
import com.ixrotia.metrics.data.OverwrittenIntMetricsLogElement;
import com.ixrotia.metrics.data.StringMetricsLogElement;
import com.ixrotia.page.PageManager;
import com.ixrotia.site.SiteException;
import com.ixrotia.site.SiteManager;
import com.ixrotia.user.UserGroupManager;
import com.ixrotia.user.UserManager;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.management.Attribute;
import javax.management.AttributeList;

/**
 * Most getters return the values stored by the last reload without refreshing them. getReportDate,
 * getReportInterval and getUniqueUsers instead query their agent on every call.
 */
public class ClusterConfig implements ClusterConfigMBean {

	private static final LogWrapper LOG = new LogWrapper(ClusterConfig.class, "com.ixrotia.metrics.agent.mbeans.config");

	private static final String NAMESPACE = "com.ixrotia.metrics.cluster";

	/**
	 * Order matters here: getAllMetricsLogElements picks names by index, so index 0 is ClusterTag
	 * and 16 is UserGroups. Inserting or reordering entries shifts every emitted name. The same
	 * array also forms the signature in getMetricsLogSignatures.
	 */
	private static final String[] ATTRIBUTES = { "ClusterTag", "ReportDate", "ReportInterval", "DB", "DBVersion", "Authenticator", "RegisteredUsers", "UniqueUsers", "Pages", "Sites", "ParentGroups", "ChildGroups", "MaxConcurrentUsers", "MinConcurrentUsers", "FrontPageViews", "TotalPageViews", "UserGroups" };
	
	/**
	 * This system property is read on every reload. Boolean.valueOf yields true only for the text
	 * "true", ignoring case, so an absent or any other value keeps user and group counting on.
	 */
	private static final String METRICS_DISABLE_USERCOUNT = "metrics.disable.usercount";

	private static final String METRICS_FOLDER = "metrics/";
	private static final String CLUSTER_TAG = "clustertag";

	private MetaStoreFolder metricsFolder = null;

	private String clusterTag = null;
	private String dB = null;
	private String dBVersion = null;
	private String authenticator = null;

	/**
	 * The counts start at 0 and keep their last value when a manager call throws, because the
	 * catch blocks only log. registeredUsers and usergroups also keep their last value while
	 * counting is disabled.
	 */
	private int registeredUsers = 0;
	private int uniqueUsers = -1;
	private int pages = 0;
	private int sites = 0;
	private int usergroups = 0;
	private int concurrentUsers = 0;
	private int maxConcurrentUsers = 0;
	private int minConcurrentUsers = 0;
	private int frontPageViews = 0;
	private int totalPageViews = 0;
	private boolean metricsDisableUserCount = false;

	public ClusterConfig() {

		// init static properties
		initDBAttributes();
		initAuthenticator();

		MetaStore store = MetaStore.getDefaultMetaStore();
		MetaStoreFolder systemFolder = store.getSystemFolder();
		metricsFolder = systemFolder.getFolder(METRICS_FOLDER, true);
		clusterTag = metricsFolder.getProperty(CLUSTER_TAG);
		// A tag is created only when the stored one is null or blank. The installation serial
		// number is then used and saved, so later instances reading the same store reuse it.
		if (StringUtils.isEmptyIgnoreWhitespace(clusterTag)) {
			clusterTag = Installation.getSerialNumber();
			metricsFolder.setProperty(CLUSTER_TAG, clusterTag);
		}
		// Fills the changeable fields so the getters return loaded values right after
		// construction.
		reload();

	}

	/**
	 * Finds name and version of DB
	 */
	private void initDBAttributes() {
		ConnectionPool connectionPool = null;
		Connection connection = null;
		try {
			// If a TimeoutException or SQLException is thrown, dB and dBVersion stay null and are
			// later left out of the element list.
			connectionPool = ConnectionPoolManager.getDefaultPool();
			connection = connectionPool.getConnection();
			DatabaseMetaData metadata = connection.getMetaData();
			dB = metadata.getDatabaseProductName();
			dBVersion = metadata.getDatabaseProductVersion();
		} catch (TimeoutException e) {
			LOG.error("[config].[ClusterConfig].initDBAttributes " + e.getMessage(), e);
		} catch (SQLException e) {
			LOG.error("[config].[ClusterConfig].initDBAttributes " + e.getMessage(), e);
		} finally {
			// Returns the connection to the pool whenever one was obtained, even if reading the
			// metadata threw.
			if (connection != null)
				connectionPool.returnConnection(connection);
		}
	}

	/**
	 * Finds list of authentication methods used
	 */
	private void initAuthenticator() {
		String authMethod = null;
		// Joins the authenticator IDs in iteration order with ", ". For example, IDs "ldap" then
		// "db" give "ldap, db". With no authenticators the field stays null. A blank first ID is
		// replaced by the next one, because the emptiness test sees no text yet.
		for (Iterator it = AuthenticationManager.getDefaultAuthenticationManager().getAuthenticators()
		    .iterator(); it.hasNext();) {
			Authenticator auth = (Authenticator) it.next();
			String type = auth.getID();
			if (StringUtils.isEmptyIgnoreWhitespace(authMethod)) {
				authMethod = type;
			} else {
				authMethod = authMethod + ", " + type;
			}
		}
		authenticator = authMethod;
	}

	/**
	 * reloads the changeable attributes
	 */
	private void reload() {

		// sum of concurrent users on the cluster
		concurrentUsers = MetricsDBAgent.getConcurrentSum("com.ixrotia.metrics.server", "ConcurrentUsers");

		// sum of max concurrent users on the cluster
		maxConcurrentUsers = MetricsDBAgent.getConcurrentSum("com.ixrotia.metrics.server", "MaxConcurrentUsers");

		// sum of min concurrent users on the cluster
		minConcurrentUsers = MetricsDBAgent.getConcurrentSum("com.ixrotia.metrics.server", "MinConcurrentUsers");

		// sum of front page views on the cluster
		frontPageViews = MetricsDBAgent.getSum("com.ixrotia.metrics.domain", "FrontPageViews") +
			// plus views counted locally by the SessionManager
			SessionManager.getInstance().getFrontPageViews();

		// sum of total page views on the cluster
		totalPageViews = MetricsDBAgent.getSum("com.ixrotia.metrics.domain", "TotalPageViews") +
			// plus views counted locally by the SessionManager
			SessionManager.getInstance().getTotalPageViews();

		// unique users on the cluster
		uniqueUsers = MetricsDBAgent.getUniqueUsers();

		// optionally skip direct calls to the user repository
		metricsDisableUserCount = Boolean.valueOf(System.getProperty(METRICS_DISABLE_USERCOUNT)).booleanValue();
		// When the property is "true", both counts keep their previous values, which are 0 on the
		// first load. They are still emitted because 0 passes the >= 0 test.
		if (!metricsDisableUserCount) {
			// groups
			try {
				usergroups = UserGroupManager.getInstance().getNumUserGroups();
			} catch (EntityManagementException e) {
				LOG.error("[config].[ClusterConfig].reload " + e.getMessage(), e);
			}

			// users
			try {
				registeredUsers = UserManager.getInstance().getNumUsers();
			} catch (EntityManagementException e) {
				LOG.error("[config].[ClusterConfig].reload " + e.getMessage(), e);
			}
		} else {
			LOG.info("[config].[ClusterConfig].reload bypassing getNumUserGroups and getNumUsers."
			    + "Set " + METRICS_DISABLE_USERCOUNT + " property to false in properties.txt to count Users and Groups for metrics.");
		}

		// pages
		pages = PageManager.getInstance().getNumPages();

		// sites
		try {
			// On SiteException, sites keeps its previous value and the error is only logged.
			sites = SiteManager.getInstance().numberOfSites();
		} catch (SiteException ex) {
			LOG.error("[config].[ClusterConfig].reload " + ex.getMessage(), ex);
		}
	}

	/**
	 * @see com.ixrotia.metrics.agent.mbeans.MetricsTracker#getAllMetricsLogElements()
	 */
	public List getAllMetricsLogElements() {
		// Refreshes every changeable field first, so the elements reflect current counts rather
		// than those from construction.
		reload();

		List elements = new ArrayList();
		com.ixrotia.metrics.data.MetricsLogElement element = null;

		// An element is added only when its value is present. That means non-null for strings and
		// dates, and zero or more for ints; for example, a uniqueUsers of -1 would be skipped.
		if (clusterTag != null) {
			element = createStringMetricsLogElement(ATTRIBUTES[0], clusterTag);
			elements.add(element);
		}

		Date reportDate = getReportDate();
		if (reportDate != null) {
			element = createDateMetricsLogElement(ATTRIBUTES[1], reportDate);
			elements.add(element);
		}

		if (getReportInterval() != null) {
			int reportInterval = getReportInterval().intValue();
			element = createIntMetricsLogElement(ATTRIBUTES[2], reportInterval);
			elements.add(element);
		}

		if (dB != null) {
			element = createStringMetricsLogElement(ATTRIBUTES[3], dB);
			elements.add(element);
		}

		if (dBVersion != null) {
			element = createStringMetricsLogElement(ATTRIBUTES[4], dBVersion);
			elements.add(element);
		}

		if (authenticator != null) {
			element = createStringMetricsLogElement(ATTRIBUTES[5], authenticator);
			elements.add(element);
		}

		if (registeredUsers >= 0) {
			element = createIntMetricsLogElement(ATTRIBUTES[6], registeredUsers);
			elements.add(element);
		}

		if (uniqueUsers >= 0) {
			element = createIntMetricsLogElement(ATTRIBUTES[7], uniqueUsers);
			elements.add(element);
		}

		if (pages >= 0) {
			element = createIntMetricsLogElement(ATTRIBUTES[8], pages);
			elements.add(element);
		}

		if (sites >= 0) {
			element = createIntMetricsLogElement(ATTRIBUTES[9], sites);
			elements.add(element);
		}

		// getParentGroups and getChildGroups always return -1, so ParentGroups and ChildGroups
		// fail this test and are not emitted, though they remain in the signature.
		if (getParentGroups().intValue() >= 0) {
			element = createIntMetricsLogElement(ATTRIBUTES[10], getParentGroups().intValue());
			elements.add(element);
		}

		if (getChildGroups().intValue() >= 0) {
			element = createIntMetricsLogElement(ATTRIBUTES[11], getChildGroups().intValue());
			elements.add(element);
		}

		if (maxConcurrentUsers >= 0) {
			element = createIntMetricsLogElement(ATTRIBUTES[12], maxConcurrentUsers);
			elements.add(element);
		}

		if (minConcurrentUsers >= 0) {
			element = createIntMetricsLogElement(ATTRIBUTES[13], minConcurrentUsers);
			elements.add(element);
		}

		if (frontPageViews >= 0) {
			element = createIntMetricsLogElement(ATTRIBUTES[14], frontPageViews);
			elements.add(element);
		}

		if (totalPageViews >= 0) {
			element = createIntMetricsLogElement(ATTRIBUTES[15], totalPageViews);
			elements.add(element);
		}

		if (usergroups >= 0) {
			element = createIntMetricsLogElement(ATTRIBUTES[16], usergroups);
			elements.add(element);
		}

		return elements;
	}

	/**
	 * @see com.ixrotia.metrics.agent.mbeans.MetricsTracker#getMetricsLogSignatures()
	 */
	public List getMetricsLogSignatures() {
		// Builds a single signature that lists every attribute name for the namespace, including
		// names that getAllMetricsLogElements may skip.
		List signatures = new ArrayList();
		MetricsLogSignature signature = new MetricsLogSignature(NAMESPACE);
		signature.addAttributes(ATTRIBUTES);
		signatures.add(signature);
		return signatures;
	}

	/**
	 * @see com.ixrotia.metrics.agent.mbeans.config.ClusterConfigMBean#getClusterTag()
	 */
	public String getClusterTag() {
		return clusterTag;
	}

	/**
	 * @see com.ixrotia.metrics.agent.mbeans.config.ClusterConfigMBean#getReportDate()
	 */
	public Date getReportDate() {
		// Read from the agent on each call, so it can change between reloads.
		return MetricsAgent.getInstance().getReportDate();
	}

	/**
	 * @see com.ixrotia.metrics.agent.mbeans.config.ClusterConfigMBean#getReportInterval()
	 */
	public Integer getReportInterval() {
		// Wraps the agent's int interval in a new Integer on every call, so the result is never
		// null.
		return new Integer(MetricsAgent.getInstance().getReportInterval());
	}

	/**
	 * @see com.ixrotia.metrics.agent.mbeans.config.ClusterConfigMBean#getDB()
	 */
	public String getDB() {
		return dB;
	}

	/**
	 * @see com.ixrotia.metrics.agent.mbeans.config.ClusterConfigMBean#getDBVersion()
	 */
	public String getDBVersion() {
		return dBVersion;
	}

	/**
	 * @see com.ixrotia.metrics.agent.mbeans.config.ClusterConfigMBean#getAuthenticator()
	 */
	public String getAuthenticator() {
		return authenticator;
	}

	/**
	 * @see com.ixrotia.metrics.agent.mbeans.config.ClusterConfigMBean#getRegisteredUsers()
	 */
	public Integer getRegisteredUsers() {
		// Returns the count from the last reload, or 0 if it has never been loaded successfully or
		// counting is disabled.
		return new Integer(registeredUsers);
	}

	/**
	 * @see com.ixrotia.metrics.agent.mbeans.config.ClusterConfigMBean#getUniqueUsers()
	 */
	public Integer getUniqueUsers() {
		// Queries the metrics database on every call rather than returning the field set by
		// reload, so the two values can differ.
		return new Integer(MetricsDBAgent.getUniqueUsers());
	}

	/**
	 * @see com.ixrotia.metrics.agent.mbeans.config.ClusterConfigMBean#getPages()
	 */
	public Integer getPages() {
		return new Integer(pages);
	}

	/**
	 * @see com.ixrotia.metrics.agent.mbeans.config.ClusterConfigMBean#getSites()
	 */
	public Integer getSites() {
		return new Integer(sites);
	}

	/**
	 * @see com.ixrotia.metrics.agent.mbeans.config.ClusterConfigMBean#getUserGroups()
	 */
	public Integer getUserGroups() {
		return new Integer(usergroups);
	}

	/**
	 * @see com.ixrotia.metrics.agent.mbeans.config.ClusterConfigMBean#getParentGroups()
	 */
	public Integer getParentGroups() {
		return new Integer(-1); // not tracked
	}

	/**
	 * @see com.ixrotia.metrics.agent.mbeans.config.ClusterConfigMBean#getChildGroups()
	 */
	public Integer getChildGroups() {
		return new Integer(-1); // not tracked
	}

	/**
	 * @see com.ixrotia.metrics.agent.mbeans.config.ClusterConfigMBean#getConcurrentUsers()
	 */
	public Integer getConcurrentUsers() {
		// concurrentUsers is refreshed by reload but has no entry in ATTRIBUTES, so it is
		// available only through this getter.
		return new Integer(concurrentUsers);
	}

	/**
	 * @see com.ixrotia.metrics.agent.mbeans.config.ClusterConfigMBean#getMaxConcurrentUsers()
	 */
	public Integer getMaxConcurrentUsers() {
		return new Integer(maxConcurrentUsers);
	}

	/**
	 * @see com.ixrotia.metrics.agent.mbeans.config.ClusterConfigMBean#getMinConcurrentUsers()
	 */
	public Integer getMinConcurrentUsers() {
		return new Integer(minConcurrentUsers);
	}

	/**
	 * @see com.ixrotia.metrics.agent.mbeans.config.ClusterConfigMBean#getFrontPageViews()
	 */
	public Integer getFrontPageViews() {
		return new Integer(frontPageViews);
	}

	/**
	 * @see com.ixrotia.metrics.agent.mbeans.config.ClusterConfigMBean#getTotalPageViews()
	 */
	public Integer getTotalPageViews() {
		return new Integer(totalPageViews);
	}

	/**
	 * All three helpers pass the shared NAMESPACE and null as the first two arguments. Only the
	 * element type changes with the value type.
	 */
	private MetricsLogElement createStringMetricsLogElement(String attrib, String value) {
		return new StringMetricsLogElement(NAMESPACE, null, attrib, value);
	}

	private MetricsLogElement createIntMetricsLogElement(String attrib, int value) {
		// Every int attribute, counts and interval alike, is logged as an overwritten int element.
		return new OverwrittenIntMetricsLogElement(NAMESPACE, null, attrib, value);
	}

	private MetricsLogElement createDateMetricsLogElement(String attrib, Date value) {
		return new DateMetricsLogElement(NAMESPACE, null, attrib, value);
	}

	// test
	public static void main(String[] args) {
		// Runs the constructor and one collection pass, then prints each element's namespace, keys
		// and attribute. This calls the default metastore, connection pool and managers just as
		// the MBean does.
		ClusterConfig config = new ClusterConfig();
		for (Iterator it = config.getAllMetricsLogElements().iterator(); it.hasNext();) {
			MetricsLogElement element = (MetricsLogElement) it.next();
			System.out.println("Name space: " + element.getNameSpace());
			AttributeList attribList = element.getKeys();
			for (Iterator it2 = attribList.iterator(); it2.hasNext();) {
				Attribute attrib = (Attribute) it2.next();
				System.out.println("    Key Name: " + attrib.getName());
				// The key value is cast to String before printing, so a key with a value of
				// another type would throw ClassCastException here.
				System.out.println("    Key Value: " + (String) attrib.getValue());
			}

			System.out.println("  Attribute Type: " + element.getAttributeType());
			System.out.println("  Attribute Name: " + element.getAttributeName());
			System.out.println("  Attribute Value: " + element.getAttribute());
		}
	}

}
