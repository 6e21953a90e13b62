/*
 * Reads billing-notes settings from a properties file in the directory named by the
 * horizonwp.config system property. It exposes two yes/no flags and an extract directory through
 * getters. init must run before the getters, or they return false, false and null.
 */
package com.nortafen.hef.portlet.billingnotes;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Logger;

public class BillingNotesConfig {
   
   public static final String PROPERTY_FILE_NAME = "billingnotesConfig.properties";
 
   /**
    * These instance fields hold the property keys looked up in the file, not the setting values.
    */
   public String EXTRACT_DIR = "BN_EXTRACT_DIR";
   public String INCLUDE_MISSING_CHARGE = "BN_INCLUDE_MISSING_CHARGE" ;
   public String INCLUDE_NO_CHARGE = "BN_INCLUDE_NO_CHARGE";
   
   private boolean includeMissingCode = false;
   private boolean includeNoCharge = false;
   
   private String filePath;
   
   private static Logger mLogger = Logger.getLogger( BillingNotesConfig.class.getName() );

   public void init()
   {
      // If the system property is unset, string concatenation produces a path beginning with the
      // text null; the open then fails and is only logged.
      String filename = System.getProperty("horizonwp.config") + "//" + PROPERTY_FILE_NAME;

      Properties confProp = new Properties();
      FileInputStream oInputStream = null;
      try {
        oInputStream = new FileInputStream(filename);
        confProp.load(oInputStream);
      }
      catch (Exception ex) {
         mLogger.severe("File " + filename + " cannot be opened. " +
                        ex.getLocalizedMessage());
      }
      finally {
         if (oInputStream != null) {
            try {
               oInputStream.close();
            }
            catch (IOException ignored) {
            }
         }
      }
      String missingCharge = confProp.getProperty(INCLUDE_MISSING_CHARGE);
      if( missingCharge != null ){
         // Only a case-insensitive Yes turns the flag on. Any other value or an absent key leaves
         // the field unchanged, so a flag set true by an earlier init call stays true.
         if(missingCharge.equalsIgnoreCase("Yes")){
            includeMissingCode = true;
         }
      }
      
      String noCharge = confProp.getProperty(INCLUDE_NO_CHARGE);
      if( noCharge != null ){
         if(noCharge.equalsIgnoreCase("Yes")){
            includeNoCharge = true;
         }
      }
      filePath = confProp.getProperty(EXTRACT_DIR);
   }

   public boolean getInlcudeMissingCharges(){
      return this.includeMissingCode;
   }
   
   public boolean getInlcudeNoCharge(){
      return this.includeNoCharge;
   }
   
   public String getExtractFilePath(){
      return this.filePath;
   }

}
