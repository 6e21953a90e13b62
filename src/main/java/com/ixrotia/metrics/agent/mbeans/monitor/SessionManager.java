/*
 * Keeps one per-process tally of live sessions and of page views per domain, fed by record() for
 * each rendered page. A session seen for the first time gets the shared SessionWatcher stored in
 * it. A session that arrives carrying another server's watcher triggers a broadcast, so that
 * server lowers its count, and this server's count goes up. The constructor registers this object
 * for those broadcasts and starts a daemon scheduler whose doTask() writes the concurrent, max and
 * min counts to the metrics database.
 */
package com.ixrotia.metrics.agent.mbeans.monitor;

import com.ixrotia.broadcaster.BroadcastEvent;
import com.ixrotia.broadcaster.BroadcastListener;
import com.ixrotia.broadcaster.Broadcaster;
import com.ixrotia.broadcaster.BroadcasterException;
import com.ixrotia.broadcaster.StringEvent;
import com.ixrotia.common.DomainUtils;
import com.ixrotia.common.Installation;
import com.ixrotia.common.internal.Counter;
import com.ixrotia.common.website.RedirectUtils;
import com.ixrotia.common.website.RequestUtils;
import com.ixrotia.entitlement.EntitlementManager;
import com.ixrotia.metrics.agent.MetricsAgent;
import com.ixrotia.metrics.agent.MetricsDBAgent;
import com.ixrotia.metrics.data.MetricsLogElement;
import com.ixrotia.metrics.data.OverwrittenIntMetricsLogElement;
import com.ixrotia.services.ServiceManager;
import com.ixrotia.task.DirectTask;
import com.ixrotia.task.SingleTask;
import com.ixrotia.task.TaskScheduler;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

public class SessionManager implements BroadcastListener, DirectTask {
	
	private static final LogWrapper LOG = new LogWrapper(SessionManager.class, "com.ixrotia.metrics.agent.mbeans.monitor");

	/**
	 * Not final, so debug logging stays on unless this field is changed.
	 */
	private boolean DEBUG= true;
	
	/**
	 * Session attribute that holds the watcher; shouldCheckEntitlement also uses its value to tell
	 * whether this server has already admitted the session.
	 */
	private static final String SESSION_LISTENER_FLAG = "com:epi:metrics:SessionListener";

	private static final String FRONT_PAGE = "index.jsp";
	private static final String SESSION_TRANSFERRED = "com.ixrotia.metrics.session.transferred";
	private static final String CONCURRENT_USERS = "com.ixrotia.metrics.session.concurrentusers";

	private static final int REFRESH_INTERVAL = 1;
	private static final String NAMESPACE = "com.ixrotia.metrics.server";
	private static final String[] KEYATTRIBUTE = {"SerialNumber", "ServerId"};
	/**
	 * Indexes 0, 1 and 2 are written by doTask() for the concurrent, max and min counts.
	 */
	private static final String[] ATTRIBUTE = {"ConcurrentUsers", "MaxConcurrentUsers", "MinConcurrentUsers"};
	
	/**
	 * Volatile so the double-checked locking in getInstance() never exposes a partly built
	 * instance.
	 */
	private static volatile SessionManager instance;
	private static Object singletonMutex = new Object();
	
	private String servletEngine = null;
	/**
	 * Map each metrics domain to a Counter; iterating either map requires holding that map's lock,
	 * as displayContents does.
	 */
	private Map frontPageViewsMap = Collections.synchronizedMap(new HashMap());
	private Map totalPageViewsMap = Collections.synchronizedMap(new HashMap());
	private int frontPageViews = 0;
	private int totalPageViews = 0;
	private SessionWatcher watcher;
	private TaskScheduler scheduler = null;
	private AttributeList keysServer = null;
	
	private int concurrentUsers = 0;
	private int maxConcurrentUsers = 0;
	/**
	 * Starts at 0 and update() only lowers it, so it stays 0 until resetConcurrentUsers() sets it
	 * to the current count.
	 */
	private int minConcurrentUsers = 0; 

	private String ipaddr; // for metrics database for local host
	
	private SessionManager() {
		watcher = new SessionWatcher();
		// The key list must exist before startScheduler(), because doTask() reads it on every run.
		keysServer = new AttributeList();
		Attribute key = new Attribute(KEYATTRIBUTE[0], Installation.getSerialNumber());
		keysServer.add(key);
		key = new Attribute(KEYATTRIBUTE[1], Installation.getInstanceGUID());
		keysServer.add(key);
		
		installListener();
		startScheduler();
		// get the local host address (used as metrics domain for local requests)
		try {
			InetAddress addr = InetAddress.getLocalHost();
			ipaddr = addr.getHostAddress();
		} catch (UnknownHostException e) {
		    ipaddr = "localhost";
		}

		
	}
	
