/*
 * Log levels where a smaller number is more severe, plus codes for whether output goes to a file.
 */
package com.ixrotia.common;

public interface LogConstants
{
	int kUndefined = -1;
	int kNone = 0;
	int kCritical = 1;
	int kError = 2;
	int kWarning = 3;
	int kStatus = 4;
	int kDebug = 5;
	int kDevDebug = 6;


	int kDefault = kStatus;

	int kDoNotOverrideFileInstruction = 0;
	int kFileLogging	= 1;
	int kNoFileLogging	= 2;
}
