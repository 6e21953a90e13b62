/*
 * Keeps one patient's details as named items through the inherited setItem and getItemValue, under
 * keys built from fixed prefixes. Facility and patient ID keys end with the suffix, and MRN,
 * account number and visit number keys end with the current facility value, so setSuffix and
 * setFacility must come first or those values are stored and looked up under other keys.
 * formatName turns an HL7 name with '^' separators into the AbstractPatient name form. equals
 * matches contexts on facility, MRN and account number, and hashCode uses only the MRN.
 */
package com.nortafen.hef.patient;

import ca.uhn.hl7v2.model.GenericMessage;
import ca.uhn.hl7v2.model.v25.datatype.XPN;
import ca.uhn.hl7v2.parser.DefaultModelClassFactory;

import com.nortafen.hef.context.ContextData;
import com.nortafen.hef.hl7v2.HEFPipeParser;

import java.util.logging.Logger;

public class PatientContext extends ContextData implements PatientContextI {
	
	/**
	 * The suffix completes the facility and patient ID item names, so changing it with setSuffix
	 * switches which stored items those getters and setters use.
	 */
	private String mSuffix;
	/**
	 * Shared by every call to formatName, which uses it to build the v2.5 message an XPN field
	 * needs.
	 */
	private static DefaultModelClassFactory mHL7Mcf = new DefaultModelClassFactory();
	private static HEFPipeParser mHL7Parser = new HEFPipeParser();
	private static Logger mLogger = Logger.getLogger(PatientContext.class.getName());

	// Hide the default constructor
	private PatientContext() {
	}

	public PatientContext(String suffix) {
		mSuffix = suffix;
	}

	public String getSuffix() {
		return mSuffix;
	}

	public String getFacility() {
		// With suffix "A" the key is FACILITY_ITEM_NAME_PREFIX + ".A"; a null suffix gives a key
		// ending in ".null".
		return getItemValue(FACILITY_ITEM_NAME_PREFIX + "." + getSuffix());
	}

	public String getPatientId() {
		return getItemValue(PATIENT_ID_ITEM_NAME_PREFIX + "." + getSuffix());
	}

	public String getMPI() {
		return getItemValue(MPI_ITEM_NAME);
	}

	public String getMRN() {
		// The key comes from the facility stored for the current suffix, so the same MRN item is
		// found only while that facility is unchanged.
		return getItemValue(MRN_ITEM_NAME_PREFIX + "." + getFacility());
	}

	public String getName() {
		return getItemValue(PATIENTNAME_ITEM_NAME);
	}

    /**
     * Format a possible HL7 name field into our usual name format (last, first
     * middle).  If the name is not in HL7 format, or the conversion fails,
     * leave the name as-is.
     * @param pc patient context
     */

    public static String formatName(PatientContextI pc)
   {
        String name = pc.getName();

        // Only names holding an HL7 component separator are parsed; anything else, including null,
        // is returned as it came.
        if (name != null && name.indexOf('^') > -1)
        {
            try
            {
                XPN xpn = new XPN(new GenericMessage.V25(mHL7Mcf));
                // For "Doe^John^Q" the components give surname Doe, given name John and second
                // name Q, passed in given, second, family order.
                mHL7Parser.parseField(xpn, name);
                String familyName = xpn.getFamilyName().getSurname().getValue();
                String givenName = xpn.getGivenName().getValue();
                String secondName = xpn.getSecondAndFurtherGivenNamesOrInitialsThereof().getValue();
                name = AbstractPatient.formatName(givenName, secondName, familyName);
            }
            catch (Exception e)
            {
                // On any exception the unparsed name is logged and returned, so callers always get
                // a value back.
                String msg = "Failed to parse name '"
                        + name + "'";
                mLogger.warning(msg);
            }
        }
       return name;
    }

	public String getDateOfBirth() {
		return getItemValue(PATIENTDOB_ITEM_NAME);
	}

	public String getSex() {
		return getItemValue(PATIENTSEX_ITEM_NAME);
	}

	public String getRoomBed() {
		return getItemValue(PATIENTROOMBED_ITEM_NAME);
	}

