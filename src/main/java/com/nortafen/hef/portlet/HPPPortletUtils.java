package com.nortafen.hef.portlet;

import com.nortafen.hef.portal.Owner;
import com.nortafen.hef.portal.PageLookup;
import com.nortafen.hef.portal.PortalNode;
import com.nortafen.hef.portal.PortalUser;
import com.nortafen.hef.shared.LookupComparator;
import com.nortafen.hef.util.logging.HEFLevel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Helper methods used by the portlets to display and manipulate the
 * data.
 */
public class HPPPortletUtils {

	public final static String DATE_FORMAT = "MM/dd/yyyy";
	public final static String DATETIME_FORMAT = "MM/dd/yyyy HH:mm:ss";
	public final static String DATETIME_ORACLE_FORMAT = "MM/dd/yyyy HH24 MI SS";
	public final static String ALTERNATE_DATE_FORMAT = "MMddyyyy";
	public final static String ANOTHER_DATE_FORMAT = "MM/dd/yy";
	public final static String CANADIAN_DATE_FORMAT = "yyyy-MM-dd";
	public final static String PARAMETER_DELIMITER = ":";
	private static Logger mLogger = Logger.getLogger(HPPPortletUtils.class.getName());
	
	public final static String FIRST_NAME_PROPERTY_ID = "firstname";
	public final static String LAST_NAME_PROPERTY_ID = "lastname";
	public final static String MIDDLE_NAME_PROPERTY_ID = "middlename";
	public final static String DESCRIPTION_DELIMITER = "|";
	public final static String CARRIAGE_RETURN = "\n";
	
	public final static String BILLING_NOTES_NO_CHANGES = "No_Changes";

    /**
	 * Return the brief description with Appending ... .
	 * 
	 * @return String
	 * @param showString
	 * @param length
	 * 
	 */	
	public static String trimString (String showString, int length) {
	    	StringBuffer description = new StringBuffer();
	    	// Empty or blank input gives a non-breaking space entity and null throws. The
	    	// comparison uses the trimmed length, but the untrimmed text is what gets cut.
	    	int desclength = showString.trim().length();	    
	    	if(desclength <= 0) {
	    		return "&nbsp;";
	    	} else {
	    		// Input shorter than length is kept whole; the ellipsis and underline are added
	    		// either way.
	    		if(length > desclength) {
	    			description.append("<U>");
	    			description.append(showString);
                    description.append("...");
                    description.append("</U>");
	    			return description.toString();
	    		} else {
	    			description.append("<U>");
	    			description.append(showString.substring(0, length));
                    description.append("...");
                    description.append("</U>");
	    			return description.toString();
	    		}
	    	}
	}
	
	public static String getCurrentDate() {
		return formatDate(Calendar.getInstance().getTime());
	}
	
	public static String formatDate_old(Date date) {
		
		StringBuffer buffer = new StringBuffer();
		// Produces MMddyyyy without separators.
		SimpleDateFormat formatter = new SimpleDateFormat("MM");
		buffer.append(formatter.format(date));
		formatter.applyPattern("dd");
		buffer.append(formatter.format(date));
		formatter.applyPattern("yyyy");
		buffer.append(formatter.format(date));
		
		return buffer.toString();
	}
	
	/**
	 * @param date String
	 * @return Date
	 */
	public static Date parse(String date) {
		SimpleDateFormat formatter = new SimpleDateFormat ("MM/dd/yyyy");
		Date parsedDate = null;
		try {
			// Returns null when the text is not MM/dd/yyyy; callers must check for it.
			parsedDate = formatter.parse(date);
		} catch (Exception ex) {
		    System.out.println("String "+date+" is not a valid Date format string. "+ ex.getLocalizedMessage());
			mLogger.log(HEFLevel.SEVERE, "HPPModuleUtils parse() String "+date+" is not a valid Date format string. "+ ex.getLocalizedMessage());
					
		}
		return parsedDate;
	}	
	
	/**
	 * Return java.sql.Date Object based on util.Date Object.
	 * @param date
	 * @return Date
	 */
	public static java.sql.Date getSQLDate(Date date) {	
		return new java.sql.Date(date.getTime());
	}
	
