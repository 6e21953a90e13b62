/*
 * Reports schema-install progress by watching the text written through it: each print(String) or
 * println(String) goes to the context's debug writer, then setIndicator maps recognised messages
 * to a phase and a base percent, and setPercentTime raises the percent within the current phase
 * and pushes it to the context. Phase and percent are static, so every writer in the JVM advances
 * one shared state, and the constructor resets it only after a finished run. Other PrintWriter
 * overloads are not overridden and so never move progress.
 */
package com.ixrotia.installer.generic;

import com.garderen.portal.util.StringUtils;

import java.io.IOException;
import java.io.PrintWriter;

public class InstallerWriter extends PrintWriter {
    private GenericActionContext actionContext;

    /**
     * Each value is both the base percent set when a phase starts and the ceiling that the
     * previous phase's increments must stay below.
     */
    final private static int FIRST_PHASE_PERCENT = 10;
    final private static int SECOND_PHASE_PERCENT = 50;
    final private static int THIRD_PHASE_PERCENT = 75;
    final private static int FOURTH_PHASE_PERCENT = 99;

    /**
     * Phase messages are matched with equals against the whole printed string, so extra text or
     * whitespace stops a match; RUN_NEW_CONVERSION alone is matched as a substring.
     */
    final private static String CREATE_TABLE = "Creating tables:";
    final private static String CREATE_TABLE_DONE = "table creation done";
    final private static String RUN_PRE_CONVERSION = "running pre-conversions";
    final private static String RUN_NEW_CONVERSION = "running upgrade -- ";
    final private static String FINISH_PRE_CONVERSION = "pre-conversions finished";
    final private static String MODIFY_TABLES = "The following tables are different:";
    final private static String TABLE_MODIFYING = "Modifying...";
    final private static String RUN_POST_CONVERSION = "running post-conversions";
    final private static String FINISH_POST_CONVERSION = "post-conversions finished";
    // This also means that nothing done
    final private static String TABLE_UPTODATE = "Table definitions are up to date!  (Nothing to do.)";
    final private static String FINISH = "Schema Change Finished";

    /**
     * Static, so one progress state is shared by every writer in the JVM; a finished state is
     * cleared when the next writer is created. Values: 0 none, 1 create tables, 2 pre-conversion,
     * 3 modify tables, 4 post-conversion, -1 finished.
     */
    private static int PHASE_INDICATOR = 0;
    /**
     * Last computed percent, shared by all writers like PHASE_INDICATOR; it only reaches the
     * context through setPercentComplete calls below.
     */
    private static int TOTAL_PHASE_PERCENT = 0;


    public InstallerWriter(GenericActionContext actionContext)
	throws IOException {

	super(actionContext.getDebugWriter());
	this.actionContext = actionContext;
	// A run still in progress keeps its phase and percent, so a writer created mid-run continues
	// counting from where the previous one stopped.
	if (PHASE_INDICATOR == -1) {
	    PHASE_INDICATOR = 0;
	    TOTAL_PHASE_PERCENT = 0;
	}
    }

    public void print(String message) {
	super.print(message);
	// The phase is updated before the percent, so a message that opens a phase is scored under the
	// new phase, e.g. "Creating tables:" sets phase 1 and then reports 10.
	setIndicator(message);
	setPercentTime(message);
    }

    public void println(String message) {
	super.println(message);
	setIndicator(message);
	setPercentTime(message);
    }

