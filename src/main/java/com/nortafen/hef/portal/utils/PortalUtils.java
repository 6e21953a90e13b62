/*
 * Static helpers for a portal: they find users and groups through the user and group managers,
 * convert dates between the compact MMddyyyy form and MM/dd/yyyy, escape and shorten text for
 * HTML, and rebuild URLs and hidden-field forms from request parameters. The logger is the only
 * shared state. The date helpers chain together: getListDate formats today with formatDate, then
 * printDate parses that text back with convertIntoDate and prints it with slashes. Lookups that
 * fail are logged and return null instead of throwing.
 */
package com.nortafen.hef.portal.utils;

import com.ixrotia.common.website.SessionUtils;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityType;
import com.ixrotia.user.User;
import com.ixrotia.user.UserGroup;
import com.ixrotia.user.UserGroupManager;
import com.ixrotia.user.UserGroupQueryResults;
import com.ixrotia.user.UserManager;
import com.ixrotia.user.UserQueryResults;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class  PortalUtils {

	private static Logger mLogger =  Logger
            .getLogger(PortalUtils.class.getName());

	/**
	 * Scans every user in manager order and returns the first whose display name equals name
	 * exactly (case-sensitive); returns null when none matches or the query throws.
	 */
	public static User getUserfromUserName(String name){
		UserManager UM_ = UserManager.getInstance();
		UserQueryResults users;
		User tempUser = null;
		try{
			users = UM_.getAllUsers();
			boolean found = false;
			while(users.hasNext() && !found){
				tempUser = ( User) users.next();
				if ( tempUser.getDisplayName().equals(name) ) {
					found = true;
				}
			}
			// After a scan with no match, tempUser still holds the last user visited, so it must
			// be cleared here.
			if(!found){
				tempUser = null;
			}
		}catch(Exception ex){
			mLogger.log(Level.SEVERE, "PortalUtils getUserfromUserName() has exception "+ex.getLocalizedMessage(),ex);
			tempUser = null;
		}
		return tempUser;
	}

	public static User getUser(HttpSession session){
		return SessionUtils.getCurrentUser(session);
	}

	/**
	 * Returns the first group, in manager order, whose user children include a user with the same
	 * UID as U_; returns null for a null U_, a failed group query or no match. Every group's user
	 * list is loaded until a match is found.
	 */
	public static UserGroup getUserGroup(User U_){
		UserGroup userGroup = null;

		if(U_ != null){
			boolean found = false;
			UserGroupQueryResults groups = null;
			User [] users = null;
			try{
				groups = UserGroupManager.getInstance().getAllUserGroups();
			}catch(Exception ex){
				mLogger.log(Level.SEVERE, "HPPPatientModule getUserGroup() has exception "+ex.getLocalizedMessage(),ex);
			}
			// groups stays null when getAllUserGroups threw, and the search is then skipped.
			if(groups != null){
				while(groups.hasNext() && !found){
					UserGroup group = (UserGroup)groups.next();
					users = PortalUtils.getUsers(group);
					if(users != null && users.length >0 ){
						for(int i = 0; i < users.length; i++){
							// Users are matched by UID, not by object identity.
							if(U_.getUID().equals(users[i].getUID())){
								found = true;
								userGroup = group;
								break;
							}
						}
					}
				}// end while loop
			}
		}
		return userGroup;
	}

	/**
	 * Returns the group's user children as an array: empty for an empty set, null when the set is
	 * null or an EntityPersistenceException is logged. Other exceptions propagate, so callers must
	 * handle a null result and unchecked failures.
	 */
	public static User[] getUsers(UserGroup userGroup){
		EntityType userEntityType  =  UserManager.getInstance().getUserEntityType();
		Set users = null;
		User [] temp = null;
		try{
		 users = userGroup.getChildren( userEntityType ,  false);
			if(users != null){
				// The array is sized to the set so toArray fills it and returns that same array.
				temp = new User[users.size()];
				temp = (User []) users.toArray(temp);
			}
		}catch(EntityPersistenceException ex){
			mLogger.log(Level.SEVERE, "HPPPatientModule getUsers() has exception "+ex.getLocalizedMessage(),ex);
		}
		return temp;
	}

	/**
	 * "..." is appended even when nothing is cut, and a blank string yields "&nbsp;". The length
	 * is taken after trimming but the substring is cut from the untrimmed text. Example:
	 * trimString("abcdef", 3) gives "<U>abc...</U>"; a maxLength of 6 or more keeps all six
	 * letters.
	 */
	public static String trimString(String str, int maxLength){
		StringBuffer strB = new StringBuffer();
		int length = str.trim().length();
		if (length <= 0) {
			return "&nbsp;";
		}

		//if maxLength is greater than the length of str
		//display the entire string
		if(maxLength > length){
			strB.append("<U>");
			strB.append(str);
			strB.append("...");
			strB.append("</U>");
			return strB.toString();
		}else {
			strB.append("<U>");
			strB.append(str.substring(0, maxLength));
			strB.append("...");
			strB.append("</U>");
			return strB.toString();
		}
	}

	/**
	 * Today's date as eight digits: month, day and four-digit year, each zero-padded.
	 */
	public static String getCurrentDate(){
		return formatDate(Calendar.getInstance().getTime());
	}

	/**
	 * Turns MMddyyyy into MM/dd/yyyy; null or blank gives "", and unparsable text is logged and
	 * returned unchanged. The formatter is lenient by default, so an out-of-range month such as 13
	 * rolls into the next year instead of failing.
	 */
	public static  String printDate(String dateString ){
		if(dateString != null && !dateString.trim().equals("")){
			try{
				Date D_ = convertIntoDate(dateString );
				StringBuffer strB = new StringBuffer();
				strB.append(getMonth(D_));
				strB.append("/");
				strB.append(getDate(D_));
				strB.append("/");
				strB.append(getYear(D_));
				mLogger.log(Level.FINE,strB.toString());
				return strB.toString();
			}catch(Exception e){
				mLogger.log(Level.SEVERE,"PortalUtils printDate() "+e.getLocalizedMessage(),e);
				return dateString;
			}
		}else{
			mLogger.log(Level.FINE, "date is NULL!!!");
			return "";
		}
	}
	/**
	 * parse reads from the start of the text and may ignore trailing characters; text it cannot
	 * read throws ParseException.
	 */
	public static Date convertIntoDate(String dateString )throws Exception{
		SimpleDateFormat formatter = new SimpleDateFormat("MMddyyyy");
      	return formatter.parse(dateString);

	}

	/**
	 * Inverse of printDate: MM/dd/yyyy becomes MMddyyyy. A parse failure happens before anything
	 * is appended, so it is logged and "" is returned.
	 */
	public static String convertPrintDateToDatabaseDate(String date){
		mLogger.log(Level.FINE,"");
		StringBuffer strB = new StringBuffer();
		if(date!= null && !date.trim().equals("")){
			try{
				SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
				Date D_ = formatter.parse(date);
				strB.append(getMonth(D_));
				strB.append(getDate(D_));
				strB.append(getYear(D_));
				mLogger.log(Level.FINE,strB.toString());
			}catch(Exception e){
				mLogger.log(Level.SEVERE,"Exception",e);
			}
			return strB.toString();
		}else{
			mLogger.log(Level.FINE,"date string is null or empty space.");
			return "";
		}
	}

	/**
	 * Gives the same text as getMonth + getDate + getYear, reusing one formatter by switching its
	 * pattern.
	 */
	public static String formatDate(Date D_){
		StringBuffer strB = new StringBuffer();
		SimpleDateFormat formatter = new SimpleDateFormat("MM");
		strB.append(formatter.format(D_));
		formatter.applyPattern("dd");
		strB.append(formatter.format(D_));
		formatter.applyPattern("yyyy");
		strB.append(formatter.format(D_));
		mLogger.log(Level.FINE,strB.toString());
		return strB.toString();
	}

	/**
	 * Each helper builds its own formatter, so no SimpleDateFormat instance is shared between
	 * calls or threads.
	 */
	public static String getMonth(Date D_){
		SimpleDateFormat formatter = new SimpleDateFormat("MM");
		return formatter.format(D_);
	}
	public static String getDate(Date D_){
		SimpleDateFormat formatter = new SimpleDateFormat("dd");
		return formatter.format(D_);
	}
	public static String getYear(Date D_){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
		return formatter.format(D_);
	}

	/**
	 * Today as MM/dd/yyyy, reached by formatting and then parsing back through printDate.
	 */
	public static String getListDate(){
		return printDate(getCurrentDate());
	}
	/**
	 * Left-pads with zeros by prefixing eleven zeros and keeping the last width characters:
	 * addZeroes("42",5) builds a 13-character string and returns "00042". A longer value loses
	 * leading characters ("123456", 4 gives "3456"). width must lie between 0 and value length +
	 * 11, or substring throws.
	 */
	public static String addZeroes(String value,int width){
		String newValue = "00000000000"+value;

		int l = newValue.length();
		return newValue.substring(l-width,l);
	}

	/**
	 * Null or blank input becomes "&nbsp;". Any other input is escaped but not trimmed.
	 */
	public static String convertNullString(String str){
		if(str != null && !str.trim().equals("")){
			return escapeForHTML(str);
		}else
			return "&nbsp;";
	}

	/**
	 * Unlike convertNullString, null or the word "null" (any case, spaces ignored) gives "", and
	 * other text is trimmed before escaping.
	 */
	public static String cleanData(String str){
		String data = "";
		if(str != null && !str.trim().equalsIgnoreCase("null")){
			return escapeForHTML(str.trim());
		}else
			return data;
	}

	 /**
	  * Each character is replaced independently, so "a<b&c" becomes "a&lt;b&amp;c"; text that is
	  * already escaped gets its ampersands escaped again. A null source throws
	  * NullPointerException.
	  */
	 public static String escapeForHTML(String source)
   {
      StringBuffer sb = new StringBuffer();
      int n = source.length();
      for (int i = 0; i < n; i++)
      {
         char c = source.charAt(i);
         switch (c)
         {
            case '"':
               sb.append("&quot;");
               break;
            case '&':
               sb.append("&amp;");
               break;
            case '<':
               sb.append("&lt;");
               break;
            case '>':
               sb.append("&gt;");
               break;
            default:
               sb.append(c);
               break;
         }
      }

      return sb.toString();
   }

    /**
     * Keeps everything before the first "&" as is, then keeps one pair per later name, where a
     * later value replaces an earlier one. Example: "p?x=1&a=1&b=2&a=3" gives "p?x=1" plus "&a=3"
     * and "&b=2". Pairs follow Hashtable enumeration order, not input order. A piece without "="
     * is written back as "name=", and the first query parameter is never checked against the later
     * ones.
     */
    public static String getNonRepeatParamUrl(String origUrl){

        String returnURL = "";
        if(origUrl !=null && !origUrl.equals("") ){

            String[] splitUrl = origUrl.split("&");
            if(splitUrl!=null && splitUrl.length >0 ){

                //Add the servlet and/or configuration param and ?
                returnURL = splitUrl[0];

                //compare the elements in the request to avoid repetitious parameters
                Hashtable htMax = new Hashtable(); //holds the last value of each paramName

                for ( int i=1; i < splitUrl.length; i++ ) {

                    // A piece without "=" is a name with an empty value.
                    int equals = splitUrl[i].indexOf("=");
                    String paramName = equals == -1 ? splitUrl[i] : splitUrl[i].substring(0,equals);
                    htMax.put(paramName,equals == -1 ? "" : splitUrl[i].substring(equals+1));
                }///for_block_ends

                // htMax is never null here; it is empty only when the URL had no "&".
                if(htMax!=null && !htMax.isEmpty())
                {
                        //Add each pair name and value and create the url
                        for ( Enumeration e = htMax.keys(); e.hasMoreElements(); )
                        {
                            String key = (String)e.nextElement(); //(paramName)
                            returnURL += "&"+key+"="+ (String)htMax.get(key);
                        }///for_block_ends
                }
            }
        }

        return returnURL;
    }///end_getNonRepeatParamUrl



    /**
     * Builds a POST form with no action attribute, so the browser posts to the current page URL.
     * It writes one hidden input per parameter value, skips names starting with "javax", and drops
     * a value that repeats an earlier value of the same name. A null value is written as the text
     * "null".
     */
    public static String getPrintOrMaximizeForm( HttpServletRequest request){


        StringBuffer returnForm= new StringBuffer("<form name=\"PrintOrMaximizeForm\" method=\"POST\">");

        HashMap singleValues = new HashMap();
        for ( Enumeration e = request.getParameterNames(); e.hasMoreElements(); ) {
            String paramName = (String)e.nextElement();
            String[] paramValues = request.getParameterValues(paramName);

            if(paramName != null && !paramName.startsWith("javax")){
                    for(int i=0; i<paramValues.length; i++){
                        String paramValue = paramValues[i];

                        //process and hold unique values
                        if(!singleValues.containsValue(paramValue)){

                          //Create Hidden elements if they are unique
                          singleValues.put(""+i,paramValue);
                          returnForm.append("\n\t<input type=hidden name=\""+escapeForHTML(paramName)+"\" value=\""+(paramValue == null ? null : escapeForHTML(paramValue))+"\">");
                        }
                    }///for_block_ends

            // Clearing here keeps a value seen under one name from suppressing the same value
            // under another name.
            singleValues.clear();//preparing for next paramName iteration
            }
        }

        returnForm.append("\n</form>");

        return returnForm.toString();
    }
}
