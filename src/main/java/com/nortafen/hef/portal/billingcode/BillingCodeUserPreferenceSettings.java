/*
 * Holds one user's billing-code review preferences: date-range switch, default date type, days
 * back, allowed users and note layout, all as unvalidated strings, plus an array of selected
 * users. The note line count and character width start at "2" and "25".
 */
package com.nortafen.hef.portal.billingcode;

public class BillingCodeUserPreferenceSettings extends BillingCodePreferenceSettings
{
	private static final long serialVersionUID = 1L;

  private String dateRangeON;
  private String defaultDateType;
  private String dateRangeDays;
  private String allowedUsers;
	private String noteLine = "2";

	private String noteCharWidth = "25";
	
	/**
	 * The array is stored and returned as the same reference, so callers share one array with this
	 * object.
	 */
	private String[] selectedUsers;
  

	public String getDateRangeON()
	{
		return dateRangeON;
	}
	
	public String getDefaultDateType()
  {
    return defaultDateType;
  }
	
	public String getDateRangeDays()
  {
    return dateRangeDays;
  }
	
	public String getAllowedUsers()
  {
    return allowedUsers;
  }
	
	public String getNoteLine()
  {
    return noteLine;
  }
  
  public String getNoteCharWidth()
  {
    return noteCharWidth;
  }

	
	public String[] getSelectedUsers()
  {
    return selectedUsers;
  }
	
	public void setDateRangeON(String value)
	{
		dateRangeON=value;
	}
	
	public void setDefaultDateType(String value)
  {
    defaultDateType = value;
  }
	
	public void setDateRangeDays(String value)
  {
   dateRangeDays=value;
  }
	
	public void setAllowedUsers(String value)
  {
   allowedUsers=value;
  }

	public void setNoteLine(String value)
  {
    noteLine=value;
  }
  
  public void setNoteCharWidth(String value)
  {
    noteCharWidth=value;
  }  
	
	public void setSelectedUsers(String[] users)
  {
   selectedUsers =users;
  }
	
}
