/*
 * Reuses the patient demographics module unchanged: the constructor passes the portal bean, page
 * context and JSP name to the parent, which does all the work.
 */
package com.nortafen.hef.portal.demographicswithmedicalimages;

import com.ixrotia.portalbeans.PortalPageContext;
import com.nortafen.hef.portal.PortalModuleBean;
import com.nortafen.hef.portal.patientdemographics.PatientDemographicsModule;

public class DemographicsWithMedicalImagesModule extends PatientDemographicsModule
{
	public DemographicsWithMedicalImagesModule(	PortalModuleBean bean, 
									PortalPageContext portalPageContext, 
									String jspFilename)
	{
		super(bean, portalPageContext, jspFilename);	
	}

}
