/*
 * Packages portal components into a deployment archive file from the command line. It reads either
 * a single UID or a numeric type (1 styles with templates, 2 themes, 3 sites), an output file
 * name, and an optional version and build. It then starts the portal system, waits for it, gathers
 * the objects, gets a carrier from ComponentDeploymentManager and writes it into the deployment
 * download directory. The system is shut down after both success and failure. The exit status is 1
 * on failure or on a wrong argument count.
 */
package com.ixrotia.common.internal;

import com.ixrotia.deployment.AbstractComponentArchive;
import com.ixrotia.deployment.ComponentArchiveCarrier;
import com.ixrotia.deployment.ComponentDeploymentManager;
import com.ixrotia.deployment.DeploymentUtils;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteManager;
import com.ixrotia.system.SystemManager;
import com.ixrotia.template.Style;
import com.ixrotia.template.Template;
import com.ixrotia.template.TemplateManager;
import com.ixrotia.template.Theme;
import com.ixrotia.template.ThemeManager;
import com.ixrotia.template.sqltemplatemanager.SQLTemplateManager;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;

import java.io.File;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class DeploymentTool {

	private static final LogWrapper LOG = new LogWrapper(DeploymentTool.class, "com.ixrotia.common.internal");

	public static void main(String[] args) throws Exception {
		if (args.length > 5 || args.length < 2) {
			System.out
					.println("Usage: runs_with_classpath com.ixrotia.common.internal.DeploymentTool uid file_name major_version(optional) minor_version(optional) build(optional)");
			System.out.println("(OR)");
			System.out.println("uid_type file_name major_version(optional) minor_version(optional) build(optional)");
			System.out.println("**********************************");
			System.out.println("1: all styles (including all templates)");
			System.out.println("2: all themes");
			System.out.println("3: all sites");
			System.out.println("**********************************");
			System.out.println("file_name should be just the name, no directory should be specified");
			System.out
					.println("output car file will be in the $PortalInstallDir$/deployment/download directory");
			System.exit(1);
		}

		String uid = args[0];
		String filename = args[1];

		int majorVersion;
		if (args.length > 2) {
			// Versions are parsed before the system starts and outside the try, so a non-numeric
			// version ends main with a NumberFormatException. With no extra arguments the export
			// is version 1.0, build "gold".
			majorVersion = (new Integer(args[2])).intValue();
		} else {
			majorVersion = 1;
		}
		int minorVersion;
		if (args.length > 3) {
			minorVersion = (new Integer(args[3])).intValue();
		} else {
			minorVersion = 0;
		}
		String build = "gold";
		if (args.length > 4) {
			build = args[4];
		}

		int type = -1;
		try {
			// Any first argument other than exactly 1, 2 or 3, including numbers such as 4, falls
			// back to -1 and is treated as a UID.
			type = Integer.parseInt(uid);
		} catch (NumberFormatException ex) {
			// ignore it...
		}
		if (type != 1 && type != 2 && type != 3) {
			type = -1;
		}

		boolean failed = false;
		try {

			// The registry and managers used below are read only after initialization has
			// completed.
			SystemManager.startSystemInitialization();
			SystemManager.getSystemManager().waitForInitialization();

			ComponentArchiveCarrier carrier;
			if (type == -1) {
				// must be just a UID
				UniquelyIdentifiable uniqueObject = UIDRegistry.getInstance().getObjectFromUID(uid);
				carrier = ComponentDeploymentManager.getInstance().exportComponent(uniqueObject, majorVersion,
						minorVersion, build);
			} else {
				if (type == 1) {
					// all styles
					Set objects = new HashSet();

					// Now build up the set of templates and styles to
					// export:
					TemplateManager mgr = TemplateManager.getInstance();
					// Templates are gathered only from an SQLTemplateManager; with any other
					// manager the set stays empty and is still passed to exportComponents.
					if (mgr != null && mgr instanceof SQLTemplateManager) {
						SQLTemplateManager sqlMgr = (SQLTemplateManager) mgr;
						Enumeration e1 = sqlMgr.getAllSQLTemplates();
						while (e1.hasMoreElements()) {
							Template template = (Template) e1.nextElement();
							objects.add(template);

							// Each template's styles are added alongside it, and the HashSet drops
							// a style that several templates share.
							Enumeration e2 = template.getAllStyles();
							while (e2.hasMoreElements()) {
								Style style = (Style) e2.nextElement();
								objects.add(style);
							}
						}
					}

					carrier = ComponentDeploymentManager.getInstance().exportComponents(objects, majorVersion,
							minorVersion, build, 1);
				} else if (type == 2) {
					// all themes
					Set objects = new HashSet();
					Enumeration e = ThemeManager.getInstance().getAllThemes();
					while (e.hasMoreElements()) {
						Theme theme = (Theme) e.nextElement();
						objects.add(theme);
					}

					carrier = ComponentDeploymentManager.getInstance().exportComponents(objects, majorVersion,
							minorVersion, build, 1);
				} else {
					// all sites
					Set objects = new HashSet();
					// Only sites of type "enduser" are exported.
					Iterator i = SiteManager.getInstance().getAllSitesByType("enduser").iterator();
					while (i.hasNext()) {
						Site site = (Site) i.next();
						objects.add(site);
					}

					carrier = ComponentDeploymentManager.getInstance().exportComponents(objects, majorVersion,
							minorVersion, build, 2);
				}
			}

			// Nothing is written for an empty carrier, and main still ends without error.
			if (!carrier.isEmpty()) {
				String downloaddir = DeploymentUtils.getDownloadDirectory();

				File file = new File(downloaddir, filename);

				// A single archive is written by itself; two or more are written through the
				// carrier's own export.
				if (carrier.size() == 1) {
					AbstractComponentArchive archive = (AbstractComponentArchive) carrier.get(0);
					archive.export(file);
				} else {
					carrier.export(file);
				}
			}
		} catch (Exception ex) {
			// Errors are printed, and main then shuts the system down and exits with status 1.
			ex.printStackTrace();
			failed = true;
		}
		// Runs after the try on both outcomes, so the system is stopped before exit(1).
		SystemManager.getSystemManager().shutdownSystem();
		if (failed) {
			System.exit(1);
		}

	}
}
