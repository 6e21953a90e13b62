package com.garderen.portal.website.admin.external.component;

import com.ixrotia.deployment.Version;

/**
 * Mediator subclasses of this and each other type of Installer/Upgrader/Uninstaller interface
 */
public abstract class ComponentUpgrader
{
	/**
	 * Called during the install of an upgraded component if and only if the descriptor
	 * specifies a upgrader tag for the component.
	 * If an exception is thrown, the installation will rollback and the user displayed a list of errors.
     *
     * @param startingVersion in a major-minor-patch format
     * @param endingVersion in a major-minor-patch format
	 */
	public abstract void upgrade(Version startingVersion, Version endingVersion);
}
