package com.nortafen.hef.portal.customerqueryinterface;

import com.ixrotia.portalbeans.PortalPageContext;
import com.nortafen.hef.portal.HPPModule;
import com.nortafen.hef.portal.PortalModuleBean;
import com.nortafen.hef.portal.PortalModuleException;
import com.nortafen.wso.profservices.reports.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
<p><strong>Overview:</strong> The Customer Query Interface module provides out of the box querying interface for the
users who want to get to the details in UtilLogRecord table. It is displayed as a portlet and provides
a combo box for selecting user and module, besides the combo boxes for dates. User then clicks 'Update' on the interface
and this module (and the daataaccess object) would then process those parameters and pass it to the DB (JDBCAbstractHandler 
class method to be precise) to get the relevant data. Once that is done, it redirects to the same view and displays the data.</p>
<br/>
<p>This Portlet provides two 'modes' for viewing content as follows.</p>
<br/>
<table border=1 width="70%">
<tr>
<td><strong>Mode Id</strong></td>
<td><strong>Mode Name</strong></td>
<td><strong>Description</strong></td>
</tr>
<tr>
 <td><code>0</code></td>
 <td><code>my portal view</code></td>
 <td>This is a mode of operation where in, the data the users previously referenced is retrieved and displayed.</td>
</tr>
<tr>
 <td><code>3</code></td>
 <td><code>process view</code></td>
 <td>This is a mode of operation where in, the data is updated or requested to be queried and displayed accordingly.</td>
</tr>
</table> 
*/

public class CustomerQueryIntefaceModule extends HPPModule {
	
    /**
     * Handle to the static instance of <code>java.util.logging.Logger</code>.
     */
	private static Logger mLogger = Logger.getLogger(CustomerQueryIntefaceModule.class.getName());
    
    /**
     * Handle to the instance of <code>java.lang.String</code>.
     */
    private String DATE_FORMAT = "MM/dd/yy HH:mm:ss:SSS";

    /**
     * Handle to the instance of <code>java.lang.String</code>.
     */
    private String mNameSpace = null;

    /*Variables that are used for setting the mode of operation*/
    /**
     * Handle to the static instance of <code>int</code>.
     * This variable set to 3 is being used to denote the mode of operation of this portlet.
     */
    public static final int PROCESS_VIEW_MODE = 3;

    /**
     * Handle to the static instance of <code>java.lang.String</code>.
     * This variable set to <code>CustomerQuery_Form</code> is being used for referencing the Form on JSP page.
     */
    public static final String FORM_ELEMENT_NAME = "CustomerQuery_Form";

    /**
     * Handle to the static instance of <code>java.lang.String</code>.
     * This variable set to <code>CustomerQuery_btnUpdate</code> is being used for referencing the Update button on JSP page.
     */
    public static final String UPDATE_ELEMENT_NAME = "CustomerQuery_btnUpdate";

    /**
     * Handle to the static instance of <code>java.lang.String</code>.
     * This variable set to <code>CustomerQuery_btnReset</code> is being used for referencing the Reset button on JSP page.
     */
    public static final String RESET_ELEMENT_NAME = "CustomerQuery_btnReset";

    /**
     * Handle to the static instance of <code>java.lang.String</code>.
     * This variable set to <code>CustomerQuery_selUsers</code> is being used for referencing the dropdown menu for users on JSP page.
     */
    public static final String USERS_ELEMENT_NAME = "CustomerQuery_selUsers";

    /**
     * Handle to the static instance of <code>java.lang.String</code>.
     * This variable set to <code>CustomerQuery_selModules</code> is being used for referencing the dropdown menu for modules on JSP page.
     */
    public static final String MODULES_ELEMENT_NAME = "CustomerQuery_selModules";

    /**
     * Handle to the static instance of <code>java.lang.String</code>.
     * This variable set to <code>CustomerQuery_selStartMonth</code> is being used for referencing the dropdown menu for
     * month under start date on JSP page.
     */
    public static final String START_MONTH_ELEMENT_NAME = "CustomerQuery_selStartMonth";

    /**
     * Handle to the static instance of <code>java.lang.String</code>.
     * This variable set to <code>CustomerQuery_selStartDate</code> is being used for referencing the dropdown menu for
     * date under start date on JSP page.
     */
    public static final String START_DATE_ELEMENT_NAME = "CustomerQuery_selStartDate";

