/*
 * Records sign-in/sign-out and module-load timing through one shared PerformanceLogger. Between a
 * start call and its end call, the open record is kept in the HTTP session under a fixed attribute
 * name. The session overloads store the record at start, fetch it at end, pass it to the plain
 * overloads and then remove it. Sign-in logs its record as soon as it is created and again after
 * endSession. A module load logs only once, after endLoad. An end call with no matching start
 * finds no attribute and does nothing.
 */
package com.nortafen.hef.portal;

import com.nortafen.hef.util.logging.performance.ModulePerfLogRecord;
import com.nortafen.hef.util.logging.performance.PerformanceLogger;
import com.nortafen.hef.util.logging.performance.UtilLogRecord;

import javax.servlet.http.HttpSession;

public class HPPPerformanceLogger {

	private static PerformanceLogger mLogger = PerformanceLogger.getPerfLogger();
	public static final String UTIL_LOG_RECORD_SESSION_NAME = "com.nortafen.hef.util.logging.performance.UtilLogRecord";
	public static final String PERF_LOG_RECORD_SESSION_NAME = "com.nortafen.hef.util.logging.performance.ModulePerfLogRecord";
	
	public static void logModuleStartLoad(String aUserId, String aModuleName, HttpSession session) {
		// With a null user id the session is left unchanged, so an earlier unfinished record stays
		// there and a later end call will still log it.
		if (aUserId != null){
			session.removeAttribute(PERF_LOG_RECORD_SESSION_NAME);
			session.setAttribute(PERF_LOG_RECORD_SESSION_NAME, HPPPerformanceLogger.logModuleStartLoad(aUserId, aModuleName));
		}
	}

	public static void logModuleEndLoad(HttpSession session) {
		ModulePerfLogRecord temp = (ModulePerfLogRecord) session.getAttribute(PERF_LOG_RECORD_SESSION_NAME);
		if (temp != null) {
			HPPPerformanceLogger.logModuleEndLoad(temp);
			// Removing the record after logging means a repeated end call finds null and logs
			// nothing twice.
			session.removeAttribute(PERF_LOG_RECORD_SESSION_NAME);
		}
	}
	
	public static void logSignIn(String aUserId, String aUserRole, HttpSession session) {
		session.removeAttribute(UTIL_LOG_RECORD_SESSION_NAME);
		session.setAttribute(UTIL_LOG_RECORD_SESSION_NAME, HPPPerformanceLogger.logSignIn(aUserId, aUserRole));
	}
	
	public static void logSignOut(HttpSession session) {
		UtilLogRecord temp = (UtilLogRecord) session.getAttribute(UTIL_LOG_RECORD_SESSION_NAME);
		if (temp != null){
			HPPPerformanceLogger.logSignOut(temp);
			session.removeAttribute(UTIL_LOG_RECORD_SESSION_NAME);
		}
	}
	
	public static UtilLogRecord logSignIn(String aUserId, String aUserRole) {
		UtilLogRecord retVal = new UtilLogRecord(aUserId, aUserRole);
		// Sign-in is logged at creation, so one record reaches the logger twice: here and again at
		// sign-out.
		mLogger.log(retVal);
		return retVal;
	} 

	public static void logSignOut(UtilLogRecord record) {
		record.endSession();
		mLogger.log(record);
	}
	
	public static ModulePerfLogRecord logModuleStartLoad(String aUserId, String aModuleName) {
		ModulePerfLogRecord retVal = new ModulePerfLogRecord();
		// Nothing is logged here; only the load timing starts, and the record is logged by
		// logModuleEndLoad.
		retVal.beginLoad(aUserId, aModuleName);
		return retVal;
	}
	
	public static void logModuleEndLoad(ModulePerfLogRecord record) {
		record.endLoad();
		mLogger.log(record);
	}
}
