/*
 * Computes login statistics from a list of sign-in beans and a list of sign-out beans. runAll
 * stores the two totals and then fills the per-day, weekday per-hour and per-role count tables,
 * the unique user count, the registered user count from UserManager and the mean session length.
 * Last it derives the daily averages from the per-day table. The getters only return or format
 * these stored results, so runAll, or createUsage followed by createAvgLogins, has to run before
 * them.
 */
package com.nortafen.wso.profservices.reports.usage.data;

import com.ixrotia.user.UserManager;
import com.nortafen.wso.profservices.utils.CalculationHelper;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

public class SibSobStatistics {
	/**
	 * Keys are sign-in dates cut to midnight, and values are Long sign-in counts.
	 */
	private Hashtable usagePerDay;
	/**
	 * Keys are two-digit "HH" strings, and the counts include weekday sign-ins only.
	 */
	private Hashtable usagePerHour;
	/**
	 * Keys are the role labels from getRole, and values are Long sign-in counts.
	 */
	private Hashtable usagePerRole;
	private long totalSibs;
	private long totalSobs;
	private long uniqueLogins;
	private long registeredUsers;
	/**
	 * Mean of SignOutBean.getMillis over all sign-outs, or 0 when there are none.
	 */
	private double avgSessionLenth;
	private double avgLoginsPerWeekday;
	private double avgLoginsPerWeekend;
	private double avgLoginsPerDay;
	private long roleTotal;

	public Hashtable getUsagePerRole() {
		return this.usagePerRole;
	}

	public Hashtable getUsagePerDay() {
		return this.usagePerDay;
	}

	public Hashtable getUsagePerHour() {
		return this.usagePerHour;
	}

	public long getUniqueLogins() {
		return this.uniqueLogins;
	}

	public long getRegisteredUsers() {
		return this.registeredUsers;
	}

	public String getPercentUsersLogingIn() {
		if (this.registeredUsers > 0) {
			// Adding .5 before the cast rounds to the nearest whole percent; for example, 37 of
			// 120 gives 30.83 + .5, which is cast to 31, so the result is "31%".
			long perc =  (long)(((double)this.uniqueLogins / this.registeredUsers * 100.0) + .5);
			return (new StringBuffer()).append(Long.toString(perc)).append("%").toString();
		}
		return "N/A";
	}

	/**
	 * Each sign-in adds one to exactly one role, so the sign-in total also equals the sum of all
	 * role counts.
	 */
	public long getRoleTotal() {
		return this.totalSibs;
	}

	public String getAvgLoginsPerDay(int precision) {
		return CalculationHelper.getAvgAsString(precision, this.avgLoginsPerDay);
	}

	public String getAvgLoginsPerWeekday(int precision) {
		return CalculationHelper.getAvgAsString(precision, this.avgLoginsPerWeekday);
	}

	/**
	 * This reads usagePerDay, so createUsage must have filled it first. For example, Mon=10, Tue=6
	 * and Sat=2 give a weekday average of 8, a weekend average of 2 and an all-day average of 6.
	 */
	public void createAvgLogins() {
		Enumeration e = this.usagePerDay.keys();
		long weekT = 0;
		long week = 0;
		long endT = 0;
		long end = 0;
		while (e.hasMoreElements()) {
			Date d = (Date) e.nextElement();
			SimpleDateFormat formatter = new SimpleDateFormat("EEE");
			String dayType = formatter.format(d);
			Long l = (Long) this.usagePerDay.get(d);
			// A day is treated as weekend when its "EEE" abbreviation is "Sat" or "Sun"; every
			// other day counts as a weekday.
			if (!(dayType.equals("Sun") || dayType.equals("Sat"))) {
				weekT = weekT + l.longValue();
				week++;
			} else {
				endT = endT + l.longValue();
				end++;
			}
		}
		// Each average falls back to 0 when it has no days, which avoids dividing by zero.
		this.avgLoginsPerDay = ((end + week) > 0) ? (double) (endT + weekT) / (end + week) : 0;
		this.avgLoginsPerWeekday = (week > 0) ? (double) weekT / week : 0;
		this.avgLoginsPerWeekend = (end > 0) ? ((double) endT / end) : 0;
	}

	public String getAvgLoginsPerWeekend(int precision) {
		return CalculationHelper.getAvgAsString(precision, this.avgLoginsPerWeekend);
	}

	public long getUsersSignedOut() {
		return this.totalSobs;
	}

	/**
	 * Sign-ins that have no matching sign-out in the window are counted here.
	 */
	public long getUsersTimedOut() {
		return this.totalSibs - this.totalSobs;
	}

	public String getAvgSessionLength(int precision) {
		return (new StringBuffer()).append(CalculationHelper.getAvgAsString(precision, this.avgSessionLenth)).append(" seconds").toString();
	}

