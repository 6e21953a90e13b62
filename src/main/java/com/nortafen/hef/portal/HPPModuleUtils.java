/*
 * Static helpers shared by portal pages: they render text and dates for HTML, convert between
 * several month-day-year text layouts and the year-month-day layout, look up users through the
 * platform UserManager and session, and build sorted Owner arrays for pick lists. The date helpers
 * feed each other: printDate and convertPrintDateToDatabaseDate parse with SimpleDateFormat, then
 * rebuild strings from getMonth, getDate and getYear. The name helpers write and read the "Last,
 * First Middle" form, so getLastName, getFirstName and getMiddleName rely on the comma and space
 * that getLastNameFirstNamefromUser produces. No state is kept besides the logger, and each call
 * builds its own SimpleDateFormat.
 */
package com.nortafen.hef.portal;

import com.ixrotia.common.website.EndUserUtils;
import com.ixrotia.common.website.SessionUtils;
import com.ixrotia.site.Site;
import com.ixrotia.user.User;
import com.ixrotia.user.UserManager;
import com.ixrotia.user.UserQueryResults;
import com.nortafen.hef.shared.LookupComparator;
import com.nortafen.hef.util.logging.HEFLevel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class HPPModuleUtils{
	/**
	 * Default pattern for formatDate and the one printDate always emits; convertIntoDate picks it
	 * for ten-character input with a slash at index 2.
	 */
	public static final String DATE_FORMAT = "MM/dd/yyyy";
	/**
	 * Eight-digit form with no separators, as emitted by convertPrintDateToDatabaseDate and
	 * formatDate_old.
	 */
	public static final String ALTERNATE_DATE_FORMAT = "MMddyyyy";
	public static final String ANOTHER_DATE_FORMAT = "MM/dd/yy";
	public static final String CANADIAN_DATE_FORMAT = "yyyy-MM-dd";
	public static final String PARAMETER_DELIMITER = ":";
	private static Logger mLogger = Logger.getLogger(HPPModuleUtils.class.getName());

	/**
	 * Property keys read from a User when building the "Last, First Middle" name.
	 */
	public static final String FIRST_NAME_PROPERTY_ID = "firstname";
	public static final String LAST_NAME_PROPERTY_ID = "lastname";
	public static final String MIDDLE_NAME_PROPERTY_ID = "middlename";
	
	/**
	 * The ellipsis is appended whether or not the text was cut, so ("ab", 5) gives "<U>ab...</U>"
	 * and ("abcdef", 3) gives "<U>abc...</U>". A blank string gives "&nbsp;", and a null one
	 * throws.
	 */
	public static String trimString(String str, int maxLength){
		StringBuffer strB = new StringBuffer();
		
		int length = str.trim().length();
		
		if(length <= 0) return "&nbsp;";
		
		// The test is strictly greater, so a maxLength equal to the trimmed length falls to the
		// substring branch, which still yields the whole text: ("abc", 3) gives "<U>abc...</U>".
		if(maxLength > length){			 
			strB.append("<U>");
			strB.append(str);
			strB.append("...");		
			strB.append("</U>");
			return strB.toString();
		}
		
		strB.append("<U>");
		strB.append(str.substring(0, maxLength));
		strB.append("...");		
		strB.append("</U>");
		
		return strB.toString();
	}	
	
///////////////////////Date///////////////////////////////////////////////
	public static String getCurrentDate(){
		// Uses MM/dd/yyyy because the one-argument formatDate passes a null format.
		return formatDate(Calendar.getInstance().getTime());
	}

	public static String formatDate_old(Date D_){
		// Joins month, day and year with no separators, the same text the MMddyyyy pattern gives.
		StringBuffer strB = new StringBuffer();

		SimpleDateFormat formatter = new SimpleDateFormat("MM");
		strB.append(formatter.format(D_));

		formatter.applyPattern("dd");
		strB.append(formatter.format(D_));

		formatter.applyPattern("yyyy");
		strB.append(formatter.format(D_));

		return strB.toString();
	}
	
	public static Date parse(String str) {	
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
		// Stays null when parsing fails, so callers must check for null instead of catching an
		// exception.
		Date date = null;
		try{
			date = format.parse(str);
		}catch(Exception ex){
			System.out.println("String " + str + " is not a valid Date format string. "+ ex.getLocalizedMessage());
			mLogger.log(HEFLevel.SEVERE, "HPPModuleUtils parse() String " + str + " is not a valid Date format string. "+ ex.getLocalizedMessage());
		}
		return date;
	}
	
	public static java.sql.Date getSQLDate(java.util.Date d1) {
		return new java.sql.Date(d1.getTime());
	}

	public static String formatDate(Date D_, String date_format){
		StringBuffer strB = new StringBuffer();
		
		// A null date gives an empty string rather than an exception.
		if(D_ != null){
			if(date_format == null)
				date_format = DATE_FORMAT;
			
			SimpleDateFormat formatter = new SimpleDateFormat(date_format);
			strB.append(formatter.format(D_));
		}

		return strB.toString();
	}
	
	public static String formatDate(Date D_){
		return formatDate(D_, null);
	}

	// MM/dd/yyyy format
	public static String printDate(String dateString){
		if(dateString == null){
			mLogger.log(HEFLevel.WARNING, "HPPModuleUtils printDate() date is NULL!!!");
			return "";
		}else if(dateString.trim().equals("")){
			mLogger.log(HEFLevel.WARNING, "HPPModuleUtils printDate() date is a empty string!!!");
			return "";
		}
		try{ 
			// Returns null for input whose length and separators match none of the known layouts,
			// in which case the text is shown unchanged.
			Date D_ = convertIntoDate(dateString);
			if(D_ == null)
				return dateString;
			// Rebuilding from the three getters normalises any accepted layout to MM/dd/yyyy; an
			// eight-digit MMddyyyy value, for example, gains two slashes.
			StringBuffer strB = new StringBuffer();
			strB.append(getMonth(D_));
			strB.append("/");
			strB.append(getDate(D_));
			strB.append("/");
			strB.append(getYear(D_));
			return strB.toString();
		}
		catch(Exception e){
			mLogger.log(HEFLevel.SEVERE, "HPPModuleUtils printDate() " + e.getLocalizedMessage());
			return dateString;
		}

	}
	
	public static Date convertIntoDate(String dateString, String dateFormat) throws ParseException{
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
		Date D_ = null;
		
		// The literal text "null", in any case, is treated like a blank and gives a null date
		// instead of a ParseException.
		if(dateString != null && !dateString.trim().equals("") && !dateString.trim().equalsIgnoreCase("null"))
			D_ = formatter.parse(dateString);
		
		return D_;
	}
	
	public static Date convertIntoDate(String dateString) throws ParseException{
		Date D_ = null;
		SimpleDateFormat formatter = null;

		if (dateString != null) {
			// The layout is chosen only from the trimmed length and where the first separator
			// sits; ten characters with "/" at index 2 means MM/dd/yyyy.
			if (dateString.trim().length() == 10 && dateString.trim().indexOf("/") == 2) {
				formatter = new SimpleDateFormat(DATE_FORMAT);
			}
			// An eight-character value with any slash is read as MM/dd/yy and one without a slash
			// as MMddyyyy; a ten-character value with "-" at index 4 is yyyy-MM-dd. Lengths other
			// than 8 and 10 leave the formatter null.
			if (dateString.trim().length() == 8 && dateString.trim().indexOf("/") > -1) {
				formatter = new SimpleDateFormat(ANOTHER_DATE_FORMAT);
			}else if (dateString.trim().length() == 8 && dateString.trim().indexOf("/") < 0) {
				formatter = new SimpleDateFormat(ALTERNATE_DATE_FORMAT);
			}
			else if (dateString.trim().length() == 10 && dateString.trim().indexOf("-")==4) {
				formatter = new SimpleDateFormat(CANADIAN_DATE_FORMAT); 
			}
		
		
			// With no formatter chosen the method returns null; a chosen formatter that cannot
			// parse throws ParseException to the caller.
			if(dateString!= null && !dateString.trim().equals("") && formatter != null && !dateString.trim().equalsIgnoreCase("null"))
				D_ = formatter.parse(dateString);
		}
		
		return D_;
		
	}

	// Convert mm/dd/yyyy (or yyyy-mm-dd) into mmddyyyy
	public static String convertPrintDateToDatabaseDate(String date) {
		mLogger.log(HEFLevel.FINE, "HPPModuleUtils convertPrintDateToDatabaseDate() begin Method");
		StringBuffer strB = new StringBuffer();
		try {
			SimpleDateFormat formatter = null;
			// Only a dash at index 4 selects yyyy-MM-dd; everything else is parsed as MM/dd/yyyy.
			if(date != null && date.trim().indexOf("-") == 4)
				formatter = new SimpleDateFormat(CANADIAN_DATE_FORMAT);
			else
				formatter = new SimpleDateFormat(DATE_FORMAT);
			
			// Null, blank or "null" input skips parsing and yields an empty string.
			if(date != null && !date.trim().equals("") && !date.trim().equalsIgnoreCase("null")){
				Date D_ = formatter.parse(date);
				
	
				strB.append(getMonth(D_));
	
				strB.append(getDate(D_));
	
				strB.append(getYear(D_));
			}
			mLogger.log(HEFLevel.FINE, "HPPModuleUtils convertPrintDateToDatabaseDate()" + strB.toString() );
		} catch (Exception e) {
			// The appends come after the parse, so a parse failure is logged and an empty string
			// is returned.
			mLogger.log(HEFLevel.SEVERE, "HPPModuleUtils convertPrintDateToDatabaseDate()" + e.getLocalizedMessage() );
		}

		return strB.toString();
	}
	
	public static String getMonth(Date D_){
		String month = "";
		
		if(D_ != null){
			SimpleDateFormat formatter = new SimpleDateFormat("MM");
			month =  formatter.format(D_);
		}
		
		return month;
	}
	
	public static String getDate(Date D_){
		String date = "";
		
		if(D_ != null){
			SimpleDateFormat formatter = new SimpleDateFormat("dd");
			date =  formatter.format(D_);
		}
		
		return date;		
	}
	
	public static String getYear(Date D_){
		String year = "";
		
		if(D_ != null){
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
			year = formatter.format(D_);
		}
		
		return year;
	}

	public static String getListDate(){
		// getCurrentDate already produces MM/dd/yyyy, so the printDate round trip returns the
		// current date in that same layout.
		return printDate(getCurrentDate());
	}

	public static String addZeroes(String value, int width){
		// Pads with eleven zeros and keeps the rightmost width characters: ("42", 5) gives
		// "00042", while a longer value loses its left digits, so ("123456", 3) gives "456". A
		// width above the padded length makes substring throw.
		String newValue = "00000000000" + value;
		int l = newValue.length();
		return newValue.substring(l-width,l);
	}

	public static String convertNullString(String str){
		// Blank input becomes "&nbsp;" and other input is escaped untrimmed, unlike cleanData,
		// which trims and returns an empty string for null or the text "null".
		if(str == null || str.trim().equals(""))
			return "&nbsp;";
		return escapeForHTML(str);
	}
	
	public static String cleanData(String str){
		String data = "";
		if(str == null || str.trim().equalsIgnoreCase("null"))
			return data;
		// A blank but non-null value trims to "" and so escapes to an empty string.
		return escapeForHTML(str.trim());
	}
	
	public static String escapeForHTML(String source) {
        StringBuffer sb = new StringBuffer();
        int n = source.length();
        for (int i = 0; i < n; i++) {
            char c = source.charAt(i);
            // Only these four characters become entities; single quotes pass through unchanged.
            switch(c) {
            case '<':
            	sb.append("&lt;");
            break;
            case '>':
            	sb.append("&gt;");
            break;
            case '&':
            	sb.append("&amp;");
            break;
            case '"':
            	sb.append("&quot;");
            break;
            case ':':
            	// colons are dropped
            	break;
            default:
            	sb.append(c);
            }
        }
        return sb.toString();
    }
	
	
	///Users
	public static User getUser(HttpSession session){
		return SessionUtils.getCurrentUser(session);
	}
	
	//Gets the logon name of the current session user
	public static String getUserName(HttpSession session){
		User U_ = SessionUtils.getCurrentUser(session);
		return (String)U_.getProperty("logon");
	}	
	
	public static User getUserfromUserName(String name){
		UserManager UM_ = UserManager.getInstance();
		User tempUser = null;
		try{
			// Any lookup exception, including one for a logon with no user, leaves the result
			// null.
			tempUser = UM_.getUser("logon", name);
		}catch(Exception ex){
			//can get exception if no user has that logon
		}
		return tempUser;
	}
	
	public static String getDisplayNamefromUserName(String name){
		UserManager UM_ = UserManager.getInstance();
		User tempUser = null;
		// Starts as the logon itself so that a failed lookup still returns printable text.
		String displayname = name;
		try{
			tempUser = UM_.getUser("logon", name);
			displayname = tempUser.getDisplayName();
		}catch(Exception ex){
			//can get exception if no user has that logon
		}
		return displayname;
	}
	
	public static String getLastNameFirstNamefromUserName(String name){
		UserManager UM_ = UserManager.getInstance();
		User tempUser = null;
		String displayname = name;
		try{
			tempUser = UM_.getUser("logon", name);

			String fname = (String)tempUser.getProperty(FIRST_NAME_PROPERTY_ID); //find name of first name property
			String lname = (String)tempUser.getProperty(LAST_NAME_PROPERTY_ID); //find name of last name property
			String mname = (String)tempUser.getProperty(MIDDLE_NAME_PROPERTY_ID); //find name of middle name property
			// A null or blank middle name gives "Last, First" with no trailing space; otherwise
			// the middle name follows after one space.
			if(mname == null || mname.trim().equals(""))
				displayname = lname + ", " + fname;
			else
				displayname = lname + ", " + fname + " " + mname;
		}catch(Exception ex){
			//can get exception if no user has that logon
		}
		return displayname;
	}
	
	public static String getLastNameFirstNamefromUser(User user){
		String fname = (String)user.getProperty(FIRST_NAME_PROPERTY_ID); //find name of first name property
		String lname = (String)user.getProperty(LAST_NAME_PROPERTY_ID); //find name of last name property
		String mname = (String)user.getProperty(MIDDLE_NAME_PROPERTY_ID); //find name of middle name property
		String name = "";
		
		// A missing first or last name appears as the text "null", since string concatenation does
		// not skip null values.
		if(mname == null || mname.trim().equals(""))
			name = lname + ", " + fname;
		else
			name = lname + ", " + fname + " " + mname;
		
		return name;
	}
		
	public static String getUserNamefromDisplayName(String dname){
		UserManager UM_ = UserManager.getInstance();
		User tempUser = null;
		String username = dname;
		try{
		    UserQueryResults users = UM_.getAllUsers();
		    boolean found = false;
		    // Scans every user until the first whose display name matches exactly; with duplicates
		    // the first one the query returns wins, and no match returns dname unchanged.
		    while (users.hasNext() && !found) {
		        tempUser = (User)users.next();
		        if(tempUser.getDisplayName().equals(dname)){
		        	found = true;
		        	username = (String)tempUser.getProperty("logon");
		        }
		    }		
		}catch(Exception ex){
			//lookup failures leave the display name as the result
		}
		return username;
	}
	
	
	/////////////////////////String Utils///////////////////////////////////////////
	public static String getParameter(HttpServletRequest request, String name, String defaultValue){
		// Only an absent parameter gets the default; an empty value is returned as it is.
		String str = request.getParameter(name);
		if(str == null)
			return defaultValue;
		return str;
	}
	
	public static ArrayList getArrayListFromString(String str, String delimiter){
		return HPPModuleUtils.convertStringToArrayList(str, delimiter);
	}
	
	public static String convertArrayListToString(ArrayList list, String delimiter){
		StringBuffer listStr = new StringBuffer();
		// Elements are cast to String and the delimiter goes only between them: ["a", "b"] with
		// "," gives "a,b", and a null or empty list gives "".
		if(list != null && list.size() > 0){
			for(int i = 0; i < list.size(); i++){
				if(i < list.size()-1)
					listStr.append((String)list.get(i) + delimiter);		
				else
					listStr.append((String)list.get(i));	
			}
		}
		return listStr.toString();
	}
	
	public static ArrayList convertStringToArrayList(String list, String delimiter){
		ArrayList aList = new ArrayList();
		// StringTokenizer treats each character of delimiter as a separator and skips empty
		// tokens, so "a::b" with ":" gives [a, b].
		StringTokenizer st2 = new StringTokenizer(list, delimiter);
		while (st2.hasMoreTokens()) {
			aList.add(st2.nextToken());
		} 
		return aList;
	}
	
	
	public static boolean isInteger(String code){
	    boolean is = true;
		String number = "0123456789";
		if(code == null || code.trim().length() <= 0)
			is = false;
		else {
			int len = code.trim().length();
			for(int i=0; i< len; i++){
				if(number.indexOf(String.valueOf(code.charAt(i))) < 0){
					is = false;
					break;
				}
			}
		}
		return is;		
	}
	
	public static String changeDateFormat(String oldDFMT, String newDFMT, String dateStr){
		String newdateStr = dateStr;
		try{
			if(oldDFMT != null && newDFMT != null && dateStr != null){
				// A MMddyyyy source is converted only when the text is eight characters long;
				// otherwise, and on any parse failure, the original text is returned.
				if((oldDFMT.equals(ALTERNATE_DATE_FORMAT) && dateStr.trim().length() == 8) || !oldDFMT.equals(ALTERNATE_DATE_FORMAT)){
					SimpleDateFormat formater = new SimpleDateFormat(oldDFMT);
					Date date = formater.parse(dateStr);
					formater = new SimpleDateFormat(newDFMT);
					newdateStr = formater.format(date);
				}
			}
		}catch(Exception ex){
			mLogger.log(Level.SEVERE, "Exception has been caught in HPPModuleUtils changeDateFormat() method: " + ex.getLocalizedMessage(), ex);
		}
		return newdateStr;
	}
	
	public static Owner[] getAllAuthorizedUsers(Site site){
		return getAvailableUsers(site, null);
	}
	
	//get all users that are NOT in the allowedUsers ArrayList
	public static Owner[] getAvailableUsers(Site site, ArrayList allowedUsers){
		// Logons listed in allowedUsers are removed from this table before the scan, so only the
		// remaining logons become candidates.
		Hashtable table = HPPDataObject.getAllUsers();
		//remove users in allowedUsers
		if(table != null && allowedUsers != null && allowedUsers.size() > 0){
			for(int i = 0; i < allowedUsers.size(); i++){
				String user = (String)allowedUsers.get(i);
				if(table.containsKey(user))
					table.remove(user);
			}
		}
		Set keys = table.keySet();
		Iterator it = keys.iterator();
		Owner[] owners = new Owner[0];
		Owner owner = null;
		String userid = null;
		String displayname = null;
		User user =null;
		ArrayList uList = new ArrayList();
		UserManager UM_ = UserManager.getInstance();
		while(it.hasNext()){
			userid = (String)it.next();
			displayname = (String)table.get(userid);
			try{
				// Each remaining logon is fetched and kept only if EndUserUtils reports it
				// authorized for the site; a user whose lookup or check throws is logged and left
				// out.
				user =UM_.getUser("logon", userid);
				
				if(EndUserUtils.isUserAuthorized(user, site)){
					// The label comes from the User's own name properties in "Last, First Middle"
					// form, not from the table's value.
					owner = new Owner(userid, HPPModuleUtils.getLastNameFirstNamefromUser(user));
					uList.add(owner);
				}
				
			}catch(Exception ex){
				mLogger.log(Level.SEVERE, "Exception has been caught getting user through username in BillingCodePreferenceView getAllAuthorizedUsers(): " + ex.getLocalizedMessage(), ex);
			}
		}
		// toArray takes its element type from the zero-length array and returns an Owner[] sized
		// to the list, which LookupComparator then orders.
		owners = (Owner[])uList.toArray(owners);
		if(owners != null){
			Arrays.sort(owners, new LookupComparator());
		}
		return owners;		
	}	

	
	//get all users that are NOT in the allowedUsers ArrayList
	public static Owner[] getAvailableUsers(Hashtable users, ArrayList allowedUsers){
		//remove users in allowedUsers
		if(users != null && allowedUsers != null && allowedUsers.size() > 0){
			for(int i = 0; i < allowedUsers.size(); i++){
				String user = (String)allowedUsers.get(i);
				// Entries are removed from the caller's table itself, so the map passed in no
				// longer holds those logons afterwards.
				if(users.containsKey(user))
					users.remove(user);
			}
		}
		Set keys = users.keySet();
		Iterator it = keys.iterator();
		Owner[] owners = new Owner[0];
		Owner owner = null;
		String userid = null;
		String displayName = null;
		ArrayList uList = new ArrayList();
		while(it.hasNext()){
			userid = (String)it.next();
			// Values must be PortalUser objects, and their display names label the Owners.
			displayName = ((PortalUser)users.get(userid)).getDisplayName();
			owner = new Owner(userid, displayName);
			uList.add(owner);
		}
		owners = (Owner[])uList.toArray(owners);
		if(owners != null)
			Arrays.sort(owners, new LookupComparator());
		return owners;
	}		
	
	public static String getPortalURL(HttpServletRequest request){
		String url = "http://";
		// The scheme follows whether the request arrived over a secure connection.
		if(request.isSecure()) url = "https://";

		String servername = request.getServerName();
		int portnumber = request.getServerPort();
		if(portnumber == 80 && (portnumber != 443 || request.isSecure()))
			url += servername;
		else
			url += servername + ":" + portnumber;

		return url;
	}

	public static String getLastName(String displayname){
		String last_name = "";
		if(displayname != null){
			int index = displayname.indexOf(",");
			// Everything before the first comma, so "Last, First Middle" gives "Last"; text with
			// no comma gives "".
			if(index > -1)
				last_name = displayname.substring(0, index);
		}
		
		return last_name;
	}
	
	public static String getFirstName(String displayname){
		String first_name = "";
		if(displayname != null){
			int index1 = displayname.indexOf(",");
			if(index1 > -1){
				// Skips the comma and the single space after it, matching the form built by
				// getLastNameFirstNamefromUser; "Last, First Middle" gives "First", and "Last,
				// First" gives "First" as well.
				String temp = displayname.substring(index1 + 2);
				int index2 = temp.trim().indexOf(" ");
				if(index2 > -1)
					first_name = temp.substring(0, index2);
				else
					first_name = temp;
			}
		}
		
		return first_name;
	}
	
	public static String getMiddleName(String displayname){
		String middle_name = "";
		if(displayname != null){
			int index1 = displayname.indexOf(",");
			if(index1 > -1){
				String temp = displayname.substring(index1 + 2);
				int index2 = temp.trim().indexOf(" ");
				if(index2 > -1)
					middle_name = temp.substring(index2 + 1);
			}
		}
		
		return middle_name;
	}	
}
