/*
 * Supplies display labels for twelve columns, picking one of two fixed sets once, at construction,
 * from the JVM default locale; each getter reads one fixed index of the chosen array, so both sets
 * must keep the same order.
 */
package com.nortafen.hef.html;

import java.util.Locale;

public class RegionalColumnNames {
	
	private String [] regionalColumnNames = null;
	
	public RegionalColumnNames(){
		// Only an exact match with Locale.CANADA (en_CA) selects the first set; any other default,
		// including fr_CA, gets the second. Changing the default locale later does not affect an
		// instance already built.
		if (Locale.getDefault().equals(Locale.CANADA)){
			this.regionalColumnNames = new String [] { "HCN", "Ethnic Orgin", 
													   "Institution", "Province", 
													   "PR", "Postal Code", 
													   "Family Physician", "Ministry Code", 
													   "Adm. Complaint", "Most Resp Dx", 
													   "Other Dx", "MRN" };
		} else {
			this.regionalColumnNames = new String [] {  "SSN", "Race", 
														"Pavillion", "State", 
														"ST", "Zip Code", 
														"Primary Physician", "Medical Service", 
														"Adm. Diagnosis", "Primary Dx", 
														"Secondary Dx", "MRN" };			
		}
	}	
	
	public String getSocialSecurityNumberDisplayName(){
		return regionalColumnNames[0];
	}
	
	public String getRaceDisplayName(){
		return regionalColumnNames[1];
	}
	
	public String getPavillionDisplayName(){
		return regionalColumnNames[2];
	}
	
	public String getStateDisplayName(){
		return regionalColumnNames[3];
	}
	
	public String getStateAbbreviationDisplayName(){
		return regionalColumnNames[4];		
	}
	
	public String getZipCodeDisplayName(){
		return regionalColumnNames[5];
	}
	
	public String getPrimaryPhysicianDisplayName(){
		return regionalColumnNames[6];
	}
	
	public String getMedicalServiceDisplayName(){
		return regionalColumnNames[7];
	}
	
	public String getAdmittingDiagnosisDisplayName(){
		return regionalColumnNames[8];		
	}

	public String getPrimaryDiagnosisDisplayName(){
		return regionalColumnNames[9];		
	}
	
	public String getSecondaryDiagnosisDisplayName(){
		return regionalColumnNames[10];		
	}
	
	/**
	 * Index 11 holds MRN in both sets.
	 */
	public String getMedicalRecordNumberDisplayName(){
		return regionalColumnNames[11];									
	}		
	
}
