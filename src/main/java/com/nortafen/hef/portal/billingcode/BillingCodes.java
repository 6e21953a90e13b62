/*
 * Holds one billing entry: procedure and diagnosis codes with modifiers and severity, a note,
 * billing and service dates kept as strings, and delete and recorded flags, all as public fields
 * with plain accessors. The nine-argument constructor also parses the billing date into the
 * inherited billing date. The service date is converted between string and Date on demand, and
 * parse or format failures are swallowed.
 */
package com.nortafen.hef.portal.billingcode;

import com.nortafen.hef.portal.HPPModuleUtils;

import java.util.Date;

public class BillingCodes extends BillingCodePatient
{
  public String proc;
  public String procmod;
  public String dx;
  public String dxmod;
  public String dxsev;//DX severity
  public String note;
  public String bdate;
  public String sdate;
  public String delete;
  public int order;
  public String pxInfo;
  public String dxInfo;
  /**
   * BillingCodeReviewView sets this to "Yes" for entries chosen in the saved index list and to
   * null otherwise.
   */
  public String recorded;

  public BillingCodes(){}
  
  /**
   * Only these nine fields appear, so pxInfo, dxInfo, order, recorded and inherited patient data
   * are left out.
   */
  public String toString()
  {
    StringBuffer SB_ = new StringBuffer();
    SB_.append("proc-");
    SB_.append(proc);
    SB_.append("    ");

    SB_.append("procmod-");
    SB_.append(procmod);
    SB_.append("    ");

    SB_.append("dx-");
    SB_.append(dx);
    SB_.append("    ");

    SB_.append("dxmod-");
    SB_.append(dxmod);
    SB_.append("    ");
    
    SB_.append("dxsev-");
    SB_.append(dxsev);
    SB_.append("\n");

    SB_.append("note-");
    SB_.append(note);
    SB_.append("\n\n");
    
    SB_.append("bdate-");
    SB_.append(bdate);
    SB_.append("\n\n");
    
    SB_.append("sdate-");
    SB_.append(sdate);
    SB_.append("\n\n");
    
    SB_.append("delete-");
    SB_.append(delete);
    SB_.append("\n\n");

    return SB_.toString();
  }

  public BillingCodes(String p,String pmod,String d,String dmod,String dsev,String n,String bd,String sd,String de)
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
    // If bd cannot be parsed the exception is ignored, so the string bdate is kept but the
    // inherited billing date is not set here.
    try
    {
      setBillingDate(HPPModuleUtils.convertIntoDate(bd)); 
    }
    catch(Exception ex){}
    
  }


  public String getProc()
  {return proc;}
  
  public String getProcMod()
  {return procmod;}


  public String getDX()
  {return dx;}

  public String getDXMod()
  {return dxmod;}


  public String getDXSev()
  {return dxsev;}
  
  public String getNote()
  {return note;}

  public String getDelete()
  {return delete;}

  public String getServiceDateInString()
  {return sdate;}

  /**
   * Returns null when the conversion throws, so callers must check the result.
   */
  public Date getServiceDate()
  {
    Date d = null;
    
    try
    {
      d = HPPModuleUtils.convertIntoDate(sdate);
    }
    catch(Exception ex)
    {}
    
    return d;
    
  }

  public int getOrder()
  { return order; }

  public String getPxInfo()
  {
    return pxInfo;
  }
  public String getDxInfo()
  {
	    return dxInfo;
  }
  
  public String getRecorded()
  {
    return recorded;
  }

  /**
   * Matches "checked" in any letter case; a null delete counts as unchecked.
   */
  public boolean isDeleteChecked()
  {
    if(getDelete()!=null&&getDelete().equalsIgnoreCase("checked"))
      return true;
    else 
      return false;
  }

  public void setDelete(String d)
  { delete = d; }
  
  public void setProc(String p) 
  { proc = p; }

  public void setProcMod(String p)
  { procmod = p; }


  public void setDX(String d)
  { dx = d; }

	
	public void setDXMod(String d)
  {	dxmod = d; }

  public void setDXSev(String d)
  {	dxsev = d; }
  
  public void setNote(String n)
  { note = n;}
  
  public void setServiceDate(String s)
  { sdate = s; }
  
  /**
   * If formatting fails, sdate keeps its previous value.
   */
  public void setServiceDate(Date s)
  {
    try
    { sdate = HPPModuleUtils.formatDate(s); }
    catch(Exception ex)
    { }
  }

  public void setOrder(int s)
  { order = s; }
  
  public void setPxInfo(String s)
  { pxInfo = s; }
  
  public void setDxInfo(String s)
  { dxInfo = s; }
  
  public void setRecorded(String p)
  {
    recorded =p;
  }
}
