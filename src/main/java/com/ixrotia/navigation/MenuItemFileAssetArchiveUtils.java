package com.ixrotia.navigation;

import com.ixrotia.deployment.AbstractComponentArchive;
import com.ixrotia.deployment.AbstractComponentResource;
import com.ixrotia.deployment.ArchiveException;
import com.ixrotia.deployment.ComponentDeploymentManager;
import com.ixrotia.deployment.DeploymentException;
import com.ixrotia.deployment.DeploymentUtils;
import com.garderen.portal.log.LogWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A collection of utility methods to interact with deployment archives.
 */
public class MenuItemFileAssetArchiveUtils {

  private static final LogWrapper LOG = new LogWrapper((MenuItemFileAssetArchiveUtils.menuItemFileAssetArchiveUtilsClass == null) ? (menuItemFileAssetArchiveUtilsClass = classForName("com.ixrotia.navigation.MenuItemFileAssetArchiveUtils")) : MenuItemFileAssetArchiveUtils.menuItemFileAssetArchiveUtilsClass, "com.ixrotia.navigation.internal");


  /**
   * Adds the specified file to the deployment archive of the specified Menuitem.
   * @param menuItem the Menuitem to which the file will be added as a resource
   * @param file the File object representing the resource to add to the Menuitem deployment archive
   * @param menuItemState the image state the file is stored under
   * @return a boolean; true for success, false otherwise
   */
  public static boolean addImageToArchive(MenuItem menuItem, File file, int menuItemState) {
    boolean success = false;
    // A null menu item yields false. The file must not be null.
    if (menuItem == null) { return success; }
    String fileName = file.getName();

    MenuItemImage menuItemImage = menuItem.getImage(menuItemState);
    String oldFileRelativePath = "";
    if (menuItemImage != null) {
        // menuItemState indexes IMAGE_STATE_RELATIVE_PATHS, so a value out of range throws
        // ArrayIndexOutOfBoundsException. The path is the state's directory, the platform
        // separator, then the file name.
        oldFileRelativePath =  MenuItem.IMAGE_STATE_RELATIVE_PATHS[menuItemState] + File.separator + menuItemImage.getFileName();
    }
    String newFileRelativePath = MenuItem.IMAGE_STATE_RELATIVE_PATHS[menuItemState] + File.separator + fileName;

    // The type comes from the new file name and is also used to look up the old resource.
    int resourceType = DeploymentUtils.getResourceType(fileName);

    AbstractComponentArchive aca = null;
    AbstractComponentResource acr = null;
    ComponentDeploymentManager cdm = null;

    // get component deployment manager
    try {
        cdm = ComponentDeploymentManager.getInstance();
    }
    catch (DeploymentException de) {
        LOG.error("MenuItemFileAssetArchiveUtils.addImageToArchive: cannot get ComponentDeploymentManager: ", de);
        return success;
    }
    // create archive if there isn't one already
    try {

        aca = cdm.getDeployedComponentArchive("Menuitem File Assets", menuItem.getUID());
        // An archive is created only when none is deployed for this UID, at version 1.0 with build
        // "gold". It is saved before being added to the manager.
        if (aca == null) {
            aca = cdm.createComponentArchive("Menuitem File Assets", menuItem.getUID(), 1, 0, "gold");
            aca.save();
            cdm.add(aca);
        }
    }
        catch(ArchiveException ae) {
            LOG.error("MenuItemFileAssetArchiveUtils.addImageToArchive: cannot save archive: ", ae);
            return success;
    }
    // delete the old image from the archive
    acr = aca.getComponentResource(oldFileRelativePath, resourceType);
    if (acr != null) {
        try {
            // Saving with action 1 removes the old image. If that fails, the old resource stays
            // and the new one is still added.
            acr.setAction(AbstractComponentResource.RESOURCE_DELETE);
            acr.save();
            acr = null;
        } catch(ArchiveException ae) {
            LOG.error("MenuItemFileAssetArchiveUtils.addImageToArchive: cannot delete existing file resource: ", ae);
        }
    }

    // now add the new image to the archive
    acr = aca.createComponentResource(newFileRelativePath, resourceType);


    if (acr != null) {
        InputStream is = null;
        try {

            is  = new FileInputStream(file);

            acr.setContentAsStream(is);
            // Action 0 adds the resource. Success becomes true only after the save completes.
            acr.setAction(AbstractComponentResource.RESOURCE_DEPLOY);
            acr.save();
            is.close();
            success = true;
        }
        catch(ArchiveException ae) {
            LOG.error("TemplateArchiveUtils.addFileAssetToStyleArchive: error adding file resource:" + acr.getName() + " to menuitem:" + menuItem.getTitle() + ":" + ae);
        }
        catch(IOException ioe) {
            LOG.error("MenuItemFileAssetArchiveUtils.addImageToArchive: cannot read file:" + file.getName() + " for menuitem:" + menuItem.getTitle() + ":", ioe);
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                } catch(IOException ioe) {
                    LOG.error("MenuItemFileAssetArchiveUtils.addImageToArchive: cannot close file:" + file.getName() + ":", ioe);
                }
            }
        }
    }
    return success;
  }

	/**
	 * Wraps ClassNotFoundException in NoClassDefFoundError so it can be used in a static
	 * initializer.
	 */
	static Class classForName(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (final ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
	static Class menuItemFileAssetArchiveUtilsClass;
}
