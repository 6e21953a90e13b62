/*
 * Read-only contract for a report made of indexed text lines.
 */
package com.nortafen.hef.shared;

public interface ReportI {

	public int getLineCount();
	public String getLine(int index);
}
