/*
 * Contract for the logger that Log delegates to; Log uses msg, getLevel, rollover, logToFile,
 * close and the stack-trace and date-stamp setters. It extends LogConstants so that callers and
 * implementations share levels such as kError.
 */
package com.ixrotia.common;

import java.io.IOException;

public interface LogInterface
	extends LogConstants
{
	public String getLocalEmailAddress();
    public void setPath(String s)
        throws IOException;

    public void setLevel(int i)
		throws LogException;

    public int getLevel();

    public void setRolloverSize(int i);
    
    public void setRolloverDays(int days);

    public void rollover()
		throws IOException;
    public void setStackTrace(boolean flag);

    public void setMaxFileCount(int num);

    public void setAdminNoticeAddress(String s);

    public void setAdminNoticeLevel(int i)
		throws LogException;

    public void setEcho(boolean flag);

    public void forceLogToStandardOut();

    public void redirectStdOut();

    public void redirectStdErr()
		throws LogException;

    public void restoreStdOut();

    public void restoreStdErr();

    public void msg(int i, String s, Throwable throwable);

    public void msg(int i, String s);

    public void msg(String s);

    public boolean isStdOutRedirected();

    public boolean isStdErrRedirected();

    public void setUseDateTimeStamp(boolean flag);

    public boolean usingDateTimeStamp();

    public void close();

    /**
     * Log reads the result to decide whether to roll the log over or close it.
     */
    public boolean logToFile();
}
