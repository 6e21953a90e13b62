/*
 * Holds the identity of a pluggable MWS communications service and leaves all protocol work to
 * subclasses. The ID, name and description are read once from a ServiceConfig in init, and the
 * three getters just hand those values back. Restarting is built from the subclass's own stop and
 * start, so a subclass only supplies lifecycle, module, view, migration, permission and
 * bean-registration behaviour. Until init runs, all three identity values stay null.
 */
package com.ixrotia.mws.service;

import com.ixrotia.mws.model.ConfigurationSummary;
import com.ixrotia.mws.model.InstanceInvalidationException;
import com.ixrotia.mws.model.PropertySet;
import com.ixrotia.mws.model.ProtocolDescriptor;
import com.ixrotia.permission.PermissionCatalog;
import com.ixrotia.portalbeans.beans.mwsbean.MWSBean;
import com.ixrotia.portalbeans.beans.mwsbean.MWSView;
import com.ixrotia.services.ServiceConfig;
import com.ixrotia.services.ServiceException;

public abstract class GenericMWSCommunicationService implements
		MWSCommunicationService {

	/**
	 * Set only by init; the class has no setter, so the ID never changes after init.
	 */
	private String id;
	private String name;
	private String description;

	public String getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * When the "name" or "description" parameter is absent, both fall back to the same default
	 * text, so two unconfigured services report identical names and descriptions.
	 */
	public void init(ServiceConfig serviceConfig) {
		id = serviceConfig.getID();
		name = serviceConfig.getInitParameter("name",
				"Generic MWS Communications Service");
		description = serviceConfig.getInitParameter("description",
				"Generic MWS Communications Service");
	}

	/**
	 * Stop always runs first, so if start then throws a ServiceException, it reaches the caller
	 * after the service has already been stopped.
	 */
	public void restart() throws ServiceException {
		stop();
		start();
	}

	public abstract String getServiceInfo();

	public abstract void start() throws ServiceException;

	public abstract void stop();

	public abstract void initializeModule(MWSBean bean, PropertySet properties)
			throws TransmissionFailureException,
			InstanceInvalidationException;

	public abstract ConfigurationSummary getConfigurationSummary(
			MWSAddress address, PropertySet properties)
			throws TransmissionFailureException,
			InstanceInvalidationException;

	public abstract boolean updateConfigurationDescriptor(MWSBean bean);

	public abstract void doModuleConfigurationMigration(MWSBean bean);

	public abstract void doUserConfigurationMigration(MWSView view);

	public abstract void getView(MWSView view)
			throws TransmissionFailureException;

	public abstract boolean supportsProtocol(ProtocolDescriptor descriptor);

	public abstract PermissionCatalog getNewPermissionCatalog(MWSBean bean);
	
    public abstract void registerMWSBean(MWSBean bean);
    
    public abstract void unregisterMWSBean(MWSBean bean);

}
