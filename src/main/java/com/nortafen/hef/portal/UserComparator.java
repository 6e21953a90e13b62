/*
 * Orders User objects by last name, then first name, then middle name, each compared ignoring
 * case, with a missing middle name counted as empty. Any pair where either object is not a User
 * compares as equal.
 */
package com.nortafen.hef.portal;

import com.ixrotia.user.User;

import java.util.Comparator;

public class UserComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		
		if (o1 instanceof User && o2 instanceof User) {
			
			String fname1 = (String)((User)o1).getProperty("firstname");
			String lname1 = (String)((User)o1).getProperty("lastname");
			
			String mname1 = (String)((User)o1).getProperty("middlename");
			// When last and first names match, a user with no middle name sorts before one with a
			// non-empty middle name.
			mname1 = mname1 == null ? "" : mname1;
			
			String fname2 = (String)((User)o2).getProperty("firstname");
			String lname2 = (String)((User)o2).getProperty("lastname");

			String mname2 = (String)((User)o2).getProperty("middlename");
			mname2 = mname2 == null ? "" : mname2;
	
			if (lname1.equalsIgnoreCase(lname2)) {
				
				if (fname1.equalsIgnoreCase(fname2))
					return mname1.compareToIgnoreCase(mname2);
				else
					return fname1.compareToIgnoreCase(fname2);
			}
			else
				return lname1.compareToIgnoreCase(lname2);
		}
		else
			return 0;
	}

}
