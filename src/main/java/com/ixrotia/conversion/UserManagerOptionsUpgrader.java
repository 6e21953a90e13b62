/*
 * Reads ui.disable.user.listing from config/properties.txt under the directory given by the
 * install-path system property, and sets the user manager's listing flag to the inverse of that
 * value; it ignores both version arguments and always returns true.
 */
package com.ixrotia.conversion;

import com.ixrotia.common.Props;
import com.ixrotia.sql.schema.conversions.Upgradable;
import com.ixrotia.user.UserManager;

import java.io.File;
import java.util.Properties;

/**
 * Carries the user listing option from config/properties.txt over to the
 * user manager.
 */
public class UserManagerOptionsUpgrader implements Upgradable {

    /*
     * The user listing is displayed unless 'ui.disable.user.listing' is true.
     */
    public boolean upgrade(String toVersion, String fromVersion) {
	String installDir = System.getProperty("com.garderen.portal.installdir.path");
	String fileSeparator = System.getProperty("file.separator");
	String configDir = installDir + fileSeparator + "config";
	File propertiesFile = new File(configDir, "properties.txt");
	Properties props = Props.getPropertiesFromFile(propertiesFile);
	String display = props.getProperty("ui.disable.user.listing");
	// Boolean.valueOf yields true only for "true" in any letter case, so a missing or other value
	// leaves the listing displayed.
	boolean displayUserListing = Boolean.valueOf(display).booleanValue();
	UserManager userManager = UserManager.getInstance();
	userManager.setUserListingDisplayed(!displayUserListing);
	return true;
    }

    public void setParameter(String name, String value) {
    }
}
