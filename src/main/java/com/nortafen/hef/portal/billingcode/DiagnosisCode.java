/*
 * Holds a diagnosis code with a numeric key, code text, site id and description, with no checks on
 * any value.
 */
package com.nortafen.hef.portal.billingcode;

public class DiagnosisCode{

	  protected long key;
	  protected String code;
    protected String siteid;
    protected String description;
	  

	public DiagnosisCode(){}


	public long getKey()
	{return key;}

	public String getCode()
	{return code;}

  public String getSiteid()
	{return siteid;}

  public String getDescription()
	{return description;}



	public void setKey(long d)
	{ key = d; }

	public void setCode(String d)
	{ code =d; }

  public void setSiteid(String d)
	{ siteid =d; }

  public void setDescription(String d)
	{ description =d; }


}