    /**
     * Handle to the static instance of <code>java.lang.String</code>.
     * This variable set to <code>CustomerQuery_selStartYear</code> is being used for referencing the dropdown menu for
     * year under start date on JSP page.
     */
    public static final String START_YEAR_ELEMENT_NAME = "CustomerQuery_selStartYear";

    /**
     * Handle to the static instance of <code>java.lang.String</code>.
     * This variable set to <code>CustomerQuery_selEndMonth</code> is being used for referencing the dropdown menu for
     * month under end date on JSP page.
     */
    public static final String END_MONTH_ELEMENT_NAME = "CustomerQuery_selEndMonth";

    /**
     * Handle to the static instance of <code>java.lang.String</code>.
     * This variable set to <code>CustomerQuery_selEndDate</code> is being used for referencing the dropdown menu for
     * date under end date on JSP page.
     */
    public static final String END_DATE_ELEMENT_NAME = "CustomerQuery_selEndDate";

    /**
     * Handle to the static instance of <code>java.lang.String</code>.
     * This variable set to <code>CustomerQuery_selEndYear</code> is being used for referencing the dropdown menu for
     * year under end date on JSP page.
     */
    public static final String END_YEAR_ELEMENT_NAME = "CustomerQuery_selEndYear";

    /**
     * Handle to the static instance of <code>java.lang.String</code>.
     * This variable set to <code>CustomerQuery_SubmitAction</code> is being used for referencing the user click on the
     * buttons on the form on JSP page.
     */
    public static final String SUBMIT_ACTION_ELEMENT_NAME = "CustomerQuery_SubmitAction";

    /**
     * Handle to the static instance of <code>java.lang.String</code>.
     * This variable set to <code>CustomerQuery_UserMessage</code> holds the name of session variable being used to store
     * a message that is to be displayed to the user.
     */
    public static final String USER_MESSAGE_SESSION_NAME = "CustomerQuery_UserMessage";

    /**
     * Handle to the static instance of <code>java.lang.String</code>.
     * This variable set to <code>CustomerQuery_ResultCountAbove100</code> holds the id of the message being stored
     * when the search criteria return more than 100 rows.
     */
    public static final String RESULT_COUNT_ABOUV_100 = "CustomerQuery_ResultCountAbove100";

    /**
     * Handle to the static instance of <code>java.lang.String</code>.
     * This variable set to <code>CustomerQuery_NoResults</code> holds the id of the message being stored
     * when there are no results for the search criteria.
     */
    public static final String NO_RESULTS = "CustomerQuery_NoResults";

    /**
     * Handle to the static instance of <code>java.lang.String</code>.
     * This variable set to <code>CUSTOMER_QUERY_FORM_UPDATE</code> holds the submit action value that would be used
     * to run the query with the selected criteria.
     */
    public static final String UPDATE_ACTION = "CUSTOMER_QUERY_FORM_UPDATE";

    /**
     * Handle to the static instance of <code>java.lang.String</code>.
     * This variable set to <code>CUSTOMER_QUERY_FORM_RESET</code> holds the value that would be used to reset the session variables
     */
    public static final String RESET_ACTION = "CUSTOMER_QUERY_FORM_RESET";

    /*Initializing the session names for - submitted new request and stored values for subsequently displaying or doing something with it*/
    /**
     * Handle to the instance of <code>java.lang.String</code>.
     * This variable set to <code>AllUsers</code> holds the name of session variable being used to store a list of users.
     */
    private String ALLUSERS_SESSION_NAME = getQName("AllUsers");

    /**
     * Handle to the instance of <code>java.lang.String</code>.
     * This variable set to <code>AllModules</code> holds the name of session variable being used to store a list of modules.
     */
    private String ALLMODULES_SESSION_NAME = getQName("AllModules");

    /**
     * Handle to the instance of <code>java.lang.String</code>.
     * This variable set to <code>QueryResults</code> holds the name of session variable being used to store the query results.
     */
    public String RESULTS_SESSION_NAME = getQName("QueryResults");

    /**
     * Handle to the instance of <code>java.lang.String</code>.
     * This variable set to <code>CustomerQuery_user</code> holds the name of session variable being used to store the user
     * selected.
     */
    public String SELECTED_USER = getQName("CustomerQuery_user");

