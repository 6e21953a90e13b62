/*
 * Holds one patient's billing entry: the inherited patient details, a billing date kept in the
 * inherited mDate field, a purge marker, and a list of BillingNotesCodes that can be pruned by
 * their delete check.
 */
package com.nortafen.hef.portlet.billingnotes;

import com.nortafen.hef.patient.PatientContextI;
import com.nortafen.hef.portal.HPPPatient;

import java.util.ArrayList;
import java.util.Date;

public class BillingNotesPatient extends HPPPatient {
	public String readytopurge;

	private ArrayList billingCodes = new ArrayList();

	private String patientType;
	private String accountNumber;
	private String mpi;
    
	public BillingNotesPatient() {
		super();
	}

	public BillingNotesPatient(String user, String mid, Date date,String pFirst,String pMiddle,String pLast,Date pDOB,String pFacility,String pid ,String eid, String pMRN, ArrayList _billingCodes, PatientContextI context) {
		super(user, mid, pFirst, pMiddle, pLast, pFacility, pid, eid, pDOB, date,pMRN, context);
		// The list is kept by reference, so later changes by the caller show up here.
		billingCodes = _billingCodes;
	}

	public Date getBillingDate() {
		return mDate;
	}

	public String getReadytopurge() {
		return readytopurge;
	}
	
	public ArrayList getBillingNotesCodes() {
		return billingCodes;
	}

    public void deleteBillingNotesCodes() {
        ArrayList _billingCodes = getBillingNotesCodes();
        // Walks from the end so that removing an index does not shift entries not yet visited. For
        // example, with two checked entries, a forward loop would skip the second. The list is
        // changed in place, so holders of the getter's list see the removal.
        for(int i=_billingCodes.size()-1; i >= 0; i--) {
           if (((BillingNotesCodes)_billingCodes.get(i)).isDeleteChecked()) {
               _billingCodes.remove(i);
           }
        }
        billingCodes = _billingCodes;
    }  
	public void setBillingDate(Date b) {
		mDate = b;
	}

	public void setReadytopurge(String p) {
		readytopurge = p;
	}

	public void setBillingNotesCodes(ArrayList b) {
		billingCodes = b;
	}
	

	public String getPatientType() {
		return patientType;
	}

	public void setPatientType(String type) {
		patientType = type;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String ac) {
		accountNumber = ac;
	}

	public String getMPI() {
		return mpi;
	}

	public void setMPI(String mPI) {
		mpi = mPI;
	}

}
