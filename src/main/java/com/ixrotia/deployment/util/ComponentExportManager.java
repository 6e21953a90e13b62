package com.ixrotia.deployment.util;

import com.ixrotia.deployment.ArchiveException;
import com.ixrotia.deployment.ComponentArchiveCarrier;
import com.ixrotia.deployment.ComponentDeploymentManager;
import com.ixrotia.deployment.DeploymentException;
import com.ixrotia.site.Site;
import com.ixrotia.system.SystemManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.portlet.management.external.Portlet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Provides the ability to export a component to an output stream.  For more information
 * on the output generated, see AbstractComponentArchive.
 *
 * <br>This can be used by the administration console to provide the user with the component
 * and then the component can be imported into another instance via the import manager.
 *
 */
public class ComponentExportManager {
    
    /**
    * Exports a site or portlet for the specified version of the application.
    * @param objectToExport The site or portlet to export.
    * @param majorVersion The targeted major version.
    * @param minorVersion The targeted minor version.
    * @param build The targeted build number.
    * @param out The output stream for the export data.
    * @throws DeploymentException
    * @throws ArchiveException
    * @throws IOException
    */
    public static void exportObject(UniquelyIdentifiable objectToExport, 
                                    int majorVersion, 
                                    int minorVersion, 
                                    String build,
                                    OutputStream out) 
                                    throws DeploymentException, ArchiveException, IOException  {
                                      
        // Only sites and portlets are accepted. A null object fails both checks and then throws
        // NullPointerException while the message is built.
        if (!(objectToExport instanceof Site || objectToExport instanceof Portlet)) {
            throw new IllegalArgumentException("Object of type " 
                      + objectToExport.getClass().getName()
                      + " is not supported by this exporter.");
        }
        // The version arguments are passed through unchanged. This method does not close out; the
        // caller owns the stream.
        ComponentArchiveCarrier carrier = ComponentDeploymentManager.getInstance().exportComponent(objectToExport, majorVersion, minorVersion, build);
        carrier.export(out);
    }
    
    /**
    * Performs a usage check, starts the system, looks up the object with
    * the given UID and exports it to the file.
    * @param args Must include the path to the output file that will receive the
    *  exported content and the UID of the object to export.
    */
    public static void main(String args[])  throws Throwable {
    
        // Checking parameters
        if (args.length != 2) {
            // printUsage exits the process, so the code below never runs with the wrong argument
            // count.
            printUsage();
        }
        File file = new File(args[0]);
        // A file that does not exist yet is accepted. Only an existing file that cannot be written
        // is rejected.
        if (file.exists() && ! file.canWrite() ) {
            System.out.println("ERROR: File cannot be written to.");
            printUsage();
        }
        
        // Starting system
        SystemManager.startSystemInitialization();
        // The UID registry is used only after system initialization has finished.
        SystemManager.getSystemManager().waitForInitialization();
        
        // Retrieving object:
        String uid = args[1];
        try {
           UniquelyIdentifiable object = UIDRegistry.getInstance().getObjectFromUID(uid);
           // The object goes to the target file at the version that DeploymentTool defaults to.
           OutputStream out = new FileOutputStream(file);
           try {
               exportObject(object, 1, 0, "gold", out);
           } finally {
               out.close();
           }
        }
        catch (UIDException e) {
            // A failed lookup is only printed, and the system is still shut down.
            System.out.println("UID lookup failure: " + e.toString());
        }
        finally {
            SystemManager.getSystemManager().shutdownSystem();
        }
    } //main
  
    private static void printUsage() {
        System.out.println(
            "Usage: ...ComponentExportManager filename objectUID");

        System.out.println("\t\t filename Target file for export.");
        System.out.println("\t\t objectUID UID of the object for export.");

        System.exit(1);
    }
    
}