	public String getAccountNumber() {
		return getItemValue(ACCOUNTNUMBER_ITEM_NAME_PREFIX + "." + getFacility());
	}

	public String getVisitNumber() {
		return getItemValue(VISITNUMBER_ITEM_NAME_PREFIX + "." + getFacility());
	}

	public void setSuffix(String suffix) {
		mSuffix = suffix;
	}

	public void setFacility(String facility) {
		setItem(FACILITY_ITEM_NAME_PREFIX + "." + getSuffix(), facility);
	}

	public void setPatientId(String id) {
		setItem(PATIENT_ID_ITEM_NAME_PREFIX + "." + getSuffix(), id);
	}
	
	public void setMPI(String mpi) {
		setItem(MPI_ITEM_NAME, mpi);
	}

	public void setMRN(String mrn) {
		// Call setFacility before this, because the MRN key ends with the facility value read at
		// this moment.
		setItem(MRN_ITEM_NAME_PREFIX + "." + getFacility(), mrn);
	}

	public void setName(String name) {
		setItem(PATIENTNAME_ITEM_NAME, name);
	}

	public void setDateOfBirth(String dob) {
		setItem(PATIENTDOB_ITEM_NAME, dob);
	}

	public void setSex(String sex) {
		setItem(PATIENTSEX_ITEM_NAME, sex);
	}

	public void setRoomBed(String roombed) {
		setItem(PATIENTROOMBED_ITEM_NAME, roombed);
	}

	public void setName(String firstName, String middleName, String lastName) {
		setName(AbstractPatient.formatName(firstName, middleName, lastName));
	}

	public void setAccountNumber(String id) {
		setItem(ACCOUNTNUMBER_ITEM_NAME_PREFIX + "." + getFacility(), id);
	}
	
	/**
	 * Compares encounter ID, MRN, facility between two PatientContextI objects
	 */
	public boolean equals(Object o) {
		boolean response = false;

		if (!(o instanceof PatientContextI)) {
			response = false;
		} else {
			PatientContextI pc = (PatientContextI) o;
			// A facility on this side must equal the other's; if this facility is null the check
			// is skipped and the MRN decides.
			if (getFacility() != null && !getFacility().equals(pc.getFacility())) {
				response = false;
			} else {
				// A null MRN here makes the result false; a matching MRN then needs equal account
				// numbers, with null matching only null.
				if (getMRN() != null && getMRN().equals(pc.getMRN())) {
					if (getAccountNumber() != null) {
						response = getAccountNumber().equals(pc.getAccountNumber());
					} else {
						response = (pc.getAccountNumber() == null);
					}
				}
			}
		}

		return response;
	}    
	
	public int hashCode() {
		String mrn = getMRN();
		// Contexts that are equal share an MRN, so hashing on the MRN alone keeps equal objects at
		// equal hash codes.
		return (mrn == null) ? 0 : mrn.hashCode();
	}

	public static void printContextValue(PatientContextI context) {
        System.out.println("Encounter ID = " + context.getAccountNumber());
        System.out.println("Facility Code = " + context.getFacility());
        System.out.println("MPI = " + context.getMPI());
        System.out.println("MRN = " + context.getMRN());
        System.out.println("Name = " + context.getName());
        System.out.println("Date of Birth = " + context.getDateOfBirth());
        System.out.println("Sex = " + context.getSex());
        System.out.println("Room Bed = " + context.getRoomBed());
        
        System.out.println("Patient ID = " + context.getPatientId());
        System.out.println("Suffix = " + context.getSuffix());
        
        // Lists every stored item after the named fields, so values such as the visit number also
        // appear here.
        String [] itemNames = context.getItemNames();
        if(itemNames != null && itemNames.length > 0) {
        		for ( int i = 0; i < itemNames.length; i++ ) {
				System.out.println("Name = " + itemNames[i] + " Value = " + context.getItemValue(itemNames[i]));
        		}
        	
        }
	}

	public String getSetterId() {
		return getItemValue( SETTER_ITEM_NAME );
	}

	public void setSetterId(String settingId) {
		setItem(SETTER_ITEM_NAME,settingId);		
	}
}
