/*
 * Finds MWS communications services that are registered with the ServiceManager under one fixed
 * service code. Named lookups fall back to the default service, and a listing call resolves every
 * registered ID to its service.
 */
package com.ixrotia.mws.service;

import com.ixrotia.services.ServiceManager;

public class MWSCommunicationServiceManager {

	public static final String MWS_COMMS_SERVICE_CODE = "mws_comms_service";

	/**
	 * A null name, or a name with no registered service, both return the default service, so
	 * callers cannot tell a miss from a hit.
	 */
	public static MWSCommunicationService getMWSCommunicationService(
			String name) {
		if (name == null) {
			return getDefaultMWSCommunicationService();
		}
		MWSCommunicationService service = (MWSCommunicationService) ServiceManager.getServiceManager(
				MWS_COMMS_SERVICE_CODE).getService(name);
		if (service == null) {
			// Return default
			return getDefaultMWSCommunicationService();
		}
		return service;
	}

	public static MWSCommunicationService getDefaultMWSCommunicationService() {
		return (MWSCommunicationService) ServiceManager.getServiceManager(
				MWS_COMMS_SERVICE_CODE).getDefaultService();
	}

	public static MWSCommunicationService[] getAllMWSCommunicationServices() {
		ServiceManager manager = ServiceManager.getServiceManager(MWS_COMMS_SERVICE_CODE);
		String[] ids = manager.getServices();
		// No registered IDs yields an empty array, never null.
		if (ids == null) {
			return new MWSCommunicationService[0];
		}
		MWSCommunicationService[] services = new MWSCommunicationService[ids.length];
		for (int i = 0; i < services.length; i++) {
			services[i] = (MWSCommunicationService) manager.getService(ids[i]);
		}
		return services;
	}

}
