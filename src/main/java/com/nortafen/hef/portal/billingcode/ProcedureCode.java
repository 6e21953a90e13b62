package com.nortafen.hef.portal.billingcode;

public class ProcedureCode extends DiagnosisCode
{


	  /**
	   * This key hides the parent's field, and the overriding accessors use only this one, so the
	   * inherited key stays untouched.
	   */
	  private long key ;
	  private String sb;
	  private String facility;

	public ProcedureCode(){}


	public long getKey()
	{return key;}

	public String getSB()
	{return sb;}

  public String getFacility()
	{return facility;}


	public void setKey(long p)
	{ key = p; }

	public void setSB(String p)
	{ sb =p; }

  public void setFacility(String p)
	{ facility =p; }


}