	/**
	 * This is used to form the date based on the date format.
	 * @param date
	 * @param date_format
	 * @return String 
	 */
	public static String formatDate(Date date, String date_format) {
		StringBuffer buffer = new StringBuffer();
		if(date != null) {
		  if(date_format == null) {
			date_format = DATE_FORMAT;
		  }
		  // A null date gives "" and a null pattern falls back to DATE_FORMAT.
		  SimpleDateFormat formatter = new SimpleDateFormat(date_format);
		  buffer.append(formatter.format(date));
		}
		return buffer.toString();
	}
	
	/**
	 * This is to format the date for display on JSP pages.
	 * It used the DATE_FORMAT for formatting.
	 * @param date
	 * @return String 
	 */
	public static String formatDate(Date date) {
		return formatDate(date, null);
	}
	
	/**
	 * This will be called when the date returned from the database is displayed in a particular format.
	 * @param dateStr
	 * @return date string to be displayed on JSPs
	 */
	public static String printDate(String dateStr) {
		if(dateStr == null) {
		    mLogger.log(HEFLevel.WARNING, "HPPModuleUtils printDate() date is NULL!!!");
			return "";
		}
		if(dateStr.trim().equals("")) {
		    mLogger.log(HEFLevel.WARNING, "HPPModuleUtils printDate() date is a empty string!!!");
			return "";
		}
		 
		try {
			// An unrecognised shape gives a null date here, and the input is shown unchanged.
			Date date = convertIntoDate(dateStr);
			if(date == null)
				return dateStr;
			StringBuffer datebuffer = new StringBuffer();
			datebuffer.append(getMonth(date));
			datebuffer.append("/");
			datebuffer.append(getDate(date));
			datebuffer.append("/");
			datebuffer.append(getYear(date));
			return datebuffer.toString();
		} catch (Exception ex) {
		    mLogger.log(HEFLevel.SEVERE, "HPPModuleUtils printDate() "+ex.getLocalizedMessage());
			// On a parse failure the original text is shown unchanged.
			return dateStr;
		}
	}
	
	
	/**
	 * @param dateStr
	 * @param format
	 * @return
	 * @throws ParseException
	 */
	public static Date convertIntoDate(String dateStr, String format) throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		Date date = null;
		if(dateStr != null && !(dateStr.trim().equals(""))) {
			date = formatter.parse(dateStr);
		}
		return date;
	}	
	
	public static Date convertIntoDate(String dateStr) throws ParseException {
		Date date = null; 
		SimpleDateFormat formatter = null;
		if(dateStr != null) {
			// The checks run in this order and a later match overrides an earlier one: 10 chars
			// with "/" at index 2 is MM/dd/yyyy, 8 chars with "/" is MM/dd/yy, 8 chars with no "/"
			// is MMddyyyy, and 10 chars with "-" at index 4 is yyyy-MM-dd. Any other shape, or
			// null, returns null without parsing.
			if(dateStr.trim().length() == 10 && (dateStr.trim().indexOf("/") == 2)) {
				formatter = new SimpleDateFormat(DATE_FORMAT);
			} 
			if(dateStr.trim().length() == 8 && dateStr.trim().indexOf("/") > -1) {
				formatter = new SimpleDateFormat(ANOTHER_DATE_FORMAT);
			} else {
				if(dateStr.trim().length() == 8 && dateStr.trim().indexOf("/") < 0) {
				  // date without separators, MMddyyyy
				  formatter = new SimpleDateFormat(ALTERNATE_DATE_FORMAT);
				} else {
					if(dateStr.trim().length() == 10 && dateStr.trim().indexOf("-") == 4) {
						// this is canadian format
						formatter = new SimpleDateFormat(CANADIAN_DATE_FORMAT);
					}
				}
			}
			
			if(dateStr != null && !(dateStr.trim().equals("")) && formatter != null) {
				date = formatter.parse(dateStr);
			}
		}
		return date;
	}
	
	/**
	 * Converts a date given as MM/dd/yyyy or yyyy-MM-dd into an
	 * MMddyyyy date string.
	 * @param date
	 * @return String MMddyyyy date string, or "" when it cannot be converted.
	 */
	public static String convertPrintDateToDatabaseDate(String date) {
		mLogger.log(HEFLevel.FINE, "HPPModuleUtils convertPrintDateToDatabaseDate() begin Method");
		StringBuffer buffer = new StringBuffer();
		try{
			 SimpleDateFormat formatter = null;
		    // A "-" at index 4 selects yyyy-MM-dd, anything else MM/dd/yyyy; the result is
		    // MMddyyyy, or "" when the input is empty or fails to parse.
		    if(date != null && date.trim().indexOf("-") == 4) {
		    	formatter = new SimpleDateFormat(CANADIAN_DATE_FORMAT);
			} else {
				formatter = new SimpleDateFormat(DATE_FORMAT);
			}
		    if(date != null && !(date.trim().equals(""))) {
			  Date dateobj = formatter.parse(date);    
			  // the format expected in the database is MMddyyyy
			  buffer.append(getMonth(dateobj));
			  buffer.append(getDate(dateobj));
			  buffer.append(getYear(dateobj));
		    }
		    mLogger.log(HEFLevel.FINE, "HPPModuleUtils convertPrintDateToDatabaseDate()"+buffer.toString());
		} catch (Exception ex) {
		    mLogger.log(HEFLevel.SEVERE, "HPPModuleUtils convertPrintDateToDatabaseDate()"+ex.getLocalizedMessage());
		}
		return buffer.toString();
	}
	
	public static String getMonth(Date date) {
		String value = "";
		if(date != null) {
		  // A new formatter is built per call because SimpleDateFormat instances must not be
		  // shared between threads.
		  SimpleDateFormat formatter = new SimpleDateFormat("MM");
		  value = formatter.format(date);
		}
		return value;
	}
	
	public static String getDate(Date date) {
		String value = "";
		if(date != null) {
		  SimpleDateFormat formatter = new SimpleDateFormat("dd");
		  value = formatter.format(date);
		}
		return value;
	}
	
	public static String getYear(Date date) {
		String value = "";
		if(date != null) {
		  SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
		  value = formatter.format(date);
		}
		return value;
	}
	
	public static String getListDate() {
		// Formats today as MM/dd/yyyy and re-reads it through printDate, so the result has the
		// same shape.
		return printDate(getCurrentDate());
	}
	
	/**
	 * Add zeroes to the beginning of the string to increase the width 
	 *
	 *
	 */
	public static String addZeroes(String str, int length) {
		String DIGIT_ZEROES = "00000000000";
		// Pads with up to eleven zeros and keeps the last length chars: ("42", 5) gives "00042",
		// ("123456", 4) gives "3456". A length above eleven plus the input length throws.
		String zeroes = DIGIT_ZEROES + str;
		int len = zeroes.length();
		return zeroes.substring(len - length, len);	
	}
	
	public static String convertNullString(String str) {
		// Blank input becomes a non-breaking space so empty table cells still render.
		if(str == null || str.trim().equals("")) {
			return "&nbsp;";
		} else {
			return HPPPortletUtils.escapeForHTML(str);
		}
	}
	
	public static String cleanData(String str) {
		String value = "";
		// The literal text "null", in any case, is treated as missing.
		if(str == null || str.trim().equalsIgnoreCase("null")) {
			return value;
		} else {
			return HPPPortletUtils.escapeForHTML(str.trim());
		}
	}
	
	/**
	 * This method has been implemented to handle the HTML text transformation.
	 * These characters have different syntactical meaning in the document type definition so substitute 
	 * characters need to be used.
	 * 
	 * @param text
	 * 
         * ':' is removed from the text.
	 *  
	 * @return
	 */
	public static String escapeForHTML (String text) {

		 StringBuffer sb = new StringBuffer();
		 // Null text throws.
		 int n = text.length();
		 for (int i = 0; i < n; i++) {
		   char c = text.charAt(i);
		   switch (c) {
		   case '<': sb.append("&lt;"); break;
		   case '>': sb.append("&gt;"); break;
		   case '&': sb.append("&amp;"); break;
		   case '"': sb.append("&quot;"); break;
		   case ':': break;
		   default:  sb.append(c); break;
		   }
		 }
		 return sb.toString();
	}
	
	/**
	 * If the request does not have a specific parameter then the defval parameter is returned. 
	 * 
	 * @param name
	 * @param defval
	 * @return
	 */
	public static String getParameter(HttpServletRequest request, String name, String defval) {
		String value = request.getParameter(name);
		// Only a missing parameter takes the default; an empty value is returned as is.
		if(value == null) {
			return defval;
		}
		return value;
	}
	
	/**
	 * Return ArrayList from the String seperated by delimiter.
	 * @param listStr 
	 * @return ArrayList
	 */
	public static ArrayList getArrayListFromString(String listStr, String delimiter) {
		return convertStringToArrayList(listStr, delimiter);
	}
	
	/**
	 * Returns String representation of ArrayList seperated by delimiter.
	 * @param list
	 * @return String
	 */
	public static String convertArrayListToString(ArrayList list, String delimiter) {
		StringBuffer listStr = new StringBuffer();
		if((list != null) && (list.size() > 0)) {
			for(int i=0;i<list.size();i++) {
				if(i < (list.size()-1)) {
					// Elements must be Strings; null or empty input gives "".
					listStr.append((String)list.get(i)+delimiter);
				} else {
					listStr.append((String)list.get(i));
				}
			}
		}
		return listStr.toString();
	}
	
	/**
	 * Returns the given string unchanged.
	 * @param list
	 * @param delimiter
	 * @return String
	 */
	public static String convertArrayListToString(String list, String delimiter) {
		return list;
	}
	
	/**
	 * This will be used to convert the string to ArrayList
	 * @param list
	 * @return ArrayList
	 */
	public static ArrayList convertStringToArrayList(String list) {
		return HPPPortletUtils.convertStringToArrayList(list, HPPPortletUtils.CARRIAGE_RETURN);
	}
	
	/**
	 * This will be used to convert the string to ArrayList
	 * @param list
	 * @param delimiter
	 * @return ArrayList
	 */
	public static ArrayList convertStringToArrayList(String list, String delimiter) {
		ArrayList aList = new ArrayList();
		// Each character of delimiter is a separate separator and runs of separators collapse, so
		// no empty elements are produced; a null string throws.
		StringTokenizer st2 = new StringTokenizer(list, delimiter);
	    while (st2.hasMoreTokens()) {
	    	aList.add(st2.nextToken());
	    }       
	    return aList;
	}
	
	/**
	 * @return <b>true</b> when the String contains numbers only.
	 * <b>false</b> when the String contains other data.	   
	 * 
	 */
	public static boolean isInteger(String str) {      
		boolean is = true;
		String numeric_val = "0123456789";
		if (str != null && str.trim().length() > 0) {      
			int len = str.trim().length();      
			for (int i = 0; i < len; i++) {
				// check that current character is number
				char ch = str.charAt(i);                     
				// Only ASCII digits count, so a sign, decimal point or leading blank makes the
				// result false.
				int x = numeric_val.indexOf(String.valueOf(ch));
				if (x < 0) {            
					// str contains non-numeric character. No need to continue. Return false 
					return false;  
				}
			}
		} else {
			// Should not be an empty string
			is = false;
		}
		return is;
	}
	
	/**
	 * @param oldDFMT
	 * @param newDFMT
	 * @param dateStr
	 * @return
	 */
	public static String changeDateFormat(String oldDFMT, String newDFMT, String dateStr) {
		String newdateStr = dateStr;
		if(oldDFMT != null && newDFMT != null && dateStr != null) {
			try {
				// An MMddyyyy source is converted only when exactly 8 chars long; any other
				// length, or a parse failure, returns the input unchanged.
				if((oldDFMT.equals(ALTERNATE_DATE_FORMAT) && dateStr.trim().length() == 8) || !(oldDFMT.equals(ALTERNATE_DATE_FORMAT))) {
					 SimpleDateFormat formater = new SimpleDateFormat(oldDFMT);
					 Date date = formater.parse(dateStr);
					 formater = new SimpleDateFormat(newDFMT);
					 newdateStr = formater.format(date);
				}	
			} catch (Exception ex) {
				StringBuffer msg = new StringBuffer("Exception has been caught in HPPModuleUtils changeDateFormat() method: ");
				msg.append(ex.getLocalizedMessage());
				mLogger.log(Level.SEVERE, msg.toString(), ex);
			}
		}
		return newdateStr;
	}
	
	/**
	 * Returns Owner array. There will be a user associated for each owner.	
	 * 
	 * @param users
	 * @return
	 */
	public static Owner[] getAllUsers(Hashtable users) {
		// returns all users to the respective jsps
		Set keys = users.keySet();
		Iterator it = keys.iterator();
		Owner[] owners = new Owner[0];	
		Owner owner = null;			
		ArrayList uList = new ArrayList();
			while (it.hasNext()){ 
				String userid = (String)it.next();
				// Every value must be a PortalUser, otherwise the cast throws.
				owner = new Owner(userid, ((PortalUser)users.get(userid)).getDisplayName());
				uList.add(owner);	 
			} 	 
    	// convert arraylist to owner array
    	owners = (Owner[])uList.toArray(owners);	
    	if(owners != null) {
			// Sorted with LookupComparator.
			Arrays.sort(owners, new LookupComparator ());
    	}			
		return owners;
	}
	
	/**
	 * The list of available users from the complete user list is obtained. The users that are currently
	 * selected are already with the use object. These users are set aside.
	 * The remaining uses are returned as the available user list on the respective jsps.
	 * 
	 * @param users
	 * @param allowedUsers
	 * @return
	 */
	public static Owner[] getAvailableUsers (Hashtable users, ArrayList allowedUsers) {
		// returns available users to the respective jsps
		Hashtable userList = new Hashtable();
		
		// if allowed users array list contains users remove them.
		if (users != null && allowedUsers != null && allowedUsers.size() > 0) {
		  int size =  allowedUsers.size();
		  for (int i = 0; i < size; i++) { 
		     String user = (String) allowedUsers.get(i);
		     if (users.containsKey(user)) {
				Object obj = users.get(user);
				// Allowed users are lifted out of the caller's table for the listing and put back
				// below, so the caller's table changes for the length of this call; an exception
				// before the restore leaves them removed.
				users.remove(user);
				userList.put(user, obj);
		     }
		  }
		}
		
		Set keys = users.keySet();
		Iterator it = keys.iterator();
		Owner[] owners = new Owner[0];	
		Owner owner = null;	
		ArrayList uList = new ArrayList();	
		while (it.hasNext()){ 
			String userid = (String)it.next();
			owner = new Owner(userid, ((PortalUser)users.get(userid)).getDisplayName());	
			uList.add(owner);	 
		}   	 	
		// convert arraylist to owner array
		owners = (Owner[])uList.toArray(owners);	
		if(owners != null) {
			Arrays.sort(owners, new LookupComparator ());
		}			
		
		// set back the removed elements in the original user list
		if (userList != null && !(userList.isEmpty())) {
		  Enumeration k = userList.keys();
		  while(k.hasMoreElements()) {
		     Object key = k.nextElement();
		     users.put(key, userList.get(key));
		  }
		}
		
		return owners;
	}
	
	public static PageLookup[] getPageLookups(List nodeList) {
		PageLookup[] plus = null;
		// A null or empty list gives null, not an empty array.
		if(nodeList != null && nodeList.size() > 0) {
			plus = new PageLookup[nodeList.size()];
			for(int i=0;i<nodeList.size();i++) {
				PortalNode node = (PortalNode)nodeList.get(i);
				// The title is used for both fields.
				plus[i] = new PageLookup(node.getTitle(), node.getTitle());
			}
		}
		return plus;
	}
	
	public static String getPortalURL (HttpServletRequest request) {
		String url = "http://";
		if(request.isSecure()) {
			url = "https://";
		} 
		String servername = request.getServerName();		
		int portnumber = request.getServerPort();
		// The port is omitted only when it is 80, whatever the scheme; a secure request on 443
		// still gets ":443" appended.
		if (portnumber == 80 && (portnumber != 443 || request.isSecure())) {
			  url = url + servername;
		} else {
			url = url + servername + ":" + portnumber;
		}
		return url;
	}
	
	/**
	 * Returns the last name from the display name. The format of the 
	 * display name is expected to be as follows
	 * 
	 * Lastname, FirstName Middlename
	 * 
	 * If the display name does not follow this format return "".
	 * 
	 * @param displayname
	 * @return
	 */
	public static String getLastName(String displayname) {
		String last_name = "";
		if(displayname != null) {
			// Everything before the first comma is the last name; a name without a comma gives "".
			int index = displayname.indexOf(",");
			if(index > -1) {
				last_name = displayname.substring(0, index);
			}
		}
		return last_name;
	}
	
	/**
	 * Returns the first name from the display name. The format of the 
	 * display name is expected to be as follows
	 * 
	 * Lastname, FirstName Middlename
	 * 
	 * If the display name does not follow this format return "".
	 * 
	 * @param displayname
	 * @return
	 */
	public static String getFirstName (String displayname) {
		String first_name = "";
		if (displayname != null) {
			int index1 = displayname.indexOf(",");
			if (index1 > -1) {
				// Expects exactly one character after the comma; "Last, First Middle" gives
				// "First", but a display name ending in the comma makes substring throw.
				String temp = displayname.substring(index1 + 2);
				int index2 = temp.trim().indexOf(" ");
				if (index2 > -1) {
					first_name = temp.substring(0, index2);
				} else {
					first_name = temp;
				}
			}
		}
		return first_name;
	}
	
	/**
	 * Returns the middle name from the display name. The format of the 
	 * display name is expected to be as follows
	 * 
	 * Lastname, FirstName Middlename
	 * 
	 * If the display name does not follow this format return "".
	 * 
	 * @param displayname
	 * @return
	 */
	public static String getMiddleName (String displayname) {
		String middle_name = "";
		if (displayname != null) {
			int index1 = displayname.indexOf(",");
			if (index1 > -1) {
				String temp = displayname.substring(index1 + 2);
				// The index comes from the trimmed text but is applied to the untrimmed text, so
				// "Last, First Middle" gives "Middle" only when there is a single space after the
				// comma.
				int index2 = temp.trim().indexOf(" ");
				if (index2 > -1) {
					middle_name = temp.substring(index2 + 1);
				}
			}
		}
		return middle_name;
	}
	
	/**
	 * This returns the Last Name , First Name from the user id passed.
	 * When the user is not found the user id itself is returned.
	 * @param userid
	 * @param userList
	 * @return
	 */
	public static String getLastNameFirstNamefromUserName(String userid, Hashtable userList) {
		String name = null;
		mLogger.fine("User Id passed to getLastNameFirstNamefromUserName() is "+userid);
		if(userList != null && userid != null) {
			PortalUser user = (PortalUser)userList.get(userid);
			if(user != null) {
				name = user.getDisplayName();
			}
		}
		// Falls back to the user id when the user is unknown, which may itself be null.
		if(name == null) {
			name = userid;
		}
		return name;
	}
	
	public static String getCodeDesc (String code, String description) {
		return HPPPortletUtils.getCodeDesc(code, description, null);
	}
	
	public static String getCodeDesc (String code, String description, String delimiter) {
	    StringBuffer buffer = new StringBuffer();
		if(code != null) {
			// Codes and descriptions are paired by position after splitting on "|"; with code
			// "A|B", description "x|y" and delimiter ", " the result is "A x, B y". Empty tokens
			// are skipped by the tokenizer, so a blank description between two bars shifts later
			// pairs.
			ArrayList codeList = HPPPortletUtils.convertStringToArrayList(code, HPPPortletUtils.DESCRIPTION_DELIMITER);
			ArrayList descList = null;
			if(description != null) {
				descList = HPPPortletUtils.convertStringToArrayList(description, HPPPortletUtils.DESCRIPTION_DELIMITER);
			}
			int size = codeList.size();
			for(int i=0;i<size;i++) {
				String cd = (String) codeList.get(i);
				String desc = "";
				// A code with no matching description is written alone.
				if(descList != null && i < descList.size()) {
					desc = (String) descList.get(i);
				}
				if(desc != null && desc.trim().equals("")) {
			      buffer.append(cd);
				} else {
			      buffer.append(cd+" "+desc.trim());
				}
				if(i < codeList.size()-1) {
					// The two-argument overload passes null, which joins entries with no separator
					// at all.
					if(delimiter != null) {
				      buffer.append(delimiter);
					}
				}
		    }
		}
		return buffer.toString();
	}
}
