/*
 * Command-line tool that starts the system, reads a componentID argument, confirms through the
 * registry that the component exists and is undeployable, and then removes its deployed archive.
 * Messages go to standard output. Every exit path after startup calls shutdownSystem. A failed
 * startup is only warned about, so the rest still runs. Removal only flags the component, and an
 * application server restart completes it.
 */
package com.garderen.portal.website.admin.external.utils;

import com.ixrotia.common.internal.CommandLineUsage;
import com.ixrotia.deployment.AbstractComponentArchive;
import com.ixrotia.deployment.ComponentDeploymentManager;
import com.ixrotia.system.SystemManager;
import com.garderen.portal.website.admin.external.component.ComponentException;
import com.garderen.portal.website.admin.internal.component.ComponentImpl;
import com.garderen.portal.website.admin.internal.component.ComponentRegistry;

public class ComponentUndeployUtil {
	/**
	 * Shared static usage object: main registers the componentID parameter on it before parsing,
	 * and its toString text is printed when anything fails.
	 */
	private static CommandLineUsage usage = new CommandLineUsage("Component Undeploy Util");

	public static void main(String[] args) throws Exception {
		try {
			SystemManager.startSystemInitialization();
			SystemManager sm = SystemManager.getSystemManager();
			sm.waitForInitialization();
		} catch (Exception e) {
			// Startup failure is not fatal; the later registry and deployment calls are still
			// attempted.
			ComponentUndeployUtil.logWarning("The system failed to start successfully.", e);
		}

		usage.addNamedParam("componentID", "ComponentID", "Specify the ID of the component to be undeployed", false);
		try {
			usage.parseArgs(args);
			String componentID = usage.getNamedParam("componentID", null);
			if (componentID == null) {
				// A new exception is created here only because logWarning requires one.
				ComponentUndeployUtil.logWarning("No component id was specified.", new Exception(""));
				SystemManager.getSystemManager().shutdownSystem();
				return;
			}
			try {
				ComponentImpl c = ComponentRegistry.getInstance().getComponent(componentID);
				if (!c.isUndeployable()) {
					ComponentUndeployUtil.logWarning((new StringBuffer()).append("Component with id [").append(componentID).append("] is not undeployable.").toString(), new Exception(""));
					SystemManager.getSystemManager().shutdownSystem();
					return;
				}
			} catch (ComponentException ce) {
				ComponentUndeployUtil.logWarning((new StringBuffer()).append("No component with id [").append(componentID).append("] was found in the system.").toString(), ce);
				SystemManager.getSystemManager().shutdownSystem();
				return;
			}

			ComponentDeploymentManager undeployer = ComponentDeploymentManager.getInstance();
			// The archive is looked up by the fixed "Admin Component" label together with the ID;
			// null means no archive matched.
			AbstractComponentArchive archive = undeployer.getDeployedComponentArchive("Admin Component", componentID);
			if (archive == null) {
				ComponentUndeployUtil.logWarning((new StringBuffer()).append("Unable to locate deployment archive for component with id [").append(componentID).append("]").toString(), new Exception(""));
			} else {
				undeployer.remove(archive);
				ComponentUndeployUtil.logInfo((new StringBuffer()).append("Component with id [").append(componentID).append("] has been successfully flagged for undeployment.").toString());
				ComponentUndeployUtil.logInfo("Application Server restart is required to complete the undeployment process.");
			}
		} catch (Exception e) {
			// Any other failure, such as from parseArgs, prints the usage text with the
			// exception's message.
			ComponentUndeployUtil.logWarning(usage.toString(), e);
		}
		SystemManager.getSystemManager().shutdownSystem();
	}

	private static void logInfo(String message) {
		System.out.println((new StringBuffer()).append("Info: ").append(message).toString());
	}

	private static void logWarning(String message, Exception e) {
		// A null exception message is appended by StringBuffer as the text "null".
		System.out.println((new StringBuffer()).append("WARNING: ").append(message).append(" - ").append(e.getMessage()).toString());
	}

}
