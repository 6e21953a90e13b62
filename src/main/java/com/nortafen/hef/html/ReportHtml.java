/*
 * Renders a ReportI inside a PRE element, each line followed by the platform line separator.
 */
package com.nortafen.hef.html;

import com.nortafen.hef.shared.ReportI;

import org.apache.ecs.html.PRE;

public class ReportHtml extends PRE {
	protected static String EOL = System.getProperty("line.separator");
	private String mNullReportMessage = "Report is not available.";

public ReportHtml(ReportI aReport) {
	if (aReport != null) {
		int n = aReport.getLineCount();
		StringBuffer buff = new StringBuffer(n * 100);
		for (int i = 0; i < n; i++) {
			buff.append(aReport.getLine(i) + EOL);
		}
		addElement(buff.toString());
	} else {
		// The message is read here, during construction, so a later setNullReportMessage does not
		// change the content.
		addElement(getNullReportMessage());
	}
}

public String getNullReportMessage() {
	return mNullReportMessage;
}

public void setNullReportMessage(String aValue) {
	mNullReportMessage = aValue;
}

}
