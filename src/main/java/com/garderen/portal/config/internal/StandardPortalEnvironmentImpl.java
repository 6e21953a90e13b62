/*
 * Resolves the install directory from a system property and derives the config, system and
 * system/bootstrap directories beneath it. Each directory must exist and be a directory at
 * construction time. Any failure prints setup guidance to standard error and rethrows the
 * NamingException, so a constructed instance always has all four directories set.
 */
package com.garderen.portal.config.internal;

import com.garderen.portal.config.external.ExternalPortalEnvironment;

import java.io.File;

import javax.naming.NamingException;

/**
 * A non-servlet (Java Service, CLI) environment implementation.
 * 
 */
public class StandardPortalEnvironmentImpl implements ExternalPortalEnvironment {

	public File getInstallDir() {
		return installDir;
	}

	private static final String INSTALL_DIR_PROP = "com.garderen.portal.installdir.path";
	private File installDir;
	private File bootstrapDir;
	private File configDir;
	private File systemDir;

	public StandardPortalEnvironmentImpl() throws NamingException {

		// For example, -Dcom.garderen.portal.installdir.path=/opt/portal gives /opt/portal/config,
		// /opt/portal/system and /opt/portal/system/bootstrap.
		String prop = System.getProperty(INSTALL_DIR_PROP);

		// Every check inside throws NamingException, so the one catch below prints the guidance
		// for all of them.
		try {
			if(prop == null) {
    			throw new NamingException("The \"" + INSTALL_DIR_PROP + "\" property was not provided.");
			}

			installDir = new File(prop);

			if (!installDir.exists()) {
    			throw new NamingException("The installaiton directory \"" + prop + "\" provided by property \"" + INSTALL_DIR_PROP + "\" property does not exist.");
			}

			if (!installDir.isDirectory()) {
    			throw new NamingException("The installaiton directory \"" + prop + "\" provided by property \"" + INSTALL_DIR_PROP + "\" property is not a directory.");
			}

			configDir = new File(installDir,
								 "config");
			verifyPath(configDir,"config");

			systemDir = new File(installDir,
								 "system");
			verifyPath(systemDir, "system");

			// Bootstrap sits under the system directory, not the install directory, so it is
			// checked only after system has passed.
			bootstrapDir = new File(systemDir,
									"bootstrap");
			verifyPath(bootstrapDir, "bootstrap");

		} catch (NamingException ne) {
			String EOL = System.getProperty("line.separator", "/n");
			String errorMessage = "com.ixrotia.common.Installation" + EOL +
			"** Could not find the vignette install path. **" + EOL +
			"Vignette Portal relies on the java system '" + INSTALL_DIR_PROP +
			"' property." + EOL +
			"\t\ti.e. -D" + INSTALL_DIR_PROP + "=$PORTALSERVER_DIR" + EOL +
			"Please correct the startup environment and re-try." + EOL +
			"If problems persist, contact Vignette technical support." + EOL;

			System.err.println(errorMessage);

			// The original exception is rethrown, so callers still get the specific message about
			// which path failed.
			throw ne;
		}
	}

	/**
	 * Existence is tested first, so a missing path reports "does not exist" rather than "is not a
	 * directory".
	 */
	private static void verifyPath(File dir, String type) throws NamingException {
		if ( !dir.exists()) {
			throw new NamingException("The \"" + dir.getAbsolutePath() + "\" directory used for the " + type + " path does not exist.");
		} else if( !dir.isDirectory()) {
			throw new NamingException("The \"" + dir.getAbsolutePath() + "\" directory used for the " + type + " path is not a directory.");
		}
	}

	public File getBootstrapDir() {
		return bootstrapDir;
	}

	public File getConfigDir() {
		return configDir;
	}

	public File getSystemDir() {
		return systemDir;
	}
}
