/*
 * Creates database tables from connection settings in the given properties, reporting progress
 * through an InstallerWriter bound to the action context.
 */
package com.ixrotia.installer.generic.actions;

import com.ixrotia.installer.generic.GenericAction;
import com.ixrotia.installer.generic.GenericActionContext;
import com.ixrotia.installer.generic.InstallerWriter;
import com.ixrotia.sql.tools.TableInstaller;

import java.io.IOException;
import java.util.Properties;

public class CreateTables implements GenericAction {

    public CreateTables() {}

    /**
     * The five values are cast to String inside the try, so a missing props object or a non-String
     * value is caught there like a constructor failure.
     */
    public boolean execute(Properties props, GenericActionContext context) {
	TableInstaller installer = null;

	// A constructor failure is printed to standard error. The installer stays null, so createSchema
	// returns false.
	try {
	    installer = new TableInstaller((String) props.get("driver"),
					   (String) props.get("url"),
					   (String) props.get("user"),
					   (String) props.get("password"),
					   (String) props.get("schema"));
	} catch (Exception e) {
	    e.printStackTrace();
	}

	return createSchema(context, installer);
    }

    /**
     * Returns false without touching the database when either argument is null or the writer
     * cannot be built; otherwise the result comes from createTables.
     */
    private boolean createSchema(GenericActionContext actionContext, TableInstaller installer) {
	boolean isSuccess = true;
	if ((installer == null) || (actionContext == null))
	    return false;

	InstallerWriter writer = null;
	try {
	    writer = new InstallerWriter(actionContext);
	} catch (IOException ie) {
	    isSuccess = false;
	    return isSuccess;
	}
	isSuccess = installer.createTables(writer);

	return isSuccess;
    }

}
