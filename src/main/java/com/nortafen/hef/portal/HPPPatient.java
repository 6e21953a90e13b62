/*
 * Holds one patient's identity and demographic fields together with an attached patient context,
 * read and written through the interface's getters and setters. The full constructor copies every
 * value in and caches a composed display name. toString dumps each non-null field as a
 * "label-value" line, then lists the context's name/value items.
 */
package com.nortafen.hef.portal;

import com.nortafen.hef.patient.PatientContextI;
import com.nortafen.hef.portlet.HPPPortletUtils;

import java.util.Date;

public class HPPPatient implements HPPPatientI {
    /**
     * Human-readable labels, one for each patient property, exposed as public constants.
     */
    public static final String OWNER_DISPLAY_NAME = "owner";
    public static final String FIRST_NAME_DISPLAY_NAME = "First Name";
    public static final String MIDDLE_NAME_DISPLAY_NAME = "Middle Name";
    public static final String LAST_NAME_DISPLAY_NAME = "Last Name";
    public static final String PATIENT_NAME_DISPLAY_NAME = "Patient Name";
    public static final String ENCOUNTER_ID_DISPLAY_NAME = "Encounter ID";
    public static final String PATIENT_ID_DISPLAY_NAME = "Patient ID";
    public static final String PATIENT_DOB_DISPLAY_NAME = "Birthdate";
    public static final String FACILITY_DISPLAY_NAME = "Facility";
    public static final String MODULE_ID_DISPLAY_NAME = "Module ID";
    public static final String MRN_DISPLAY_NAME = "Medical Record Number";
    public static final String CONTEXT_COLLECTION_DISPLAY_NAME = "Context Data";
    public static final String GROUP_ID_DISPLAY_NAME = "Group ID";

    /**
     * Protected, unlike most fields, so subclasses can read and write owner, mDate and moduleID
     * directly.
     */
    protected String owner;
    protected Date mDate;
    private String firstName;
    private String middleName;
    private String lastName;
    /**
     * Filled once by the full constructor from the name parts; later name setters do not refresh
     * it, and getPatientName composes a fresh string rather than returning this field.
     */
    private String patientName;
    private String encounterID;
    private String patientID;
    private Date patientDOB;
    private String facility;
    protected String moduleID;
    private String mrn;
    /**
     * Set only through setGroupID; neither constructor fills it.
     */
    private String group;
    
    /**
     * Supplies the extra name/value items that toString prints after the plain fields.
     */
    private PatientContextI contextData;


    /**
     * Leaves every field null so the object can be built empty and filled through the setters.
     */
    public HPPPatient() {};

    /**
     * fID is stored as the facility and date as the mDate timestamp, while the group ID stays
     * null; note that pID comes before eID in the parameter order.
     */
    public HPPPatient(String owner, String mID, String fName, String mName, String lName, String fID, String pID,
            String eID, Date pDOB, Date date, String MRN, PatientContextI context) {
        this.owner = owner;
        this.moduleID = mID;
        this.firstName = fName;
        this.middleName = mName;
        this.lastName = lName;
        this.facility = fID;
        this.patientID = pID;
        this.encounterID = eID;
        try {
            patientDOB = pDOB;
        }
        catch (Exception ex) {
            System.out.println("Wrong format date in HPPPatient: " + pDOB + " or " + date);
        }
        this.contextData = context;
        this.mrn = MRN;
        // Must run after the name fields are assigned above, because getPatientName reads them;
        // with fName "Ann", mName null and lName "Lee" it stores "Lee, Ann " with a trailing
        // space.
        patientName = getPatientName();
        mDate = date;
    }

