/*
 * Command-line tool that reloads the default metastore through ImportExportTool from an XML map
 * file and the documents stored beside it. main parses the arguments, requires the input file to
 * exist, sets MetaStoreConfigurationValidator.MIGRATION_TOOL_ACTIVE and starts the system with
 * ImportExportUtils.startVAP. It proceeds only when the validator reports that the configuration
 * has changed. A full import ends by marking the configuration as good, while -validate only
 * checks the file. The finally block shuts the system down when ImportExportUtils.isImportExport
 * reports true.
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
 * Imports the map and the files from the filesystem into the repository
 *  
 */
public class MetaStoreImport
{
    private static final String ERROR_MSG = "-> Error: ";

    private static final String CMD_ARG_FILE = "-file";
    private static final String CMD_ARG_HELP = "-help";
    private static final String CMD_ARG_VALIDATE = "-validate";
    private static final String CMD_ARG_VERBOSE = "-verbose";

    private static String toolName = "MetaStoreImport";

    /**
     * Both flags are only ever set to true, from the -verbose and -validate switches in main.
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
                + " input_file.xml ");
        print("");
        print("The MetaStore will be reloaded with the XML file(input_file.xml) "
                + "and all the documents under the directory(input_file_directory).");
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
                usage.addNamedParam(CMD_ARG_FILE, "Import XML File",
                        "XML file used to import from", true);

                usage.addSwitch(CMD_ARG_HELP, "Display Usage message");
                usage
                        .addSwitch(
                                CMD_ARG_VALIDATE,
                                "Validate import process: does not write documents to the metastore");
                usage.addSwitch(CMD_ARG_VERBOSE, "Output progress information");

                usage.parseArgs(args);
            }
            catch (Exception e)
            {
                // A parse failure is shown with the parser's message beside the usage text, and it
                // ends main before the system is started.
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

            if (fileName == null)
            {
                printUsage(usage.toString());
                return;
            }

            printToolName();

            File outputFile = new File(fileName);

            // The input file must already exist; a missing file ends the run before the migration
            // flag is set or the system is started.
            if (!outputFile.exists())
            {
                print(ERROR_MSG
                        + "Import file("
                        + fileName
                        + ") doesn't exists, you must export first !");
                return;
            }

            // This is set before startVAP, so the flag is already true while the system starts;
            // nothing in this class resets it.
            MetaStoreConfigurationValidator.MIGRATION_TOOL_ACTIVE = true;
            
            // Returns before this point also pass through the finally block below, where the
            // shutdown depends on isImportExport.
            ImportExportUtils.startVAP();

            print("");

            PortalInitialContext ctx = new PortalInitialContext();
            // This is the inverse of MetaStoreExport's test: the import refuses to run while
            // validateConfiguration still succeeds, meaning the configuration has not changed.
            MetaStoreConfigurationValidator metaStoreConfigurationValidator = (MetaStoreConfigurationValidator) ctx
                    .lookup(MetaStoreConfigurationValidator.CONTEXT_URI);

            //check if the metastore configuration as indicated by the portal
            // is valid or not
            if (metaStoreConfigurationValidator.validateConfiguration())
            {
                print(ERROR_MSG
                        + "MetaStore configuration has not changed, no need to run MetaStoreImport tool !");
                return;
            }
            
            // The target is used only for a full import; validateImport receives just the file
            // name and the verbose flag.
            MetaStoreFolder target =  MetaStore.getDefaultMetaStoreRootFolder();

            if(validate)
            {
                print("Validating import file only");
                ImportExportTool.validateImport(fileName, verboseMode);
            }
            else
            {
                ImportExportTool.importFolder(target, fileName, verboseMode);
                // This is reached only when importFolder returns without throwing, so a failed
                // import leaves the configuration unmarked.
                metaStoreConfigurationValidator.markConfigurationAsGood();
            }            
            print("");
            print(toolName + " finished successfully");
            print("");
        }
        catch (Throwable e)
        {
            // Any failure, errors included, is printed as a stack trace, and main then returns
            // normally instead of throwing.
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
