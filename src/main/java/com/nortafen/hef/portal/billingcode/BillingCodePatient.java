/*
 * Holds one patient's billing entry: inherited patient details, a billing date kept in the
 * inherited mDate field, a ready-to-purge flag and a list of billing codes. deleteBillingCodes
 * prunes that list by each code's delete check.
 */
package com.nortafen.hef.portal.billingcode;

import com.nortafen.hef.patient.PatientContextI;
import com.nortafen.hef.portal.HPPPatient;

import java.util.ArrayList;
import java.util.Date;

public class BillingCodePatient extends
		com.nortafen.hef.portal.HPPPatient {
	private ArrayList billingCodes;
	public String readytopurge;

	public BillingCodePatient(){
		super();
		// The no-argument form starts with an empty list; the full constructor stores the list it
		// is given.
		billingCodes= new ArrayList();
	}

	public BillingCodePatient(
		String user,
		String mid,
		Date date,
		String pFirst,
		String pMiddle,
		String pLast,
		Date pDOB,
		String pFacility,
		String pid,
		String eid,
		String pMRN,
		ArrayList _billingCodes,
		PatientContextI context
		){
		super(user, mid, pFirst, pMiddle, pLast, pFacility, pid, eid, pDOB, date, pMRN, context);
		this.billingCodes=_billingCodes;
	}

	/**
	 * gets Date
	 */
	public Date getBillingDate(){
		return this.mDate;
	}
	/**
	 * gets Ready to purge String
	 */
	public String getReadytopurge(){
		return this.readytopurge;
	}

	/**
	 * get All Billing Codes
	 */
	public ArrayList getBillingCodes(){
		return this.billingCodes;
	}

	public void deleteBillingCodes(){
		ArrayList _billingCodes=getBillingCodes();
		// Walks backward so a removal doesn't shift indexes still to visit; with entries 1 and 2
		// of four checked, index 2 goes first, then 1.
		for(int i=_billingCodes.size()-1;i>=0;i--){
			if(((BillingCodes)_billingCodes.get(i)).isDeleteChecked()){
				_billingCodes.remove(i);
			}
		}

		this.billingCodes=_billingCodes;
	}

	public void setBillingDate(Date billingDate){
		this.mDate=billingDate;
	}

	public void setReadytopurge(String readyToPurge){
		this.readytopurge=readyToPurge;
	}

	public void setBillingCodes(ArrayList billingCodeList){
		this.billingCodes=billingCodeList;
	}



}
