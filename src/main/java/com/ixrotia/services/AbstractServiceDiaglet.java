package com.ixrotia.services;

import com.ixrotia.diagnostics.GenericDiaglet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This diaglet manages the list of services.
 * 
 */
public class AbstractServiceDiaglet extends GenericDiaglet {
	/**
	 * The map is package-visible so AbstractServiceDiagnostic can look services up by their
	 * composite key.
	 */
	Map systems = new HashMap();

	/**
	 * Default constructor.
	 * 
	 * @param name The name of the diaglet.
	 */
	protected AbstractServiceDiaglet(String name) {
		super(name);
	}

	/**
	 * Returns an iterator containing the ids of the services that were added to the diaglet.
	 * 
	 * @return An iterator containing the ids of the services that were added to the diaglet.
	 */
	public Iterator getAvailableSystemIDs() {
		return systems.keySet().iterator();
	}

	/**
	 * Add a new service to the list of services to diagnose.
	 * 
	 * @param serviceCode The code that identifies the service portlet's type.
	 * @param serviceId The id that identifies the service instance.
	 * @param service The service.
	 */
	public void addSystemToDiagnose(String serviceCode, String serviceId, Object service) {
		// Keys are "serviceCode.serviceId"; for example "cache" and "main" give "cache.main". A
		// repeated pair replaces the earlier service, and a null part appends as "null".
		systems.put(new StringBuffer().append(serviceCode).append('.').append(serviceId).toString(), service);
	}
}
