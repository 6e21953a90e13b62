package com.nortafen.hef.util.jboss;

import java.net.URL;
import java.net.URLClassLoader;

import org.jboss.deployment.DeploymentException;
import org.jboss.deployment.DeploymentInfo;

/*
 * EARDeployer subclasses the standard JBoss EARDeployer class so that a direct
 * EAR deployed as a file structure, i.e. not packaged into a WAR/JAR/EAR file,
 * gets a local class loader whose URL ends in '/'.
 */

public class EARDeployer extends org.jboss.deployment.EARDeployer {

	// We override init() to append the '/' to the URL of the local class
	// loader before the standard deployer runs.
	public void init(DeploymentInfo di) throws DeploymentException {

		// Direct deployment requires that we append a / to the root context
		// path when the deployment is a direct one.
		// However, we leave the appendment out in the case of deployment from
		// a packaged EAR file, i.e. a single EAR file.
		if (di.isDirectory) {
			// Only append when the URL does not already end in /.
			if (!di.url.getFile().endsWith("/")) {
				// The replacement loader has only the URL with the trailing '/', and it keeps the
				// old local loader's parent, so parent-first lookups behave as before.
				try {
					di.localCl = URLClassLoader.newInstance(
							new URL[] { new URL(di.url.toExternalForm() + "/") }
							, di.localCl.getParent());
				} catch (Exception e) {
					// On any failure di.localCl is left unchanged and deployment goes on with the
					// original loader.
					System.out.println(getClass() + ": Couldn't append / to "
							+ "direct EAR. Continuing with Standard EARDeployer.");
				}
			}
		}
		// This runs in every case, after any swap, so the standard deployer sees the adjusted
		// loader.
		super.init(di);
	}
}
