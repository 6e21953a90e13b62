package com.garderen.portal.log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Properties;

/**
 * Static logging by caller class and subsystem, and the start of logging (initClass), through
 * LogWrapper and LogConfiguration.
 */
public final class Log
{
    private Log()
    {
    }

    /** Configures logging from the properties and writes the banner lines. */
    public static void initClass(Properties props, String[] banner)
    {
        LogConfiguration.getInstance().configure(props);
        LogWrapper log = new LogWrapper(Log.class, LogConfiguration.getInstance().getDefaultSubsystem());
        for (int i = 0; i < banner.length; i++)
        {
            log.log(LogWrapper.FATAL, banner[i], null);
        }
    }

    public static boolean willLogAtLevel(int level, String subsystem)
    {
        return level <= LogConfiguration.getInstance().getLevel(subsystem);
    }

    private static void log(int level, Class caller, String subsystem, Object message, Throwable t)
    {
        new LogWrapper(caller, subsystem).log(level, message, t);
    }

    private static String subsystemOf(Class caller)
    {
        return caller == null || caller.getPackage() == null
            ? LogConfiguration.getInstance().getDefaultSubsystem() : caller.getPackage().getName();
    }

    public static void fatal(Class c, String message) { log(LogWrapper.FATAL, c, subsystemOf(c), message, null); }
    public static void fatal(Class c, String subsystem, Object message) { log(LogWrapper.FATAL, c, subsystem, message, null); }
    public static void fatal(Class c, String subsystem, Object message, Throwable t) { log(LogWrapper.FATAL, c, subsystem, message, t); }
    public static void error(Class c, String message) { log(LogWrapper.ERROR, c, subsystemOf(c), message, null); }
    public static void error(Class c, String subsystem, Object message) { log(LogWrapper.ERROR, c, subsystem, message, null); }
    public static void error(Class c, String subsystem, Object message, Throwable t) { log(LogWrapper.ERROR, c, subsystem, message, t); }
    public static void warning(Class c, String message) { log(LogWrapper.WARNING, c, subsystemOf(c), message, null); }
    public static void warning(Class c, String subsystem, Object message) { log(LogWrapper.WARNING, c, subsystem, message, null); }
    public static void warning(Class c, String subsystem, Object message, Throwable t) { log(LogWrapper.WARNING, c, subsystem, message, t); }
    public static void info(Class c, String message) { log(LogWrapper.INFO, c, subsystemOf(c), message, null); }
    public static void info(Class c, String subsystem, Object message) { log(LogWrapper.INFO, c, subsystem, message, null); }
    public static void info(Class c, String subsystem, Object message, Throwable t) { log(LogWrapper.INFO, c, subsystem, message, t); }
    public static void info(Class c, String subsystem, Object message, java.util.Map bindings) { new LogWrapper(c, subsystem).logBindings(LogWrapper.INFO, message, bindings); }
    public static void debug(Class c, String message) { log(LogWrapper.DEBUG, c, subsystemOf(c), message, null); }
    public static void debug(Class c, String subsystem, Object message) { log(LogWrapper.DEBUG, c, subsystem, message, null); }
    public static void debug(Class c, String subsystem, Object message, Throwable t) { log(LogWrapper.DEBUG, c, subsystem, message, t); }

    public static void logThrowable(Throwable t)
    {
        log(LogWrapper.ERROR, Log.class, LogConfiguration.getInstance().getDefaultSubsystem(), t.toString(), t);
    }

    /** The size of the log file in bytes, 0 when there is none. */
    public static int getSize()
    {
        File file = LogConfiguration.getInstance().getLogFile();
        return file == null ? 0 : (int) file.length();
    }

    /**
     * Appends the log file's text from character fromChar to sb, at most maxLines lines (0: no
     * limit), and returns the position after what it appended.
     */
    public static int getLogFileContents(int maxLines, int fromChar, StringBuffer sb)
    {
        File file = LogConfiguration.getInstance().getLogFile();
        if (file == null || !file.exists())
        {
            return fromChar;
        }
        try
        {
            RandomAccessFile in = new RandomAccessFile(file, "r");
            try
            {
                in.seek(Math.max(0, Math.min(fromChar, in.length())));
                int lines = 0;
                String line;
                while ((maxLines <= 0 || lines < maxLines) && (line = in.readLine()) != null)
                {
                    sb.append(line).append('\n');
                    lines++;
                }
                return (int) in.getFilePointer();
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException ioe)
        {
            return fromChar;
        }
    }
}
