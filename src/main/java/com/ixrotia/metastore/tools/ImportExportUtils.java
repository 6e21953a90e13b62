package com.ixrotia.metastore.tools;

import com.ixrotia.system.SystemManager;
import com.garderen.portal.log.LogConfiguration;

public class ImportExportUtils {

	private static final String IMPORTEXPORT_ENABLED = "importexporttool.enabled";
	
	/**
	 * Flag indicates if VAP currently run on importexport mode.
	 * @return true if the import/export system property is set to "true"
	 */
	public static boolean isImportExport() {
		return System.getProperty(IMPORTEXPORT_ENABLED, "false").equalsIgnoreCase("true");
	}
	
	/**
	 * Echo is turned off and the flag is set before initialization starts, so startup code already
	 * sees import/export mode.
	 */
	protected static void startVAP() {
			
        // turn off System.out logging
        LogConfiguration.getInstance().setEcho(false);
        
		ImportExportUtils.setImportExportEnabled();
		
        SystemManager.startSystemInitialization();
        try {
            // Any failure while waiting is ignored and the caller continues.
            SystemManager.getSystemManager().waitForInitialization();
        } catch (Exception e) {
        	// ignore
        }
	}
	
	public static void setImportExportEnabled(){
		System.setProperty(IMPORTEXPORT_ENABLED, "true");
	}	
	
}
