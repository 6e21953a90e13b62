/*
 * Reports server-wide and per-domain page-view counts plus the current concurrent-user figures,
 * all held by the SessionManager singleton; this class only forwards record() calls to it and
 * turns its values into metrics log elements. The parallel arrays NAMESPACE, KEYATTRIBUTE and
 * ATTRIBUTE describe the installation, server and domain groups by index, and
 * getMetricsLogSignatures builds one signature per index. getUsageMetricsLogElements drains only
 * page-view counts that reached the persistence threshold. getAllMetricsLogElements also reports
 * the servlet engine and user figures, resets both server totals unconditionally and drains every
 * non-zero domain count.
 */
package com.ixrotia.metrics.agent.mbeans.monitor;

import com.ixrotia.common.Installation;
import com.ixrotia.common.internal.Counter;
import com.ixrotia.metrics.MetricsLogSignature;
import com.ixrotia.metrics.MetricsLogSignatureException;
import com.ixrotia.metrics.SessionMonitor;
import com.ixrotia.metrics.agent.MetricsAgent;
import com.ixrotia.metrics.data.IncrementalIntMetricsLogElement;
import com.ixrotia.metrics.data.IntMetricsLogElement;
import com.ixrotia.metrics.data.MetricsLogElement;
import com.ixrotia.metrics.data.OverwrittenIntMetricsLogElement;
import com.ixrotia.metrics.data.StringMetricsLogElement;
import com.garderen.portal.log.LogWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

public class Session implements SessionMBean, SessionMonitor {
	
	/**
	 *  Logger
	 */
	private static final LogWrapper LOG = new LogWrapper(Session.class, "com.ixrotia.metrics.agent.mbeans.monitor");
	
	
	/**
	 * Index 0 is installation, 1 server and 2 domain; the KEYATTRIBUTE and ATTRIBUTE rows must
	 * stay aligned with these entries, because elements and signatures pick their names by the
	 * same index.
	 */
	private static final String[] NAMESPACE = {"com.ixrotia.metrics.installation", 
											   "com.ixrotia.metrics.server",
											   "com.ixrotia.metrics.domain"};
	private static final String[][] KEYATTRIBUTE = {{"SerialNumber"}, {"SerialNumber", "ServerId"}, {"DomainName"}};
	/**
	 * Attribute names are used by position, for example ATTRIBUTE[1][3] is FrontPageViews, so
	 * reordering a row changes which value is reported under which name.
	 */
	private static final String[][] ATTRIBUTE = {{"ServletEngine"},
												 {"ConcurrentUsers", "MaxConcurrentUsers", "MinConcurrentUsers", "FrontPageViews", "TotalPageViews"},
												 {"FrontPageViews", "TotalPageViews"}};
	
	public Session() {
	}
	
	/**
	 * Both overloads forward to SessionManager; this one casts the page's request, so it expects
	 * an HTTP request.
	 */
	public void record(PageContext pageContext) {
		SessionManager.getInstance().record(pageContext.getServletContext(), (HttpServletRequest) pageContext.getRequest());
	}
	
	public void record(ServletContext servletContext, HttpServletRequest request) {
		SessionManager.getInstance().record(servletContext, request);
	}

