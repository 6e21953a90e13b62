package com.nortafen.hef.patient;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
* This class is holding the Age String information and also does the comparison.
*/
public class Age implements Comparable {
	
	/**
	 * The string constructor sets unit to "y", "m", "d", "H" or "". The date constructor sets "Y",
	 * "M" or "D". ageValue counts that unit.
	 */
	private String unit = null;
	private String ageString = null;
	private long ageValue = 0;

	/**
	 * constructor of Age 
	 * @param value Age String waiting for being parsed
	 */
	public Age(String value) {
		// A null value leaves every field unset, and toString then returns "Unknown".
		if (value != null) {
			ageString = value;
			// The letters are tested in the order Y, M, D, H, and the first one found past index 0
			// wins, except that the Y of "days" is not taken for years. The trimmed text before it
			// must parse as an integer, e.g. "11 hours" gives 11 "H" and "10 days" gives 10 "d".
			// Otherwise parseInt throws NumberFormatException.
			if (value.toUpperCase().indexOf("Y") > 0 && value.toUpperCase().indexOf("D") < 0) {
				unit  = "y";
				ageValue = Integer.parseInt((value.substring(0,value.toUpperCase().indexOf("Y"))).trim());
			} else if (value.toUpperCase().indexOf("M") > 0) {
				unit  = "m";
				ageValue = Integer.parseInt((value.substring(0,value.toUpperCase().indexOf("M"))).trim());
			} else if (value.toUpperCase().indexOf("D") > 0) {
				unit  = "d";
				ageValue = Integer.parseInt((value.substring(0,value.toUpperCase().indexOf("D"))).trim());
			} else if (value.toUpperCase().indexOf("H") > 0) {
				unit  = "H";
				ageValue = Integer.parseInt((value.substring(0,value.toUpperCase().indexOf("H"))).trim());
			} else if (!value.trim().equals("")) {
				// assume year
				unit = "y";
				// A bare number is taken as years, e.g. "18" gives 18 "y". The value is parsed
				// untrimmed.
				ageValue = Integer.parseInt(value);
			} else {
				// Whitespace-only input gives an empty unit, a value of 0, and keeps the original
				// string.
				unit = "";
			}

		}
	}
	
	/**
	 * constructor of Age based on birth date
	 * @param birthDate
	 */
	public Age(Date birthDate) {
	    // A null birthDate leaves every field unset.
	    if (birthDate != null) {
    	    Calendar today = Calendar.getInstance();
    	    int todayYear = today.get(Calendar.YEAR);
    	    int todayMonth = today.get(Calendar.MONTH);	    //0 based
    	    int todayDay = today.get(Calendar.DAY_OF_MONTH);	//start with 1
    	    
    	    Calendar bd = Calendar.getInstance();
    	    bd.setTime(birthDate);
    	    int bdYear = bd.get(Calendar.YEAR);
    	    int bdMonth = bd.get(Calendar.MONTH);	//0 based
    	    int bdDay = bd.get(Calendar.DAY_OF_MONTH);	//start with 1
    	    
    	    int yearsDiff = todayYear - bdYear;
    	    int ageYears = yearsDiff;
    	    // Takes off one year while this year's birthday is still ahead.
    	    if (todayMonth < bdMonth || (todayMonth == bdMonth && todayDay < bdDay)) {
    	        ageYears--;
    	    }
    	    // Years are used only above 1, so an age under two falls through to months, e.g. 18
    	    // "M".
    	    if (ageYears > 1) {
    	        unit = "Y";
    	        ageValue = ageYears;
    	    } else {
    	        // Example: today in month 5, born in month 2 of the same year, gives 3. If today's
    	        // day 10 is before the birth day 20, that drops to 2.
    	        int ageMonths = (todayMonth - bdMonth) + (yearsDiff * 12);
    	        if (todayDay < bdDay) {
    	            ageMonths--;
    	        }
   	            if (ageMonths > 0) {
   	                unit = "M";
   	                ageValue = ageMonths;
   	            } else {
   	                // Under one month the age is counted in whole elapsed days, truncated, with a
   	                // minimum of 1.
   	                long diff = today.getTime().getTime() - bd.getTime().getTime();
   	                long days = diff/1000/60/60/24;
   	                if (days == 0) {
   	                    days = 1;
   	                    //also need to do hours
   	                }
   	                unit = "D";
   	                ageValue = days;
   	            }
    	    }
    	    // No space is put between the value and the unit, e.g. "3Y".
    	    ageString = ageValue + unit;
	    }
	}
	
	public static void main(String[] args) {
		Age[] ages = new Age[] {
				new Age("2 Y"),
				new Age("4 M"),
				new Age("4 D"),
				new Age("4"),
				new Age("18 M"),
				new Age("11 hours"),
				new Age(" "),
				new Age("10 D"),
				new Age("2 D"),
				new Age("18")
		};
		Arrays.sort(ages);
		for (int i=0; i<ages.length; i++) {
			System.out.println("ages[" + i + "]=" + ages[i].toString());
		}
	}
	
	/**
	 * Compares the two Age objects to see if they are equal
	 */
	public boolean equals(Object o) {
		if (!(o instanceof Age)) {
			return false;
		}
		Age age = (Age)o;
		return (age.unit == unit && age.ageValue == ageValue);
	}
	
	/**
	 * implements the compareTo of Comparable interface.
	 */
	public int compareTo(Object o) {
		int lastCmp = 0;
		Age age = (Age) o;
		// first compair Age unit.
		if (unit == null || age.unit == null) {
			lastCmp = (unit == null ? 0 : 1) - (age.unit == null ? 0 : 1);
		}
		else if (unit.equals(age.unit)) {
			if (ageValue > age.ageValue) {
				lastCmp = 1;
			}
			else if (ageValue < age.ageValue) {
				lastCmp = -1;
			}
		}
		else {
			lastCmp = unitRank(unit) - unitRank(age.unit);
			if (lastCmp == 0) {
				lastCmp = ageValue != age.ageValue ? (ageValue > age.ageValue ? 1 : -1) : unit.compareTo(age.unit);
			}
		}
		
		return lastCmp;
	}
	
	private static int unitRank(String u) {
		return u.length() == 0 ? -1 : "HDMY".indexOf(u.toUpperCase());
	}
	
	
	public String toString() {
		if (ageString == null) {
			return "Unknown";
		} else {
			return ageString;
		}
	}
	
}
