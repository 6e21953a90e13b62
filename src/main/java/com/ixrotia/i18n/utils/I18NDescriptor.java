/*
 * Loads the localized bundles that ship as defaults: each file in a chosen directory, then each
 * file in its Styles subdirectory, is handed to a PropertyResourceImporter. main parses the
 * command line, loads the portal properties, optionally turns on log echo, then calls one of the
 * two load methods. The no-argument load resolves <system_dir>/i18n/defaults, and both load
 * methods check that the directory exists before init walks it. A file that fails to import is
 * logged and skipped rather than stopping the run. loadDefaultBundleForStyle reimports one Style's
 * bundle from the same defaults tree and, unlike the directory walk, reports failure to its
 * caller.
 */
package com.ixrotia.i18n.utils;

import com.ixrotia.common.FileUtils;
import com.ixrotia.common.Installation;
import com.ixrotia.common.Props;
import com.ixrotia.common.internal.CommandLineUsage;
import com.garderen.portal.log.LogConfiguration;
import com.garderen.portal.log.LogWrapper;

import java.io.File;

/**
 * Handles loading the default Localized Bundles, including those
 * for Styles.
 */
public class I18NDescriptor
{
    /**
     * Class.forName runs once and its result is kept in logRef. logRef has no initializer of its
     * own, so the value stored here while LOG is being set up is not reset afterward.
     */
    private static final LogWrapper LOG = new LogWrapper(I18NDescriptor.logRef == null ? (I18NDescriptor.logRef = loadClass("com.ixrotia.i18n.utils.I18NDescriptor")) : I18NDescriptor.logRef, "com.ixrotia.i18n.utils");

    /**
     * Command-line entry point. The exit code is 1 on a bad command line or a failed load, and 0
     * after help or a completed load.
     */
    public static void main(String[] args)
    {
        CommandLineUsage clu = new CommandLineUsage("I18NDescriptor");
        clu.addSwitch("-h", "Prints usage information");
        clu.addSwitch("-v", "Verbose mode");
        clu.addUnnamedParam("path", "the full path of the default directory to use", true);
        clu.addNamedParam("props", "filename", "the name of a properties file in the PortalServer lib directory.  Uses default properties.txt if none specified.", true);

        String propertiesFile = null;
        String defaultPath = null;
        boolean displayHelp = false;
        boolean verboseMode = false;
        
        // A parse error prints the stack trace and the usage, then exits with 1 before any
        // properties are loaded.
        try {
            clu.parseArgs(args);
            propertiesFile = clu.getNamedParam("props");
            defaultPath = clu.getUnnamedParam("path");
            displayHelp = clu.getSwitch("-h");
            verboseMode = clu.getSwitch("-v");
        }
        catch (Exception e) {
            e.printStackTrace();
            System.out.println(clu.toString());
            System.exit(1);
        }

        // Help takes precedence over every other option: usage is printed and nothing is loaded.
        if (displayHelp) {
            System.out.println(clu.toString());
            System.exit(0);
        }
        else {
            // Properties are loaded before any bundle work; with no -props value the no-argument
            // Props.load is used.
            if (propertiesFile != null)
            {
                Props.load(propertiesFile);
            }
            else
            {
                Props.load();
            }

            if (verboseMode)
            {
                LogConfiguration.getInstance().setEcho(true);
            }

            try
            {
                // An explicit path is checked and used as given; otherwise the installation's
                // i18n/defaults directory is used.
                if (defaultPath != null)
                    I18NDescriptor.load(defaultPath);
                else
                    I18NDescriptor.load();
            }
            catch(I18NDescriptorException e)
            {
                LOG.error("I18NDescriptor failed.", e);
                System.out.println("I18NDescriptor failed: " + e.toString());
                System.exit(1);
            }

            // The five-second pause comes before System.exit, which ends the JVM and any threads
            // still running; an interrupted sleep only makes the exit come sooner.
            System.out.println("\nCleaning up SQL threads before exiting....");
            try
            {
                Thread.sleep(5000);
            }
            catch(Exception e)
            {
            }
            System.exit(0);
        }
    }

