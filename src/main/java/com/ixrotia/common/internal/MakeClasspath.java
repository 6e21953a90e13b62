/*
 * Command-line tool that builds a classpath from three directories under the parent of the working
 * directory and writes it to the file named by its unnamed argument. Each directory is added
 * itself, followed by each .jar or .zip file in it. An optional -prefix string goes first, and -v
 * prints every step. Argument errors print the message and the usage, then exit with status 1.
 */
package com.ixrotia.common.internal;

import com.garderen.portal.log.LogWrapper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Compute classpath
 **/
public class MakeClasspath {
	private static final LogWrapper LOG = new LogWrapper(MakeClasspath.class,
			"com.ixrotia.common.internal");

	static CommandLineUsage usage = new CommandLineUsage("com.ixrotia.util.MakeClassPath");

	static String fileSeparator = System.getProperty("file.separator");
	
	public static void main(String[] args) {
		usage.addNamedParam("-prefix",
				"string", "any string to prepend to the classpath.", true);
		usage.addUnnamedParam("filename", "is the name of the file to save the classpath to.", false);
		usage.addSwitch("-v", "verbose output.");
		
		try {
			usage.parseArgs(args);
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			System.out.println(usage.toString());
			System.exit(1);
		}
		
		String classpath = getClasspath();
		
		FileWriter fw = null;
		try {
			fw = new FileWriter(usage.getUnnamedParam("filename"));
			fw.write(classpath);
			fw.flush();
			fw.close();
		} catch (IOException ioex) {
			System.out.println("Error writing to file: " + usage.getUnnamedParam("filename"));
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException closeEx) {
				}
			}
		}
	}

	private static String getClasspath() {
		// assume VM was set at the "bin" directory, and
		// substitute in the known lib directories.
		File binDir = new File(System.getProperty("user.dir")); 
		
		File[] libDirs = new File[3];
			libDirs[0] = new File(binDir.getParent() + "/lib");
			libDirs[1] = new File(binDir.getParent() + "/portal/WEB-INF/lib");
			libDirs[2] = new File(binDir.getParent() + "/portal/WEB-INF/classes");
		StringBuffer classpathString = new StringBuffer();
		
		// The prefix is appended as given with no ';' after it, so it runs straight into the first
		// directory path unless it ends with its own separator.
		if (usage.getNamedParam("-prefix") != null) {
			classpathString.append(usage.getNamedParam("-prefix"));
		}

		for (int i = 0; i < libDirs.length; i++) {
			File libDir = libDirs[i];
			if(usage.getSwitch("-v")) System.out.println("lib dir: " + libDir);
			classpathString.append(libDir.getAbsolutePath());
			classpathString.append(';');
			if(usage.getSwitch("-v")) System.out.println("Adding " + libDir.getAbsolutePath());
	
			// list() returns null for a directory that is missing or unreadable. The loop guard
			// then skips it, so only the directory path itself was added.
			String fileList[] = libDir.list();
	
			for (int j = 0; fileList!=null && j < fileList.length; j++) {
				if ((fileList[j].toLowerCase().endsWith(".zip")) || (fileList[j]
						.toLowerCase().endsWith(".jar"))) {
					if(usage.getSwitch("-v")) System.out.println("Adding " + fileList[j]);
					classpathString.append(libDir.getAbsolutePath());
					classpathString.append(fileSeparator);
					classpathString.append(fileList[j]);
					classpathString.append(';');
				}
			}
		}
		// trim off any trailing ;'s.
		String s = classpathString.toString();
		// Every entry ends with ';'. With parent /app and no archives, the text is
		// /app/lib;/app/portal/WEB-INF/lib;/app/portal/WEB-INF/classes; and only that last ';' is
		// removed.
		if(s.endsWith(";")) {
			return s.substring(0,s.length()-1);
		} else {
			return s;
		}
	}
}