	/**
	 * Server keys combine the installation serial number with this instance's GUID, keeping each
	 * server's totals apart under one installation.
	 */
	public List getUsageMetricsLogElements() {
		List list = new ArrayList();
		int value = 0;
		Attribute attrib;
		MetricsLogElement element;
		SessionManager sm = SessionManager.getInstance();
		AttributeList keysServer = new AttributeList();
        attrib = new Attribute(KEYATTRIBUTE[1][0], Installation.getSerialNumber());
		keysServer.add(attrib);
		attrib = new Attribute(KEYATTRIBUTE[1][1], Installation.getInstanceGUID());
		keysServer.add(attrib);
		value = sm.getFrontPageViews();
		// Below the threshold a total is neither reported nor reset, so it keeps growing until a
		// later call reaches the threshold.
		if (value >= MetricsAgent.getInstance().getPersistenceThreshold()) {
			element = createIncrementalIntMetricsLogElement(NAMESPACE[1], keysServer, ATTRIBUTE[1][3], value);
			sm.resetFrontPageViews();
			list.add(element);
		}
		value = sm.getTotalPageViews();
		if (value >= MetricsAgent.getInstance().getPersistenceThreshold()) {
			element = createIncrementalIntMetricsLogElement(NAMESPACE[1], keysServer, ATTRIBUTE[1][4], value);
			sm.resetTotalPageViews();
			list.add(element);
		}
        AttributeList keysDomain = null;
		Map map = null;
		Iterator iter = null;
		map = sm.getFrontPageViewsByDomain();
		// The map from SessionManager is iterated and its counters cleared while holding the map's
		// own monitor; each qualifying domain gets a fresh single-key list keyed by DomainName.
		synchronized (map) {
			iter = map.keySet().iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				Counter c = (Counter) map.get(key);
				if (c.getCount() >= MetricsAgent.getInstance().getPersistenceThreshold()) {
					keysDomain = new AttributeList();
					attrib = new Attribute(KEYATTRIBUTE[2][0], key);
					keysDomain.add(attrib);
					element = createIncrementalIntMetricsLogElement(NAMESPACE[2], keysDomain, ATTRIBUTE[2][0], c.getCount());
					c.clear();
					list.add(element);
				}
			}
		}
		// Same pass for total views, reported as TotalPageViews under the domain namespace.
		map = sm.getTotalPageViewsByDomain();
		synchronized (map) {
			iter = map.keySet().iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				Counter c = (Counter) map.get(key);
				if (c.getCount() >= MetricsAgent.getInstance().getPersistenceThreshold()) {
					keysDomain = new AttributeList();
					attrib = new Attribute(KEYATTRIBUTE[2][0], key);
					keysDomain.add(attrib);
					element = createIncrementalIntMetricsLogElement(NAMESPACE[2], keysDomain, ATTRIBUTE[2][1], c.getCount());
					c.clear();
					list.add(element);
				}
			}
			return list;
		}	
	}

	/**
	 * Full report: the servlet engine string under the installation namespace, the three user
	 * figures as overwritten values, both server totals reported even when zero and then reset,
	 * and every non-zero domain counter.
	 */
	public List getAllMetricsLogElements() {
		List list = new ArrayList();
		int value = 0;
		Attribute attrib;
		MetricsLogElement element;
		SessionManager sm = SessionManager.getInstance();
		AttributeList keysInstallation = new AttributeList();
        attrib = new Attribute(KEYATTRIBUTE[0][0], Installation.getSerialNumber());
		keysInstallation.add(attrib);
		// No ServletEngine element is emitted when SessionManager has no engine name.
		if (getServletEngine() != null) {
			element = createStringMetricsLogElement(NAMESPACE[0], keysInstallation, ATTRIBUTE[0][0], getServletEngine());
			list.add(element);
		}
		AttributeList keysServer = new AttributeList();
        attrib = new Attribute(KEYATTRIBUTE[1][0], Installation.getSerialNumber());
		keysServer.add(attrib);
		attrib = new Attribute(KEYATTRIBUTE[1][1], Installation.getInstanceGUID());
		keysServer.add(attrib);
		// Concurrent, maximum and minimum users are current figures, so they are sent as
		// overwritten values and nothing here resets them.
		value = sm.getConcurrentUsers();
		element = createOverwrittenIntMetricsLogElement(NAMESPACE[1], keysServer, ATTRIBUTE[1][0], value);
		list.add(element);
		value = sm.getMaxConcurrentUsers();
		element = createOverwrittenIntMetricsLogElement(NAMESPACE[1], keysServer, ATTRIBUTE[1][1], value);
		list.add(element);
		value = sm.getMinConcurrentUsers();
		element = createOverwrittenIntMetricsLogElement(NAMESPACE[1], keysServer, ATTRIBUTE[1][2], value);
		list.add(element);
		value = sm.getFrontPageViews();
		element = createIncrementalIntMetricsLogElement(NAMESPACE[1], keysServer, ATTRIBUTE[1][3], value);
		sm.resetFrontPageViews();
		list.add(element);
		value = sm.getTotalPageViews();
		element = createIncrementalIntMetricsLogElement(NAMESPACE[1], keysServer, ATTRIBUTE[1][4], value);
		sm.resetTotalPageViews();
		list.add(element);
        AttributeList keysDomain = null;
		Map map = null;
		Iterator iter = null;
		map = sm.getFrontPageViewsByDomain();
		synchronized (map) {
			iter = map.keySet().iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				Counter c = (Counter) map.get(key);
				// Domain counters are emitted only when non-zero, unlike the server totals above,
				// so idle domains add no elements.
				if (c.getCount() > 0) {
					keysDomain = new AttributeList();
					attrib = new Attribute(KEYATTRIBUTE[2][0], key);
					keysDomain.add(attrib);
					element = createIncrementalIntMetricsLogElement(NAMESPACE[2], keysDomain, ATTRIBUTE[2][0], c.getCount());
					c.clear();
					list.add(element);
				}
			}
		}
		map = sm.getTotalPageViewsByDomain();
		synchronized (map) {
			iter = map.keySet().iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				Counter c = (Counter) map.get(key);
				if (c.getCount() > 0) {
					keysDomain = new AttributeList();
					attrib = new Attribute(KEYATTRIBUTE[2][0], key);
					keysDomain.add(attrib);
					element = createIncrementalIntMetricsLogElement(NAMESPACE[2], keysDomain, ATTRIBUTE[2][1], c.getCount());
					c.clear();
					list.add(element);
				}
			}
			return list;
		}	
	}

    /**
     * Pairs each namespace with its key and attribute rows, giving three signatures in
     * installation, server, domain order.
     */
    public List getMetricsLogSignatures() {
		List list = new ArrayList();
		MetricsLogSignature signature;
		for (int i = 0; i < NAMESPACE.length; i++) {
			signature = createMetricsLogSignature(NAMESPACE[i], KEYATTRIBUTE[i], ATTRIBUTE[i]);
			list.add(signature);
		}
		return list;
	}

    /**
     * These getters box SessionManager's current values; the by-domain maps are passed on exactly
     * as SessionManager returns them.
     */
    public Integer getFrontPageViews() { return new Integer(SessionManager.getInstance().getFrontPageViews()); }
	public Integer getTotalPageViews() { return new Integer(SessionManager.getInstance().getTotalPageViews()); }
	public Map getFrontPageViewsByDomain() { return SessionManager.getInstance().getFrontPageViewsByDomain(); }
	public Map getTotalPageViewsByDomain() { return SessionManager.getInstance().getTotalPageViewsByDomain(); }
	
	public String getServletEngine() { return SessionManager.getInstance().getServletEngine(); }
	public Integer getConcurrentUsers() { return new Integer(SessionManager.getInstance().getConcurrentUsers()); }
	public Integer getMaxConcurrentUsers() { return new Integer(SessionManager.getInstance().getMaxConcurrentUsers()); }
	public Integer getMinConcurrentUsers() { return new Integer(SessionManager.getInstance().getMinConcurrentUsers()); }
	
	private StringMetricsLogElement createStringMetricsLogElement(String nameSpace, AttributeList keys, String attrib, String value) {
		return new StringMetricsLogElement(nameSpace, keys, attrib, value);
	}
	
	/**
	 * Used for counts that are reset after reporting, while the overwritten variant below carries
	 * the user figures.
	 */
	private IntMetricsLogElement createIncrementalIntMetricsLogElement(String nameSpace, AttributeList keys, String attrib, int value) {
		return new IncrementalIntMetricsLogElement(nameSpace, keys, attrib, value);
	}
	
	private IntMetricsLogElement createOverwrittenIntMetricsLogElement(String nameSpace, AttributeList keys, String attrib, int value) {
		return new OverwrittenIntMetricsLogElement(nameSpace, keys, attrib, value);
	}
	
	/**
	 * A signature that fails setKeys or addAttributes is logged and still returned, so
	 * getMetricsLogSignatures yields one entry per namespace either way.
	 */
	private MetricsLogSignature createMetricsLogSignature(String nameSpace, String[] keys, String[] attribs) {
		MetricsLogSignature signature = new MetricsLogSignature(nameSpace);
		try {
			signature.setKeys(keys);
			signature.addAttributes(attribs);
		} catch (MetricsLogSignatureException e) {
			LOG.error("[monitor].[Session].createMetricsLogSignature " + e.getMessage(), e);
		}
		return signature;
	}
	
	// Prints the metrics log signatures
	public static void main(String[] args) {
		// Building signatures reads only the static arrays, so this runs without any recorded
		// session data.
		Session session = new Session();
		Iterator iter = session.getMetricsLogSignatures().iterator();
		while (iter.hasNext()) {
			MetricsLogSignature signature = (MetricsLogSignature) iter.next();
			System.out.println("Name space: " + signature.getNameSpace());
			Iterator iter1 = signature.getKeys().iterator();
			while (iter1.hasNext()) {
				String key = (String) iter1.next();
				System.out.println("  Key : " + key);
			}
			Iterator iter2 = signature.getAttributes().iterator();
			while (iter2.hasNext()) {
				String attrib = (String) iter2.next();
				System.out.println("  Attribute : " + attrib);
			}
		}
	}
}