    /**
     * Loads the default bundles from the i18n/defaults directory of the installation's system directory.
     * @exception I18NDescriptorException if the defaults directory does not exist or is not a directory
     */
    public static synchronized void load() throws I18NDescriptorException
    {
        // Builds <system_dir>/i18n/defaults. Both load methods are static synchronized on the
        // class, so the two never run at the same time.
        File i18nDir = new File(Installation.system_dir, "i18n");
        File defaultsDir = new File(i18nDir, "defaults");
        // A missing path and a path that is a plain file are reported with different messages; in
        // either case nothing is imported.
        if(!defaultsDir.exists())
        {
            String msg = "Warning: could not find default path ["+defaultsDir.getAbsolutePath()+"]";
            throw new I18NDescriptorException(msg);
        }
        else if(!defaultsDir.isDirectory())
        {
            String msg = "Warning: default path is not a directory ["+defaultsDir.getAbsolutePath()+"]";
            throw new I18NDescriptorException(msg);
        }
        else
        {
            I18NDescriptor.init(defaultsDir.getAbsolutePath());
        }
    }

    /**
     * Loads the default bundles from the given directory.
     * @exception I18NDescriptorException if the path does not exist or is not a directory
     */
    public static synchronized void load(String path) throws I18NDescriptorException
    {
        // The path is used exactly as given, and a relative path resolves against the working
        // directory.
        File file = new File(path);
        if(!file.exists())
        {
            String msg = "Warning: could not find given path ["+path+"]";
            throw new I18NDescriptorException(msg);
        }
        else if(!file.isDirectory())
        {
            String msg = "Warning: path is not a directory ["+path+"]";
            throw new I18NDescriptorException(msg);
        }
        else
        {
            I18NDescriptor.init(path);
        }
    }

    /**
     * Loads the bundles in the path and in its Styles subdirectory.
     */
    static void init(String path) throws I18NDescriptorException
    {
        // Styles bundles are loaded second, from path + "/Styles". If getDirectoryFiles returns
        // null for that directory, the loop below does nothing.
        I18NDescriptor.loadBundlesFromPath(path);
        I18NDescriptor.loadBundlesFromPath(path+"/Styles");
    }

    static void loadBundlesFromPath(String path)
    {
        I18NDescriptor.loadBundlesFromPath(new File(path));
    }

    static void loadBundlesFromPath(File path)
    {
        // Every name returned is imported, whatever its extension. The null check lets a missing
        // file list end the loop at once.
        String[] defaultFiles = FileUtils.getDirectoryFiles(path);
        for (int i = 0; defaultFiles!= null && i < defaultFiles.length; i++)
        {
            File file = new File(path, defaultFiles[i]);
            PropertyResourceImporter pri = new PropertyResourceImporter(file);
            try
            {
                // A failure in one file is logged and the loop goes on, so one bad bundle does not
                // block the others.
                pri.importResource();
            }
            catch(Exception e)
            {
                LOG.error("I18NDescriptor.loadBundlesFromPath: Error loading bundle from: " + file, e);
            }
        }
    }

    /**
     * Looks for and loads a localized bundle for a default Style.
     *
     * @exception I18NDescriptorException if the default Style bundle is not found in the expected path or cannot be imported
     */
    public static void loadDefaultBundleForStyle(String uid) throws I18NDescriptorException
    {
        // Resolves <system_dir>/i18n/defaults/Styles/<uid>.properties; for uid abc that is
        // .../Styles/abc.properties.
        File i18nDir = new File(Installation.system_dir, "i18n");
        File defaultsDir = new File(i18nDir, "defaults");
        File stylesDir = new File(defaultsDir, "Styles");
        File styleBundleFile = new File(stylesDir, uid + ".properties");

        if(!styleBundleFile.exists())
        {
            String msg = "Warning: could not find path to bundle ["+styleBundleFile.getAbsolutePath()+"]";
            throw new I18NDescriptorException(msg);
        }
        else
        {
            PropertyResourceImporter pri = new PropertyResourceImporter(styleBundleFile);

            try
            {
                pri.importResource();
            }
            catch (Exception e)
            {
                // The import's exception is not attached here, since I18NDescriptorException only
                // takes a message.
                String msg = "Warning: could not import Resource Bundle for Style with UID [" + uid + "]";
                throw new I18NDescriptorException(msg);
            }
        }
    }

    /**
     * Holds the class looked up for LOG; see the LOG initializer.
     */
    static Class logRef;
    /**
     * Looks up a class by name and turns ClassNotFoundException into NoClassDefFoundError, so
     * callers need no checked handler.
     */
    static Class loadClass(String className)
    {
        Class theClass = null;
        try
        {
            theClass = Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return theClass;
    }

}
