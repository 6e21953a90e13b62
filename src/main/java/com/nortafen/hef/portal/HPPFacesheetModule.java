/*
 * Portal module that, on each view, fetches the patient's facesheet report and holds it in a field
 * for the page to read through getFacesheet. It gets the patient service from the base-class
 * lookup, then uses that service's system id to fetch the user and patient context from the shared
 * session context. The report is fetched only when the patient context has an account number;
 * otherwise the field keeps its previous value, which is null if it was never set.
 */
package com.nortafen.hef.portal;

import com.ixrotia.portalbeans.PortalPageContext;
import com.nortafen.hef.patient.PatientContextI;
import com.nortafen.hef.patient.PatientServiceI;
import com.nortafen.hef.shared.ReportI;
import com.nortafen.hef.user.UserI;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Facesheet Portal Module
 */
public class HPPFacesheetModule extends HPPModule
{
	// Members
	
	// Facesheet data
	private ReportI mFacesheet;
	/**************************************************************************
	 * Constructor
	 **************************************************************************/
	public HPPFacesheetModule(PortalModuleBean bean,
				PortalPageContext pageContext,
				String caddyName)
	{
		super(bean, pageContext, caddyName);
	}

	// Accessors
	public ReportI getFacesheet() {
		return mFacesheet;
	}
	
	public void setFacesheet(ReportI facesheet)
	{	
		mFacesheet = facesheet;	
	}
	
	/***************************************************************************
	 * Portal Module API
	 **************************************************************************/
	public void doView(HttpServletRequest request, HttpServletResponse response)
		throws PortalModuleException
	{
		try {
			PatientServiceI ps = 
				(PatientServiceI)
				getService(PatientServiceI.class);

			// The user and patient are looked up with the service's own system id, so both match
			// the back-end system that the report is fetched from.
			UserI user = getHPPContext().getUser(ps.getSystemId());
			PatientContextI patient = getHPPContext().getPatientContext(ps.getSystemId());
			// Only load the facesheet when an encounter is selected.
			if (patient.getAccountNumber() != null) {
				setFacesheet(ps.getFacesheet(user, patient));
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
