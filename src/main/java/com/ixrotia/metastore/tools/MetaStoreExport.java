/*
 * Command-line tool that exports the whole default metastore, starting from its root folder, to an
 * XML map file through ImportExportTool, and also writes its documents to the file system unless
 * -validate is given. main parses the arguments and refuses to overwrite an existing file. It then
 * starts the system with ImportExportUtils.startVAP and proceeds only while
 * MetaStoreConfigurationValidator reports the configuration as valid. The finally block shuts the
 * system down when ImportExportUtils.isImportExport reports true.
 */
package com.ixrotia.metastore.tools;

import com.ixrotia.common.internal.CommandLineUsage;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.metastore.extended.MetaStoreConfigurationValidator;
import com.ixrotia.system.SystemManager;
import com.garderen.portal.naming.PortalInitialContext;

import java.io.File;

/**
 * Exports the entire metastore hierarchy to an XML file.
 *  
 * */
public class MetaStoreExport
{
    private static final String ERROR_MSG = "-> Error: ";

    private static final String CMD_ARG_FILE = "-file";
    private static final String CMD_ARG_HELP = "-help";
    private static final String CMD_ARG_VALIDATE = "-validate";
    private static final String CMD_ARG_VERBOSE = "-verbose";

    private static String toolName = "MetaStoreExport";

    /**
     * Both flags are only ever set to true, from the -verbose and -validate switches in main, and
     * are then passed on to ImportExportTool.
     */
    private static boolean verboseMode = false;

    private static boolean validate = false;

    private static void print(String msg)
    {
        System.out.println(msg);
    }

    private static void printUsage(String usageMsg)
    {
        printUsage(usageMsg, null);
    }

    /**
     * msg carries the parser's error when the arguments are rejected; it is printed with a blank
     * line before the usage text and the example.
     */
    private static void printUsage(String usageMsg, String msg)
    {
        printToolName();

        if (msg != null)
        {
            print(msg);
            print("");
        }

        print(usageMsg);
        print("Example: " + toolName + " " + CMD_ARG_FILE
                + " output_file.xml ");
        print("");
        print("An XML map is saved in the file(output_file.xml). "
                + "All the documents will be saved under the directory(output_file_directory).");
    }

    private static void printToolName()
    {
        print("\n" + toolName + "\n");
    }

    public static void main(String[] args) throws Exception
    {
        CommandLineUsage usage = new CommandLineUsage(toolName, ' ');

        try
        {
            try
            {
                usage.addNamedParam(CMD_ARG_FILE, "Export XML File",
                        "XML file used to export to", true);

                usage.addSwitch(CMD_ARG_HELP, "Display Usage message");
                usage
                        .addSwitch(
                                CMD_ARG_VALIDATE,
                                "Validate export process: does not write documents to file-system (only the XML file)");
                usage.addSwitch(CMD_ARG_VERBOSE, "Output progress information");

                usage.parseArgs(args);
            }
            catch (Exception e)
            {
                // A parse failure ends main before the system is started.
                printUsage(usage.toString(), e.getMessage());
                return;
            }

            if (usage.getSwitch(CMD_ARG_HELP))
            {
                printUsage(usage.toString());
                return;
            }

            if (usage.getSwitch(CMD_ARG_VERBOSE))
            {
                verboseMode = true;
            }

            if (usage.getSwitch(CMD_ARG_VALIDATE))
            {
                validate = true;
            }

            String fileName = usage.getNamedParam(CMD_ARG_FILE);

            // This branch is reached when parsing succeeded but no -file value was given; only the
            // usage is printed.
            if (fileName == null)
            {
                printUsage(usage.toString());
                return;
            }

            printToolName();

            File outputFile = new File(fileName);

            // The export refuses to overwrite: an existing file at the target path ends the run
            // before the system is started.
            if (outputFile.exists())
            {
                print(ERROR_MSG + "Export file(" + fileName
                        + ") already exists, you must remove it first !");
                return;
            }

            // Returns before this point also pass through the finally block below, where the
            // shutdown depends on isImportExport.
            ImportExportUtils.startVAP();

            print("");

            PortalInitialContext ctx = new PortalInitialContext();
            
            // check if the metastore configuration as indicated by the portal
            // is valid or not
            MetaStoreConfigurationValidator metaStoreConfigurationValidator = (MetaStoreConfigurationValidator) ctx
                    .lookup(MetaStoreConfigurationValidator.CONTEXT_URI);

            // Export runs only while the configuration still validates; MetaStoreImport applies
            // the opposite test.
            if (!metaStoreConfigurationValidator.validateConfiguration())
            {
                print(ERROR_MSG
                        + "MetaStore configuration has changed, can't run the "
                        + "MetaStoreExport tool !");
                return;
            }

            // The export starts at the root path "/" of the default metastore, so the entire
            // hierarchy is exported.
            MetaStoreFolder source = MetaStore.getDefaultMetaStore().getFolder(
                    "/", true);

            if (validate)
            {
                // Both calls receive the same folder, file name and verbose flag; only the method
                // chosen differs.
                ImportExportTool.validateExport(source, fileName, null,
                        verboseMode);
            }
            else
            {
                ImportExportTool.exportFolder(source, fileName, null,
                        verboseMode);
            }

            print("");
            print(toolName + " finished successfully");
            print("");
        }
        catch (Throwable e)
        {
            // Every failure after parsing, errors included, is printed as a stack trace, and main
            // then returns normally instead of throwing.
            e.printStackTrace();
        }
        finally
        {
            // The system that startVAP started is shut down, so that the tool ends.
            if (ImportExportUtils.isImportExport())
                SystemManager.getSystemManager().shutdownSystem();
        }
    }
}
