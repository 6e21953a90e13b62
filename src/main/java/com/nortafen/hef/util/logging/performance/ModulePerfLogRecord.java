package com.nortafen.hef.util.logging.performance;

import com.nortafen.hef.util.logging.HEFLevel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.LogRecord;

/**
 * These are used to log the time between the starting and ending of a module load.
 */

public class ModulePerfLogRecord extends LogRecord {

	/**
	 * Minutes and seconds are unpadded-hour style with milliseconds, so start and end times line
	 * up with the elapsed value.
	 */
	private SimpleDateFormat logformat = new SimpleDateFormat("MM/dd/yy H:mm:ss:SSS");
	private Date m_start;
	private String message = "";
	private String modName = "";

	public ModulePerfLogRecord() {
		super(HEFLevel.UTIL, "");
		setSourceClassName("");
		setSourceMethodName("");
	} // constructor

	/**
	** This is called whenever the user open a module
	*/
    public void beginLoad(String userid, String moduleName) {
		m_start = Calendar.getInstance().getTime();
		// setMessage is not called here; endLoad appends the end time, elapsed ms and module name,
		// then sets the message.
		message = "ModulePerf" + "~" + userid + "~" + " " + "~" + logformat.format(m_start) + "~";
		modName = moduleName;

	} // beginLoad

	/**
	** This is called when the module is handing off control to module's controller
	*/
	public void endLoad() {
		Date endload = Calendar.getInstance().getTime();
		// m_start is null until beginLoad runs. A start of 10:00:00:000 and an end of 10:00:01:250
		// give 1250.
		long elapsed = endload.getTime() - m_start.getTime();

		message = message + logformat.format(endload) + "~" + String.valueOf(elapsed) + "~" + modName;
		setMessage(message);
	} // endLoad

}
