/*
 * Supplies the default column layout for a patient table portlet. The layout is built on top of
 * the portlet's own preferences through ColumnPreferences, and the resulting PortletPreferences
 * are returned.
 */
package com.nortafen.hef.portlet;

import com.nortafen.hef.portal.preferences.ColumnPreferences;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.portlet.GenericPortlet;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;

public class HPPPatientTableHelper extends HPPTableHelper {
	
	static Class hppPatientTableHelperClass;
	/**
	 * Named after this class, resolved once through loadClassByName.
	 */
	private static Logger mLogger = Logger.getLogger(((hppPatientTableHelperClass == null) ? (hppPatientTableHelperClass = loadClassByName("com.nortafen.hef.portlet.HPPPatientTableHelper")) : hppPatientTableHelperClass).getName());
	
	public HPPPatientTableHelper(GenericPortlet portlet, PortletRequest request, PortletResponse response) {
	    super(portlet, request, response);	    
	}

	public PortletPreferences getDefaultColumnPreferences(){
		PortletPreferences pi = null;
		try{
	        // Starts from this portlet's current preferences. Each addColumn call passes an
	        // attribute key and its label from getDisplayName, and the columns are added in the
	        // order listed.
	        ColumnPreferences cp = new ColumnPreferences(getPreferences());
	        
	        // Only the name column passes getTargetPage() as its third argument; every other
	        // column passes null there.
	        cp.addColumn("name", getDisplayName("name"), getTargetPage(), null, "S");
	        cp.addColumn("admissionDateTime", getDisplayName("admissionDateTime"), null, null, "S");
	        cp.addColumn("sex", getDisplayName("sex"), null, null, "S");
	        cp.addColumn("age", getDisplayName("age"), null, null, "S");
	        cp.addColumn("roomBed", getDisplayName("roomBed"), null, null, "S");
	        cp.addColumn("displayAllergy", getDisplayName("displayAllergy"), null, null, "S");
	        cp.addColumn("relationship", getDisplayName("relationship"), null, null, "S");
	        cp.addColumn("admittingDiagnosis", getDisplayName("admittingDiagnosis"), null, null, "S");
	        // The first eight columns carry flag S; the last five, from socialSecurityNumber on,
	        // carry C.
	        cp.addColumn("socialSecurityNumber", getDisplayName("socialSecurityNumber"), null, null, "C");
	        cp.addColumn("medicalRecordNumber", getDisplayName("medicalRecordNumber"), null, null, "C");
	        cp.addColumn("physicianOfRecord", getDisplayName("physicianOfRecord"), null, null, "C");
	        cp.addColumn("patientOnList", getDisplayName("patientOnList"), null, null, "C");
	        cp.addColumn("financialClass", getDisplayName("financialClass"), null, null, "C");
	             
	        pi = cp.getPreferences();
		} catch (Exception ex){
            // Any failure is logged as a warning and null is returned, so callers must handle a
            // missing default.
            mLogger.log(Level.WARNING, new StringBuffer().append("Exception has been thrown when creating default ColumnPreferences ").append(ex.getLocalizedMessage()).toString());
		}

        return pi;            	
	}	
			
	static Class loadClassByName( String className ) { 
	  Class clazz = null;

	  try { 
	    clazz = Class.forName(className);
	  } catch(ClassNotFoundException e) { 
	    // A missing class surfaces as NoClassDefFoundError.
	    throw new NoClassDefFoundError(e.getMessage());
	  }

	  return clazz; 
	}
}