	/**
	 * createAvgLogins goes last because it depends on the per-day table that createUsage builds.
	 */
	public void runAll(Vector sib, Vector sob) {
		this.totalSibs = sib.size();
		this.totalSobs = sob.size();
		createUsage(sib);
		createUniqueLogins(sib);
		createRegisteredUsers();
		createSessionLength(sob);
		createUserRoles(sib);
		createAvgLogins();
	}

	public void createUsage(Vector sibs) {
		this.usagePerDay = new Hashtable();
		this.usagePerHour = new Hashtable();
		this.usagePerRole = new Hashtable();
		for (int i = 0; i < sibs.size(); i++) {
			SignInBean sib = (SignInBean) sibs.get(i);
			Date time = sib.getEventTime();
			SimpleDateFormat formatter = new SimpleDateFormat("HH");
			String hourString = formatter.format(time);
			formatter = new SimpleDateFormat("EEE");
			String dayType = formatter.format(time);
			formatter = new SimpleDateFormat("yyyy.MM.dd");
			String dateString = formatter.format(time);
			// Formatting to "yyyy.MM.dd" and parsing the result back drops the time of day, so all
			// sign-ins on one calendar day share one Date key.
			Date day = formatter.parse(dateString, new ParsePosition(0));
			if (this.usagePerDay.containsKey(day)) {
				Long dayUsage = (Long) this.usagePerDay.get(day);
				long dUse = dayUsage.longValue();
				dUse++;
				dayUsage = new Long(dUse);
				this.usagePerDay.put(day, dayUsage);
			} else {
				this.usagePerDay.put(day, new Long(1));
			}
			// Hour counts skip Saturday and Sunday, so a 14:05 sign-in on a Tuesday adds one to
			// "14".
			if (!(dayType.equals("Sun") || dayType.equals("Sat"))) {
				//if is a weekday & hour not already found, create entry else increase count by one
				if (this.usagePerHour.containsKey(hourString)) {
					Long hourUsage = (Long) this.usagePerHour.get(hourString);
					long hUse = hourUsage.longValue();
					hUse++;
					hourUsage = new Long(hUse);
					this.usagePerHour.put(hourString, hourUsage);
				} else {
					this.usagePerHour.put(hourString, new Long(1));
				}
			}
			String addString = getRole(sib.getUserRole());
			if (this.usagePerRole.containsKey(addString)) {
				Long roleUsage = (Long) this.usagePerRole.get(addString);
				long rUse = roleUsage.longValue();
				rUse++;
				roleUsage = new Long(rUse);
				this.usagePerRole.put(addString, roleUsage);
			} else {
				this.usagePerRole.put(addString, new Long(1));
			}
		}
	} // public void createUsage()

	/**
	 * Only the leading character of the role code matters; for example, "41" maps to "Physician",
	 * and anything not starting with 2 through 7 maps to "Unclassified".
	 */
	private String getRole(String intRole) {
		if (intRole.startsWith("2"))
			return "Patient";
		if (intRole.startsWith("3"))
			return "Information System Staff";
		if (intRole.startsWith("4"))
			return "Physician";
		if (intRole.startsWith("5"))
			return "Nurse";
		if (intRole.startsWith("6"))
			return "Allied Health";
		if (intRole.startsWith("7"))
			return "Administrative";
		return "Unclassified";
	}
	public void createUniqueLogins(Vector sibs) {
		HashSet s = new HashSet();
		for (int i = 0; i < sibs.size(); i++) {
			SignInBean sib = (SignInBean) sibs.get(i);
			s.add(sib.getUserID());
		}
		// The HashSet keeps one entry per distinct user ID, so repeat logins by the same user
		// count once.
		uniqueLogins = s.size();
	}
	
	public void createRegisteredUsers() {
		UserManager mang = UserManager.getInstance();
		try {
			registeredUsers = mang.getNumUsers();
		} catch (Exception e) {
			System.out.println((new StringBuffer()).append("Exception in createRegisteredUsers(): ").append(e).toString());
			registeredUsers = 0;
		}
	}


	public void createSessionLength(Vector sobs) {
		long total = 0;
		for (int i = 0; i < sobs.size(); i++) {
			SignOutBean sob = (SignOutBean) sobs.get(i);
			total = total + sob.getMillis();
		}
		// Division happens in double so fractional milliseconds survive, and an empty list yields
		// 0.
		this.avgSessionLenth = (sobs.size() > 0) ? (double) total / sobs.size() : 0;
	}

	public void createUserRoles(Vector sibs) {
		for (int i = 0; i < sibs.size(); i++) {
			SignInBean sib = (SignInBean) sibs.get(i);
		}
	}
}
