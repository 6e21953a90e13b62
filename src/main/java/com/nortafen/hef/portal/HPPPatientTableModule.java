package com.nortafen.hef.portal;

import com.ixrotia.portalbeans.PortalPageContext;
import com.nortafen.hef.portal.preferences.ColumnPreferences;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.portlet.PortletPreferences;

/**
 * Base module for Patient List portlets.
 * <P> The HPPPatientTableModule is the custom module that contains the data of
 * the HPPPatients as well as access to the looked up service
 *
 */
public class HPPPatientTableModule extends HPPTableModule 
{
    
    
    private static Logger mLogger = Logger.getLogger(HPPPatientTableModule.class.getName());    
    // constructors =====================================================================

   /**
    * @param bean the portal module bean.
    * @param pc the PortalPageContext.
    * @param jspFilename The jsp filename for the current container.
    */
    public HPPPatientTableModule(PortalModuleBean bean, PortalPageContext pc, String jspFilename) 
    {
        // Adds no state. Shared table behaviour comes from HPPTableModule, and this class adds
        // only getDefaultColumnPreferences.
        super(bean, pc,jspFilename);
     }    
    
    
   /**
     * Get the default column PortletPreferences. The default
     * column preferences are associated to the PortletPreferences
     * of the module.
     */
    public PortletPreferences getDefaultColumnPreferences() 
    {
        // Stays null when building the defaults fails, so callers must handle a null result.
        PortletPreferences pp = null;
        
        try
        {   
            // Columns are added in this order over the module's own preferences. Each column key
            // is also the key for its display name, so renaming a column means renaming its
            // display-name entry too. Only the name column passes the target page; all others pass
            // null there, and the fourth argument is always null.
            ColumnPreferences cp = new ColumnPreferences(getPreferences());
            
            //Adds the name column to the column preferences
            cp.addColumn("name",
                            getDisplayName("name"),
                            getTargetPage(),
                            null,
                            "S");
                            
            //Adds the admission date column to the column preferences                            
            cp.addColumn("admissionDateTime",
                            getDisplayName("admissionDateTime"),
                            null,
                            null,
                            "S");
            
            //Adds the sex column to the column preferences                            
            cp.addColumn("sex",
                            getDisplayName("sex"),
                            null,
                            null,
                            "S");
                            
            //Adds the age column to the column preferences                            
            cp.addColumn("age",
                            getDisplayName("age"),
                            null,
                            null,
                            "S");
                            
            //Adds the room and bed column to the column preferences                            
            cp.addColumn("roomBed",
                            getDisplayName("roomBed"),
                            null,
                            null,
                            "S");

            //Adds the allergy column to the column preferences                            
            cp.addColumn("displayAllergy", 
                    getDisplayName("displayAllergy"),
                    null,
                    null,
                    "S");
                    
            //Adds the patient's relationship to the user
            cp.addColumn("relationship",
                         getDisplayName("relationship"),
                         null,
                         null,
                         "S");
                                        
           //Adds the admission diagnosis column to the column preferences                            
            cp.addColumn("admittingDiagnosis",
                            getDisplayName("admittingDiagnosis"),
                            null,
                            null,
                            "S");
                                 
            //Adds the social security number column to the column preferences                            
            cp.addColumn("socialSecurityNumber",
                            getDisplayName("socialSecurityNumber"),
                            null,
                            null,
                            "C");
            
            //Adds the medical record no to the column preferences                            
            cp.addColumn("medicalRecordNumber",
                            getDisplayName("medicalRecordNumber"),
                            null,
                            null,
                            "C");

            
            //Adds the physician of record column to the column preferences
            cp.addColumn("physicianOfRecord",
                         getDisplayName("physicianOfRecord"),
                         null,
                         null,
                         "C");
                            
            //Adds the patient on list column to the column preferences                            
            cp.addColumn("patientOnList",
                            getDisplayName("patientOnList"),
                            null,
                            null,
                            "C");
                                
            //Adds the financial class column to the column preferences                            
            cp.addColumn("financialClass",
                            getDisplayName("financialClass"),
                            null,
                            null,
                            "C");
            
            // By this point thirteen columns have been added: the first eight with "S" and the
            // last five with "C". Changing a column's flag moves it between those two sets.
            pp = cp.getPreferences();
        }
        catch(Exception ex)
        {
            // Logged at WARNING with the message only, without the stack trace.
            mLogger.log(Level.WARNING, "Exception has been thrown when creating default ColumnPreferences " +
                                 ex.getLocalizedMessage());
        }
        return pp;
    }
}