    /**
     * Builds a multi-line dump in a fixed order, and any null field is left out entirely;
     * patientName, mDate and the group ID are never printed.
     */
    public String toString() {
        StringBuffer SB_ = new StringBuffer();
        if (getOwner() != null) {
            SB_.append("owner-");
            SB_.append(getOwner());
            SB_.append("\n");
        }
        if (getModuleID() != null) {
            SB_.append("moduleID-");
            SB_.append(getModuleID());
            SB_.append("\n");
        }
        if (getFirstName() != null) {
            SB_.append("firstName-");
            SB_.append(getFirstName());
            SB_.append("\n");
        }
        if (getMiddleName() != null) {
            SB_.append("middleName-");
            SB_.append(getMiddleName());
            SB_.append("\n");
        }
        if (getLastName() != null) {
            SB_.append("lastName-");
            SB_.append(getLastName());
            SB_.append("\n");
        }
        if (getEncounterID() != null) {
            SB_.append("encounterID-");
            SB_.append(getEncounterID());
            SB_.append("\n");
        }
        if (getPatientID() != null) {
            SB_.append("patientID-");
            SB_.append(getPatientID());
            SB_.append("\n");
        }
        if (getPatientDOB() != null) {
            SB_.append("patientDOB-");
            // The birth date goes through HPPPortletUtils.formatDate rather than Date's own
            // toString.
            SB_.append(HPPPortletUtils.formatDate(getPatientDOB()));
            SB_.append("\n");
        }

        if (getFacility() != null) {
            SB_.append("facility-");
            SB_.append(getFacility());
            SB_.append("\n");
        }
        if (getMRN() != null) {
            SB_.append("MRN-");
            SB_.append(getMRN());
            SB_.append("\n");
        }        

        // Context items follow a blank-line gap after the plain fields.
        if (getContextData() != null) {
            SB_.append("\n\n");
            try {
                PatientContextI contextData = getContextData();
                String[] names = contextData.getItemNames();
                // Items are walked from last to first, and index i labels both the name line and
                // the value line; two items give name[1], value[1], then name[0], value[0].
                for (int i = names.length - 1; i >= 0; i--) {
                    String name = names[i];
                    String value = contextData.getItemValue(name);
                    SB_.append("name[");
                    SB_.append(i);
                    SB_.append("]-");
                    SB_.append(name);
                    SB_.append("\n");
                    SB_.append("value[");
                    SB_.append(i);
                    SB_.append("]-");
                    SB_.append(value);
                    SB_.append("\n");
                }
            }
            catch (Exception e) {
                // Any failure while reading the context, such as a null names array, is appended
                // to the text instead of thrown, so the caller still gets what was built so far.
                SB_.append("Exception Thrown -- PersonalWorklistPatient--toString() --" + e.getMessage());
            }
        }
        return (SB_.toString());
    }

    public String getOwner() {
        return owner;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * Composes "Last, First Middle" from the current fields on every call. A null last or first
     * name shows up as the text "null", because StringBuffer.append writes null that way. A null
     * middle name becomes empty and leaves a trailing space.
     */
    public String getPatientName() {
        StringBuffer strB = new StringBuffer();
        strB.append(getLastName());
        strB.append(", ");
        strB.append(getFirstName());
        strB.append(" ");
        strB.append(getMiddleName() == null ? "" : getMiddleName());
        return strB.toString();
    }

    public String getEncounterID() {
        return encounterID;
    }

    public String getPatientID() {
        return patientID;
    }

    public Date getPatientDOB() {
        return patientDOB;
    }

    public String getFacility() {
        return facility;
    }

    public String getModuleID() {
        return moduleID;
    }

    public String getMRN() {
        return this.mrn;
    }

    public Date getDate() {
        return this.mDate;
    }

    public PatientContextI getContextData() {
        return contextData;
    }
    
    public String getGroupID() {
        return this.group;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Writes only the cached field; getPatientName ignores it and keeps composing from the name
     * parts.
     */
    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public void setEncounterID(String encounterID) {
        this.encounterID = encounterID;
    }

    public void setPatientID(String patientID) {
        this.patientID = patientID;
    }

    public void setPatientDOB(Date patientDOB) {
        this.patientDOB = patientDOB;
    }

    public void setFacility(String facility) {
        this.facility = facility;
    }

    public void setModuleID(String moduleID) {
        this.moduleID = moduleID;
    }

    public void setMRN(String mrn) {
        this.mrn = mrn;
    }

    public void setDate(Date date) {
        this.mDate = date;
    }

    public void setContextData(PatientContextI contextData) {
        this.contextData = contextData;
    }
    
    public void setGroupID(String grp) {
        this.group = grp;
    }
}
