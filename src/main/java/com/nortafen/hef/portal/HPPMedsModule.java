/*
 * Portal module that, on each view, fetches a medication report for the current patient and holds
 * it in a field for the page to read through getMeds. It gets the medications service from the
 * base-class lookup, then uses that service's system id to fetch the user and patient context from
 * the shared session context. The days-back setting must be set before doView runs, because it is
 * passed into the report request. No report is fetched unless the patient has an account number.
 */
package com.nortafen.hef.portal;

import com.ixrotia.portalbeans.PortalPageContext;
import com.nortafen.hef.clinical.PatientMedicationsServiceI;
import com.nortafen.hef.patient.PatientContextI;
import com.nortafen.hef.shared.ReportI;
import com.nortafen.hef.user.UserI;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Medications Portal Module
 */
public class HPPMedsModule extends HPPModule
{
	// Members
	// Meds data
	private ReportI mMeds;
	// Days back that we retrieving Meds reports for.
	private int mDaysBack;
	/**************************************************************************
	 * Constructor
	 **************************************************************************/
	public HPPMedsModule(PortalModuleBean bean,
				PortalPageContext pageContext,
				String caddyName)
	{
		super(bean, pageContext, caddyName);
	}

	// Accessors
	public ReportI getMeds() {
		return mMeds;
	}

	public void setMeds(ReportI meds)
	{	
		mMeds = meds;	
	}
	/**
	 * The int field defaults to 0, so if setDaysBack is never called the request is sent with 0
	 * days.
	 */
	public int getDaysBack() {
		return mDaysBack;
	}

	public void setDaysBack(int daysBack)
	{	
		mDaysBack = daysBack;	
	}
	
	/***************************************************************************
	 * Portal Module API
	 **************************************************************************/
	public void doView(HttpServletRequest request, HttpServletResponse response)
		throws PortalModuleException
	{
		try {
			PatientMedicationsServiceI ps = 
				(PatientMedicationsServiceI)
				getService(PatientMedicationsServiceI.class);

			UserI user = getHPPContext().getUser(ps.getSystemId());
			PatientContextI patient = getHPPContext().getPatientContext(ps.getSystemId());
			// Only load the medications when an encounter is selected.
			if (patient.getAccountNumber() != null) {
				// The current days-back value is read at call time, so a later setDaysBack only
				// affects the next view.
				setMeds(ps.getMedicationReport(user, patient, getDaysBack()));
			}
		}
		catch (Exception e)
		{
			// Any failure, including a failed service lookup or a null patient context, is
			// rethrown as PortalModuleException with the original cause attached.
			throw new PortalModuleException("Exception in doView()", e);
		}
	}
}
