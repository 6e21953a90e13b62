/*
 * Mutable record of one billing entry: procedure and modifier, auxiliary code, diagnosis with
 * modifier and severity, note, and several dates, built on the patient record it extends. Dates
 * are kept as strings. The Date getters and setters convert through HPPPortletUtils and swallow
 * any failure: getters then return null and setters leave the field unchanged.
 */
package com.nortafen.hef.portlet.billingnotes;

import com.nortafen.hef.portlet.HPPPortletUtils;

import java.util.Date;

public class BillingNotesCodes extends BillingNotesPatient
{
  /**
   * Public fields are readable directly as well as through the getters. bdate and sdate keep the
   * raw date text.
   */
  public String proc;
  public String procmod;
  public String aux;
  public String dx;
  public String dxmod;
  public String dxsev;
  public String note;
  public String bdate;
  public String sdate;
  public String delete;
  public int     order;
  public String pxInfo;
  public String dxInfo;
  public String status;
  public String referringDoctor;
  private String recordDate;
  private String lastUpdateBy; 
  private String lastUpdateDate;
  private String spDisplayName;
  /**
   * Defaults to false and changes only through setChanged.
   */
  private boolean changed;
  private String buUserId;
  

  public BillingNotesCodes()
  {
  }
  /**
   * Debug dump of the procedure, diagnosis, note, bdate, sdate and delete fields, each prefixed
   * with its name. Other fields are left out.
   */
  public String toString()
  {
	  StringBuffer SB_ =new StringBuffer();
	  SB_.append("proc-").append(proc).append("    ");
	  SB_.append("procmod-").append(procmod).append("    ");
	  SB_.append("dx-").append(dx).append("    ");
	  SB_.append("dxmod-").append(dxmod).append("    ");
	  SB_.append("dxsev-").append(dxsev).append("\n");
	  SB_.append("note-").append(note).append("\n\n");

	  SB_.append("bdate-").append(bdate).append("\n\n");
	  SB_.append("sdate-").append(sdate).append("\n\n");
	  SB_.append("delete-").append(delete).append("\n\n");
	  return SB_.toString();
  }
  /**
   * Arguments are taken in this order: procedure, procedure modifier, diagnosis, diagnosis
   * modifier, severity, note, billing date, service date, delete flag. If the billing date fails
   * to convert, the error is ignored; bdate still keeps the raw text, but the inherited billing
   * date is not set.
   */
  public BillingNotesCodes(String p, String pmod, String d, String dmod, String dsev, String n,
		                   String bd, String sd, String de)
  {
    proc = p;
    procmod = pmod;
    dx = d;
    dxmod = dmod;
    dxsev = dsev;
    note = n;
    bdate = bd;
    sdate = sd;
    delete = de;
    try
    {
    	setBillingDate(HPPPortletUtils.convertIntoDate(bd));
    	
    }
    catch (Exception ex)
    {    	
    }
  }
  
  public String getProc()
  {
    return proc;
  }
  public String getProcMod()
  {
    return procmod;
  }
  public String getAuxiliary()
  {
    return aux;
  }
  public String getDX()
  {
    return dx;
  }
  public String getDXMod()
  {
    return dxmod;
  }
  public String getDXSev()
  {
    return dxsev;
  }
  public String getNote()
  {
    return note;
  }
  public String getDelete()
  {
    return delete;
  }
  /**
   * Returns the stored text unparsed, which may be a value getServiceDate cannot convert.
   */
  public String getServiceDateInString()
  {
	  return sdate;  
  }
  
  /**
   * Returns null when sdate is null or cannot be converted.
   */
  public Date getServiceDate()
  {
	  Date d = null;
	  try
	  {
		  d = HPPPortletUtils.convertIntoDate(sdate); 
	  }
	  catch (Exception ex)
	  {
		  
	  }
	  return d;
  }
  public Date getRecordDate()
  {
	  Date d = null;
	  try
	  {
		  d = HPPPortletUtils.convertIntoDate(recordDate);
	  }
	  catch (Exception ex)
	  {
		  
	  }
	  return d;
  }

