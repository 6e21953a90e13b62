package com.garderen.portal.log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.RollingFileAppender;

/**
 * The portal's log settings: the level of each subsystem (1 fatal, 2 error, 3 warning, 4 info,
 * 5 debug), echo to standard out, and the log4j output that LogWrapper writes through.
 * Log.initClass configures it from the properties that LogStartup builds (log.path, and the
 * optional log.level, log.level.SUBSYSTEM, log.echo and log.file).
 */
public class LogConfiguration
{
    private static final String PATTERN = "%d{yyyy-MM-dd HH:mm:ss,SSS} %-5p [%c] %m%n";
    private static final String DEFAULT_SUBSYSTEM = "com.garderen.portal";
    private static final LogConfiguration INSTANCE = new LogConfiguration();

    private final Map levels = new HashMap();
    private int defaultLevel = LogWrapper.INFO;
    private boolean echo = false;
    private boolean trace = true;
    private int adminNoticeLevel = LogWrapper.FATAL;
    private File logFile;
    private RollingFileAppender fileAppender;
    private final ConsoleAppender consoleAppender =
        new ConsoleAppender(new PatternLayout(PATTERN), ConsoleAppender.SYSTEM_OUT);

    private LogConfiguration()
    {
        Logger.getRootLogger().setAdditivity(false);
    }

    public static LogConfiguration getInstance()
    {
        return INSTANCE;
    }

    /** Reads the settings and opens the log file under log.path. */
    synchronized void configure(Properties props)
    {
        String level = props.getProperty("log.level");
        if (level != null)
        {
            defaultLevel = Integer.parseInt(level.trim());
        }
        for (java.util.Enumeration e = props.propertyNames(); e.hasMoreElements();)
        {
            String name = (String) e.nextElement();
            if (name.startsWith("log.level."))
            {
                levels.put(name.substring("log.level.".length()),
                           Integer.valueOf(props.getProperty(name).trim()));
            }
        }
        setEcho(Boolean.valueOf(props.getProperty("log.echo", String.valueOf(echo))).booleanValue());
        String path = props.getProperty("log.path");
        if (path != null)
        {
            openFile(new File(path, props.getProperty("log.file", "portal.log")));
        }
    }

    private void openFile(File file)
    {
        try
        {
            file.getParentFile().mkdirs();
            RollingFileAppender appender =
                new RollingFileAppender(new PatternLayout(PATTERN), file.getPath(), true);
            if (fileAppender != null)
            {
                appender.setMaximumFileSize(fileAppender.getMaximumFileSize());
                appender.setMaxBackupIndex(fileAppender.getMaxBackupIndex());
                Logger.getRootLogger().removeAppender(fileAppender);
                fileAppender.close();
            }
            fileAppender = appender;
            logFile = file;
            Logger.getRootLogger().addAppender(appender);
        }
        catch (IOException ioe)
        {
            System.err.println("The log file " + file + " could not be opened: " + ioe);
            useStdOut();
        }
    }

    /** The file that the log writes to, or null when it writes to standard out only. */
    public synchronized File getLogFile()
    {
        return logFile;
    }

    public String getDefaultSubsystem()
    {
        return DEFAULT_SUBSYSTEM;
    }

    /** The level set for the subsystem or the nearest package above it, else the default level. */
    public synchronized int getLevel(String subsystem)
    {
        for (String name = subsystem; name != null;)
        {
            Integer level = (Integer) levels.get(name);
            if (level != null)
            {
                return level.intValue();
            }
            int dot = name.lastIndexOf('.');
            name = dot < 0 ? null : name.substring(0, dot);
        }
        return defaultLevel;
    }

    public synchronized void setLevel(int level, String subsystem)
    {
        if (subsystem == null || subsystem.equals(DEFAULT_SUBSYSTEM))
        {
            defaultLevel = level;
        }
        else
        {
            levels.put(subsystem, Integer.valueOf(level));
        }
    }

    public synchronized void setEcho(boolean on)
    {
        if (on && !echo)
        {
            Logger.getRootLogger().addAppender(consoleAppender);
        }
        else if (!on && echo)
        {
            Logger.getRootLogger().removeAppender(consoleAppender);
        }
        echo = on;
    }

    /** Writes to standard out only. */
    public synchronized void useStdOut()
    {
        if (fileAppender != null)
        {
            Logger.getRootLogger().removeAppender(fileAppender);
            fileAppender.close();
            fileAppender = null;
            logFile = null;
        }
        setEcho(true);
    }

    /**
     * "Log4J" with a log4j.configuration property hands the output to that log4j configuration
     * file; with none it goes back to the portal's own log file.
     */
    public synchronized void setOutputTransport(String transport, Properties props)
    {
        String config = props.getProperty("log4j.configuration");
        if (config != null)
        {
            PropertyConfigurator.configure(config);
        }
        else if (fileAppender == null && logFile != null)
        {
            openFile(logFile);
        }
    }

    public synchronized void setRolloverSize(int bytes)
    {
        if (fileAppender != null)
        {
            fileAppender.setMaximumFileSize(bytes);
        }
    }

    /** Rolls over by size only: the day count is not kept. */
    public void setRolloverDays(int days)
    {
    }

    public synchronized void setMaxFileCount(int count)
    {
        if (fileAppender != null)
        {
            fileAppender.setMaxBackupIndex(count);
        }
    }

    public synchronized void rolloverLog()
    {
        if (fileAppender != null)
        {
            fileAppender.rollOver();
        }
    }

    public synchronized void setAdminNoticeLevel(int level)
    {
        adminNoticeLevel = level;
    }

    public synchronized void setTrace(boolean on)
    {
        trace = on;
    }

    synchronized boolean isTrace()
    {
        return trace;
    }

    Appender getFileAppender()
    {
        return fileAppender;
    }
}
