package com.ixrotia.users.jndiusermanager.tools;

import com.ixrotia.users.UserGroupManager;
import com.ixrotia.users.UserManager;
import com.ixrotia.users.jndiusermanager.JNDIDictionary;
import com.ixrotia.users.jndiusermanager.jndimappedusermanager.JNDIMappedUserGroupManager;
import com.ixrotia.users.jndiusermanager.jndimappedusermanager.JNDIMappedUserManager;
import com.garderen.portal.log.LogConfiguration;
import com.garderen.portal.log.LogWrapper;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Utility class for cleaning up LDAP users and groups that have been removed
 * from the LDAP Server but left in the portal SQL database
 */
public class JNDICleanupSQL {

	// Handle logging
	private static final LogWrapper LOG = new LogWrapper(JNDICleanupSQL.class,
			"com.ixrotia.users.jndiusermanager.tools");
	private static final String JNDICLEANUPSQL = "JNDICleanupSQL";

	private static final String HELP_FLAG = "-h";
	private static final String HELP2_FLAG = "-?";
	private static final String HELP_LONG_FLAG = "-help";
	private static final String DEBUG_FLAG = "-debug";
	private static final String USER_FLAG = "-users";
	private static final String GROUP_FLAG = "-groups";

	/**
	 * Set only by main from the command line; they start false on each run.
	 */
	private static boolean help = false;
	private static boolean debug = false;
	private static boolean cleanUsers = false;
	private static boolean cleanGroups = false;
	private static PrintWriter out = new PrintWriter(System.out);

	// print helper
	private static void println(String msg) {
		// Each message is flushed at once, because the writer wraps System.out without auto-flush.
		out.print(msg + "\n");
		out.flush();
	}

	//
	// Main Method
	//
	public static void main(String[] argsArray) {

		// Check usage
		List args = new ArrayList(Arrays.asList(argsArray));
		// Flags may come in any order and unknown arguments are ignored. Help flags match
		// case-insensitively; the others must match exactly.
		for (int a = 0; a < args.size(); a++) {
			String param = (String) args.get(a);
			if ((param.equalsIgnoreCase(HELP_FLAG))
					|| (param.equalsIgnoreCase(HELP2_FLAG))
					|| (param.equalsIgnoreCase(HELP_LONG_FLAG))) {
				// Help takes priority over every other flag: usage is printed and nothing is
				// cleaned.
				help = true;
			} else if (param.equals(DEBUG_FLAG)) {
				debug = true;
			} else if (param.equals(USER_FLAG)) {
				cleanUsers = true;
			} else if (param.equals(GROUP_FLAG)) {
				cleanGroups = true;
			}
		}

		// Print help file if requested
		if (help) {
			printHelp();
			return;
		}

		// If no options are provided, clean all
		// Otherwise, clean what's specified
		if ((!cleanUsers) && (!cleanGroups)) {
			// Giving neither -users nor -groups means both are cleaned; giving one cleans only
			// that one.
			cleanUsers = true;
			cleanGroups = true;
		}

		// turn off group parent ID handling at startup
		JNDIDictionary.groupParentIDStartup = "false";

		// start VAP
		JNDITest.startVAP();

		// Turn on or off debugging messages and console output
		LogConfiguration lc = LogConfiguration.getInstance();
		// With -debug, this package logs at INFO. Otherwise console echo is turned off so only
		// this tool's own messages appear.
		if (debug) {
			lc.setLevel(LogWrapper.INFO,
					"com.ixrotia.users.jndiusermanager.tools");
		} else {
			lc.setEcho(false);
		}
		println("");
		println("JNDICleanupSQL Tool Started");
		println("");

		// do the cleanup
		boolean failed = false;
		if (cleanUsers) {
			// Users and groups each get their own try, so a failure on users still lets groups
			// run. A cast failure produces a warning; any other error is reported and makes the
			// tool exit with a failure status.
			try {
				println("= Processing Users from LDAP");
				JNDIMappedUserManager um = (JNDIMappedUserManager) UserManager
						.getDefaultUserManager();
				um.cleanupSQLUsers(debug);
			} catch (ClassCastException e) {
				println("= Warning: User Manager is not JNDI Mapped or Read-Only Mode");
			} catch (Exception e) {
				println("= Error: User cleanup failed: " + e);
				e.printStackTrace();
				failed = true;
			}
			println("");
		}
		if (cleanGroups) {
			try {
				println("= Processing Groups from LDAP");
				JNDIMappedUserGroupManager gm = (JNDIMappedUserGroupManager) UserGroupManager
						.getDefaultUserGroupManager();
				gm.cleanupSQLGroups(debug);
			} catch (ClassCastException e) {
				println("= Warning: User Group Manager is not JNDI Mapped or Read-Only Mode");
			} catch (Exception e) {
				println("= Error: Group cleanup failed: " + e);
				e.printStackTrace();
				failed = true;
			}
		}
		if (failed) {
			System.exit(1);
		}

	}

	// Print Help files
	private static void printHelp() {
		println("Usage: JNDICleanupSQL [option]...");
		println("");
		println("= Removes old users and groups entries from the Vignette Portal SQL database.");
		println("= These users or groups have been removed manually from the LDAP server.");
		println("= Will work only for Mapped or Read-Only modes.");
		println("");
		println(" -debug\t\twill also print out extra information");
		println(" -users\t\twill remove users only");
		println(" -groups\t\twill remove groups only");
		println("");
	}

}
