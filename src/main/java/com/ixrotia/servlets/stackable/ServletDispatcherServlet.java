/*
 * Routes each HTTP request to a sub-servlet chosen by the first segment of its path info, loading,
 * initializing and caching sub-servlets by name on demand. Name-to-class mappings live in a
 * settings record whose UID is kept in the system settings, and that record is created the first
 * time it is needed. On init a background thread mounts each stored mapping, and requests and
 * later mounts wait until that thread finishes. Mounting holds the dispatcher's instance lock, so
 * a given name is initialized only once, and destroy passes on to every cached sub-servlet.
 */
package com.ixrotia.servlets.stackable;

import com.ixrotia.common.website.RedirectUtils;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.settings.SettingsManager;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.website.internal.AppContextListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServletDispatcherServlet extends HttpServlet {
	private static final LogWrapper LOG = new LogWrapper(ServletDispatcherServlet.class, "com.ixrotia.servlets.stackable");
	private static final String SERVLET_MAPPINGS_ID = "servlet.mappings.settingID";
	private static final String STARTUP_PARAM_SUPPORT_CLASS_NAME_MOUNTING = "allowClassNameMounting";
	public static final String SERVLET_NAME = "binary";

	/**
	 * Maps a sub-servlet name to its initialized instance; reads in service and writes in
	 * mountServletOnce both hold the instance lock.
	 */
	private Map subServlets = new HashMap();
	private boolean allowClassNameMounting = false;
	/**
	 * Created with the dispatcher but started only from init.
	 */
	private SetupThread setupThread = new SetupThread(this);

	public void init() throws ServletException {
		AppContextListener.startSystem(getServletContext());
		
		// Boolean.valueOf turns on class-name mounting only for "true", in any case; a missing
		// parameter leaves it off.
		String param = getServletConfig().getInitParameter(STARTUP_PARAM_SUPPORT_CLASS_NAME_MOUNTING);
		if (param != null) {
			allowClassNameMounting = Boolean.valueOf(param).booleanValue();
		}
		setupThread.start();
	}

	private HttpServlet mountServlet(String servletName, String className) throws ServletException {
		// The wait comes before the lock, which the setup thread takes for each of its mounts.
		setupThread.waitUntilSetupIsComplete();
		return mountServletOnce(servletName, className);
	}

	/**
	 * Returns the cached instance if there is one. Otherwise it loads, type-checks, instantiates
	 * and initializes the class under a config that carries the sub-servlet name, and caches it
	 * only afterwards, so a failed init caches nothing and the next request tries again.
	 */
	private synchronized HttpServlet mountServletOnce(String servletName, String className) throws ServletException {
		HttpServlet existing = (HttpServlet) subServlets.get(servletName);
		if (existing != null) {
			return existing;
		}
		try {
			// Passing false delays static initialization until newInstance, so a class that is not
			// a servlet is rejected before its static code runs.
			Class clazz = Class.forName(className, false, ServletDispatcherServlet.class.getClassLoader());
			if (!HttpServlet.class.isAssignableFrom(clazz)) {
				throw new ServletException("Attempt made to load non-HttpServlet servlet (" +servletName+ ")");
			}
			Object o = clazz.newInstance();
			if (o instanceof HttpServlet) {
				ServletConfig configWrapper = new ServletConfigWrapper(servletName, getServletConfig(), new Properties());
				((HttpServlet) o).init(configWrapper);
				subServlets.put(servletName, o);
				return (HttpServlet) o;
			} else {
				throw new ServletException("Attempt made to load non-HttpServlet servlet (" +servletName+ ")");
			}
		} catch (ClassNotFoundException cnfe) {
			throw new ServletException("Attempt made to load unavailable class (" +servletName+ ":" +className+ ")");
		} catch (InstantiationException ie) {
			throw new ServletException("Class cannot be instantiated to make servlet (" +servletName+ ":" +className+ ")");
		} catch (IllegalAccessException iae) {
			throw new ServletException("Class does not have a public no-arg constructor (" +servletName+ ":" +className+ ")");
		}
	}

	/**
	 * The first call creates an empty mappings record, saves it, and stores its UID in the system
	 * settings; later calls load the record by that UID.
	 */
	private static Settings getServletMappings() throws SettingsException {
		SettingsManager settingsManager = SettingsManager.getInstance();
		Settings systemSettings = settingsManager.getSystemSettings();
		Settings servletMappings;
		String uid = systemSettings.getSetting(SERVLET_MAPPINGS_ID);
		if (uid == null) {
			servletMappings = settingsManager.createSettings();
			servletMappings.setTitle("ServletMappingSettings");
			servletMappings.setDescription("Settings used to bootstrap the Foundation Servlet");
			servletMappings.save();
			uid = servletMappings.getUID();
			systemSettings.setSetting(SERVLET_MAPPINGS_ID, uid);
			systemSettings.save();
		} else {
			servletMappings = settingsManager.getSettings(uid);
		}
		return servletMappings;
	}

	/**
	 * Re-registering a name with the same class does nothing, and registering it with a different
	 * class throws. A new class is instantiated only as a check: the instance is thrown away
	 * uninitialized, and the name is saved only if it is an HttpServlet. The static lock is the
	 * class object, not the dispatcher's instance lock.
	 */
	public static synchronized void registerServlet(String name, String className) throws ServletRegistrationException {
		try {
			Settings servletMappings = getServletMappings();
			if (servletMappings.containsKey(name)) {
				if (!className.equals(servletMappings.getSetting(name))) {
					throw new ServletRegistrationException("Servlet name already registered to another.");
				}
			} else {
				Object o = null;
				try {
					Class clazz = Class.forName(className);
					o = clazz.newInstance();
				} catch (Exception e) {
					throw new ServletRegistrationException("Class provided could not be instantiated (" +className+ ": " +e.toString()+ ").");
				}
				if (o instanceof HttpServlet) {
					servletMappings.setSetting(name, className);
					servletMappings.save();
				} else {
					throw new ServletRegistrationException("Class provided is not an HttpServlet (" +className+ ").");
				}
			}
		} catch (SettingsException se) {
			throw new ServletRegistrationException("Settings system failure: " +se.toString());
		}
	}

	protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException {
		setupThread.waitUntilSetupIsComplete();
		String pathInfo = req.getPathInfo();
		String servletName = null;
		HttpServlet servlet = null;
		if (pathInfo == null) {
			throw new ServletException("No Sub-servlet Specified");
		} else {
			// Searching from index 1 skips the leading slash: "/reports/list" finds '/' at 8,
			// which gives "reports", while "/reports" has no second slash and also gives
			// "reports".
			if(pathInfo.indexOf('/', 1) == -1) {
				servletName = pathInfo.substring(1).trim(); //this is going to be the whole thing
			} else {
				servletName = pathInfo.substring(1, pathInfo.indexOf('/', 1)).trim();
			}
			synchronized (this) {
				servlet = (HttpServlet) subServlets.get(servletName);
			}

			//not yet mounted


			if(servlet == null) {
				// Check the registry to see if it's mounted someplace
				// else in the cluster (or a thread somewhere in the
				// system is just starting up).
				try {
					// A cache miss re-reads the settings, so names registered after startup are
					// found. Settings or mount failures are only logged, and the request falls
					// through to class-name mounting or the unknown-name error.
					String className = getServletMappings().getSetting(servletName);
					if (className != null) {
						servlet = mountServlet(servletName, className);
					}
				} catch (SettingsException se) {
					LOG.error("Settings system not responding during servlet request.", se);
				} catch (ServletException se) {
					LOG.error("Mounting failure of servlet " +servletName, se);
				}
			}

			if (servlet == null) {
				// The path segment serves as both name and fully qualified class name. A mount
				// failure here reaches the caller instead of being logged.
				if (allowClassNameMounting) {
					// Fall back to class name mounting, if allowed
					servlet = mountServlet(servletName, servletName);
				}
				if (servlet == null) {
					throw new ServletException("Unknown Sub-servlet Specified");
				}
			}
		}
		// The request is wrapped together with the resolved name, and the response is passed on
		// unchanged.
		servlet.service((ServletRequest) new HttpServletRequestWrapper(req, servletName), (ServletResponse) res);
	}

	/**
	 * Iterates without taking the instance lock.
	 */
	public void destroy() {
		Iterator it = subServlets.values().iterator();
		while (it.hasNext()) {
			((HttpServlet) it.next()).destroy();
		}
	}

	public static String getFoundationServletURL(HttpServletRequest request) {
		return RedirectUtils.getServerBaseURL(request) + SERVLET_NAME + "/";
	}

	public static String getFoundationServletURI() {
		return SERVLET_NAME + "/";
	}

	private static class SetupThread extends Thread {
		private final ServletDispatcherServlet dispatcher;
		/**
		 * Set only while holding this thread's monitor; waiters check it before locking as a fast
		 * path.
		 */
		private boolean done;
		
		private SetupThread(ServletDispatcherServlet dispatcher) {
			this.dispatcher = dispatcher;
			done = false;
		}

		/**
		 * A failed mount is logged and the loop goes on to the next key. The finally block
		 * releases waiters even when the settings cannot be read, so requests never wait on a
		 * setup that has ended.
		 */
		public void run() {
			try {
				Settings servletMappings = getServletMappings();
				Iterator iter = servletMappings.keySet().iterator();
				while (iter.hasNext()) {
					try {
						String key = (String) iter.next();
						String value = servletMappings.getSetting(key);
						dispatcher.mountServlet(key, value);
					} catch (ServletException se) {
						LOG.error("Servlet initialization failure during mount.", se);
					}
				}
			} catch (SettingsException se) {
				dispatcher.log("Error during settings retrieval", se);
			} finally {
				synchronized (this) {
					done = true;
					this.notifyAll();
				}
			}
		}
		
		public void waitUntilSetupIsComplete() {
			// The setup thread calls mountServlet itself, so it must skip the wait or it would
			// wait on its own completion. If the wait is interrupted, it returns early and setup
			// may still be running.
			if (!done && (Thread.currentThread() != dispatcher.setupThread)) {
				synchronized (this) {
					try {
						while (!done) {
							this.wait();
						}
					} catch (InterruptedException ie) { }
				}
			}
		}
	}
}
