/*
 * Holds one code record, with its numeric key, code, site ID and description, as a plain bean that
 * has one getter and setter per field and no checks, so any string may be null.
 */
package com.nortafen.hef.portlet.billingnotes;

public class DiagnosisCode
{
	protected long key;
	protected java.lang.String code;
	protected java.lang.String siteid;
	protected java.lang.String description;

	public long getKey()
	{
		return key;
	}
	public java.lang.String getCode()
	{
		return code;
	}
	public java.lang.String getSiteid()
	{
		return siteid;
	}
	public java.lang.String getDescription()
	{
		return description;
	}
	public void setKey(long key)
	{
		this.key = key;
	}
	public void setCode(java.lang.String code)
	{
		this.code = code;
	}
	public void setSiteid(java.lang.String siteid)
	{
		this.siteid = siteid;
	}
	public void setDescription(java.lang.String description)
	{
		this.description = description;
	}
}
