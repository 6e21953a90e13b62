/*
 * Extends the code record with a modifier and a facility.
 */
package com.nortafen.hef.portlet.billingnotes;

public class ProcedureCode extends DiagnosisCode
{
	/**
	 * Hides the inherited key, so getKey and setKey here use this field and leave
	 * DiagnosisCode.key unchanged.
	 */
	private long key;

	/** Modifier */
	private java.lang.String sb;

	private java.lang.String facility;

	public long getKey()
	{
		return key;
	}
	public void setKey(long p)
	{
		key = p;
	}
	public java.lang.String getSB()
	{
		return sb;
	}
	public java.lang.String getFacility()
	{
		return facility;
	}
	public void setSB(java.lang.String p)
	{
		sb = p;
	}
	public void setFacility(java.lang.String p)
	{
		facility = p;
	}
}
