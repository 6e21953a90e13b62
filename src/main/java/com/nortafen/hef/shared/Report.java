/*
 * Holds report text in an array that is stored as passed; getLineCount treats an unset array as
 * zero lines, while getLine indexes the array directly.
 */
package com.nortafen.hef.shared;

/**
 * Simple implementation of a report
 */

public class Report implements ReportI {
    String[] mReportLines;

    public Report() {
    }

    public Report(String[] reportLines) {
	setReportLines(reportLines);
    }

    public int getLineCount() {
	if(mReportLines != null) {
	    return mReportLines.length;
	}else {
	    return 0;
	}
    }

    public String getLine(int index) {
	return mReportLines[index];
    }

    public String[] getReportLines() {
	return mReportLines;
    }
	
    public void setReportLines(String[] reportLines) {
	mReportLines = reportLines;
    }
}