    /**
     * Handle to the instance of <code>java.lang.String</code>.
     * This variable set to <code>CustomerQuery_module</code> holds the name of session variable being used to store the module
     * selected.
     */
    public String SELECTED_MODULE = getQName("CustomerQuery_module");

    /**
     * Handle to the instance of <code>java.lang.String</code>.
     * This variable set to <code>CustomerQuery_startMonth</code> holds the name of session variable being used to store the first
     * part of the start date selected.
     */
    public String SELECTED_START_MONTH = getQName("CustomerQuery_startMonth");

    /**
     * Handle to the instance of <code>java.lang.String</code>.
     * This variable set to <code>CustomerQuery_startDate</code> holds the name of session variable being used to store the second
     * part of the start date selected.
     */
    public String SELECTED_START_DATE = getQName("CustomerQuery_startDate");

    /**
     * Handle to the instance of <code>java.lang.String</code>.
     * This variable set to <code>CustomerQuery_startYear</code> holds the name of session variable being used to store the third
     * part of the start date selected.
     */
    public String SELECTED_START_YEAR = getQName("CustomerQuery_startYear");

    /**
     * Handle to the instance of <code>java.lang.String</code>.
     * This variable set to <code>CustomerQuery_endMonth</code> holds the name of session variable being used to store the first
     * part of the end date selected.
     */
    public String SELECTED_END_MONTH = getQName("CustomerQuery_endMonth");

    /**
     * Handle to the instance of <code>java.lang.String</code>.
     * This variable set to <code>CustomerQuery_endDate</code> holds the name of session variable being used to store the second
     * part of the end date selected.
     */
    public String SELECTED_END_DATE = getQName("CustomerQuery_endDate");

    /**
     * Handle to the instance of <code>java.lang.String</code>.
     * This variable set to <code>CustomerQuery_endYear</code> holds the name of session variable being used to store the third
     * part of the end date selected.
     */
    public String SELECTED_END_YEAR = getQName("CustomerQuery_endYear");

    
    /**
     * User defined variable that is instantiated to the JNDI name static variable set in the Constants class.
     */
    private String mJndiName = Constants.REPORT_JNDI_NAME;

    /**
     * Handle to the instance of <code>CustomerQueryDataAccess</code>.
     * This variable is instantiated with the JNDI name as a parameter.
     */
    private CustomerQueryDataAccess mDataAccess = new CustomerQueryDataAccess(mJndiName);

    /**
     * Array of <code>java.lang.String</code> objects.
     * This array holds the list of users.
     */
    private String mUsers[] = null;

    /**
     * Array of <code>java.lang.String</code> objects.
     * This array holds the list of modules.
     */
    private String mModules[] = null;
	
	/**
     * Constructor for this class that takes in a PortalModuleBean, a PortalPageContext and a JSP file
     * name. It essentially instantiates the HPPModule class.
     *
     * @param portalModBean com.nortafen.hef.portal.PortalModuleBean
     * @param portalPageContext com.ixrotia.portalbeans.PortalPageContext
     * @param jspFileName java.lang.String
     * @see com.nortafen.hef.portal.HPPModule
     * @see PortalModuleBean
     * @see PortalPageContext
	*/
	public CustomerQueryIntefaceModule(PortalModuleBean portalModBean,
			PortalPageContext portalPageContext, String jspFileName) 
	{
		super(portalModBean, portalPageContext, jspFileName);
	}