	/**
	 * Synchronized together with the null check, so a second call leaves the one running scheduler
	 * in place.
	 */
	protected synchronized void startScheduler() {
		if (DEBUG){
			LOG.debug("startScheduler");
		}
		if (scheduler != null) {return;}
		// periodically persist the concurrent user counts via doTask()
		SingleTask task = new SingleTask(this);
		task.setFriendlyName("Session Manager Scheduler");
		task.getSchedule().setInterval(REFRESH_INTERVAL, 3);
		scheduler = new TaskScheduler(task);
		// A daemon thread, so the scheduler does not keep the JVM alive on shutdown.
		scheduler.setDaemon(true);
		scheduler.start();
	}

	/**
	 * Returns false and writes nothing while metrics are disabled. Otherwise it writes three
	 * overwritten values keyed by serial number and instance GUID, reading the counts without
	 * taking this object's lock.
	 */
	public boolean doTask() {
		if (!MetricsAgent.getInstance().isMetricsEnabled()) {return false;}
		MetricsLogElement element = new OverwrittenIntMetricsLogElement(NAMESPACE, keysServer, ATTRIBUTE[0], concurrentUsers);
		MetricsDBAgent.persistMetricsElement(element); 
		element = new OverwrittenIntMetricsLogElement(NAMESPACE, keysServer, ATTRIBUTE[1], maxConcurrentUsers);
		MetricsDBAgent.persistMetricsElement(element);
		element = new OverwrittenIntMetricsLogElement(NAMESPACE, keysServer, ATTRIBUTE[2], minConcurrentUsers);
		MetricsDBAgent.persistMetricsElement(element); 
		return true;
	}

