/*
 * Builds the state of the billing-code review page by filling public string fields with HTML
 * attribute fragments ("checked", "selected", "disabled", "style=display:none") and by loading the
 * matching BillingCodes. initializeReview resolves each option in a fixed order: session
 * attribute, then user preference, then the module setting, then a hard default. When a day count
 * is set, it also derives a start and end date from the post date. It then queries patient lists,
 * applies any recorded and ready-to-purge flags saved in the session, writes every code back and
 * builds the HTML table. Most of this work needs cView; without it, only the date inputs are
 * disabled.
 */
package com.nortafen.hef.portal.billingcode;

import com.nortafen.hef.html.PatientListHtmlTable;
import com.nortafen.hef.portal.HPPModuleUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class BillingCodeReviewView extends BillingCodeModule
{
	  /**
	   * Labels for the patient-type choice, set only by the constructor that takes a view; they
	   * are also the values matched against the SELECT_PATIENT_TYPE session attribute.
	   */
	  public String ALL_PATIENT;
	  public String PATIENT_WITH_NOTES;
	  public String PATIENT_WITHOUT_NOTES;
     
    /**
     * These and the following public strings go into the page as they are, so each holds either an
     * empty string or a ready attribute fragment.
     */
    public String selectedAll = "";
    public String selectedWithNotes = "" ;
    public String selectedWithoutNotes = "" ;

	  public String notDisplay = "";
    
	  public String defaultDateType = "";
	  public String dateRangeDays = "";
	  public String dateRangeOnChecked = "";
    public String dateTypeDisabled = "";
    public String dateRangeDaysDisabled = "";

    public String noteLine = "2";
   
    public String noteCharWidth = "25";
    
    public String startMonth = "";
    public String startDay = "";
    public String startYear = "";

    public String endMonth = "";
    public String endDay = "";
    public String endYear = "";
    
    public String postDateChecked = "";
    public String serviceDateChecked = "";
    
    public String startDateDisabled = "";
    public String endDateDisabled = "";
    public String postDateDisabled = "";
    public String serviceDateDisabled = "";

    public String patientName = "";

    public String hideRecordedChecked = "";
    private String startDate;
    private String endDate;
    private String username;
    /**
     * Passed to getPatientList; it stays null unless recorded notes are to be hidden, in which
     * case it is "hide".
     */
    private String recorded = null;
    private PatientListHtmlTable htmlTable;


	 /**
	  * Leaves the patient-type labels null, so the patient-type branches in initializeReview
	  * cannot match.
	  */
	 public BillingCodeReviewView()
	 { }

  
  public BillingCodeReviewView(BillingCodeModuleViewController view)
  {
   super(view);
   ALL_PATIENT = "All Patients";
   PATIENT_WITH_NOTES = "Patients With Notes";
   PATIENT_WITHOUT_NOTES = "Patients Without Notes";
  }

  public void initializeReview()
	{
      // The date-range switch comes from the session, then from the DATE_RANGE_ON preference, and
      // from the setting only when both are null; a stored "Yes" becomes "checked", and any other
      // value hides the range controls.
      if(cView!=null)
      {
        dateRangeOnChecked = (String)cView.getSessionAttribute(cView.DATE_RANGE_ON);
        if(dateRangeOnChecked==null)
        {
          dateRangeOnChecked = cView.prefI.getValue(cView.DATE_RANGE_ON, null);
        }

        if(dateRangeOnChecked==null && cView.setting!=null)
        {
          if(cView.setting.getDateRangeON()!=null&& cView.setting.getDateRangeON().equals("Yes"))
            dateRangeOnChecked = "checked";
          else
          {
              notDisplay = "style=display:none";
              dateRangeOnChecked = "";
          }
        }
        else if(dateRangeOnChecked !=null&& dateRangeOnChecked.equals("Yes"))
        {
            dateRangeOnChecked = "checked";
        }
        else
        {
          notDisplay = "style=display:none";
          dateRangeOnChecked = "";
        }

        // The day count is read only from the preference and the setting, never from the session.
        dateRangeDays = cView.prefI.getValue("dateRangeDays", null);
        
        if(dateRangeDays==null&& cView.setting!=null&& cView.setting.getDateRangeDays()!=null)
          dateRangeDays = cView.setting.getDateRangeDays();
      }

			// With no cView the field keeps its initial empty string, so this branch runs and both
			// dates are cleared.
			if(!dateRangeOnChecked.equals("checked"))
      {
        postDateDisabled = "disabled";
        serviceDateDisabled = "disabled";
        startDateDisabled = "disabled";
        endDateDisabled = "disabled";
        startDate = null;
        endDate = null;
      }
      else
      {
        notDisplay = "";

        if(cView!=null)
        {
            // The date type follows the same order: session value, then the preference when the
            // session value is null or empty, then the setting, then "Post Date"; only "Post Date"
            // and "Service Date" tick a radio button.
            defaultDateType =(String)cView.getSessionAttribute(cView.DEFAULT_DATE_TYPE);
            
            if(defaultDateType!=null&& defaultDateType.equals("Post Date"))
            {
              postDateChecked = "checked";
              defaultDateType = "Post Date";
            }
            else if(defaultDateType!=null&& defaultDateType.equals("Service Date"))
            {
              serviceDateChecked = "checked";
              defaultDateType = "Service Date";
            }
            else if(defaultDateType==null || defaultDateType.equals(""))
            {
              defaultDateType = cView.prefI.getValue(cView.DEFAULT_DATE_TYPE, null);

              if(defaultDateType!=null&& defaultDateType.equals("Post Date"))
              {
                postDateChecked = "checked";
                defaultDateType = "Post Date";
              }
              else if(defaultDateType!=null&& defaultDateType.equals("Service Date"))
              {
                serviceDateChecked = "checked";
                defaultDateType = "Service Date";
              }
            }

            if(defaultDateType==null&& cView.setting!=null&& cView.setting.getDefaultDateType()!=null)
            {
              if(cView.setting.getDefaultDateType().equals("Post Date"))
              {
                postDateChecked = "checked";
                defaultDateType = "Post Date";
              }
            }
            // A setting of "Post Date" is handled by the block above, which makes defaultDateType
            // non-null and so skips this one; any other non-null setting value falls back to "Post
            // Date" without ticking either radio button.
            if(defaultDateType==null&& cView.setting!=null&& cView.setting.getDefaultDateType()!=null)
            {
              if(cView.setting.getDefaultDateType().equals("Service Date"))
              {
                serviceDateChecked = "checked";
                defaultDateType = "Service Date";
              }
              else
              {
                defaultDateType = "Post Date";
              }
            }
            else if(defaultDateType==null)
            {
              defaultDateType = "Post Date";
            }
             
            startDate = (String)cView.getSessionAttribute(cView.START_DATE);
            endDate = (String)cView.getSessionAttribute(cView.END_DATE);
            
        }
      }

      if(cView!=null)
      {
        username = HPPModuleUtils.getUserName(cView.getSession());
        // postDate is inherited; when the session has none, the first date returned by
        // getPostDates is used, and it stays null if that list is empty.
        postDate = (String)cView.getSessionAttribute(cView.SELECT_POST_DATE);
        if(postDate==null)
        {
          ArrayList dates = BDO_.getPostDates(cView.selectedUser,null);
          if(dates!=null&& dates.size()>0)
          {
            postDate = dates.get(0).toString();
          }
        }
        
        patientName = (String)cView.getSessionAttribute(cView.PATIENT_NAME);
        cView.setAllowedUsers(BDO_.getAllowedDoctorsToView(HPPModuleUtils.getUserName(getSession()), null));
       
        String selectPatientType = (String)cView.getSessionAttribute(cView.SELECT_PATIENT_TYPE);
       
        if(selectPatientType==null)
        {
          selectPatientType = ALL_PATIENT;
        }

        // Recorded notes are hidden whenever cView.recorded is false, and otherwise only when the
        // HIDE_RECORDED_NOTES session value is "Yes".
        if(cView.recorded)
        {
          String hideRecorded = (String)cView.getSessionAttribute(cView.HIDE_RECORDED_NOTES);
          if(hideRecorded!=null&&hideRecorded.equals("Yes"))
          {
            hideRecordedChecked = "checked";
            recorded = "hide";
          }
        }
        else
          recorded = "hide";
        
        if(defaultDateType==null || defaultDateType.equals(""))
            defaultDateType = "Post Date";
            
        // Fills only missing dates, and only when the range is switched on and a day count is set;
        // Integer.parseInt sits outside the try, so a non-numeric count throws from here.
        if((startDate==null||endDate==null)&&(dateRangeDays!=null&&!dateRangeDays.equals("")&&dateRangeOnChecked!=null&& dateRangeOnChecked.equals("checked")))
        {
            int daysBack = 0;
            if(dateRangeDays==null||dateRangeDays.equals("")||dateRangeDays.equalsIgnoreCase("null"))
                dateRangeDays = "0";

            daysBack = Integer.parseInt(dateRangeDays);

            if(daysBack>0)
            {
                try
                {
                    // endDate is assigned before parsing, so if the post date cannot be parsed the
                    // catch leaves endDate set and startDate unchanged.
                    endDate = postDate;
                    Date pDate = HPPModuleUtils.convertIntoDate(postDate,"MM/dd/yyyy");
                    Calendar cl = Calendar.getInstance();
                    cl.setTime(pDate);
                    
                    
                    // The range includes both ends: a count of 7 moves the start back 6 days from
                    // the post date, and a count of 1 leaves start and end equal.
                    cl.add(Calendar.DATE, -(daysBack-1));
                    
                    startDate = HPPModuleUtils.formatDate(cl.getTime());
                    // The fixed substring positions 0-2, 3-5 and 6 onward match an MM/dd/yyyy
                    // layout.
                    startMonth = startDate.substring(0,2);
				        		startDay = startDate.substring(3,5);
				        		startYear = startDate.substring(6);

                    endMonth = endDate.substring(0,2);
				        		endDay = endDate.substring(3,5);
				        		endYear = endDate.substring(6);

                }
                catch(Exception ex)
                {
                    System.out.println("Can't get startDate and endDate through days back. "+ex.getLocalizedMessage());
                }
            }
        }
        
       
       
        java.util.ArrayList bcList = new java.util.ArrayList();
        BillingCodes[] bcodes = new BillingCodes[0];
            
                
        // No patient query runs without a real post date, so bcodes stays empty and no table is
        // built.
        if(postDate!=null&&!postDate.equals("")&&!postDate.equals("No Post Date"))
        {
          // The last argument is true for the without-notes choice and false for the with-notes
          // choice, so All Patients concatenates both results with the true results first; only
          // this branch falls back to the overload without date type and dates when either date is
          // missing.
          if(selectPatientType!=null&& selectPatientType.equals(ALL_PATIENT))
          {
            selectedAll = "selected";
            java.util.ArrayList list = null;
            if(startDate!=null&&endDate!=null)
              list = BDO_.getPatientList(cView.selectedUser,null, postDate, patientName,defaultDateType,startDate,endDate,recorded, true); 
            else
              list = BDO_.getPatientList(cView.selectedUser,null, postDate, patientName,recorded,true); 

            if(list!=null&&list.size()>0)
              bcList.addAll(list);

            if(startDate!=null&&endDate!=null)
              list = BDO_.getPatientList(cView.selectedUser,null, postDate, patientName,defaultDateType,startDate,endDate,recorded,false); 
            else
              list = BDO_.getPatientList(cView.selectedUser,null, postDate, patientName,recorded,false); 


            if(list!=null&&list.size()>0)
              bcList.addAll(list);
          }
          else if(selectPatientType!=null&& selectPatientType.equals(PATIENT_WITH_NOTES))
          {
            selectedWithNotes = "selected";
            bcList = BDO_.getPatientList(cView.selectedUser,null,postDate, patientName,defaultDateType,startDate,endDate,recorded,false);
          }
          else if(selectPatientType!=null&& selectPatientType.equals(PATIENT_WITHOUT_NOTES))
          {
              selectedWithoutNotes = "selected";
              bcList =BDO_.getPatientList(cView.selectedUser,null,postDate, patientName,defaultDateType,startDate,endDate,recorded,true);
          }
        }

        
        if(bcList!=null&&bcList.size()>0)
        {
            // Passing the zero-length array lets toArray allocate a BillingCodes array sized to
            // the list.
            bcodes = (BillingCodes[])bcList.toArray(bcodes);
        }

            // When a save is pending, RECORDED_NOTES_INDEX holds positions into bcodes as strings;
            // each listed position is flagged recorded and ready to purge, every other code has
            // both flags cleared, and all codes are then written back.
            String saveChange = (String)cView.getSessionAttribute(cView.SAVE_CHANGE);
            String[] records = null;
            if(saveChange!=null && saveChange.equals("Yes"))
            {
              records = (String[])cView.getSessionAttribute(cView.RECORDED_NOTES_INDEX);

              if(bcodes!= null) 
              { 
				  
				  for(int j=0;j<bcodes.length;j++)
				  {
					  boolean foundRecorded = false;
					  boolean foundReady2purge =false;
					  // Example: records {"0","2"} with three codes marks codes 0 and 2 "Yes" and
					  // sets code 1 to null; if there are more records than codes, none are marked
					  // and all are cleared.
					  if(records!=null && records.length>0 && bcodes.length>=records.length)
					  {
						 
						  for(int i=0;i<records.length;i++)
						  {
							  int index = Integer.parseInt(records[i]);
							  if(j==index)
							  {
								  bcodes[index].setRecorded("Yes");
								  foundRecorded = true;
								  bcodes[index].setReadytopurge("Yes");
								  foundReady2purge = true;
								  break;
							  } 
						  } //end for loop
					  }
					  if(!foundReady2purge) bcodes[j].setReadytopurge(null);
					  if(!foundRecorded) bcodes[j].setRecorded(null);
					  
				  }

				  // Recorded flags for all codes are written in one pass, before the purge flags
				  // are written in a second pass.
				  for(int i=0;i<bcodes.length;i++)
				  {
					  BDO_.recordBillingCode(bcodes[i]);
				  }
         			
                  for(int i=0;i<bcodes.length;i++)
                  {
                    BDO_.setPurgeBillingCode(bcodes[i]);
                  }
              } 
            }
        if(bcodes!=null&&bcodes.length>0)
        {
        	
        	  prepareHtmlTable(bcodes,2);
        }
      }

	    if(patientName==null)
      {   
      }

      // patientName is cleared after the queries, so the page field reads empty no matter what the
      // session held.
      patientName = "";
	}


	
	
}
