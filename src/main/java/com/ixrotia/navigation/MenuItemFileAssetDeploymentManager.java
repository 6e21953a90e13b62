/*
 * Deployment service provider for "Menuitem File Assets" archives; it also lists the "MenuItems"
 * and "Menus" types as supported. Each archive maps to a directory named after the component ID in
 * its descriptor, placed under the menu-item images directory. Changed resources are deployed at
 * once; undeployment runs the superclass logic first and then deletes that directory.
 * getComponentArchive returns the first stored archive matching a menu item's UID and version, or
 * null.
 */
package com.ixrotia.navigation;

import com.ixrotia.deployment.AbstractComponentArchive;
import com.ixrotia.deployment.AbstractComponentResource;
import com.ixrotia.deployment.AbstractDeploymentContext;
import com.ixrotia.deployment.ComponentDeploymentManager;
import com.ixrotia.deployment.DeploymentContext;
import com.ixrotia.deployment.DeploymentException;
import com.ixrotia.deployment.DeploymentLogger;
import com.ixrotia.deployment.DeploymentUIDListener;
import com.ixrotia.deployment.DescriptorID;
import com.ixrotia.deployment.GenericComponentManagementServiceProvider;
import com.ixrotia.i18n.format.FormattableString;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.util.FileUtils;

import java.io.File;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MenuItemFileAssetDeploymentManager extends GenericComponentManagementServiceProvider {
    private static final String [] SUPPORTED_TYPES = {"Menuitem File Assets", "MenuItems", "Menus"};

    /**
     * Creates a DeploymentUIDListener for the MenuItems and Menus types; the instance is not kept
     * in a field.
     */
    public MenuItemFileAssetDeploymentManager () {
	Set types = new HashSet ();
	types.add("MenuItems");
	types.add("Menus");
	new DeploymentUIDListener (types);
    }
    
    public String [] getSupportedComponentTypes () {
	return SUPPORTED_TYPES;
    }

    public int getSupportedDeploymentPhases (AbstractComponentArchive archive) {
	// The same value is returned for every archive; the archive argument is not consulted.
	return 6;
    }

    public void resourceChangeNotification (AbstractComponentArchive archive, AbstractComponentResource resource, int action)
	throws DeploymentException {
	
	DeploymentLogger.getDefaultLogger().log(DeploymentLogger.INFORMATION, archive, new FormattableString("MenuItemFileAssetDeploymentManager.resourceChangeNotification:[" + resource.getName() + "]", Locale.US));
	// Non-delete actions get the file date set to now before deploying; deletes are deployed
	// without touching the date.
	if (resource.getAction() != AbstractComponentResource.RESOURCE_DELETE) {
	    resource.setFileDate(new Date ());
	    resource.deploy();
	} else {
	    resource.deploy();
	}
    }

    public void serverUndeploymentRequest (AbstractComponentArchive archive, int phase)
	throws DeploymentException {
	super.serverUndeploymentRequest(archive, phase);

	// Uses the same context as deployment, so the deleted directory is the menu item's own image
	// folder.
	DeploymentContext ctx = getDeploymentContext(archive);
	String menuRoot = ctx.getWebRootDeploymentPath();

	File menuRootDir = new File(menuRoot);

	if (menuRootDir != null)
	    FileUtils.delete(menuRootDir);
    }

    public AbstractComponentArchive getComponentArchive (UniquelyIdentifiable component, int archiveMajorVersion, int archiveMinorVersion, String archiveBuildNumber)
	throws DeploymentException {
	AbstractComponentArchive archive = null;

	// Null and non-MenuItem components are rejected before any archive lookup.
	if (component == null)
	    throw new IllegalArgumentException ("MenuItemFileAssetDeploymentManager.getComponentArchive: Cannot export null component.");

	if (! (component instanceof MenuItem))
	    throw new IllegalArgumentException ("MenuItemFileAssetDeploymentManager.getComponentArchive: Cannot export non-menuitem component.");

	// Matches on type, the component's UID and all three version parts; when several archives
	// match, the first one in the list wins.
	DescriptorID did = new DescriptorID("Menuitem File Assets", component.getUID(), archiveMajorVersion, archiveMinorVersion, archiveBuildNumber);
	List archives = ComponentDeploymentManager.getInstance().getMatchingComponentArchives(did);
	if (! archives.isEmpty())
	    archive = (AbstractComponentArchive)archives.get(0);
	
	return archive;
    }

    public DeploymentContext getDeploymentContext (AbstractComponentArchive archive) {
	// The descriptor's component ID is the menu item UID, which becomes the name of the image
	// directory.
	String menuItemUID = archive.getDescriptor().getDescriptorID().getComponentID();
	return new Context(menuItemUID);
    }


    /**
     * Only the web root path is provided; the JSP and misc paths are null. For example, UID "m1"
     * gives the images directory, then the separator, then "m1".
     */
    private class Context extends AbstractDeploymentContext {
	private String webRoot = null;

	public Context (String menuUID) {
	    webRoot = MenuItem.getMenuItemsImagesDir() + File.separator + menuUID;
	}

	public String getWebRootDeploymentPath () {
	    return webRoot;
	}

	public String getJSPRootDeploymentPath () {
	    return null;
	}

	public String getMiscDeploymentPath (String type) {
	    return null;
	}
    
    }

}
