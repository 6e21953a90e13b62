package com.garderen.portal.website.admin.external.component;

/**
 * Mediator subclasses of this and each other type of Installer/Upgrader/Uninstaller interface
 */
public abstract class ComponentInstaller
{
	/**
	 * Called during the install of a component if and only if the descriptor
	 * specifies a installer tag for the component.
	 * If an exception is thrown, the installation will rollback and
	 * the user displayed a list of errors.
	 */
	public abstract void install();
}