    /**
     * Messages that match nothing, including null, leave the phase and percent unchanged; two
     * different messages lead into phases 2 and 3, so either one is enough to start the phase.
     */
    private void setIndicator(String message) {
	if( message == null) return;

	if (CREATE_TABLE.equals(message)) {
	    PHASE_INDICATOR = 1;
	} else if (CREATE_TABLE_DONE.equals(message)) {
	    PHASE_INDICATOR = 2;
	    TOTAL_PHASE_PERCENT = FIRST_PHASE_PERCENT;
	} else if (RUN_PRE_CONVERSION.equals(message)) {
	    PHASE_INDICATOR = 2;
	    TOTAL_PHASE_PERCENT = FIRST_PHASE_PERCENT;
	} else if (FINISH_PRE_CONVERSION.equals(message)) {
	    PHASE_INDICATOR = 3;
	    TOTAL_PHASE_PERCENT = SECOND_PHASE_PERCENT;
	} else if (MODIFY_TABLES.equals(message)) {
	    PHASE_INDICATOR = 3;
	    TOTAL_PHASE_PERCENT = SECOND_PHASE_PERCENT;
	} else if (RUN_POST_CONVERSION.equals(message)) {
	    PHASE_INDICATOR = 4;
	    TOTAL_PHASE_PERCENT = THIRD_PHASE_PERCENT;
	} else if (FINISH_POST_CONVERSION.equals(message)) {
	    PHASE_INDICATOR = 4;
	    TOTAL_PHASE_PERCENT = FOURTH_PHASE_PERCENT;
	} else if ((TABLE_UPTODATE.equals(message)) ||
		   (FINISH.equals(message))) {
	    PHASE_INDICATOR = -1; // Nothing to do, means finish
	    TOTAL_PHASE_PERCENT = FOURTH_PHASE_PERCENT;
	}
    }

    /**
     * Percent is reported only for phases 1 and -1 and for messages the per-phase helpers accept;
     * entering phases 2 to 4 sets the base without reporting it.
     */
    private void setPercentTime(String message) {
	if (PHASE_INDICATOR == -1) {
	    TOTAL_PHASE_PERCENT = FOURTH_PHASE_PERCENT;
	    actionContext.setPercentComplete(TOTAL_PHASE_PERCENT);
	    return;
	}

	if (PHASE_INDICATOR == 1) {
	    TOTAL_PHASE_PERCENT = FIRST_PHASE_PERCENT;
	    actionContext.setPercentComplete(TOTAL_PHASE_PERCENT);
	} else if (PHASE_INDICATOR == 2) { // Pre-conversion
	    setPercentForPreConversion(message);
	} else if( PHASE_INDICATOR == 3 ) { // modify tables
	    setPercentForModifyTables(message);
	} else if( PHASE_INDICATOR == 4 ) { // Post-conversion
	    setPercentForPostConversion(message);
	}
    }
	
    /**
     * Each conversion message adds 6 from a base of 10: 16, 22, ... 46; the next step would give
     * 52, which is not below 50, so the value holds at 46 until the modify phase sets 50.
     */
    private void setPercentForPreConversion(String message) {
	if (StringUtils.contains(message,RUN_NEW_CONVERSION)) {
	    int temp = TOTAL_PHASE_PERCENT + 6;
	    if (temp < SECOND_PHASE_PERCENT) {
		TOTAL_PHASE_PERCENT = temp;
		actionContext.setPercentComplete(TOTAL_PHASE_PERCENT);
	    }
	}
    }

    /**
     * Each exact "Modifying..." adds 3 from 50: 53, 56, ... 74; 77 would reach 75, so it stops at
     * 74.
     */
    private void setPercentForModifyTables(String message) {
	if (TABLE_MODIFYING.equals(message)) {
	    int temp = TOTAL_PHASE_PERCENT + 3;
	    if (temp < THIRD_PHASE_PERCENT) {
		TOTAL_PHASE_PERCENT = temp;
		actionContext.setPercentComplete(TOTAL_PHASE_PERCENT);
	    }
	}
    }

    /**
     * Each conversion adds 10 from 75: 85, 95; 105 is not below 99 and is dropped. After
     * "post-conversions finished" sets 99, no further step fits, so 99 is reported only once the
     * finished state is reached.
     */
    private void setPercentForPostConversion(String message) {
	if (StringUtils.contains(message,RUN_NEW_CONVERSION)) {
	    int temp = TOTAL_PHASE_PERCENT + 10;
	    if (temp < FOURTH_PHASE_PERCENT) {
		TOTAL_PHASE_PERCENT = temp;
		actionContext.setPercentComplete(TOTAL_PHASE_PERCENT);
	    }
	}
    }

}