  public int getOrder()
  {
	  return order;
  }
  public String getPxInfo()
  {
	  return pxInfo;
  }
  public String getDxInfo()
  {
	  return dxInfo;
  }
  
  public String getStatus()
  {
	  return status;
  }
  
  public String getReferringDoctor()
  {
	  return referringDoctor;
  }
  
  public String getLastUpdateBy()
  {
	  return lastUpdateBy;  
  }
  
  public String getLastUpdateDateInString()
  {
	  return lastUpdateDate;
  }
  
  public Date getLastUpdateDate()
  {
	  Date d = null;
	  try
	  {
		  d = HPPPortletUtils.convertIntoDate(lastUpdateDate); 
	  }
	  catch (Exception ex)
	  {
		  
	  }
	  return d;
  }
  
  /**
   * True only for "checked" in any letter case, so "CHECKED" gives true while "on" or null gives
   * false.
   */
  public boolean isDeleteChecked()
  {
	  if (getDelete() != null && getDelete().equalsIgnoreCase("checked"))
	  {
		  return true;
	  }
	  return false;	  
  }
  public void setDelete(String d)
  {
	  delete = d;
  }
  public void setProc(String p)
  {
	  proc = p;
  }
  public void setProcMod(String p)
  {
	  procmod = p;
  }
  public void setAuxiliary(String a)
  {
	  aux = a;
  }  
  public void setDX(String d)
  {
	  dx = d;
  }
  public void setDXMod(String d)
  {
	  dxmod = d;
  }
  public void setDXSev(String d)
  {
	  dxsev = d;
  }
  public void setNote(String n)
  {
	  note = n;
  }
  /**
   * Stored as given with no validation. It is parsed only when getRecordDate is called.
   */
  public void setRecordDate(String s)
  {
	  recordDate = s;
  }
  /**
   * If formatting throws, recordDate keeps its previous value.
   */
  public void setRecordDate(Date s)
  {
	  try
	  {
		  recordDate = HPPPortletUtils.formatDate(s); 
	  }
	  catch (Exception ex)
	  {
		  
	  }
  }
  public void setServiceDate(String s)
  {
	  sdate = s;	  
  }
  public void setServiceDate(Date s)
  {
	  try
	  {
		  sdate = HPPPortletUtils.formatDate(s); 
	  }
	  catch (Exception ex)
	  {
		  
	  }
  }
  public void setOrder(int s)
  {
	  order = s;
  }
  public void setPxInfo(String s)
  {
	  pxInfo = s;
  }
  public void setDxInfo(String s)
  {
	  dxInfo = s;
  }
  public void setStatus(String p)
  {
	  status = p;
  }
  public void setReferringDoctor(String r)
  {
	  referringDoctor = r;
  }
  
  public void setLastUpdateBy(String by)
  { 
	  lastUpdateBy = by;
  }
  
  public void setLastUpdateDate(String d)
  {
	  lastUpdateDate = d;
  }
  
  /**
   * If formatting throws, lastUpdateDate keeps its previous value.
   */
  public void setLastUpdateDate(Date s)
  {
	  try
	  {
		  lastUpdateDate = HPPPortletUtils.formatDate(s); 
	  }
	  catch (Exception ex)
	  {
		  
	  }
  }
public String getSpDisplayName()
{
	return spDisplayName;
}
public void setSpDisplayName(String spDisplayName)
{
	this.spDisplayName = spDisplayName;
}

public boolean isChanged()
{
	return changed;
}
public void setChanged(boolean changed)
{
	this.changed = changed;
}
public String getBuUserId()
{
	return buUserId;
}
public void setBuUserId(String buUserId)
{
	this.buUserId = buUserId;
}
}
