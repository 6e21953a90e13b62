/*
 * Command-line entry point that takes a single argument, the version being upgraded from. It
 * starts system initialization from the upgrade property file, runs the PortalBean validation
 * toward version 4.0 with output on standard out, and prints a failure banner if validation fails.
 * It exits with status 1 on wrong usage and 2 if initialization throws.
 */
package com.ixrotia.conversion.util;

import com.ixrotia.conversion.validation.PortalBeanValidator;
import com.ixrotia.sql.schema.conversions.Validator;
import com.ixrotia.system.SystemManager;

import java.io.PrintWriter;

public class ValidationTool {

    private static final String PROPERTY_FILE = "upgrade_properties.txt";
    
         
    public static void main(String[] args) throws Exception {
        
        // CHECK ARGUMENTS
        if (args.length != 1) {
            System.out.println("Usage: runs_with_classpath com.ixrotia.conversion.util.ValidationTool from_version");
            System.exit(1);
        }
        String fromVersion = args[0];

        // INITIALIZE THE SYSTEM
        try {
            SystemManager.startSystemInitialization(PROPERTY_FILE);
            // Validation starts only after this call returns, once initialization has completed.
            SystemManager.getSystemManager().waitForInitialization();
        } catch (Exception ex) {
            ex.printStackTrace();
            System.exit(2);
        }
        
        // RUN VALIDATIONS
        ValidationTool tool = new ValidationTool();
        boolean result = tool.validate( fromVersion);
        if (!result) {
            System.out.println();
            System.out.println("VALIDATION FAILED !!!");
        }
        // Shutdown runs whether or not validation passed, and a failed validation does not change
        // the exit status.
        SystemManager.getSystemManager().shutdownSystem();
        
    }
    
    private boolean validate(String fromVersion) {
        boolean result = true;
        Validator validator = new PortalBeanValidator();
        result = validator.validate("4.0", fromVersion, new PrintWriter(System.out));
        return result;
    }
    
}
