/*
 * Holds one set of billing code defaults: the default tab, the default procedure and diagnosis
 * codes, the quick-pick code lists and the patient auto-fill flag. Being Serializable, instances
 * can be written by standard Java serialization.
 */
package com.nortafen.hef.portal.billingcode;

import java.io.Serializable;

public class BillingCodePreferenceSettings implements Serializable
{
	protected String defaultTab;
	protected String defaultPxCode;
	protected String defaultDxCode;
	protected String[] procedureCodes;
	protected String[] diagnosisCodes;
	protected boolean autoFillPatient;

	protected String getDefaultTab()
	{	return (defaultTab);
	}
	protected String getDefaultPxCode()
	{	return (defaultPxCode);
	}
	protected String getDefaultDxCode()
	{	return (defaultDxCode);
	}
	protected String[] getProcedureCodes()
	{	return (procedureCodes);
	}
	protected String[] getDiagnosisCodes()
	{	return (diagnosisCodes);
	}
	public boolean getFillPatient()
	{	return (autoFillPatient);
	}

	protected void setDefaultTab(String tab)
	{	defaultTab = tab;
	}
	protected void setDefaultPxCode(String pxCode)
	{	defaultPxCode = pxCode;
	}
	protected void setDefaultDxCode(String dxCode)
	{	defaultDxCode = dxCode;
	}
	/**
	 * The array is stored as passed, not copied, so later changes by the caller show through the
	 * getter; setDiagnosisCodes works the same way.
	 */
	protected void setProcedureCodes(String[] pCodes)
	{	procedureCodes = pCodes;
	}
	protected void setDiagnosisCodes(String[] dCodes)
	{
		diagnosisCodes = dCodes;
	}
	public void setFillPatient(boolean s1)
	{	autoFillPatient = s1;
	}
}
