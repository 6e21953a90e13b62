/*
 * Upgrades existing database tables using connection settings from the given properties, sending
 * progress through an InstallerWriter and logging setup failures rather than printing them.
 */
package com.ixrotia.installer.generic.actions;

import com.ixrotia.installer.generic.GenericAction;
import com.ixrotia.installer.generic.GenericActionContext;
import com.ixrotia.installer.generic.InstallerWriter;
import com.ixrotia.sql.tools.TableInstaller;
import com.garderen.portal.log.LogWrapper;

import java.io.IOException;
import java.util.Properties;

public class UpgradeTables implements GenericAction {

    /**
     * LOG is initialised before upgradeTablesClass in textual order, so the field is still null
     * here and the class is looked up once and cached.
     */
    private static final LogWrapper LOG = new LogWrapper(UpgradeTables.upgradeTablesClass == null ? (UpgradeTables.upgradeTablesClass = classForName("com.ixrotia.installer.generic.actions.UpgradeTables")) : UpgradeTables.upgradeTablesClass, "com.ixrotia.installer.generic.actions");
    static Class upgradeTablesClass;

    public UpgradeTables() {}

    /**
     * Unlike CreateTables, a failure to build the installer is logged, then upgradeSchema returns
     * false because the installer is null.
     */
    public boolean execute(Properties props, GenericActionContext context) {
	TableInstaller installer = null;
	try {
	    installer = new TableInstaller((String) props.get("driver"),
					   (String) props.get("url"),
					   (String) props.get("user"),
					   (String) props.get("password"),
					   (String) props.get("schema"));
	} catch (Exception e) {
	    LOG.error("Exception in getting TableInstaller", e);
	}

	// The custom-changes flag is always true on this path.
	return upgradeSchema(context, installer, true);
    }

    /**
     * Returns false for a null installer or context, or when the writer constructor throws
     * IOException; otherwise it returns the result of upgradeTables.
     */
    private boolean upgradeSchema(GenericActionContext actionContext, TableInstaller installer, boolean customchanges) {
	boolean isSuccess = true;
	if ((installer == null) || (actionContext == null))
	    return false;

	InstallerWriter writer = null;
	try {
	    writer = new InstallerWriter(actionContext);
	} catch (IOException ie) {
	    LOG.error("Exception in getting Writer", ie);
	    isSuccess = false;
	    return isSuccess;
	}
	isSuccess = installer.upgradeTables(writer, customchanges);

	return isSuccess;
    }

    /**
     * Turns the checked ClassNotFoundException into an Error so the lookup can run inside a static
     * field initialiser.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