	/**
	 * Service is responsible for servicing requests based on the mode of operation. It accepts
	 * a HttpServletResponse and a HttpServletRequest and services the JSP page based on the mode of operation.
     *
	 * @see #getMode()
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) throws PortalModuleException 
	{
		// Any mode other than 0 and PROCESS_VIEW_MODE, including the -1 that getMode returns for
		// unknown views, is ignored here and nothing is rendered.
		switch(getMode()) 
		{
			case VIEW_MODE: /* my portal view */
					doView(request, response);
					break;			
			case PROCESS_VIEW_MODE:
					doProcessView(request, response);
					break;
			default:
				break;
		}
	}
	

	/**
	 * getMode returns the mode of operation for the portal. This mode can either be
	 * "my portal view" or "process view". For a particular mode, events are handled
	 * differently. Unrecognized views return -1.
	 */
	public int getMode() 
	{
		// Both comparisons are case-sensitive: "MY_PORTAL_VIEW" is upper case and "process_view"
		// is lower case.
		String viewId = getID();
		if ("MY_PORTAL_VIEW".equals(viewId)) 
		{
			return VIEW_MODE;
		} 
		else if ("process_view".equals(viewId)) 
		{
			return PROCESS_VIEW_MODE;
		} 
		else 
		{
			mLogger.log(Level.FINE, "Unrecognized view id '"+viewId+"' returning UNKNOWN_MODE.");
			return UNKNOWN_MODE;
		}
	}
	

	/**
	 * This method is used to set the default view for the Portlet page. THis method is overriden
	 * from the base portal module
	 */
	public void doView(HttpServletRequest request, HttpServletResponse response)
	throws PortalModuleException {
		super.doView(request, response);
	    
	    // The lists are cached in the session under namespaced names, so the database is queried
	    // only once per session. Reset does not clear these names, so new users or modules appear
	    // only in a new session.
	    mUsers = (String[]) request.getSession().getAttribute(ALLUSERS_SESSION_NAME);
	    if (mUsers == null) 
	    {
	    	// The instance field is also set so that getUsers can hand the list to the JSP during
	    	// this request.
	    	mUsers = (String[]) (mDataAccess.getUsers()).toArray(new String[0]);
	    	if (mUsers != null)
	    	{
	    		request.getSession().setAttribute(ALLUSERS_SESSION_NAME, mUsers);
	    	}
	    }
	    mModules = (String[]) request.getSession().getAttribute(ALLMODULES_SESSION_NAME);
	    if (mModules == null)
	    {
	    	// The instance field is also set so that getModules can hand the list to the JSP
	    	// during this request.
	    	mModules = (String[]) (mDataAccess.getModules()).toArray(new String[0]);
	    	if (mModules != null)
	    	{
	    		request.getSession().setAttribute(ALLMODULES_SESSION_NAME, mModules);
	    	}
		}
	}

	/**
	 * This method returns the array of users. It is being used by the JSP page
	 * @return mUsers
	 */
	public String[] getUsers()
	{
		return mUsers;
	}
	
	/**
	 * This method returns the array of modules. It is being used by the JSP page
	 * @return mModules
	 */
	public String[] getModules()
	{
		return mModules;
	}
	

	/**
	 * This method sets the default view for the portlet when it is in the 'process view' mode.
	 * This is also part of overriding the base portalmodule doView.
	 */
	public void doProcessView(HttpServletRequest request, HttpServletResponse response) 
			throws PortalModuleException 
	{
		super.doView(request, response);
	    
	    HttpSession currSession = request.getSession();
        // The message is removed first so that a message left by an earlier Update does not
        // reappear after a later successful one.
        currSession.removeAttribute(USER_MESSAGE_SESSION_NAME);

        String[][] queryResults = null;

        try
	    {
	    	/*Get data from the dropdowns*/
	    	/*If the reset is clicked, reinstantiate various variables to their initial values*/
    		if(request.getParameter(SUBMIT_ACTION_ELEMENT_NAME).equals(RESET_ACTION))
		    {
		    	// Reset clears the stored results and every stored selection, so the form returns
		    	// to its defaults. The cached user and module lists are kept.
		    	currSession.removeAttribute(RESULTS_SESSION_NAME);
		    	currSession.removeAttribute(SELECTED_USER);
		    	currSession.removeAttribute(SELECTED_MODULE);
		    	currSession.removeAttribute(SELECTED_START_MONTH);
		    	currSession.removeAttribute(SELECTED_START_DATE);
		    	currSession.removeAttribute(SELECTED_START_YEAR);
		    	currSession.removeAttribute(SELECTED_END_MONTH);
		    	currSession.removeAttribute(SELECTED_END_DATE);
		    	currSession.removeAttribute(SELECTED_END_YEAR);
	        	getPortalPageContext().sendRedirect(getViewURL());
			}
	
	    	if(request.getParameter(SUBMIT_ACTION_ELEMENT_NAME).equals(UPDATE_ACTION))
	    	{
	    	    String user = request.getParameter(USERS_ELEMENT_NAME);
	    	    if (user != null)
	    	    {
	    	    	// Each raw value is stored before any padding, so the form can reselect the
	    	    	// option exactly as it was submitted.
	    	    	currSession.setAttribute(SELECTED_USER, user);
	    	    }

	    	    String module = request.getParameter(MODULES_ELEMENT_NAME);
	    	    if (module != null)
	    	    {
	    	    	currSession.setAttribute(SELECTED_MODULE, module);
	    	    }
	    	    
	    	    String startMon = request.getParameter(START_MONTH_ELEMENT_NAME);
	    	    if (startMon != null)
	    	    {
	    	    	currSession.setAttribute(SELECTED_START_MONTH,startMon);
	    	    }
	    	    /*If 1 digit date, append '0' to the date to maintain consistency for inserting dates use '0' for 1 digit date*/
	    	    if (startMon.length() < 2) 
	    	    {
	    	    	// Single digits are padded to two, so "3" becomes "03" and the string matches
	    	    	// the MM/DD/YY pattern the queries parse.
	    	    	startMon = "0" + startMon;
	    	    }
	    	    
	    	    String startDate = request.getParameter(START_DATE_ELEMENT_NAME);
	    	    if (startDate != null)
	    	    {
	    	    	currSession.setAttribute(SELECTED_START_DATE, startDate);
	    	    }
	    	    if (startDate.length() < 2) 
	    	    {
	    	    	startDate = "0"+ startDate;
	    		}

	    	    String startYear = request.getParameter(START_YEAR_ELEMENT_NAME);
	    	    if (startYear != null)
	    	    {
	    	    	currSession.setAttribute(SELECTED_START_YEAR, startYear);
	    	    }

	    	    String endMon = request.getParameter(END_MONTH_ELEMENT_NAME);
	    	    if (endMon != null)
	    	    {
 	    	    	currSession.setAttribute(SELECTED_END_MONTH,endMon);
	    	    }

	    	    if (endMon.length() < 2) {
	    	    	endMon = "0" + endMon;
	    	    }

	    	    String endDate = request.getParameter(END_DATE_ELEMENT_NAME);
	    	    if (endDate != null)
	    	    {
 	    	    	currSession.setAttribute(SELECTED_END_DATE, endDate);
	    	    }

	    	    if (endDate.length() < 2) {
	    	    	endDate = "0"+ endDate;
	    	    }

	    	    String endYear = request.getParameter(END_YEAR_ELEMENT_NAME);
	    	    if (endYear != null)
	    	    {
 	    	    	currSession.setAttribute(SELECTED_END_YEAR, endYear);
	    	    }

	    	    /*create strings in the format MM/dd/YY 00:00:00 to compare to the existing values in UtilLogRecord*/
	    	    String startDtTime = startMon + "/" + startDate + "/" + startYear.substring(2) + " 00:00:00";
	    	    // substring(2) keeps the last two digits of a four-digit year. For example, month
	    	    // "3", day "7" and a year "20yy" give "03/07/yy 00:00:00", the start of that day, in
	    	    // the whole 'MM/DD/YY HH24:MI:SS' form that the queries parse it with.
	    	    String endDtTime = endMon + "/" + endDate + "/" + endYear.substring(2) + " 00:00:00";
	    		/*Set the default values for the count variable and object value*/
	    		int countResults = 0;
	    		/*Set the data in the result variables for display purposes*/
	    	    countResults = mDataAccess.getDetailsCount(user,module,startDtTime,endDtTime);
	    	    currSession.removeAttribute(RESULTS_SESSION_NAME);
	    	    // The count runs first so that large result sets are never fetched. Only 1 to 100
	    	    // rows are loaded. Above that, a message is stored instead. A count of 0, which is
	    	    // also what a failed count query returns, stores NO_RESULTS.
	    	    if (countResults > 0)
	    	    {
	    	    	/*only up to 100 rows are fetched and displayed*/
	    	    	if (countResults < 101)
	    	    	{
		    		    // Each element is a Vector of four strings in select order: user, module,
		    		    // event start and event end.
		    		    Vector vec = (Vector)mDataAccess.getDetails(user,module,startDtTime,endDtTime);
		    		    Vector vec1[] = (Vector[])vec.toArray(new Vector[0]);
	
						if (vec1.length > 0)
						{
				    		// Columns 0 to 3 mirror the selected columns. Column 4 holds the
				    		// computed duration.
				    		queryResults = new String[vec1.length][5];
		    		    	for (int i = 0; i<vec1.length; i++)
		    		    	{
		    		    	    String strTmp[] = (String[])vec1[i].toArray(new String[0]);
		   		                queryResults[i][0] = strTmp[0];
		   		                queryResults[i][1] = strTmp[1];
	   		                    queryResults[i][2] = strTmp[2];
	   		                    queryResults[i][3] = strTmp[3];
	   		                    // The duration is computed from the event start (index 2) and the
	   		                    // event end (index 3).
	   		                    queryResults[i][4] = getDuration(strTmp[2], strTmp[3]);
		    		    	}
						}
		    		    /*set the session variable to the local value so that subsequent refresh/doViews would refer to the session*/
		    		    request.getSession().setAttribute(RESULTS_SESSION_NAME,queryResults);
	    	    	}
	    	    	else
	    	    	{
		    			request.getSession().setAttribute(USER_MESSAGE_SESSION_NAME, RESULT_COUNT_ABOUV_100);
			    	}
		    	}
	    	    else
	    	    {
	    			request.getSession().setAttribute(USER_MESSAGE_SESSION_NAME, NO_RESULTS);
		    	}
	    	}
	    }
	    catch(Exception e)
	    {
	    	mLogger.log(Level.SEVERE, "Error while processing the view "+e.getLocalizedMessage());
	    }


	    try {
			// This redirect to the view URL runs after an Update, after a Reset and after an
			// error. A page refresh then does not resubmit the form, and the JSP renders from the
			// session values. Redirect failures are ignored.
			getPortalPageContext().sendRedirect(getViewURL());
		}
		catch(Exception ioE){}
	}
	
	/**
	 * For the purpose of finding the duration,
	 * StartTm and EndTm are parsed and difference is arrived at based and formatted for display.
	 * @param strStart Event start time
	 * @param strEnd Event end time
	 * @return Formatted string of milli second differences between event start and end
	 */
	private String getDuration(String strStart, String strEnd) {
		StringBuffer retValue = new StringBuffer();
		// SimpleDateFormat is not thread-safe, so a new one is made for each call. The pattern
		// must match the stored start and end strings, including the trailing ":SSS".
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		Date dtStart = null;
		Date dtEnd = null;
		long lngStart = 0;
		long lngEnd = 0;
		long lngDuration = 0;
		long lngHr = 0;
		long lngMin = 0;
		long lngSec = 0;
		long lngMilli = 0;
		try {
			/* get the long value for the start time */
			if (strStart != null && !"".equals(strStart))
			{
			dtStart = sdf.parse(strStart);
			lngStart = dtStart.getTime();
			}
			/* get the long value for the end time */
			if (strEnd != null && !"".equals(strEnd))
			{
			dtEnd = sdf.parse(strEnd);
			lngEnd = dtEnd.getTime();
			}

			// A time of 0 means the value was null or empty. If end is before or equal to start,
			// every check below fails. Either way an empty string is returned.
			if (lngStart != 0 && lngEnd != 0)
			{
				/* calculate the duration of time - this is in milli secs */
				lngDuration = lngEnd - lngStart;
				
				/* extract the different components of the duration - hr,min,sec,millisec */
				if (lngDuration > 3599999)
				{
					// Each unit is peeled off the largest first. For example, 3,723,456 ms gives
					// "1 Hr 2 min 3 sec 456 milli ". The threshold 3599999 means at least one full
					// hour.
					lngHr = lngDuration / 3600000L;
					lngDuration = lngDuration - (lngHr * 1000 * 60 * 60);
					retValue.append(lngHr+" Hr ");
				}
				
				if (lngDuration > 59999)
				{
					lngMin = lngDuration / 60000L;
					lngDuration = lngDuration - (lngMin * 1000 * 60);
					retValue.append(lngMin+" min ");
				}
	
				if (lngDuration > 999)
				{
					lngSec = lngDuration / 1000L;
					lngDuration = lngDuration - (lngSec * 1000);
					retValue.append(lngSec+" sec ");
				}
	
				if (lngDuration > 0)
				{
					lngMilli = lngDuration;
					retValue.append(lngMilli+" milli ");
				}
			}
		} catch (Exception exp) {
			// Both parses happen before anything is appended, so an unparsable time yields an
			// empty string.
			mLogger.log(Level.SEVERE, "Error while trying to calculate duration"+exp.getLocalizedMessage());
		}
		// Units whose value is zero are left out, and a non-empty result ends with a trailing
		// space.
		return retValue.toString();
	}
}
