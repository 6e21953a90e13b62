/*
 * Logs at startup whether the MetaStore cache service reports caching as enabled; init does
 * nothing and getServiceInfo returns a fixed label.
 */
package com.ixrotia.metastore.cache;

import com.ixrotia.services.AbstractServiceController;
import com.garderen.portal.log.LogWrapper;

public class MetaStoreCacheServiceController extends AbstractServiceController {

	static Class serviceControllerClass;

	/**
	 * On first use the class is looked up by name through loadClass and stored in the static
	 * field, so the logger is bound to this class.
	 */
	private static final LogWrapper LOG = new LogWrapper(serviceControllerClass == null ? serviceControllerClass = loadClass("com.ixrotia.metastore.cache.MetaStoreCacheServiceController") : serviceControllerClass,"com.ixrotia.metastore.cache");

	private MetaStoreCacheService service = null ;
	
	public MetaStoreCacheServiceController (MetaStoreCacheService service){
		this.service = service;
	}

	
	public void init() {
		
		
	}

	public void start() {
		
		
		boolean isCacheEnabled = service.isCacheEnabled();
		
		LOG.willLogAtLevel(LogWrapper.INFO);
		LOG.info("MetaStore Cache is configured : " + (isCacheEnabled ? "Caching Enabled" : "Caching disabled"));
	}

	public String getServiceInfo() {
		return "MetaStore Cache service";
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// A missing class becomes NoClassDefFoundError, so class initialization fails rather
			// than passing a null class to the logger.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
