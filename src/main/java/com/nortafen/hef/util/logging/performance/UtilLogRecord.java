package com.nortafen.hef.util.logging.performance;

import com.nortafen.hef.util.logging.HEFLevel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.LogRecord;

/**
 * These are used for logging Sign-On, Sign-Out, Auto/Manual Suspend, Changing context Printing
 * module information, and module access.
 */
public class UtilLogRecord extends LogRecord {

	/**
	 * startSession clears the buffer before it appends, so each message holds one Sign-In entry.
	 * endSession replaces the buffer.
	 */
	private StringBuffer m_buffer = new StringBuffer(1000);
	/**
	 * Unlike the module load record, this uses 24-hour time with no milliseconds.
	 */
	private SimpleDateFormat logformat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
	private Date m_startsession;
	private String userID;
	private String userRole;

	public UtilLogRecord() {
		super(HEFLevel.UTIL, "");
		setSourceClassName("");
		setSourceMethodName("");
	} // constructor

	/**
	 * This constructor is used when Initiating a session
	 */
	public UtilLogRecord(String aUserId, String aUserRole) {
		this();
		startSession(aUserId, aUserRole);
	}
	
	/**
	 * This is called when the user logs into the system
	 */
	public void startSession(String aUserId, String aUserRole) {

		m_startsession = Calendar.getInstance().getTime();
		userID = aUserId;
		// A user without a role (the first admin) leaves the role field unused, a single space.
		userRole = "".equals(aUserRole) ? " " : aUserRole;
		
		// Every message has seven '~'-separated fields: event, user id, role, time, end time,
		// detail, module name. Unused fields hold a single space.
		m_buffer.setLength(0);
		m_buffer.append("Sign-In" + "~" + aUserId + "~" + userRole + "~" + logformat.format(m_startsession)
		+ "~" + " " + "~" + " " + "~" + " ");

		setMessage(m_buffer.toString());
	} // startSession

	/**
	 * This is called when the user logs off of the application
	 */
	public void endSession() {
		Date endsess = Calendar.getInstance().getTime();
		// m_startsession is null until startSession runs. Elapsed is in whole seconds with
		// truncation, so 90500 ms gives 90.
		long elapsed = (endsess.getTime() - m_startsession.getTime()) / 1000;

		m_buffer = new StringBuffer(1000);

		m_buffer.append("Sign-Out" + "~" + userID + "~" + userRole + "~" + logformat.format(m_startsession)
		+ "~" + logformat.format(endsess) + "~" + elapsed + "~" + " ");

		setMessage(m_buffer.toString());
	} // endSession

	/**
	 * This is called when the user is manually suspending the module
	 */
	public void manualSuspend() {
		// userID and userRole come from the last startSession; before any call they are null and
		// print as "null".
		setMessage("Manual Suspend" + "~" + userID + "~" + userRole + "~" + logformat.format(Calendar.getInstance().getTime())
				+ "~" + " " + "~" + " " + "~" + " ");
	} // manualSuspend

	/**
	 * This is called when the user gets automatically suspended
	 */
	public void autoSuspend() {
		setMessage("Auto Suspend" + "~" + userID + "~" + userRole + "~" + logformat.format(Calendar.getInstance().getTime())
				+ "~" + " " + "~" + " " + "~" + " ");
	} // autoSuspend()

	/**
	 * This is called when the user prints a module.
	 * 
	 * @param moduleName
	 *            the name of the module being printed.
	 */
	public void printModule(String moduleName) {
		setMessage("Print Module" + "~" + userID + "~" + userRole + "~" + logformat.format(Calendar.getInstance().getTime())
				+ "~" + " " + "~" + " " + "~" + moduleName);
	} // printModule(String)

	/**
	 * This is called when the user changes the PatientEncounter Context
	 * 
	 * @param patientID
	 *            the patientID of the patient opened
	 * @param encounterID
	 *            The encounterID of the patient.
	 */
	public void setPatientEncounterContext(String patientID, String encounterID) {
		// The patient and encounter ids share the detail field, separated by one space.
		setMessage("Set P/E Context" + "~" + userID + "~" + userRole + "~" + logformat.format(Calendar.getInstance().getTime())
				+ "~" + " " + "~" + patientID + " " + encounterID + "~" + " ");
	} // setPatientEncounterContext

	/**
	 * This is called when the user accesses a module.
	 * 
	 * @param moduleName
	 *            the name of the module being accessed.
	 */
	public void accessModule(String moduleName) {
		setMessage("Access Module" + "~" + userID + "~" + userRole + "~" + logformat.format(Calendar.getInstance().getTime())
				+ "~" + " " + "~" + " " + "~" + moduleName);
	} // accessModule

	/**
	 * This is called wnen a user successfully or unsuccesfully attempts to leave the suspend screen
	 * 
	 * @param successfull
	 *            true if the user successfully entered their password correctly, false if they did
	 *            not.
	 */
	public void leaveSuspend(boolean successfull) {
		// The outcome text goes in the detail field; every other field matches the suspend
		// messages.
		if (successfull)
			setMessage("Leave Suspend" + "~" + userID + "~" + userRole + "~" + logformat.format(Calendar.getInstance().getTime())
					+ "~" + " " + "~" + "Sucessfull" + "~" + " ");
		else
			setMessage("Leave Suspend" + "~" + userID + "~" + userRole + "~" + logformat.format(Calendar.getInstance().getTime())
					+ "~" + " " + "~" + "Failed" + "~" + " ");

	} // leaveSuspend

}
