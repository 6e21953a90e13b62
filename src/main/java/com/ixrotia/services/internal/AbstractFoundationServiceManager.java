/*
 * Builds the service configurations for one service code from the portal system's properties and
 * passes them to the inherited ServiceManager setup. setPortalSystem must be called before init,
 * or init throws IllegalStateException. init scans property names of the form "<code>.<id>.type"
 * or "<code>.<id>.code", and creates a ServiceConfig for each id it finds. It then resolves the
 * default id, wraps each config in a ServiceHarness, and calls init(Map, String). The configs it
 * collects stay in serviceConfigs, which package code can read.
 */
package com.ixrotia.services.internal;

import com.ixrotia.services.ServiceConfig;
import com.ixrotia.services.ServiceException;
import com.ixrotia.services.ServiceManager;
import com.garderen.portal.config.PortalSystem;
import com.garderen.portal.log.LogWrapper;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public abstract class AbstractFoundationServiceManager extends ServiceManager {
	private static final LogWrapper LOG = new LogWrapper(AbstractFoundationServiceManager.class, "com.ixrotia.services.internal");

	private PortalSystem portalSystem;
	private Map serviceConfigs = new HashMap();

	protected AbstractFoundationServiceManager(String service_code) {
		super(service_code);
	}
	
	public void setPortalSystem(PortalSystem portalSystem) {
		this.portalSystem = portalSystem;
	}

	public void init() throws ServiceException {
		if (portalSystem == null)
			throw new IllegalStateException("PortalSystem not provided before calling init");
		
		Properties properties = portalSystem.getProperties();
        
        Enumeration e = properties.propertyNames();
		// Only names under this service code are considered; for code "mail" the prefix is
		// "mail.".
		String prefix = new StringBuffer().append(getServiceCode()).append(".").toString();
		String suffix1 = ".type";
		String suffix2 = ".code";

		while (e.hasMoreElements()) {
			String name = (String) e.nextElement();
			if (!name.startsWith(prefix))
				continue;
			if (!(name.endsWith(suffix1) || name.endsWith(suffix2)))
				continue;
			// Both suffixes are five characters, so cutting five characters strips either one:
			// "mail.smtp.type" gives "smtp.type", then "smtp". A name like "mail.type" leaves
			// "type", which is shorter than five, and is skipped.
			String serviceID = name.substring(prefix.length());
			if (serviceID.length() < 5)
				continue;
			serviceID = serviceID.substring(0, serviceID.length()-5);
			// Ids containing a dot, such as "a.b" from "mail.a.b.type", belong to deeper keys and
			// are skipped.
			if (serviceID.indexOf('.') != -1)
				continue;
			
			LOG.debug(new StringBuffer().append("creating ServiceConfig: serviceCode=").append(getServiceCode()).append(", serviceID=").append(serviceID).toString());
			
			// An id with both a .type and a .code property reaches this point twice, and the later
			// put replaces the earlier one under the same key.
			ServiceConfig config = new ServiceConfig(getServiceCode(), serviceID, properties);
			serviceConfigs.put(config.getID(), config);
		}
		
		// An explicit "<code>.default" must name a collected id. Without it, a service whose id is
		// literally "default" is used, and if there is none the init fails.
		String defaultServiceId =
			properties.getProperty(new StringBuffer().append(prefix).append("default").toString());
		if (defaultServiceId == null) {
			if (!serviceConfigs.containsKey("default"))
				throw new ServiceException("No default service ID was specified.");
			defaultServiceId = "default";
		} else if (!serviceConfigs.containsKey(defaultServiceId)) {
			throw new ServiceException("Default service ID did not match any known services of this type.");
		}
		
		Map serviceHandles = new HashMap();
		for (Iterator i=serviceConfigs.values().iterator(); i.hasNext(); ) {
			ServiceConfig config = (ServiceConfig)i.next();
			serviceHandles.put(config.getID(), new ServiceHarness(config));
		}
		
		init(serviceHandles, defaultServiceId);
	}
	
	Map getServiceConfigs() {
		return serviceConfigs;
	}
	
    /** Loads a class by name, reporting a missing class as NoClassDefFoundError. */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // Convert to NoClassDefFoundError
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
