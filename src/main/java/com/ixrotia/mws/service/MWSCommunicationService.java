package com.ixrotia.mws.service;

import com.ixrotia.mws.model.ConfigurationSummary;
import com.ixrotia.mws.model.InstanceInvalidationException;
import com.ixrotia.mws.model.PropertySet;
import com.ixrotia.mws.model.ProtocolDescriptor;
import com.ixrotia.permission.PermissionCatalog;
import com.ixrotia.portalbeans.beans.mwsbean.MWSBean;
import com.ixrotia.portalbeans.beans.mwsbean.MWSView;
import com.ixrotia.services.Service;

/**
 * Contract for one protocol's way of talking to an MWS server. Several implementations can be
 * registered at once and are looked up by name through MWSCommunicationServiceManager.
 */
public interface MWSCommunicationService extends Service {

	/**
	 * Sets up the module for the given bean from the supplied properties.
	 * TransmissionFailureException means an attempt to reach the server was made but did not
	 * succeed.
	 */
	public abstract void initializeModule(MWSBean bean,
			PropertySet properties) throws TransmissionFailureException,
			InstanceInvalidationException;

	/**
	 * Gets the reference for a ConfigurationSummary from MWS.
	 * 
	 * @throws TransmissionFailureException
	 */
	public abstract ConfigurationSummary getConfigurationSummary(
			MWSAddress address, PropertySet properties)
			throws TransmissionFailureException,
			InstanceInvalidationException;

	/**
	 * Updates the Configuration Descriptor for the given MWS bean based on
	 * the descriptor corresponding to the MWS module.
	 * 
	 * @return boolean Returns true if the configuration descriptor was
	 *         updated.
	 */
	public abstract boolean updateConfigurationDescriptor(MWSBean bean);

	/**
	 * When the configuration descriptor for a view changes, the
	 * given MWS Bean's configuration properties might need to be upgraded to
	 * match any new properties in the descriptor.
	 * 
	 * @param bean
	 *            The <code>MWSBean</code> which needs its
	 *            configuration version upgraded
	 */
	public abstract void doModuleConfigurationMigration(MWSBean bean);

	/**
	 * When the configuration descriptor for a view changes, the user
	 * configuration for an MWS Bean corresponding to this view might need to be
	 * upgraded to match any new properties in the descriptor.
	 * 
	 * @param view
	 *            The <code>MWSView</code> which needs its configurations
	 *            upgraded
	 */
	public abstract void doUserConfigurationMigration(MWSView view);

	/**
	 * Returns nothing, so anything fetched from the server has to be carried back on the given
	 * view.
	 */
	public abstract void getView(MWSView view)
			throws TransmissionFailureException;

	/**
	 * Checks whether the properties for the given protocol are enough for
	 * for this communications service to work
	 */
	public abstract boolean supportsProtocol(ProtocolDescriptor descriptor);

	/**
	 * Returns a new permission catalog for the given bean.
	 */
	public abstract PermissionCatalog getNewPermissionCatalog(MWSBean bean);
	
	/**
	 * Notification that a MWSBean was processed. Useful for caches
	 * 
	 * @param bean
	 */
	void registerMWSBean(MWSBean bean);

	/**
	 * Notification that a MWSBean is going to be deleted. Useful for caches
	 * 
	 * @param bean
	 */
	void unregisterMWSBean(MWSBean bean);
}