	public static SessionManager getInstance() {
		if(instance==null) {
			synchronized(singletonMutex) {
				if(instance==null) {
					instance = new SessionManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * A null context is ignored; the request is assumed to be an HTTP request.
	 */
	public void record(PageContext context) {
		if(context==null) {
			return;
		}
		record(context.getServletContext(), (HttpServletRequest)context.getRequest());
	}

	public void record(ServletContext servletContext, HttpServletRequest request) {
		if(servletEngine==null) {
			// Captured from the first recorded request only.
			servletEngine = servletContext.getServerInfo();
		}
		// Check if the session hasn't been recorded already. A display that ended its session (the
		// site's sign-out) leaves none to record, and none can be made once the page is written.
		HttpSession session = request.getSession(false);
		if (session == null) {
			return;
		}
		
		// Refused sessions return before the watcher is stored, so they are not counted and are
		// checked again on their next request.
		if (!checkLicense(session)) {
			return;
		}
	
		// Three cases. With no watcher, store ours. With our server's watcher, only replace the
		// reference. With another server's watcher, notify that server, count the session here and
		// store our watcher.
		SessionWatcher sw = (SessionWatcher)session.getAttribute(SESSION_LISTENER_FLAG); 
		if(sw == null) {
			// put it in the session
			session.setAttribute(SESSION_LISTENER_FLAG, watcher);
			// increment is performed in valueBound method from watchersession
		} else {
			// check if this session was transferred from another server
			if(sw.getServerId().equals(watcher.getServerId())) {
				// don't increment the counter since this session was placed here before
				// but it may be a different instance for the same server
				if(sw != watcher) {
					// make sure the session has the same reference to the watcher
					// from the current server application
					session.removeAttribute(SESSION_LISTENER_FLAG);
					session.setAttribute(SESSION_LISTENER_FLAG, watcher);
				}
			} else {
				// send a notice to the other server (sw.getServerId()) 
				// that a session has been transfered to someone else
				broadcastSessionTransferredEvent(sw.getServerId());
				// possibly a session has failed over from other servers... increase by one
				increment(watcher.getServerId());
				// put it in the session... 
				// since we do not need to update the reference for the watcher in the other server now
				session.removeAttribute(SESSION_LISTENER_FLAG);
				session.setAttribute(SESSION_LISTENER_FLAG, watcher);
			}
		}
		
		// Session tracking above still runs when metrics are off; only page views are skipped.
		if (!MetricsAgent.getInstance().isMetricsEnabled()) {return;}
		// Each helper returns 1 or 0, which is added to the overall total.
		// Under this object's lock, so that no count is lost and each domain gets one counter.
		synchronized (this) {
			totalPageViews += incrementTotalPageViews(request);
			frontPageViews += incrementFrontPageViews(request);
		}
	}
	
	/**
	 * The limit is consulted only while the session lacks this server's watcher. For example, if
	 * the current count already exceeds the entitlement, the session gets the flag set to "Y" and
	 * false is returned. A session that passes has the flag removed.
	 */
	private boolean checkLicense(HttpSession session) {
		boolean check = true;
	
		if (!shouldCheckEntitlement(session)) { 
			check = true;
		} else if (EntitlementManager.getInstance().isNumberOfUsersExceeded(concurrentUsers)) {
			check = false;
		} else {
			check = true;
		}
		
		if (check) {
			session.removeAttribute("com:epi:entitlement:max_allowed_sessions_exceeded");
		} else {
			session.setAttribute("com:epi:entitlement:max_allowed_sessions_exceeded", "Y");
		}
		
		return check;
	}

	private boolean shouldCheckEntitlement(HttpSession session) {
		boolean should = false;

		// True unless the stored attribute equals this server's watcher, so a session carrying
		// another server's watcher is checked as well.
		Object attribute = session.getAttribute(SESSION_LISTENER_FLAG);
		// Already checked
		if (watcher.equals(attribute)) {
			should = false;
		} else {
			should = true;
		}
		
		return should;
	}

	public int getFrontPageViews() {
		return frontPageViews;
	}

	protected void resetFrontPageViews() {
		frontPageViews = 0;
	}

	public int getTotalPageViews() {
		return totalPageViews;
	}

	protected void resetTotalPageViews() {
		totalPageViews = 0;
	}
	
	/**
	 * Returns the live synchronized map, not a copy; callers that iterate it must lock it.
	 */
	public Map getFrontPageViewsByDomain() {
		return frontPageViewsMap;
	}
	
	public Map getTotalPageViewsByDomain() {
		return totalPageViewsMap;
	}

	public String getServletEngine() {
		return servletEngine;
	}

	public int getConcurrentUsers() {
		return concurrentUsers;
	}
	
	public int getMaxConcurrentUsers() {
		return maxConcurrentUsers;
	}
	
	public int getMinConcurrentUsers() {
		return minConcurrentUsers;
	}
	
	/**
	 * Called from record() on a transfer; the session watcher may also call these.
	 */
	protected synchronized void increment(String serverId) {
		concurrentUsers++;
		update();
	}
	
	protected synchronized void decrement(String serverId) {
		// Floors at zero, so an extra transfer notice cannot make the count negative.
		if (concurrentUsers > 0) {
			concurrentUsers--;
			update();
		}
	}
	
	/**
	 * Runs only inside the synchronized increment and decrement. Example: with a count of 3 and a
	 * max of 2, max becomes 3.
	 */
	private void update() {
		if (concurrentUsers > maxConcurrentUsers) {
			maxConcurrentUsers = concurrentUsers;
		}
		if (concurrentUsers < minConcurrentUsers) {
			minConcurrentUsers = concurrentUsers;
		} 
	}

	/**
	 * Starts a new window in which max and min both equal the current count.
	 */
	public void resetConcurrentUsers() {
		maxConcurrentUsers = concurrentUsers;
		minConcurrentUsers = concurrentUsers;
	}
	
	// If page rendered is the portal front-page, increment the view count for this portal.
	private int incrementFrontPageViews(HttpServletRequest request) {
	
		String pageContentType = RequestUtils.getParameter(request, "epi-content");
		
		// A page with no "epi-content" parameter, or with the value FRONT_PAGE, counts as a front
		// page.
		if (StringUtils.isEmpty(pageContentType) || pageContentType.equals("FRONT_PAGE")) {
			String hostName = RedirectUtils.getHostName(request);
			// Lowercased so that differently cased host names share one counter.
			String domain = DomainUtils.getDomain(hostName).toLowerCase();
			domain = getMetricsDomain(domain);
	
			// The get-then-put relies on record()'s lock on this object to keep a domain from
			// getting two counters.
			Counter counter = (Counter)frontPageViewsMap.get(domain);
			if(counter==null) {
				counter = new Counter();
				frontPageViewsMap.put(domain, counter);
			}
			counter.increment();
			return 1;
		}
		return 0;
	}
	
	// Increment the total view count for this portal.
	private int incrementTotalPageViews(HttpServletRequest request) {

		String domain = DomainUtils.getDomain(RedirectUtils.getHostName(request)).toLowerCase();
		domain = getMetricsDomain(domain);

		Counter counter = (Counter)totalPageViewsMap.get(domain);
		if(counter==null) {
			counter = new Counter();
			totalPageViewsMap.put(domain, counter);
		}
		counter.increment();
		return 1;
	}
	
	private Broadcaster getBroadcaster() throws BroadcasterException {
		// Uses the default service of the "broadcaster" service manager; a null service becomes a
		// BroadcasterException.
		ServiceManager serviceManager = ServiceManager.getServiceManager("broadcaster");
		 Broadcaster broadcaster = (Broadcaster) serviceManager.getDefaultService();
		if (broadcaster != null) {
			
			return broadcaster;
		} else {
			throw new BroadcasterException("can't get broadcaster service");
		}
	}
	
	private synchronized void installListener() {
		Broadcaster broadcaster;
		try {
			broadcaster = getBroadcaster();
			broadcaster.addListener(SESSION_TRANSFERRED, this);
		} catch (BroadcasterException e) {
			// A failure is only logged, so this server then receives no transfer notices and its
			// count is never lowered by them.
			if(DEBUG)
				LOG.debug("[monitor].[SessionManager].installListener "+e.getMessage(),e);
			
		}
		
	}
	
	public void broadcastReceived(BroadcastEvent ev) {
		// Assumes every event delivered here is a StringEvent whose argument is a server id.
		StringEvent event = (StringEvent)ev; // we have to cast to our event type
		String eventType = event.getEventType();
		String serverId = event.getArg();
		LOG.error("got event: " + eventType + " for server " + serverId);
		// Decrements only for a transfer notice that names this server.
		if (SESSION_TRANSFERRED.equals(eventType) && watcher.getServerId().equals(serverId)) {
			decrement(serverId);
		}
	}
	
	private void broadcastSessionTransferredEvent(String serverId) {
		try {
	        getBroadcaster().send(new StringEvent(SESSION_TRANSFERRED, serverId));
        } catch (BroadcasterException e) {
        	// Errors are logged, not thrown, so record() still counts the transferred session.
        	LOG.error(e);
        }
	}


	private void broadcastConcurrentUsersEvent(String serverId) {
		try {
	        getBroadcaster().send(new StringEvent(CONCURRENT_USERS, serverId));
        } catch (BroadcasterException e) {
        	LOG.error(e);
        }
	}
	
	// Empty or local host domains are recorded under the local IP address
	public String getMetricsDomain(String domain) {
		// Whitespace-only input counts as empty. The match is exact, and callers lowercase first.
		// ipaddr falls back to "localhost" when the host address is unknown.
		if (StringUtils.isEmptyIgnoreWhitespace(domain)) {
			return ipaddr;
		}
		if ("localhost".equals(domain)) {
			return ipaddr;
		}
		return domain;
	}
	
	public String displayContents() {
		return displayContents("NORMAL");
	}

	public String displayContents(String displayType) {
		String carriageReturn = null;
		String space = null;

		// Concatenation turns null into the text "null", so a null type, like any value other than
		// "HTML", gives plain text.
		String type = "" + displayType; // if null
		if (type.equals("HTML")) {
				carriageReturn = "\n<BR>";
				space = "&nbsp;"; 
		} else {
				carriageReturn = "\n";  
				space = " ";
		}

		StringBuffer sb = new StringBuffer();

		sb.append("Concurrent Session: " + getConcurrentUsers() + carriageReturn);
		sb.append("Max concurrent sessions: " + getMaxConcurrentUsers() + carriageReturn);
		sb.append("Min concurrent sessions: " + getMinConcurrentUsers() + carriageReturn);
		sb.append("Front page views: " + getFrontPageViews() + carriageReturn);
		sb.append("Total page views: " + getTotalPageViews() + carriageReturn);

		// Holds each map's lock while iterating, as a synchronized map requires.
		synchronized (frontPageViewsMap) {
			Iterator it = frontPageViewsMap.keySet().iterator();
			while(it.hasNext()) {
				String domain = (String) it.next();
				Counter counter = (Counter)frontPageViewsMap.get(domain);
				// Domains come from request host names, so they are escaped before going into
				// HTML.
				String shownDomain = type.equals("HTML") ? escapeHtml(domain) : domain;
				sb.append(space + "Domain: " + shownDomain + " | Front page Views: " + counter.getCount() + carriageReturn);
			}
		}
	
		sb.append(carriageReturn);
	
		synchronized (totalPageViewsMap) {
			Iterator it = totalPageViewsMap.keySet().iterator();
			while (it.hasNext()) {
				String domain = (String) it.next();
				Counter counter = (Counter) totalPageViewsMap.get(domain);
				String shownDomain = type.equals("HTML") ? escapeHtml(domain) : domain;
				sb.append(space + "Domain: " + shownDomain + " | Total page Views: " + counter.getCount() + carriageReturn);
			}
		}

		return sb.toString();
	} // end of displayContents()

	/**
	 * Null in gives null out. Example: "a<b" becomes "a&lt;b".
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		StringBuffer out = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Only these five characters are replaced; every other character is copied unchanged.
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

}
