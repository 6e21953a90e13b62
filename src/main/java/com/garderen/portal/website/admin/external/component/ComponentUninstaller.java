package com.garderen.portal.website.admin.external.component;

/**
 * Mediator subclasses of this and each other type of Installer/Upgrader/Uninstaller interface
 */
public abstract class ComponentUninstaller
{
	/**
	 * Called during a component's uninstallation if and only if the descriptor
	 * file for the component specifies an uninstaller implementation.
	 * If an exception is thrown, the uninstall will rollback and
	 * the user displayed a list of errors.
	 */
	public abstract void uninstall();

}
